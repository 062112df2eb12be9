package unnamed

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Live preview of the face-mask screen's camera: shows the frames of the camera given to [setCamera] (none shows
 * nothing) on this surface, restarting the preview when the camera or the surface changes.
 */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, private var camera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    fun setCamera(camera: Camera?) {
        if (this.camera === camera) return
        stopPreview()
        this.camera = camera
        startPreview()
    }

    private fun startPreview() {
        val camera = camera ?: return
        if (holder.surface == null || !holder.surface.isValid) return
        try {
            camera.setPreviewDisplay(holder)
            camera.startPreview()
        } catch (e: Exception) {
            Logger.log("CameraPreview", "preview failed: ${e.message}")
        }
    }

    private fun stopPreview() {
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            // A released camera has no preview to stop.
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        stopPreview()
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopPreview()
    }
}
