/*
 * Shows a driver's stored bank account and lets the driver edit, verify, save or remove it. The
 * presenter pushes results through LiveData observers. The requirement flags in bankInfo decide
 * which fields are shown and which must be filled before Save is enabled. The loaded account
 * decides whether the form is read-only, editable, verified or not verified. Saving runs in order:
 * picked document images are uploaded first, the returned file ids are kept, a Stripe token is
 * created if the flags ask for one, and then updateBankingInfo is called. Its result either closes
 * the screen with the saved values or shows an error.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.woma.driver.R
import kotlinx.android.synthetic.main.banking_info_frag.*
import unnamed.VerificationResult.VerificationDetails
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The form's state lives in the fields below and in the synthetic view references. bankInfo must
 * be set before validation or visibility changes have any effect.
 */
class BankingInfoFragment @Inject constructor() : BaseFragment<BankingInfoViewModel>() {

    companion object {
        /**
         * Request codes for startActivityForResult. onActivityResult uses them to tell whether a
         * picked image is the main verification document or the additional document.
         */
        private const val GALLERY = 0
        private const val GALLERY_FILE = 1
    }

    // ── Menu / state ────────────────────────────────────────────────────────
    private var saveMenuItem: MenuItem? = null
    /**
     * All three items are null until onCreateOptionsMenu runs, so every access uses a safe call.
     */
    private var editMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null

    /**
     * Requirement and visibility flags from verificationResultLiveData. While this is null,
     * updateSaveMenuState and applyFieldVisibility return at once, and populateBankInfo cannot map
     * routing numbers to bank names.
     */
    private var bankInfo: VerificationDetails? = null
    private var driverSettings: DriverSettings? = null
    /**
     * True when the presenter's fleetId is in LocaleRegistry.countryCodes. applyFieldVisibility
     * then labels the account field as IBAN and hides the branch field.
     */
    private var useIban = false

    /**
     * Base64 JPEG of the picked document, or "" when nothing was picked. It becomes "-1" after the
     * user clears a picked file, and because that value is not empty, Save still goes through
     * uploadDocuments.
     */
    private var documentImage: String? = ""
    private var addlDocumentImage: String? = ""
    /**
     * Starts from the stored account's token and is replaced by the new Stripe token id when token
     * creation succeeds.
     */
    private var legalToken = ""
    /**
     * Full stored value; the field itself shows only a fixed mask. The Edit action writes this
     * value back into the field.
     */
    private var ssn = ""
    /**
     * Full stored number; the field shows only "*" plus the last four digits until Edit restores
     * this value.
     */
    private var bankNumber = ""
    private var paymentMethod = ""
    /**
     * Ids returned by the upload step. A null id becomes "", and both ids are passed to token
     * creation and to updateBankingInfo.
     */
    private var documentFileId = ""
    private var addlDocumentFileId = ""

