package com.hy.trading

/**
 * The trading SDK's settings and the game's callbacks that the trading page reaches.
 */
object TradingSDKManager {
    /** URL of the trading page that H5PopWindow shows. */
    var mainPageUrl: String? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null
    var backToSelectServerCallback: BackToSelectServerCallback? = null
    var receiverDataCallback: ReceiverDataCallback? = null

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
