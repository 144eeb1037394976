/*
 * The two outcomes of the ID card check: success, or a code with an optional message.
 */
package com.hy.trading.user.callback

/**
 * Result of the real-name (ID card) authentication.
 */
interface UserAuthenticationCallback {
    fun onAuthSuccess()

    fun onAuthFailed(code: Int, msg: String?)
}
