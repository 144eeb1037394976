/*
 * Process-wide holder of the trading settings and the host's callbacks. It also offers a real-name
 * check that runs in GlobalScope, off the caller's thread.
 */
package com.hy.trading

import com.hy.trading.user.callback.UserAuthenticationCallback
import idcard.IdCardAuthTask
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The trading SDK's settings and the game's callbacks that the trading page reaches.
 */
object TradingSDKManager {
    /** URL of the trading page that H5PopWindow shows. */
    var mainPageUrl: String? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null
    var backToSelectServerCallback: BackToSelectServerCallback? = null
    var receiverDataCallback: ReceiverDataCallback? = null

    /** Sends the ID card's front and behind photos for real-name authentication; the answer reaches [callback]. */
    @JvmStatic
    fun realNameAuth(cardFront: File, cardBehind: File, callback: UserAuthenticationCallback) {
        // The task takes its files as Ref.ObjectRef holders, so each file is wrapped. The two
        // leading refs start empty.
        val behind = Ref.ObjectRef<File>().apply { element = cardBehind }
        val front = Ref.ObjectRef<File>().apply { element = cardFront }
        // realNameAuth returns at once. The work runs in a coroutine that is not tied to any
        // screen's lifecycle.
        GlobalScope.launch { IdCardAuthTask(Ref.ObjectRef(), Ref.ObjectRef(), behind, front, callback).realNameAuth() }
    }

    /**
     * These are fun interfaces, so Kotlin callers can pass a lambda; each one receives the order
     * info as a string.
     */
    fun interface BackToSelectRoleCallback {
        fun selectGameRole(orderInfo: String)
    }

    fun interface BackToSelectServerCallback {
        fun selectGameServer(orderInfo: String)
    }

    fun interface ReceiverDataCallback {
        fun onHandleReceiverData(dataJson: String)
    }
}
