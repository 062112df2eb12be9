package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** Files the user picks through other apps' content providers. */
object FileUtils {

    /**
     * A readable file path for [uri]: a file uri's own path, a media item's stored path, or else a copy of the
     * content in the app's cache; null when the content can't be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && it.moveToFirst()) {
                    val path = it.getString(column)
                    if (!path.isNullOrEmpty() && File(path).canRead()) return path
                }
            }
        } catch (ignored: Exception) {
        }
        return try {
            val copy = File(context.cacheDir, "picked_" + System.currentTimeMillis())
            context.contentResolver.openInputStream(uri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
            } ?: return null
            copy.path
        } catch (e: Exception) {
            null
        }
    }

    /** The package of the app whose provider serves [uri], or its authority when none is known. */
    fun getProvider(context: Context, uri: Uri): String? {
        val authority = uri.authority ?: return null
        return context.packageManager.resolveContentProvider(authority, 0)?.packageName ?: authority
    }
}
