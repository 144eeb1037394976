/*
 * Holds mutable process-wide SDK settings, which keep their empty or false defaults until the host
 * or init code sets them.
 */
package com.galravex.lib.constant

/**
 * Global SDK switches and ids.
 */
object SDKConstant {
    /** Last OAID failure as "code:...,msg:...", empty while there is none. */
    var OAID_ERROR = ""
    var USER_AGENT = ""
    var IS_BOX = false
    var IS_INIT_LOGIN = false
    var IS_INIT_PAY = false
    /** Default app id and channel, used for events sent without an app id. */
    var SDK_APP_ID = ""
    var SDK_CHANNEL = ""
}
