/*
 * getBitmap and compressBitmap form the image path: a file is decoded, then squeezed as JPEG to
 * fit a byte limit. dip2px and isEmulator are independent helpers.
 */
package sdk.trading.impl.base.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Bitmap, size and device helpers of the trading SDK.
 */
object CommonUtils {
    /**
     * decodeFile gives null for a missing or undecodable file, which becomes an
     * IllegalArgumentException.
     */
    fun getBitmap(file: File): Bitmap =
        BitmapFactory.decodeFile(file.path) ?: throw IllegalArgumentException("not an image: $file")

    /**
     * JPEG bytes of at most maxBytes: lowers the quality, then halves the size, until they fit.
     *
     * @param recycle whether the bitmap is recycled afterwards
     */
    fun compressBitmap(bitmap: Bitmap, maxBytes: Long, recycle: Boolean): ByteArray {
        var image = bitmap
        var quality = 100
        val out = ByteArrayOutputStream()
        while (true) {
            out.reset()
            image.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // A width below 2 also stops the loop, so the result can still exceed maxBytes.
            if (out.size() <= maxBytes || image.width < 2) break
            // Quality first steps down 100, 90 … 10. After that, quality stays at 10 and each
            // round halves width and height, for example 1000×800 to 500×400. A bitmap 1 pixel
            // high but wider than 1 throws here, because the scaled height becomes 0.
            if (quality > 10) {
                quality -= 10
            } else {
                image = Bitmap.createScaledBitmap(image, image.width / 2, image.height / 2, true)
            }
        }
        // Only the original bitmap is recycled, so the caller must not use it after passing true.
        if (recycle) bitmap.recycle()
        return out.toByteArray()
    }

    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * True as soon as any one of these build-property markers matches.
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")
}
