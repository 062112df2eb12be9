package unnamed

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

/** View model of the signature screen: keeps the drawn signature as a PNG file for upload. */
class SignatureViewModel @Inject constructor() : AppViewModel() {

    /** Writes [signature] as PNG into [dir] and returns the file. */
    fun saveSignature(signature: Bitmap, dir: File): File {
        dir.mkdirs()
        val file = File(dir, "signature_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { signature.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
