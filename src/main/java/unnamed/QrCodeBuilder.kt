/*
 * Turns a text into a black-and-white QR bitmap: build picks the size from the screen, the setters
 * fill in the content and error-correction level in any order, and generate encodes them with a
 * one-module margin, then copies the matrix into the bitmap pixel by pixel.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Draws a QR code (zxing) of [setContent]'s text as a square bitmap, about half the screen's width. */
class QrCodeBuilder private constructor(private val size: Int) {
    private var content: String = ""
    private var level: ErrorCorrectionLevel = ErrorCorrectionLevel.M

    fun setContent(content: String): QrCodeBuilder = apply { this.content = content }

    fun setErrorCorrectionLevel(level: ErrorCorrectionLevel): QrCodeBuilder = apply { this.level = level }

    fun generate(): Bitmap {
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to level, EncodeHintType.MARGIN to 1)
        // The matrix is at least the requested size: on a 1080-pixel-wide screen build asks for
        // 540 by 540, and never less than 256.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Rows are stored one after another, so the pixel at (x, y) sits at y times the
                // width plus x.
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        fun build(context: Context): QrCodeBuilder =
            QrCodeBuilder(maxOf(256, context.resources.displayMetrics.widthPixels / 2))
    }
}