    // ── Layout ───────────────────────────────────────────────────────────────
    override val layoutResId: Int get() = R.layout.banking_info_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.banking_information))
        scheduleAction { setupClickListeners() }

        driverSettings = presenter!!.driverSettings
        // For example, if fleetId is one of the listed country codes, the form switches to IBAN
        // mode.
        useIban = LocaleRegistry.countryCodes.contains(presenter!!.fleetId)

        scheduleAction { attachTextWatchers() }

        // Observers are tied to the view lifecycle, so they stop delivering results when the view
        // is destroyed.
        with(viewLifecycleOwner) {
            val viewModel = presenter!!
            viewModel.bankInfoResult.observe(this) { result -> onBankInfoLoaded(result) }
            // Setting bankInfo first matters, because applyFieldVisibility returns early when it
            // is null and finishes by re-checking the Save state.
            viewModel.verificationResultLiveData.observe(this) { result ->
                result?.also { bankInfo = it.response; applyFieldVisibility() }
            }
            viewModel.updateResult.observe(this) { result -> result?.also { onSaveResult(it) } }
            viewModel.removeResult.observe(this) { result -> result?.also { activity?.finish() } }
            // Second half of Save: the upload has finished, so the file ids are kept and the form
            // is submitted with them.
            viewModel.uploadResult.observe(this) { result ->
                result?.also {
                    documentFileId = it.documentFileId ?: ""
                    addlDocumentFileId = it.addlDocumentFileId ?: ""
                    submitBankInfo()
                }
            }
        }

        // The MOLPay gateway always shows NRIC, email and phone. For other gateways,
        // applyFieldVisibility may still show them later if their flags are set.
        paymentMethod = presenter!!.getPreferredGateway()
        if ("MOLPay".equals(paymentMethod, ignoreCase = true)) {
            tilNRIC.show()
            tilEmail.show()
            tilPhone.show()
        } else {
            tilNRIC.hide()
            tilEmail.hide()
            tilPhone.hide()
        }
    }

    // ── Options menu ─────────────────────────────────────────────────────────
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_edit, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        editMenuItem = menu.findItem(R.id.actionEdit)
        // Delete stays hidden until onBankInfoLoaded finds a verified account and the driver is
        // allowed to change banking details.
        deleteMenuItem = menu.findItem(R.id.actionDelete)?.apply { isVisible = false }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Submits directly only when both images are empty. For example, documentImage "" with
            // addlDocumentImage set still uploads both, and submitBankInfo then runs from the
            // uploadResult observer.
            R.id.actionSave -> {
                // Upload document images first; submitBankInfo() called on uploadResult
                if (documentImage.isNullOrEmpty()) {
                    if (addlDocumentImage.isNullOrEmpty()) submitBankInfo()
                    else presenter!!.uploadDocuments(documentImage, addlDocumentImage)
                } else {
                    presenter!!.uploadDocuments(documentImage, addlDocumentImage)
                }
            }
            // Switches from read-only to edit mode. The Save state is worked out again, and the
            // document controls are shown unless the flags hide them.
            R.id.actionEdit -> {
                updateSaveMenuState()
                setFieldsEnabled(true)
                editMenuItem?.isVisible = false
                saveMenuItem?.isVisible = true
                if (bankInfo != null && !bankInfo!!.hideVerificationDocument) {
                    tilDocument.show()
                    imvUploadDocument.show()
                    imvDocumentDetail.show()
                    viewLine2.show()
                }
                if (bankInfo?.additionalDocument == true) {
                    tilAddlDocument.show()
                    imvUploadAddlDocument.show()
                    imvAddlDocumentDetail.show()
                    viewLine.show()
                }
                // Replaces the masked "*1234" and "************" with the full stored values, so
                // that submitBankInfo, which reads the field text, sends real values when the user
                // does not retype them.
                edtAccNumber.setText(bankNumber)
                edtSSN.setText(ssn)
                tvStatus.hide()
            }
            // Removal runs only after the user confirms. A removeResult then finishes the
            // activity.
            R.id.actionDelete -> {
                activity?.let {
                    showConfirmDialog(it, R.string.confirm_remove_bank_info) {
                        presenter!!.removeBankingInfo()
                    }
                }
            }
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ── Image picking ────────────────────────────────────────────────────────
    private fun openDocumentPicker() {
        // Lets the user choose any image through the system chooser. The result arrives in
        // onActivityResult with request code GALLERY.
        val chooser = Intent.createChooser(
            Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT),
            "Select a file"
        )
        startActivityForResult(chooser, GALLERY)
    }

    private fun openAddlDocumentPicker() {
        val chooser = Intent.createChooser(
            Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT),
            "Select a file"
        )
        startActivityForResult(chooser, GALLERY_FILE)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, so the current image and text are kept.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            GALLERY        -> handlePickedImage(data, GALLERY)
            GALLERY_FILE   -> handlePickedImage(data, GALLERY_FILE)
        }
    }

    /**
     * Works out a display name and a bitmap for the picked URI. It updates the text field, the
     * icon and the Base64 image only when the bitmap decodes.
     */
    private fun handlePickedImage(data: Intent?, requestCode: Int) {
        if (data == null) return
        var filename = ""
        val uri = data.data ?: return
        // For content URIs, the name comes from the provider's DISPLAY_NAME column of the first
        // row.
        if (uri.scheme == "content") {
            val cursor = activity!!.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    filename = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        // Falls back to the URI path with everything up to and including its first "/" removed.
        // For example, "/storage/a.jpg" becomes "storage/a.jpg".
        if (filename.isEmpty()) {
            var path = uri.path ?: return
            val cut = path.indexOf("/")
            if (cut != -1) path = path.substring(cut + 1)
            filename = path
        }
        var bitmap: Bitmap? = null
        // A decode failure is only logged. The null check after this then leaves the form
        // unchanged.
        try {
            @Suppress("DEPRECATION")
            bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (bitmap == null) return
        if (requestCode == GALLERY) {
            edtDocument.setText(filename)
            imvUploadDocument.setImageResource(R.drawable.ic_trash_red)
            updateSaveMenuState()
        }
        if (requestCode == GALLERY_FILE) {
            edtAddlDocument.setText(filename)
            imvUploadAddlDocument.setImageResource(R.drawable.ic_trash_red)
            updateSaveMenuState()
        }
        bitmap?.let {
            // Re-encodes the image as JPEG at quality 50 and stores it as Base64 with the default
            // flags. This string is what uploadDocuments receives on Save.
            val byteArrayOutputStream = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            if (requestCode == GALLERY) documentImage = Base64.encodeToString(byteArray, 0)
            if (requestCode == GALLERY_FILE) addlDocumentImage = Base64.encodeToString(byteArray, 0)
        }
    }

    // ── Click listeners ──────────────────────────────────────────────────────
    private fun setupClickListeners() {
        edtBirthDate.onClick { showDatePicker() }
        tilBirthDate.onClick { showDatePicker() }
        imvUploadDocument.onClick {
            onDocumentClick()
        }
        edtDocument.onClick { openDocumentPicker() }
        tilDocument.onClick { openDocumentPicker() }
        imvUploadAddlDocument.onClick {
            onAddlDocumentClick()
        }
        edtAddlDocument.onClick { openAddlDocumentPicker() }
        tilAddlDocument.onClick { openAddlDocumentPicker() }
        imvAddlDocumentDetail.onClick { showDocumentDetail(true) }
        imvDocumentDetail.onClick { showDocumentDetail(false) }
    }

    /**
     * The upload icon works as a toggle. With no file name it opens the picker; with a name it
     * clears the selection, marks the image "-1" and puts the upload icon back.
     */
    private fun onAddlDocumentClick() {
        if (edtAddlDocument.text.toString().isEmpty()) openAddlDocumentPicker()
        else {
            addlDocumentImage = "-1"
            edtAddlDocument.setText("")
            updateSaveMenuState()
            imvUploadAddlDocument.setImageResource(R.drawable.ic_uploading)
        }
    }

    /**
     * Same toggle as onAddlDocumentClick, but for the main verification document.
     */
    private fun onDocumentClick() {
        if (edtDocument.text.toString().isEmpty()) openDocumentPicker()
        else {
            documentImage = "-1"
            edtDocument.setText("")
            updateSaveMenuState()
            imvUploadDocument.setImageResource(R.drawable.ic_uploading)
        }
    }

    @SuppressLint("InflateParams")
    private fun showDocumentDetail(isAdditionalDoc: Boolean) {
        // Opens a dialog with a fixed explanation; the flag picks the additional-document text or
        // the verification-document text. Close cancels the dialog.
        val view = layoutInflater.inflate(R.layout.dialog_detail_document, null)
        val builder = activity!!.createAlertDialogBuilder().apply { setView(view) }
        val alertDialog = builder.create()

        val btnClose = view.findViewById<Button>(R.id.btnClose)
        view.findViewById<TextView>(R.id.tvContent).text =
            if (isAdditionalDoc) getString(R.string.bank_info_docs_additional)
            else getString(R.string.bank_info_docs_verification)
        btnClose.onClick(close@{ alertDialog.cancel() })
        alertDialog.setContentView(view)
        alertDialog.show()
    }

    // ── Field filling ────────────────────────────────────────────────────────
    @SuppressLint("InflateParams")
    private fun showDatePicker() {
        // A bottom-sheet date picker that cannot be dismissed, so only its Yes and No buttons
        // close it.
        val dialog = context!!.createBottomSheetDialog()
        val dialogView = layoutInflater.inflate(R.layout.dialog_select_date, null)
        val datePicker = dialogView.findViewById<DatePicker>(R.id.datePicker)
        // Future dates cannot be chosen, because the maximum is the current moment.
        datePicker.maxDate = Date().time

        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        // Starts at the date already in the field, parsed with DateUtils.DateFormatter, or at
        // today when the field is empty.
        val currentDate = edtBirthDate.text.toString()
        if (!TextUtils.isEmpty(currentDate)) {
            val parsed = DateUtils.DateFormatter.parse(currentDate)
            calendar.time = parsed
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        // The picked date is only read when the dialog is confirmed
        datePicker.init(year, month, day) { _, _, _, _ -> }

        dialogView.findViewById<Button>(R.id.btnYes).onClick {
            calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
            // Confirmed dates are always written as MM/dd/yyyy in the US locale. For example, 5
            // March 1990 becomes "03/05/1990".
            val formattedDate = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            val selectedDate = formattedDate.format(calendar.time)
            edtBirthDate.setText(selectedDate)
            updateSaveMenuState()
            dialog.cancel()
        }
        dialogView.findViewById<Button>(R.id.btnNo).onClick { dialog.cancel() }
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Copies a stored account into the form. Only non-empty values overwrite a field, so text
     * already in a field stays when the stored value is null or empty.
     */
    private fun populateBankInfo(cb: AccountDetails) {
        legalToken = cb.legalToken ?: ""
        if (!cb.bankName.isNullOrEmpty())
            edtBankName.setText(cb.bankName.toString())

        if (!cb.bankNumber.isNullOrEmpty()) {
            bankNumber = cb.bankNumber.toString()
            // Shows only the last four digits. For example, "12345678" is shown as "*5678", and
            // "123" is shown as "*123".
            val number = if (bankNumber.length > 4)
                bankNumber.subSequence(bankNumber.length - 4, bankNumber.length).toString()
            else bankNumber
            edtAccNumber.setText("*$number")
        }

        // Shows the bank name whose bankCode equals the routing number, or the raw routing number
        // when there is no match or no list. submitBankInfo maps the name back to the code.
        if (!cb.routingNumber.isNullOrEmpty()) {
            if (!bankInfo?.bankInfo.isNullOrEmpty()) {
                val bank = bankInfo?.bankInfo?.find { it.bankCode == cb.routingNumber }
                edtBranchName.setText(bank?.bankName ?: cb.routingNumber)
            } else {
                edtBranchName.setText(cb.routingNumber.toString())
            }
        }

        if (!cb.accountName.isNullOrEmpty())
            edtAccName.setText(cb.accountName.toString())

        if (!cb.birthDay.isNullOrEmpty())
            edtBirthDate.setText(cb.birthDay.toString())

        if (!cb.address.isNullOrEmpty())
            edtAddress.setText(cb.address.toString())

        if (!cb.city.isNullOrEmpty())
            edtCity.setText(cb.city.toString())

        if (!cb.zipCode.isNullOrEmpty())
            edtZipCode.setText(cb.zipCode.toString())

        if (!cb.state.isNullOrEmpty())
            edtState.setText(cb.state.toString())

        // The field gets a fixed mask whatever the SSN's length; the real value is kept in ssn.
        if (!cb.ssn.isNullOrEmpty()) {
            edtSSN.setText("************")
            ssn = cb.ssn.toString()
        }

        if (!cb.checkNumber.isNullOrEmpty())
            edtCheckNumber.setText(cb.checkNumber.toString())

        // Only the last path segment is shown. For example, "docs/2/id.jpg" becomes "id.jpg".
        if (!cb.verificationDocument.isNullOrEmpty()) {
            var doc = cb.verificationDocument.toString()
            if (doc.contains("/")) doc = doc.split("/").lastOrNull() ?: doc
            edtDocument.isClickable = true
            tilDocument.isClickable = true
            edtDocument.setText(doc)
            imvUploadDocument.setImageResource(R.drawable.ic_trash_red)
            // Both branches hide the upload and detail icons. They come back only through
            // setFieldsEnabled(true) or the Edit action.
            imvUploadDocument.hide()
            imvDocumentDetail.hide()
            viewLine2.hide()
        } else {
            imvUploadDocument.hide()
            imvDocumentDetail.hide()
            viewLine2.hide()
        }

        if (!cb.additionalDocument.isNullOrEmpty()) {
            var doc = cb.additionalDocument.toString()
            if (doc.contains("/")) doc = doc.split("/").lastOrNull() ?: doc
            tilAddlDocument.isClickable = true
            edtAddlDocument.apply {
                isClickable = true
                setText(doc)
            }
            imvUploadAddlDocument.setImageResource(R.drawable.ic_trash_red)
            imvUploadAddlDocument.hide()
            imvAddlDocumentDetail.hide()
            viewLine.hide()
        } else {
            imvAddlDocumentDetail.hide()
            viewLine.hide()
            imvUploadAddlDocument.hide()
        }

        if (!cb.driverIc.isNullOrEmpty())
            edtNRIC.setText(cb.driverIc.toString())

        if (!cb.phone.isNullOrEmpty())
            edtPhone.setText(cb.phone.toString())

        if (!cb.email.isNullOrEmpty())
            edtEmail.setText(cb.email.toString())
    }

    /**
     * Used when no account is stored. It prefills contact fields from bankAccountConfig and
     * address, birth date and NRIC from the current driver, skipping empty values.
     */
    private fun fillFromProfile() {
        val userInfo = presenter!!.currentDriver
        val bankAccountConfig = presenter!!.bankAccountConfig
        bankAccountConfig?.let {
            if (!bankAccountConfig.email.isNullOrEmpty())
                edtEmail.setText(bankAccountConfig.email)
            val phoneFormat = it.phoneFormat
            if (phoneFormat != null)
                edtPhone.setText(phoneFormat.full)
        }
        userInfo?.let {
            if (!it.bankAddress.isNullOrEmpty())
                edtAddress.setText(it.bankAddress)
            if (!it.dateOfBirth.isNullOrEmpty()) {
                edtBirthDate.apply {
                    setText(it.dateOfBirth)
                    isClickable = true
                }
                tilBirthDate.isClickable = true
            }
            if (!it.bankCity.isNullOrEmpty())
                edtCity.setText(it.bankCity)
            if (!it.bankState.isNullOrEmpty())
                edtState.setText(it.bankState)
            if (!it.bankZip.isNullOrEmpty())
                edtZipCode.setText(it.bankZip)
            if (!it.drvId.isNullOrEmpty())
                edtNRIC.setText(it.drvId)
        }
    }

    // ── Submit ───────────────────────────────────────────────────────────────
    private fun submitBankInfo() {
        // Every value is read from the on-screen fields, so masked text is sent unless Edit or the
        // user replaced it.
        val bankName = edtBankName.text.toString()
        val accName = edtAccName.text.toString()

        // Maps the chosen bank name back to its bankCode, ignoring case. Text that matches no
        // entry is sent as typed.
        var branchCode = edtBranchName.text.toString()
        if (!bankInfo?.bankInfo.isNullOrEmpty()) {
            val bank = bankInfo?.bankInfo?.find {
                branchCode.equals(it.bankName, true)
            }
            branchCode = bank?.bankCode ?: branchCode
        }

        val accNumber = edtAccNumber.text.toString()
        // This local shadows the ssn field, so the value sent is whatever edtSSN currently shows.
        val ssn = edtSSN.text.toString()
        val birthDate = edtBirthDate.text.toString()
        val address = edtAddress.text.toString()
        val zipCode = edtZipCode.text.toString()
        val city = edtCity.text.toString()
        val state = edtState.text.toString()
        val checkNumber = edtCheckNumber.text.toString()
        val driverIc = edtNRIC.text.toString()
        val phone = edtPhone.text.toString()
        val email = edtEmail.text.toString()

        // When the flags require a legal token, a Stripe token is created first, and
        // updateBankingInfo runs only in its success callback.
        if (bankInfo?.legalToken == true) {
            // Splits the account name at the first space. "Ana Maria Lopez" gives first name "Ana"
            // and last name "Maria Lopez"; a single word gives last name "".
            val firstName = accName.split(" ").first()
            val lastName = accName.removePrefix(firstName).trim()
            // Stripe is set up with the key stored by the presenter, then given the publishable
            // key read back from PaymentConfiguration.
            val gatewayKey = presenter!!.getStoredValue(false)
            PaymentConfiguration.init(activity!!, gatewayKey!!)
            Stripe.appInfo
            val stripe = Stripe(activity!!, PaymentConfiguration.getInstance(activity!!).publishableKey)
            FragmentHelper.createToken(
                phone, email, documentFileId, addlDocumentFileId, stripe,
                zipCode, address, city, state, presenter!!.fleetId, firstName, lastName,
                DateUtils.DateFormatter.parse(birthDate),
                onSuccess = {
                    legalToken = it.id
                    presenter!!.updateBankingInfo(
                        bankName, accName, branchCode, accNumber, ssn, documentImage!!,
                        birthDate, address, zipCode, city, state, checkNumber,
                        legalToken, driverIc, phone, email, documentFileId, addlDocumentFileId
                    )
                },
                onFailure = { message -> activity?.let { showErrorText(it, message, true) } }
            )
        } else {
            // Path with no token: legalToken is sent as loaded from the stored account, or as "".
            presenter!!.updateBankingInfo(
                bankName, accName, branchCode, accNumber, ssn, documentImage!!,
                birthDate, address, zipCode, city, state, checkNumber,
                legalToken, driverIc, phone, email, documentFileId, addlDocumentFileId
            )
        }
    }

    // ── UI helpers ───────────────────────────────────────────────────────────
    private fun updateSaveMenuState() {
        // Without requirement flags, Save keeps whatever enabled state it already had.
        if (bankInfo == null) return
        // Each check passes when the field has text or the matching flag does not require it. Save
        // is enabled only when every check passes.
        val bankNameValid = !edtBankName.text.isNullOrEmpty() || !bankInfo!!.bankName
        val accNameValid = !edtAccName.text.isNullOrEmpty() || !bankInfo!!.accountName
        val ssnValid = !edtSSN.text.isNullOrEmpty() || !bankInfo!!.ssn
        val birthValid = !edtBirthDate.text.isNullOrEmpty() || !bankInfo!!.birthDay
        val addressValid = !edtAddress.text.isNullOrEmpty() || !bankInfo!!.address
        val zipValid = !edtZipCode.text.isNullOrEmpty() || !bankInfo!!.zipCode
        val cityValid = !edtCity.text.isNullOrEmpty() || !bankInfo!!.city
        val stateValid = !edtState.text.isNullOrEmpty() || !bankInfo!!.state
        val docValid = !edtDocument.text.isNullOrEmpty() || !bankInfo!!.verificationDocument
        // Compared with true, so a null additionalDocument flag, like false, does not require text.
        val addlValid = !edtAddlDocument.text.isNullOrEmpty() || bankInfo!!.additionalDocument != true
        val checkValid = !edtCheckNumber.text.isNullOrEmpty() || !bankInfo!!.checkNumber
        val accNumValid = !edtAccNumber.text.isNullOrEmpty() || !bankInfo!!.bankNumber
        val nricValid = !edtNRIC.text.isNullOrEmpty() || !bankInfo!!.driverIc
        val phoneValid = !edtPhone.text.isNullOrEmpty() || !bankInfo!!.phone
        // Because && binds tighter than ||, a not-required email always passes. A required email
        // must be non-empty and pass EmailValidator.
        val emailValid = !edtEmail.text.isNullOrEmpty() && EmailValidator.isValid(edtEmail.text.toString()) || !bankInfo!!.email
        saveMenuItem?.isEnabled = bankNameValid && accNameValid && ssnValid && birthValid &&
                addressValid && zipValid && cityValid && stateValid && docValid && addlValid 
                && checkValid && isRoutingBranchValid(bankInfo!!) && accNumValid && nricValid 
                && phoneValid && emailValid  
    }

    /**
     * Returns true if the bank-name field is valid.
     */
    private fun isRoutingBranchValid(b: VerificationDetails): Boolean {
        // Required only when the routingNumber flag is set. With a bank list, the text must equal
        // one bankName ignoring case; without a list, any non-empty text passes.
        if (!b.routingNumber) return true
        val s = edtBranchName.text
        if (s.isNullOrEmpty()) return false
        if (!b.bankInfo.isNullOrEmpty()) {
            return b.bankInfo!!.any {
                s.toString().equals(it.bankName, true)
            }
        }
        return true
    }

    private fun applyFieldVisibility() {
        if (bankInfo == null) return
        // IBAN mode hides the branch field even if the routingNumber flag later sets its hint.
        if (useIban) {
            tilAccNumber.hint = "${getString(R.string.iban_number)} *"
            tilBranchName.hide()
        } else {
            tilAccNumber.hint = "${getString(R.string.account_number)} *"
            tilBranchName.show()
        }
        // A true flag shows the field with a "*" hint. Fields without a hide flag are never hidden
        // here, so they keep their layout or earlier visibility.
        if (bankInfo!!.bankNumber) {
            tilAccNumber.show()
        }
        if (bankInfo!!.routingNumber) {
            if ("MOLPay".equals(paymentMethod, ignoreCase = true)) {
                tilBranchName.hint = "${getString(R.string.bank_name)} *"
            } else {
                tilBranchName.hint = "${getString(R.string.routing_transit_branch)} *"
            }
        }
        if (bankInfo!!.birthDay) {
            tilBirthDate.show()
            tilBirthDate.hint = "${getString(R.string.date_of_birth)} *"
        }
        if (bankInfo!!.zipCode) {
            tilZipCode.show()
            tilZipCode.hint = "${getString(R.string.postal_code)} *"
        }
        // The hide flags apply only when the matching requirement flag is false.
        if (bankInfo!!.checkNumber) {
            tilCheckNumber.show()
            tilCheckNumber.hint = "${getString(R.string.check_number)} *"
        } else if (bankInfo!!.hideCheckNumber) {
            tilCheckNumber.hide()
        }
        if (bankInfo!!.address) {
            tilAddress.show()
            tilAddress.hint = "${getString(R.string.address)} *"
        }
        if (bankInfo!!.accountName) {
            tilAccName.show()
            tilAccName.hint = "${getString(R.string.name_account)} *"
        }
        if (bankInfo!!.city) {
            tilCity.show()
            tilCity.hint = "${getString(R.string.city)} *"
        }
        // Shows the document field with its upload, detail and divider views, or hides all four,
        // so the group always changes together.
        if (bankInfo!!.verificationDocument) {
            tilDocument.show()
            imvUploadDocument.show()
            imvDocumentDetail.show()
            viewLine2.show()
            tilDocument.hint = "${getString(R.string.verification_document)} *"
        } else if (bankInfo!!.hideVerificationDocument) {
            tilDocument.hide()
            imvUploadDocument.hide()
            imvDocumentDetail.hide()
            viewLine2.hide()
        }
        // Unlike the other fields, the additional document is hidden whenever its flag is not
        // exactly true.
        if (bankInfo!!.additionalDocument == true) {
            tilAddlDocument.show()
            imvUploadAddlDocument.show()
            imvAddlDocumentDetail.show()
            viewLine.show()
            tilAddlDocument.hint = "${getString(R.string.additional_document)} *"
        } else {
            tilAddlDocument.hide()
            imvUploadAddlDocument.hide()
            imvAddlDocumentDetail.hide()
            viewLine.hide()
        }
        if (bankInfo!!.bankName) {
            tilBankName.show()
            tilBankName.hint = "${getString(R.string.name_bank)} *"
        } else if (bankInfo!!.hideBankName) {
            tilBankName.hide()
        }
        if (bankInfo!!.state) {
            tilState.show()
            tilState.hint = "${getString(R.string.state)} *"
        }
        if (bankInfo!!.ssn) {
            tilSSN.show()
            tilSSN.hint = "${getString(R.string.ssn_ni)} *"
        } else if (bankInfo!!.hideSsn) {
            tilSSN.hide()
        }
        if (bankInfo!!.driverIc) {
            tilNRIC.show()
            tilNRIC.hint = "${getString(R.string.nric_passport)} *"
        }
        if (bankInfo!!.phone) {
            tilPhone.show()
            tilPhone.hint = "${getString(R.string.phone)} *"
        }
        if (bankInfo!!.email) {
            tilEmail.show()
            tilEmail.hint = "${getString(R.string.email)} *"
        }
        // Turns the branch field into a drop-down of the known bank names that opens on focus.
        // Validation and submit both match against these names.
        if (!bankInfo?.bankInfo.isNullOrEmpty()) {
            val adapter = BankNameAdapter(context!!)
            val bankNames = bankInfo?.bankInfo!!.map { it.bankName }
            adapter.addAll(bankNames)
            edtBranchName.setAdapter(adapter)
            edtBranchName.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) edtBranchName.showDropDown()
            }
        }
        // Visibility changes can alter which fields are required, so the Save state is worked out
        // again.
        updateSaveMenuState()
    }

    private fun onBankInfoLoaded(db: VerifyBankResult?) {
        // With no response, the presenter is stopped and the whole form is hidden.
        if (db?.response == null) {
            stopPresenter()
            llParent.hide()
            return
        }
        val isVerified = db.response?.isVerified == true
        val accountDetails = db.response?.bankInfo
        // No stored account, or one with no bank number: the form opens editable when driver
        // settings allow it and is prefilled from the profile.
        if (accountDetails == null || accountDetails.bankNumber.isNullOrEmpty()) {
            tvStatus.hide()
            editMenuItem?.isVisible = false
            saveMenuItem?.isVisible = driverSettings?.allowDrvUpdateBanking!!
            setFieldsEnabled(driverSettings?.allowDrvUpdateBanking!!)
            fillFromProfile()
        } else {
            // A stored account is always shown read-only. Verified accounts may be deleted and
            // unverified ones may be edited, each only when driver settings allow it.
            if (isVerified) {
                setFieldsEnabled(false)
                editMenuItem?.isVisible = false
                saveMenuItem?.isVisible = false
                tvStatus.text = getString(R.string.verified)
                tvStatus.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.green_book)
                )
                deleteMenuItem?.isVisible = driverSettings?.allowDrvUpdateBanking ?: false
            } else {
                setFieldsEnabled(false)
                editMenuItem?.isVisible = driverSettings?.allowDrvUpdateBanking ?: false
                saveMenuItem?.isVisible = false
                tvStatus.text = getString(R.string.not_verified)
                tvStatus.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.red_drop)
                )
            }
            tvStatus.show()
            populateBankInfo(accountDetails)
        }

        // The status label is hidden unless the credit gateway is "Stripe", ignoring case,
        // whatever branch ran above.
        if (!"Stripe".equals(presenter?.getCreditGateway(), true))
            tvStatus.hide()
    }

    /**
     * Locks or unlocks every input together. The main document's upload and detail icons are shown
     * only when enabling with flags loaded and not hidden.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        edtBankName.isEnabled = enabled
        edtAccNumber.isEnabled = enabled
        edtCheckNumber.isEnabled = enabled
        edtSSN.isEnabled = enabled
        edtState.isEnabled = enabled
        edtZipCode.isEnabled = enabled
        edtAddress.isEnabled = enabled
        edtCity.isEnabled = enabled
        // The birth date is never typed into; isClickable controls whether tapping it opens the
        // date picker.
        edtBirthDate.isClickable = enabled
        edtDocument.isEnabled = enabled
        edtAddlDocument.isEnabled = enabled
        edtAccName.isEnabled = enabled
        edtBranchName.isEnabled = enabled
        edtNRIC.isEnabled = enabled
        edtEmail.isEnabled = enabled
        edtPhone.isEnabled = enabled

        // The additional-document icons are not touched here; they follow applyFieldVisibility and
        // the Edit action.
        if (enabled && bankInfo != null && !bankInfo!!.hideVerificationDocument) {
            imvUploadDocument.show()
            imvDocumentDetail.show()
            viewLine2.show()
        } else {
            imvUploadDocument.hide()
            imvDocumentDetail.hide()
            viewLine2.hide()
        }
    }

    // ── Success / error handling ─────────────────────────────────────────────
    private fun onSaveResult(qe: SaveBankResult) {
        // Only code 200 counts as success. The stored info is saved through the presenter, and
        // after the success dialog the activity returns RESULT_OK with isBankVerified and the
        // on-screen account name and number.
        if (qe.returnCode == 200) {
            presenter!!.saveBankingInfo()
            activity?.let { a ->
                showSuccessDialog(a, R.string.save_bank_success) {
                    val mIntent = Intent()
                    mIntent.putExtra("isBankVerified", qe.response!!.isBankVerified)
                    val name = edtAccName.text.toString()
                    val number = edtAccNumber.text.toString()
                    mIntent.putExtra("accName", name)
                    mIntent.putExtra("accNumber", number)
                    activity?.setResult(Activity.RESULT_OK, mIntent)
                    activity?.finish()
                }
            }
        } else if (qe.response?.message == null) {
            // With no server message, the dialog shows only the text that ErrorCodeMapper maps to
            // the return code.
            showErrorDialog(activity!!, ErrorCodeMapper.getMessageRes(qe.returnCode), false)
        } else {
            // With a server message, it is added in parentheses. For example, a mapped "Invalid
            // data" with message "bad routing" gives "Invalid data (bad routing)".
            var errTxt = getString(ErrorCodeMapper.getMessageRes(qe.returnCode))
            errTxt += " (${qe.response?.message})"
            showErrorText(activity!!, errTxt, false)
        }
    }

    /**
     * Any typed change re-checks the Save state. Birth date and the document fields are not
     * watched here; their own handlers call updateSaveMenuState instead.
     */
    private fun attachTextWatchers() {
        edtBankName.onTextChanged { updateSaveMenuState() }
        edtAccName.onTextChanged { updateSaveMenuState() }
        edtBranchName.onTextChanged { updateSaveMenuState() }
        edtAccNumber.onTextChanged { updateSaveMenuState() }
        edtSSN.onTextChanged { updateSaveMenuState() }
        edtAddress.onTextChanged { updateSaveMenuState() }
        edtZipCode.onTextChanged { updateSaveMenuState() }
        edtState.onTextChanged { updateSaveMenuState() }
        edtCity.onTextChanged { updateSaveMenuState() }
        edtCheckNumber.onTextChanged { updateSaveMenuState() }
        edtNRIC.onTextChanged { updateSaveMenuState() }
        edtPhone.onTextChanged { updateSaveMenuState() }
        edtEmail.onTextChanged { updateSaveMenuState() }
    }
}
