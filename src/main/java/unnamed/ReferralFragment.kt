/*
 * Shows the driver's referral code with a QR code and lets the user edit it once, copy it, share a
 * link to it, or save a composed QR image. onViewCreated fills the views from the presenter's
 * referralCodeInfo, wires the buttons and observes four presenter LiveData streams that carry
 * load, share, edit and error results back into the handlers. The edited flag and shareRequested
 * flag are shared state: an unedited code is confirmed through requestShareQr first, and
 * handleReferralLoaded uses shareRequested to decide whether to continue into the image save or
 * into editReferralCode.
 */
package unnamed

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.woma.driver.R
import kotlinx.android.synthetic.main.referral_frag.*
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject

class ReferralFragment @Inject
constructor() : BaseFragment<ReferralViewModel>() {

    // True once the code may no longer be changed; it hides the Edit button and lets share and
    // export run without a confirmation dialog.
    private var edited: Boolean = false
    // Set only when export asked for the share QR, so handleReferralLoaded resumes the image save
    // instead of calling editReferralCode.
    private var shareRequested: Boolean = false
    // The locally generated QR bitmap; saveQrImage composes from it.
    private var qrBitmap: Bitmap? = null
    // Token in the server's share text that is replaced by the share URL.
    private val schemeLinkPlaceholder = "[SCHEME_LINK]"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Without code info nothing is bound, so no listeners or observers are registered either.
        if (presenter!!.referralCodeInfo == null)
            return

        tvDescription.text = getString(R.string.get_commission_reffer, getString(R.string.app_name_pax))
        edtReferralCode.setText(presenter!!.referralCodeInfo!!.code)
        // The !! requires the server to send the edited flag whenever code info exists.
        edited = presenter!!.referralCodeInfo!!.edited!!

        if (edited)
            tvEdit.gone()
        else
            tvEdit.visibility()

        generateQrCode()
        edtReferralCode.setOnTextChanged { _ -> updateSaveButton() }

        tvEdit.setOnClick { _ -> enterEditMode() }
        tvCopy.setOnClick { _ -> copyReferralCode() }
        tvShare.setOnClick { _ -> saveReferralCode() }
        tvCancel.setOnClick { _ -> updateViewState() }
        tvSave.setOnClick { _ ->
            val code = edtReferralCode.text.toString().trim()
            presenter!!.saveCode(code)
        }
        tvExport.setOnClick {
            confirmSaveQrImage()
        }

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        with(presenter!!) {
            referralCodeLiveData.observe(viewLifecycleOwner, Observer { this@ReferralFragment.handleReferralLoaded(it) })
            referralDataLiveData.observe(viewLifecycleOwner, Observer { this@ReferralFragment.shareReferral(it) })
            referralResultLiveData.observe(viewLifecycleOwner, Observer { this@ReferralFragment.handleEditSuccess(it) })
            codeErrorLiveData.observe(viewLifecycleOwner, Observer { this@ReferralFragment.handleCodeError(it) })
        }
        activity?.intent?.run {
            // Checking savedInstanceState keeps a recreated fragment from opening the history
            // screen again.
            if (savedInstanceState == null && getStringExtra("subAction") == "history") {
                startActivity(Intent(context, ReferralHistoryActivity::class.java))
            }
        }
    }

    private fun handleCodeError(result: ReferralResult?) {
        result ?: return
        // An already-updated code is treated as a final, edited code and the view returns to
        // read-only.
        if ("CodeUpdatedAlready" == result.code) {
            showMessage(activity!!, R.string.referral_updated, false)
            edited = true
            updateViewState()
        } else if ("CodeAlreadyExists" == result.code)
            showMessage(activity!!, R.string.this_referral_code_taken, false)
        else
            showMessage(activity!!, R.string.error_connection, false)
    }

    private fun updateViewState() {
        // Resets to read-only mode and restores the stored code, which is why Cancel uses this to
        // drop unsaved typing.
        if (edited)
            tvEdit.gone()
        else
            tvEdit.visibility()

        tvWarning.gone()
        tvCopy.visibility()
        tvShare.visibility()
        tvCancel.gone()
        tvSave.gone()
        edtReferralCode.setText(presenter!!.referralCodeInfo!!.code)
        edtReferralCode.isEnabled = false
        refreshActivity()
    }

    private fun copyReferralCode() {
        // Copies the trimmed text currently shown, not the presenter's stored value.
        val clipboardManager = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val code = edtReferralCode.text.toString().trim()
        val clipData = ClipData.newPlainText("referralCode", code)
        clipboardManager.setPrimaryClip(clipData)
        showInfo(activity!!, R.string.copied, false)
    }

    private fun enterEditMode() {
        // Runs first so Save starts disabled, because the field still holds the stored code.
        updateSaveButton()
        tvEdit.gone()
        tvWarning.visibility()
        tvCopy.gone()
        tvShare.gone()
        tvCancel.visibility()
        tvSave.visibility()
        edtReferralCode.isEnabled = true
        edtReferralCode.requestFocus()
        // Puts the cursor after the last character before the keyboard opens.
        edtReferralCode.setSelection(edtReferralCode.length())
        requestKeyboard(edtReferralCode)
    }

    private fun updateSaveButton() {
        val length = edtReferralCode.text.length
        // Save is enabled only for 4 to 16 characters that differ from the stored code ignoring
        // case; for example "abcd" against stored "ABCD" stays disabled, while "abcde" enables it.
        if (edtReferralCode.text.isNotEmpty() && length in 4..16 &&
                !edtReferralCode.text.toString().equals(presenter!!.referralCodeInfo!!.code, ignoreCase = true)) {
            tvSave.isEnabled = true
            tvSave.setTextColor(Color.parseColor("#00ADEF"))
        } else {
            tvSave.isEnabled = false
            tvSave.setTextColor(ContextCompat.getColor(activity!!, R.color.text_sank))
        }
    }

    private fun saveReferralCode() {
        // An edited code is shared directly; otherwise the user must confirm that sharing locks
        // the code, and "No" opens edit mode instead.
        if (edited)
            presenter!!.editReferralCode(edtReferralCode.text.toString())
        else {
            val referralCode = edtReferralCode.text.toString()
            activity?.let {
                showConfirmDialog(it, getString(R.string.confirm_share_qr_code, referralCode),
                        R.string.no, R.string.yes, leftClick = {
                    enterEditMode()
                }, rightClick = {
                    shareRequested = false
                    presenter!!.requestShareQr()
                })
            }
        }
    }

    private fun shareReferral(referralData: ReferralData?) {
        referralData ?: return
        // With neither URL available nothing is shared.
        val tempUrl = presenter!!.appUrl ?: presenter!!.fallbackUrl ?: return
        val referralCode = edtReferralCode.text.toString().trim()
        // App id: the part after '_' becomes "p", then the '_' is dropped
        val variation = "sample_d".replaceAfter("_", "p").replace("_", "")
        val shareUrl = "$tempUrl/refer?appId=$variation&code=$referralCode"

        // The !! requires share data to contain socialMedia.
        val socialMedia = referralData.socialMedia!!
        val sendReferralsCode = socialMedia.sendReferralsCode ?: ""
        // For example text "Join: [SCHEME_LINK] now" becomes "Join: <url> now"; without the token
        // the URL is appended directly.
        val message = if (sendReferralsCode.contains(schemeLinkPlaceholder)) {
            sendReferralsCode.replace(schemeLinkPlaceholder, shareUrl)
        } else {
            sendReferralsCode + shareUrl
        }
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, referralData.socialMedia!!.sendReferralsCodeSubject)
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)))
    }

    private fun loadQrImageForShare() {
        // An unedited code first goes through requestShareQr; with shareRequested set,
        // handleReferralLoaded calls back here once edited is true.
        if (!edited) {
            shareRequested = true
            presenter!!.requestShareQr()
        } else {
            val message = "${presenter!!.profile!!.firstName} ${presenter!!.profile!!.lastName}"
            var link = ""
            // qrImageParts holds the image path at index 0 and the link at index 1; a missing path
            // ends the save.
            val url = presenter?.qrImageParts?.run { link = get(1) ?: ""; get(0) }
            url ?: return
            val qrImageUrl = presenter?.qrImageBase + url
            Glide.with(context).load(qrImageUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, ex: GlideAnimation<in Bitmap>?) {
                    saveQrImage(bitmap, message, link)
                }

                override fun onLoadFailed(e: Exception?, drawable: Drawable?) {
                    // A failed download still saves an image, passing a null bitmap to the
                    // composer.
                    saveQrImage(null, message, link)
                }
            })
        }
    }

    private fun buildShareDescription(): String {
        val referralInfo = presenter!!.userSession?.firstPackage?.passenger
        // Returns an empty description when the package has no value per currency; only the first
        // entry is used.
        if (!referralInfo?.valueByCurrencies.isNullOrEmpty()) {
            val percentValue: String
            if ("percent".equals(referralInfo?.type?.toLowerCase(Locale.US), ignoreCase = true)) {
                // For "percent" type a value of 5.0 becomes "5.0", then "5", then "5%".
                percentValue = String.format("%s%%", stripTrailingZeros(referralInfo?.valueByCurrencies?.get(0)?.value.toString()))
            } else {
                val currency = referralInfo?.valueByCurrencies?.get(0)?.currencyISO
                val value = referralInfo?.valueByCurrencies?.get(0)?.value
                percentValue = stripTrailingZeros(CurrencyFormatter.format(currency, value))
            }
            // The color int is passed as its decimal string, twice, into the format string.
            val color = ContextCompat.getColor(activity!!, R.color.colorPrimary).toString()
            val appName = getString(R.string.app_name_pax)
            return getString(R.string.description_export_image, color, appName, color, percentValue)
        }
        return ""
    }

    private fun saveQrImage(bitmap: Bitmap?, name: String, link: String) {
        val root = context!!.getExternalFilesDir(null)
        // Images go to an "images" folder in the app's external files directory; if it neither
        // exists nor can be created nothing is saved.
        val imageDirectory = File(root, "images")
        if (imageDirectory.exists() || imageDirectory.mkdirs()) {
            // The millisecond timestamp gives each export its own file name.
            val path = System.currentTimeMillis().toString() + ".png"
            val file = File(imageDirectory, path)
            // qrBitmap is set only by generateQrCode, which returns early without an app URL, so a
            // save then stops here.
            val qrBmp = composeShareImage(activity!!, qrBitmap ?: return, bitmap, link,
                    buildShareDescription(), edtReferralCode.text.toString(), name)!!
            FileOutputStream(file).use { outputStream ->
                qrBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
            showInfo(activity!!, R.string.saved_image, false)

            //add gallery
            try {
                // Gallery insertion comes after the PNG file is written and the toast is shown, so
                // its outcome does not affect the saved file.
                MediaStore.Images.Media.insertImage(activity!!.contentResolver, qrBmp, "", "")
            }
            catch (ex:Exception){}
        }
    }

    private fun generateQrCode() {
        val referralCode = edtReferralCode.text.toString().trim()
        val tempUrl = presenter!!.appUrl ?: presenter!!.fallbackUrl ?: return
        // This link uses the /referral path while shared text uses /refer; both get appId
        // "samplep" from the same string steps.
        val qrUrl = "$tempUrl/referral?appId=${"sample_d".replaceAfter("_", "p").replace("_", "")}&code=$referralCode"
        val builder = QrCodeBuilder.build(context!!)
        builder.setContent(qrUrl)
        // Level Q lets the QR code stay readable with part of it damaged or covered.
        builder.setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
        qrBitmap = builder.generate()
        imvQRCode.setImageBitmap(qrBitmap)
    }

    override val layoutResId: Int get() = R.layout.referral_frag

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_history, menu)
        menu.findItem(R.id.actionHistory)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionHistory ->
                startActivity(Intent(context, ReferralHistoryActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun requestSavePermission() {
        if (isPermissionDenied(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // Request code 103 is matched in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 103)
        else {
            loadQrImageForShare()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 103) {
            // Any other result, including denial, falls through to the base handler and nothing is
            // saved.
            if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadQrImageForShare()
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun stripTrailingZeros(str: String): String = when {
        // Only strings with a dot are trimmed: "12.50" gives "12.5" and "10.0" gives "10." then
        // "10", while "100" stays unchanged.
        str.contains(".") -> str.replace(Regex("0*$"), "").replace(Regex("\\.$"), "")
        else -> str
    }

    private fun confirmSaveQrImage() {
        // Mirrors saveReferralCode: an unedited code needs confirmation before the permission
        // check.
        if (edited)
            requestSavePermission()
        else {
            activity?.let {
                val qrCode = edtReferralCode.text.toString()
                showConfirmDialog(it, getString(R.string.confirm_save_qr_image, qrCode),
                        R.string.no, R.string.yes, { enterEditMode() }, { requestSavePermission() })
            }
        }
    }

    private fun handleEditSuccess(result: ReferralResult?) {
        result ?: return
        showInfo(activity!!, R.string.edit_referral_ok, false)
        refreshActivity()
        // Order matters: updateViewState reloads the presenter's code into the field, and
        // generateQrCode then reads that field to rebuild the QR code for the new code.
        edited = true
        updateViewState()
        generateQrCode()
    }

    private fun handleReferralLoaded(codeInfo: ReferralCodeInfo?) {
        codeInfo ?: return
        // Receiving code info marks the code as final and hides Edit before either branch runs.
        edited = true
        tvEdit.gone()

        if (shareRequested)
            loadQrImageForShare()
        else
            presenter!!.editReferralCode(edtReferralCode.text.toString())
    }
}
