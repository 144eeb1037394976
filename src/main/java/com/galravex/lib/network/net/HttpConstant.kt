/*
 * Holds the statistics server base URL, the request paths joined to it, and ad tags left empty
 * until set.
 */
package com.galravex.lib.network.net

/**
 * Statistics server settings and ad tags. BASE_URL is set by the host before the first request.
 */
object HttpConstant {
    var BASE_URL = ""
    const val EVENT_PATH = "/statistics/event"
    const val STS_TOKEN_PATH = "/statistics/sts"
    var SDK_TRIPARTITE = ""
    var SDK_AD_CHANNEL = ""
}
