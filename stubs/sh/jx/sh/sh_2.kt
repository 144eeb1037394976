// Stand-in for the obfuscated runtime-permission library's entry point (sh.jx.sh.sh_2).
package sh.jx.sh

import android.app.Activity

import sh.jx.sh.xq.sj

/** Starts permission requests for [activity]. */
class sh_2(private val activity: Activity) {

    /** A request for [permissions]: set its callbacks, then start its chain of tasks. */
    fun sh(vararg permissions: String) = sj(activity, permissions.toList())
}
