/*
 * Repeating timer driven by an Android Handler. startTimer and stopTimer do nothing when called
 * twice in a row, thanks to the running flag.
 */
package com.galravex.lib.util.timer

import android.os.Handler

/**
 * Sends a tick (what 0, arg1 action) to the handler every period after delay. Stopping a running
 * timer hands the handler the flush (what 1, arg1 action) at once, while the session's user and
 * role are still set.
 */
class TimerManager(private val delay: Long, private val period: Long, private val handler: Handler, private val action: Int) {
    private var running = false

    /**
     * The tick reposts itself each period, so ticks go on until stopTimer removes it; the first
     * tick comes after delay.
     */
    private val tick = object : Runnable {
        override fun run() {
            handler.sendMessage(handler.obtainMessage(0, action, 0))
            handler.postDelayed(this, period)
        }
    }

    fun startTimer() {
        if (running) return
        running = true
        handler.postDelayed(tick, delay)
    }

    fun stopTimer() {
        if (!running) return
        running = false
        handler.removeCallbacks(tick)
        // dispatchMessage handles the flush at once on the calling thread instead of queuing it,
        // so it has run before stopTimer returns.
        handler.dispatchMessage(handler.obtainMessage(1, action, 0))
    }
}
