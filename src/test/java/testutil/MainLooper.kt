/*
 * The limit is wall-clock time, so time spent inside idle() counts against the 5 s.
 */
package testutil

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's due tasks until the condition holds or 5 s pass; returns the condition. */
fun idleUntil(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return condition()
}
