/*
 * Runs a face-mask check screen. onResume opens the front camera and attaches it to a
 * CameraPreview that onViewCreated added to the layout, and the start button takes one picture.
 * The picture callback scales, rotates and JPEG-compresses the frame into a file and passes it to
 * the presenter's verifyFaceMask. The presenter's verifyResult LiveData is observed and handled in
 * handleVerifyResult. Camera state is set in onResume and cleared in onPause, so a capture can
 * only start while previewRunning is true.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.PictureCallback
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.woma.driver.R
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * The presenter used throughout is not declared in this class, and most uses apply !!, so it must
 * be set before onViewCreated runs.
 */
class FaceMaskFragment @Inject constructor() : BaseFragment<FaceMaskViewModel>() {
    override val layoutResId: Int
        get() = R.layout.face_mask_frag

    override fun isLoadingEnabled(): Boolean = true

    override fun clearCache() {
        // Views are looked up directly, so there is nothing to clear.
    }

    /**
     * Created in setupCameraPreview from onViewCreated, which runs before onResume; the !! uses in
     * onResume and the picture callback depend on that order.
     */
    private var cameraPreview: CameraPreview? = null
    /**
     * Null whenever no camera is held. onResume opens one only when this is null, and
     * releaseCamera sets it back to null, so the fragment holds at most one open instance.
     */
    private var camera: Camera? = null
    /**
     * Rebuilt each time onResume opens the camera, and handed to takePicture as the JPEG callback.
     */
    private var pictureCallback: PictureCallback? = null
    /**
     * Becomes true only after onResume opens and attaches the camera without throwing.
     * releaseCamera clears it, and showCameraPermissionDialog refuses to capture while it is
     * false.
     */
    private var previewRunning: Boolean = false
    /**
     * Scans camera indices in order and returns the first back-facing one, or -1 if there is none;
     * with cameras [front, back] it returns 1.
     */
    private fun findBackCameraId(): Int {
        var cameraId = -1
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val info = CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i
                break
            }
        }
        return cameraId
    }

    /**
     * Same scan for the front-facing camera. With cameras [back, front] it returns 1, and with no
     * front camera it returns -1, which onResume treats as unusable.
     */
    private fun findFrontCameraId(): Int {
        var cameraId = -1
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val info = CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i
                break
            }
        }
        return cameraId
    }

    /**
     * Both the failure path and the success path call setCamera(camera), so the preview gets the
     * camera back after the capture either way.
     */
    private fun createPictureCallback(): PictureCallback {
        return PictureCallback { data,_ ->
            val pictureFile = CropActivity.helper.createImageFile(requireContext(), null)
            try {
                // A throw from decoding, scaling, compressing or writing lands in the catch below
                // and leaves the screen ready to retry.
                val byteArray = resizeAndCompress(data)
                FileOutputStream(pictureFile).use { it.write(byteArray) }
            } catch (error: Throwable) {
                error.printStackTrace()
                requireView().findViewById<ImageView>(R.id.imv_info).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_start).setText(R.string.retry)
                cameraPreview!!.setCamera(camera)
                return@PictureCallback
            }
            // This runs only when decoding and writing succeeded, so verifyFaceMask receives a
            // complete file.
            presenter!!.verifyFaceMask(pictureFile)
            cameraPreview!!.setCamera(camera)
        }
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    /**
     * Each resume resets the start and info controls to their initial state before checking for a
     * camera.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<TextView>(R.id.tv_start)?.setText(R.string.start)
        view?.findViewById<TextView>(R.id.tv_start)?.isEnabled = true
        view?.findViewById<ImageView>(R.id.imv_info)?.isEnabled = true
        val context = requireContext()
        // The screen closes when the camera feature or the front-facing camera it opens is missing.
        if (!hasCamera(context) || findFrontCameraId() == -1) {
            activity?.showToast("Sorry, your phone does not have a camera!", false)
            activity?.finish()
            return
        }
        try {
            // If Camera.open or setCamera throws, previewRunning stays false, so pressing start
            // shows the unable-to-open toast instead of capturing.
            if(camera == null){
                camera = Camera.open(findFrontCameraId())
                // Rotates the on-screen preview by 90 degrees; the saved picture is rotated
                // separately in resizeAndCompress.
                camera?.setDisplayOrientation(90)
                pictureCallback = createPictureCallback()
                cameraPreview!!.setCamera(camera)
                previewRunning = true
            }
        } catch (e: Throwable) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCameraPreview()
        val result = presenter!!.verifyResult
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // handleVerifyResult's requireView calls run only while a view exists.
        result.observe(viewLifecycleOwner) {
            handleVerifyResult(it)
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClick {
            showCameraPermissionDialog()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imv_info).setOnClick {
            // Disabled during a capture, so verification mode cannot change while a picture is in
            // flight.
            presenter?.setMaskVerifying()
        }
        requireView().findViewById<TextView>(R.id.tv_skip).setOnClick {
            // Skipping clears the open flag and resets the presenter's state, then finishes with
            // RESULT_OK and an empty intent, the same result a passed check returns.
            MainActivity.setFaceMaskOpenFlag(false)
            presenter!!.resetFaceMask()
            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }
        val requestPermissions = arrayListOf<String>()
        val context = requireContext()
        // Requests the camera permission up front when DeviceUtil reports it as denied. The start
        // button checks the permission again before any capture.
        if (DeviceUtil.isPermissionDenied(context, Manifest.permission.CAMERA)) {
            requestPermissions.add(Manifest.permission.CAMERA)
        }
        if (requestPermissions.isNotEmpty()) {
            requestPermissions(requestPermissions.toTypedArray(), 105)
        }
    }

    /**
     * 0 means passed. Any other value, including null, shows retry with a red wear-mask message.
     * Only -1 with a config whose isForce is false also shows skip and the softer text; for
     * example, result 1 with that config gets retry but no skip.
     */
    private fun handleVerifyResult(result: Int?) {
        if(result == 0){
            activity?.showToast(R.string.face_mask_verify_passed, false)
            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }else {
            requireView().findViewById<ImageView>(R.id.imv_info).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_start).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_start).setText(R.string.retry)
            requireView().findViewById<TextView>(R.id.tv_status).setTextColor(resolveColor(requireContext(), R.color.red_drop))
            requireView().findViewById<TextView>(R.id.tv_status).setText(R.string.wear_face_mask)
            val config = presenter!!.getFaceMaskConfig()
            if(config != null && !config.isForce && result == -1){
                requireView().findViewById<TextView>(R.id.tv_skip).show()
                requireView().findViewById<TextView>(R.id.tv_status).setTextColor(resolveColor(requireContext(), R.color.text))
                requireView().findViewById<TextView>(R.id.tv_status).setText(R.string.please_wear_face_mask)
                requireView().findViewById<TextView>(R.id.tv_description).setText(R.string.inform_face_mask_verify_failed)
                requireView().findViewById<TextView>(R.id.tv_description).setTextColor(resolveColor(requireContext(), R.color.red_drop))
            }
        }
    }

    /**
     * FEATURE_CAMERA describes a rear-facing camera, which is why onResume also checks for a front
     * camera.
     */
    private fun hasCamera(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * The camera is usually still null here; onResume attaches it later through setCamera.
     */
    private fun setupCameraPreview() {
        cameraPreview = CameraPreview(requireContext(), camera)
        val preview = requireView().findViewById<LinearLayout>(R.id.camera_preview)
        preview.addView(cameraPreview)
    }

    /**
     * Clears previewRunning first so no new capture starts, then releases the camera and detaches
     * it from the preview. Because this runs from onPause, the next onResume reopens the camera.
     */
    private fun releaseCamera() {
        previewRunning = false
        if(camera != null){
            camera?.release()
            camera = null
            cameraPreview?.setCamera(null)
        }
    }

    /**
     * Decodes the JPEG bytes, scales them to exactly 640 by 400, and rotates by -90 degrees, which
     * yields a 400 wide by 640 tall image. It then re-encodes that image as JPEG at quality 80.
     */
    private fun resizeAndCompress(data: ByteArray): ByteArray {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val newBitmap = Bitmap.createScaledBitmap(bitmap, 640, 400, true)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val matrix = Matrix()
        matrix.postRotate(-90f)
        val finalBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.width, newBitmap.height, matrix, true)
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * When the permission is granted and the preview is running, switches the texts to capture
     * mode and takes a picture; the result arrives through pictureCallback. Otherwise it shows a
     * non-cancelable dialog offering the app settings page.
     */
    private fun showCameraPermissionDialog() {
        val missedPermissions = arrayListOf<String>()
        val context = requireContext()
        if (DeviceUtil.isPermissionDenied(context, Manifest.permission.CAMERA)) {
            missedPermissions.add(Manifest.permission.CAMERA)
        }
        if(missedPermissions.isEmpty()){
            if(!previewRunning) {
                activity?.showToast("Unable to open the camera.", false)
                return
            }
            requireView().findViewById<ImageView>(R.id.imv_info).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_skip).hide()
            requireView().findViewById<TextView>(R.id.tv_status).setText(R.string.hold_your_phone_still)
            requireView().findViewById<TextView>(R.id.tv_status).setTextColor(resolveColor(requireContext(), R.color.text))
            requireView().findViewById<TextView>(R.id.tv_description).setText(R.string.inform_face_mask_verify)
            requireView().findViewById<TextView>(R.id.tv_description).setTextColor(resolveColor(requireContext(), R.color.text_hint))
            // Shutter and raw callbacks are null, so only the JPEG data reaches the fragment.
            camera?.takePicture(null, null, pictureCallback)
        }else{
            val inflater: LayoutInflater = layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_confirm, null)
            val mess = view.findViewById<TextView>(R.id.tv_content_mess)
            val yesBtn = view.findViewById<Button>(R.id.btnYes)
            val noBtn = view.findViewById<Button>(R.id.btnNo)
            val builder = DialogFactory.create(requireActivity())
            builder.setView(view)
            builder.setCancelable(false)
            yesBtn.setText(R.string.go_setting)
            noBtn.setText(R.string.close)
            mess.text = getString(R.string.facemask_camera_require, getString(R.string.app_name))
            val dialog = builder.show()
            yesBtn.setOnClick {
                dialog.cancel()
                // A "package:" URI with this app's package name opens the settings details page
                // for this app.
                val uri = Uri.parse("package:" + requireActivity().packageName)
                val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                try{
                    startActivityForResult(myAppSettings, 5469)
                }catch (e: Throwable) { }
            }
            noBtn.setOnClick {
                dialog.cancel()
            }
        }
    }

    /**
     * clearCache has no body here, so this only runs the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
