// Stand-in for the obfuscated runtime-permission library's chain of request tasks (sh.jx.sh.xq.sh_2; a, b, c, d, e, f, hq, zh)
// and its headless fragment that gets the system's answer.
package sh.jx.sh.xq

import android.app.Fragment
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

/** One step of a request's chain; [hy_3] is the next one, and the last one ends the request. */
abstract class sh_2(@JvmField val builder: sj) {
    @JvmField
    var hy_3: sh_2? = null

    /** Runs this step. Special permissions are not asked by this stand-in: it hands on. */
    open fun sh() {
        val next = hy_3
        if (next != null) next.sh() else builder.end()
    }
}

/** The step for runtime permissions: explains, asks the system and reports refusals. */
class c(builder: sj) : sh_2(builder) {

    override fun sh() {
        val denied = builder.denied()
        val explain = builder.e
        when {
            denied.isEmpty() -> super.sh()
            builder.sy && explain != null -> explain(jx(builder, this), denied, true)
            else -> request(denied)
        }
    }

    /** Asks the system through a headless fragment added to the activity, which gets the answer. */
    fun request(permissions: List<String>) {
        val fragment = PermissionFragment()
        fragment.task = this
        builder.sh().fragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
    }

    internal fun onResult(permissions: Array<String>, grantResults: IntArray) {
        val refused = permissions.filterIndexed { i, _ ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
        }
        if (refused.isEmpty()) return super.sh()
        builder.restoreOrientation()
        val explainable = refused.filter {
            ActivityCompat.shouldShowRequestPermissionRationale(builder.sh(), it)
        }
        val explain = builder.e
        val forward = builder.f
        when {
            explain != null && explainable.isNotEmpty() -> explain(jx(builder, this), explainable, false)
            forward != null -> forward(xq(builder, this), refused)
            else -> builder.end()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x4A
    }
}

/** Headless fragment of one request: hands the system's answer to [task] and removes itself. */
class PermissionFragment : Fragment() {
    internal var task: c? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        task?.onResult(permissions, grantResults)
    }
}

class a(builder: sj) : sh_2(builder)

class b(builder: sj) : sh_2(builder)

class d(builder: sj) : sh_2(builder)

class e(builder: sj) : sh_2(builder)

class f(builder: sj) : sh_2(builder)

class hq(builder: sj) : sh_2(builder)

class zh(builder: sj) : sh_2(builder)
