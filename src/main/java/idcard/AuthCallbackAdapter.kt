/*
 * Any successful reply, whatever its data, becomes onAuthSuccess; a defeat passes the
 * ResponseBean's code and msg on to onAuthFailed.
 */
package idcard

import app.trading.request.BaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.callback.UserAuthenticationCallback

/**
 * Hands the ID-card request's reply to the game's UserAuthenticationCallback.
 */
class AuthCallbackAdapter(private val callback: UserAuthenticationCallback) : BaseRequest.ResultCallback<Any?>() {
    override fun onRequestSuccess(data: Any?) {
        callback.onAuthSuccess()
    }

    override fun onRequestDefeat(resp: ResponseBean<*>) {
        callback.onAuthFailed(resp.code, resp.msg)
    }
}
