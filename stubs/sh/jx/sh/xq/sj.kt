// Stand-in for the obfuscated runtime-permission library's request builder and its scopes (sh.jx.sh.xq.sj, jx, xq).
package sh.jx.sh.xq

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color

import androidx.core.content.ContextCompat

/** A request for [permissions] of [activity]; the tasks built on it report to its callbacks. */
class sj(private val activity: Activity, private val permissions: List<String>) {
    /** Explain through [e] before the system request. */
    @JvmField
    var sy = false

    /** Explain: its scope, the permissions, true before the request or false after a refusal. */
    @JvmField
    var e: ((jx, List<String>, Boolean) -> Unit)? = null

    /** Refused without a way to explain again: its scope and the refused permissions. */
    @JvmField
    var f: ((xq, List<String>) -> Unit)? = null

    /** The end: whether all were granted, the granted and the denied permissions. */
    @JvmField
    var d: ((Boolean, List<String>, List<String>) -> Unit)? = null

    /** The requested orientation that the end restores. */
    @JvmField
    var jw = activity.requestedOrientation

    /** Text colours of the explain dialog's positive and negative buttons. */
    @JvmField
    var jx = Color.rgb(0x1E, 0x88, 0xE5)

    @JvmField
    var xq = Color.DKGRAY

    fun sh(): Activity = activity

    /**
     * Shows [dialog] for [task]: its positive button asks the system for the dialog's permissions
     * when [request] is true (else ends the request), its negative button ends the request.
     */
    fun sh(task: c, request: Boolean, dialog: sh.jx.sh.jx.sh_2) {
        dialog.positive.setOnClickListener {
            dialog.dismiss()
            if (request) task.request(dialog.permissions) else end()
        }
        dialog.negative.setOnClickListener {
            dialog.dismiss()
            end()
        }
        dialog.show()
    }

    internal fun denied() = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    internal fun restoreOrientation() {
        activity.requestedOrientation = jw
    }

    /** Restores the orientation and reports the outcome to [d]. */
    internal fun end() {
        restoreOrientation()
        val denied = denied()
        d?.invoke(denied.isEmpty(), permissions - denied.toSet(), denied)
    }
}

/** What an explain callback gets: the request [sh] and the task [hy] that waits for the answer. */
class jx(@JvmField val sh: sj, @JvmField val hy: c)

/** What a refusal callback gets: the request [sh] and the task [hy] that was refused. */
class xq(@JvmField val sh: sj, @JvmField val hy: c)
