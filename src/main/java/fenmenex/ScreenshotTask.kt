/*
 * Does its work in the constructor. It posts to the UI thread, draws the whole decor view into an
 * ARGB bitmap, writes that bitmap as a PNG into the cache dir, and hands the file path to the
 * window as JSON.
 */
package fenmenex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import org.json.JSONObject
import java.io.File

/**
 * Captures the game screen (the activity's window) to a PNG file and reports its path to the page
 * through sendScreenshotsResult as {"path": ...}.
 */
class ScreenshotTask(window: H5PopWindow) {
    init {
        // Throws ClassCastException from the constructor, outside the try, when the content view's
        // context is not an Activity.
        val activity = window.contentView.context as Activity
        activity.runOnUiThread {
            try {
                val view = activity.window.decorView
                // The bitmap is at least 1×1, because createBitmap rejects a zero side, which a
                // view that has not been laid out would give.
                val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File(activity.cacheDir, "screenshot_${System.currentTimeMillis()}.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                bitmap.recycle()
                window.sendScreenshotsResult(JSONObject().put("path", file.path).toString())
            } catch (e: Exception) {
                // Failures are only logged, so the page then gets no result at all.
                Log.e("TradingSDKScreenshot", "screenshot failed", e)
            }
        }
    }
}
