/*
 * Turns a picked file into the answer for a pending file chooser. A file with a local path is
 * re-encoded into a smaller JPEG; any other URI passes through unchanged. The image timeout runs
 * for the whole process and is stopped before switching to the main thread. There the upload
 * loading view is hidden, the one-URI array is handed to activity.fileCallback, and the callback
 * is cleared so it answers only once. The caller can read the same array through results.
 */
package com.ralvalix.driver.ui.main

import android.content.Intent
import android.net.Uri
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import unnamed.FileUtils
import unnamed.AppConfig.Companion.logEvent

suspend fun fileUploadCoroutine(
    activity: MainActivity,
    dataString: Uri,
    results: Ref.ObjectRef<Array<Uri>?>
) {
    activity.startImageTimeout()

    val imgPath = FileUtils.getPath(activity, dataString)

    when {
        !imgPath.isNullOrEmpty() -> {
            // If re-encoding fails for any reason, for example a file that does not decode as an
            // image, the URI as picked is used instead.
            val croppedUri = try {
                val intent = cropToUri(activity, File(imgPath))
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

    // The logged provider and authority describe the original URI, not the re-encoded file.
    val eventData = JSONObject()
    eventData.put("provider", FileUtils.getProvider(activity, dataString))
    eventData.put("authority", dataString.authority)
    logEvent(activity.javaClass.simpleName, "SignUpUpload", eventData)

    activity.stopImageTimeoutTimer()
    withContext(Dispatchers.Main) {
        activity.hideUploadLoading()

        // Return the results to the file upload listener
        val fileResultListener = activity.fileCallback
        fileResultListener?.onReceiveValue(results.element)
        activity.fileCallback = null
    }
}

/**
 * The picked image as the sign-up form takes it: a JPEG of at most 1280 px a side and under 2 MB (quality
 * 80, lowered by 10 while larger) in the app's image folder, shared through the app's FileProvider.
 */
private fun cropToUri(activity: MainActivity, file: File): Uri {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sample = 1
    // The sample size doubles until the longer side fits within 1280 px. For a 5000 px side:
    // 5000/1 and 5000/2 are still too large, 5000/4 = 1250 fits, so inSampleSize is 4.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
    val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
        ?: throw IOException("not an image: $file")
    val out = CropActivity.helper.createImageFile(activity, "${System.currentTimeMillis()}.jpg")
    var quality = 80
    do {
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        quality -= 10
    } while (out.length() > 2L * 1024 * 1024 && quality > 0)
    return CropActivity.helper.getUriForFile(activity, out)
}
