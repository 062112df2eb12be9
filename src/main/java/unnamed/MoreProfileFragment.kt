/*
 * Shows the signed-in driver's profile and lets the driver replace their avatar or log out. Once
 * the view exists, observers on the presenter re-bind profile fields whenever the loading state
 * changes, and a logout result leaves the app. The avatar flow goes from a bottom-sheet choice to
 * a permission check, then the camera or gallery, then CropActivity, then PNG and Base64 encoding,
 * then presenter.updateAvatar. The encoded avatar is kept in a field so the result observer can
 * post it on the bus once the update succeeds.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.woma.driver.R
import kotlinx.android.synthetic.main.more_profile_frag.*
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class MoreProfileFragment @Inject constructor() : BaseFragment<ProfileViewModel>() {

    private val layoutId = R.layout.more_profile_frag

    override val layoutResId: Int get() {
        return layoutId
    }

    /**
     * Target file for the camera's full-size photo. The camera result is read back from here
     * rather than from the result Intent.
     */
    private var cameraUri: Uri? = null
    /**
     * Request code to resume after the permission dialog, or -1 when nothing is pending.
     */
    private var pendingRequestCode: Int = -1
    /**
     * Permissions asked for in the latest launchImagePicker call, compared against the grant
     * results.
     */
    private var pendingPermissions: ArrayList<String>? = null
    /**
     * Last avatar sent to updateAvatar, kept so the success observer can post the same string.
     */
    private var avatarBase64: String = ""


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHeader(header)
        setHasOptionsMenu(true)

        imgAvatar.addOnClick {
            showAvatarDialog()
        }

        // Only signed-in users see the change-password entry; otherwise its visibility is left as
        // the layout sets it.
        if (presenter!!.isSigned()) {
            tvChangePassword.visibility()
            tvChangePassword.addOnClick {
                startActivity(Intent(activity, ChangePasswordActivity::class.java))
            }
        }

        if (presenter!!.isVerified()) {
            tvEdit.visibility()
            // Clickability decides whether the avatar click handler set above can fire at all, so
            // only verified drivers can open the avatar dialog.
            imgAvatar.isClickable = true
        } else {
            tvEdit.gone()
            imgAvatar.isClickable = false
        }


        // Each emission of the logout result tears down the session, whatever value it carries.
        presenter?.getLogoutResult()?.observe(this, { logout() })

        presenter?.getAvatarUpdateResult()?.observe(this, {
            // A null result counts as a failed upload. Any other value posts the avatarBase64
            // stored before updateAvatar was called.
            if (it == null) {
                activity?.let { act -> showToast(act, R.string.update_avatar_failed, false) }
            } else {
                bus.post(ApiResponse.AvatarPayload().apply { avatar = avatarBase64 })
            }
        })

        // The loading-state value is ignored; each change just re-reads balance and display name
        // from the presenter and rebinds.
        presenter!!.getLoadingState().observe(this, {
            bindProfile(presenter?.getBalance(), presenter?.getDisplayName())
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindProfile(data: Balance2?, serviceURL: String?) {
        if (data == null) {
            return
        }
        if (!data.avatar.isNullOrEmpty()) {
            progressAvatar.visibility()
            // The image address is serviceURL followed directly by data.avatar, with no separator
            // added, so serviceURL "x/" and avatar "a.png" load "x/a.png".
            Glide.with(context).load(serviceURL + data.avatar)
                .asBitmap()
                .listener(object : RequestListener<String, Bitmap> {

                    override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        hideProgressBar(progressAvatar)
                        // Returning false lets Glide go on with its default handling of the
                        // target, such as keeping the placeholder on failure, after the spinner is
                        // hidden.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        hideProgressBar(progressAvatar)
                        return false
                    }
                })
                .placeholder(R.drawable.avatar_default)
                .into(imgAvatar)
        } else {
            hideProgressBar(progressAvatar)
        }

        tvFullName.text = data.firstName + " " + data.lastName

        val ratingText = presenter!!.getRatingText()
        if (ratingText.isNotEmpty()) {
            tvRate.text = ratingText
            tvRate.visibility()
            viewRate.visibility()
        } else {
            tvRate.gone()
            viewRate.gone()
        }

        if (data.phoneFormat?.full != null) {
            tvPhone.text = data.phoneFormat?.full
            tvPhone.visibility()
            viewPhone.visibility()

        } else {
            tvPhone.gone()
            viewPhone.gone()
        }

        if (!data.email.isNullOrEmpty()) {
            tvEmail.text = data.email
            tvEmail.visibility()
            viewEmail.visibility()
        } else {
            tvEmail.gone()
            viewEmail.gone()
        }

        // Gender -1 hides the row. Values 0 to 2 map to labels, and any other value still shows
        // the row but with empty text.
        if (data.gender != -1) {
            tvGender.text = getGenderLabel(data.gender!!)
            tvGender.visibility()
            viewGender.visibility()
        } else {
            tvGender.gone()
            viewGender.gone()
        }
        // The national ID row needs a non-empty drvId; the ID type label is filled only in that
        // case.
        if (data.driverInfo?.drvId != null && data.driverInfo?.drvId != "") {
            tvNationID.text = data.driverInfo?.drvId
            viewNationID.visibility()
            bindIdType(data.driverInfo)
        } else {
            viewNationID.gone()
            tvNationID.gone()
            tvIDType.gone()
        }

        if (data.driverInfo?.bankAddress != null && data.driverInfo?.bankAddress != "") {
            tvAddress.text = data.driverInfo?.bankAddress
            viewAddress.visibility()
        } else {
            viewAddress.gone()
            tvAddress.gone()
        }

        // Index 0 holds the EVP card number and index 1 its date. Null entries become empty
        // strings, which hide their rows.
        val taxiTypes = presenter!!.getTaxiTypes()
        val evpCard = taxiTypes[0] ?: ""
        val evpDate = taxiTypes[1] ?: ""
        if (evpCard.isNotEmpty()) {
            tvEVPNumber.text = evpCard
            tvEVPNumber.visibility()
            viewEVPNumber.visibility()
        } else {
            tvEVPNumber.gone()
            viewEVPNumber.gone()
        }

        if (evpDate.isNotEmpty()) {
            tvEVPDate.text = DateFormatter.format(evpDate)
            tvEVPDate.visibility()
        } else {
            tvEVPDate.gone()
        }

    }

    /**
     * Maps the numeric gender code to a localized label, for example 1 gives the female string.
     */
    private fun getGenderLabel(gender: Int): String {
        return when (gender) {
            0 -> getString(R.string.male)
            1 -> getString(R.string.female)
            2 -> getString(R.string.other)
            else -> ""
        }
    }

    /**
     * Opens sign-in with CLEAR_TOP, stops the background service and VoIP, then finishAffinity
     * closes every activity sharing this task affinity. All of this is skipped if the fragment is
     * detached.
     */
    private fun logout() {
        activity?.let {
            val intent = Intent(it, SignInActivity::class.java)
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            handleBack()

            it.stopService(Intent(it, QUpService::class.java))
            QUpVoipImpl.stopVoip(it)

            it.finishAffinity()
        }
    }

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val markerView = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = createBottomSheetDialog(context!!)
        val btnTakePhoto = markerView.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = markerView.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = markerView.findViewById<Button>(R.id.btnCancel)

        btnTakePhoto.addOnClick {
            dialog.cancel()
            launchImagePicker(TAKE_AVATAR_CAMERA)
        }
        btnLibrary.addOnClick {
            dialog.cancel()
            launchImagePicker(TAKE_AVATAR_GALLERY)
        }
        btnCancel.addOnClick {
            dialog.cancel()
        }

        dialog.setContentView(markerView)
        dialog.show()
    }


    /**
     * Opens the crop screen for the picked image.
     */
    private fun cropImage(uri: Uri) {
        try {
            val activity = activity!!
            val cropActivityIntent = CropActivity.helper.newIntent(activity, uri, false)
            // REQUEST_CROPING routes the cropped image back to onActivityResult. Any failure
            // building the intent is only printed.
            startActivityForResult(cropActivityIntent, REQUEST_CROPING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resumes a picker launch that was held for permissions. It acts only if every permission in
     * pendingPermissions was granted; a refusal leaves pendingRequestCode set and nothing
     * launches.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (permissions.areAllPermissionsGranted(grantResults, pendingPermissions!!.toTypedArray())) {
                val requestCodeToLaunch = pendingRequestCode
                //Reset pending params
                pendingRequestCode = -1
                // Calling launchImagePicker again re-checks permissions, which are now granted, so
                // this time it starts the picker.
                launchImagePicker(requestCodeToLaunch)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Needs both CAMERA and WRITE_EXTERNAL_STORAGE even for the gallery. If either is missing it
     * asks for them and stores requestCode to resume later.
     */
    private fun launchImagePicker(requestCode: Int) {
        pendingPermissions = ArrayList()
        if (isPermissionDenied(context!!, Manifest.permission.CAMERA)) {
            pendingPermissions!!.add(Manifest.permission.CAMERA)
        }
        if (isPermissionDenied(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingPermissions!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), PERMISSION_REQUEST_CODE)
            pendingRequestCode = requestCode
            return
        }
        val intent: Intent = when (requestCode) {
            TAKE_AVATAR_GALLERY -> {
                var chooserIntent = Intent()
                chooserIntent.type = "image/*"
                chooserIntent.action = Intent.ACTION_PICK
                chooserIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // Wraps the pick intent in a system chooser, so the user selects which gallery app
                // to use.
                chooserIntent = Intent.createChooser(chooserIntent, "Select Picture")
                chooserIntent
            }
            TAKE_AVATAR_CAMERA -> {
                val cameraIntent = Intent()
                try {
                    val activity = context!!
                    // If the helper throws, cameraUri keeps its previous value, which may be null.
                    cameraUri = CropActivity.helper.getUriForFile(activity, null)
                } catch (e: Throwable) {
                }
                cameraIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                // With EXTRA_OUTPUT the camera writes to cameraUri, so the result Intent is not
                // read for the camera.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                cameraIntent
            }
            else -> Intent()
        }

        // requestCode becomes the result code, so gallery results come back as 5 and camera
        // results as 3.
        startActivityForResult(intent, requestCode)
    }

    /**
     * Results with any code other than RESULT_OK are ignored. Gallery and camera both lead to
     * cropImage, and only the crop result uploads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TAKE_AVATAR_GALLERY -> {
                    if (data != null && data.data != null) {
                        val uri = data.data!!
                        cropImage(uri)
                    }
                }
                TAKE_AVATAR_CAMERA -> {
                    if (cameraUri != null) {
                        cropImage(cameraUri!!)
                    }
                }
                REQUEST_CROPING -> {
                    // The crop screen returns a Uri in the "data" extra, and the full bitmap is
                    // loaded from that Uri.
                    if (data != null && data.hasExtra("data")) {
                        var thePic: Bitmap? = null
                        try {
                            val activity = activity!!
                            thePic = MediaStore.Images.Media.getBitmap(activity.contentResolver, data.getParcelableExtra("data"))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        if (thePic != null) {
                            val baos = ByteArrayOutputStream()
                            // PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT
                            // inserts line breaks into the encoded text.
                            thePic.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            val b = baos.toByteArray()
                            // avatarBase64 must be set before updateAvatar, because the result
                            // observer posts this field when the update succeeds.
                            avatarBase64 = Base64.encodeToString(b, Base64.DEFAULT)
                            imgAvatar.setImageBitmap(thePic)

                            presenter?.updateAvatar(ApiRequests.wrapEncodedData(avatarBase64))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_logout, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This only asks the presenter to log out; the screen is left later, when the logout
            // result observer calls logout().
            R.id.actionLogOut -> presenter?.logout(context!!)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Picks the ID type label for the current locale from idTypeLang, a JSON object keyed by
     * language tag. Every entry is checked, so a later match overwrites an earlier one.
     */
    private fun bindIdType(data: DriverDetails?) {
        if (data?.idTypeLang == null || data.idTypeLang.toString() == "null") {
            return
        }
        // The locale string is lowercased for contains checks, so a locale printed as "zh_TW"
        // becomes "zh_tw".
        val currentLang = activity?.let { getCurrentLocale(it, context!!) }.toString()
                .toLowerCase()
        for ((key, value) in Gson().fromJson(data.idTypeLang.toString(), Any::class.java) as LinkedTreeMap<*, *>) {
            when {
                // zh-HK is chosen for Traditional locales, for example "zh_tw" contains "tw".
                // Because when takes the first true branch, the zh-HK and zh-CN keys never reach
                // the prefix check below.
                key == "zh-HK" -> {
                    if (currentLang.contains("hant")
                            || currentLang.contains("tw")) {
                        tvIDType.text = value.toString()
                    }
                }
                key == "zh-CN" -> {
                    if (currentLang.contains("hans")
                            || currentLang.contains("cn")) {
                        tvIDType.text = value.toString()
                    }

                }
                // Other keys match on their first two letters, so "en-US" gives "en" and matches
                // "en_us".
                currentLang.contains(key.toString().take(2)) -> {
                    tvIDType.text = value.toString()
                }
            }
        }
    }

    /**
     * Request codes that tell apart camera, gallery, crop and permission callbacks in the result
     * handlers.
     */
    companion object {
        private const val TAKE_AVATAR_CAMERA = 3
        private const val REQUEST_CROPING = 4
        private const val TAKE_AVATAR_GALLERY = 5
        private const val PERMISSION_REQUEST_CODE = 103
    }

}
