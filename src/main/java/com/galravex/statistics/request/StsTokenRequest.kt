/*
 * Request whose only override is its URL: the base URL plus the STS token path.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * Asks the statistics server for new STS credentials.
 */
class StsTokenRequest : AbsBaseRequest() {
    override fun getUrl() = HttpConstant.BASE_URL + HttpConstant.STS_TOKEN_PATH
}
