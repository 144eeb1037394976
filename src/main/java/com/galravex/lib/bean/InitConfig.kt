package com.galravex.lib.bean

/**
 * Statistics config of one app, registered by SDKConfigure.authAppId.
 */
data class InitConfig(val appId: String, val appKey: String, val channel: String)
