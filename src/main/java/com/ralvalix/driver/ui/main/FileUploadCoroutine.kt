package com.ralvalix.driver.ui.main

import android.content.Intent
import android.net.Uri
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import unnamed.FileUtils
import unnamed.logEvent

/**
 * Fills results with the cropped or the picked uri and passes it to fileUploadCallback on the main
 * thread.
 */
suspend fun fileUploadCoroutine(
    activity: MainActivity,
    dataString: Uri,
    results: Ref.ObjectRef<Array<Uri>?>
) {
    activity.startImageTimeout()

    val imgPath = FileUtils.getPath(activity, dataString)

    when {
        !imgPath.isNullOrEmpty() -> {
            // A crop failure falls back to the picked uri.
            val croppedUri = try {
                val intent = CropActivity.cropToUri(activity, File(imgPath))
                intent
            } catch (th: Throwable) {
                dataString
            }
            activity.grantUriPermission(
                activity.packageName, croppedUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            results.element = arrayOf(croppedUri)
        }
        else -> {
            activity.grantUriPermission(
                activity.packageName, dataString,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            results.element = arrayOf(dataString)
        }
    }

    // Logged for both branches, from the picked uri rather than the cropped one.
    val eventData = JSONObject()
    eventData.put("provider", FileUtils.getProvider(activity, dataString))
    eventData.put("authority", dataString.authority)
    logEvent(activity.tag, "SignUpUpload", eventData)

    activity.stopImageTimeoutTimer()
    withContext(Dispatchers.Main) {
        activity.hideLoading()

        // Return the results to the file upload listener
        val fileResultListener = activity.fileCallback
        fileResultListener?.onReceiveValue(results.element)
        // Cleared after one delivery so a stale callback is not reused.
        activity.fileCallback = null
    }
}
