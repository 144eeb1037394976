/*
 * Event upload request that adds the STS access key id and security token as headers.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.constant.StsTokenCallBack

/**
 * Posts one event, or a batch of cached events, signed with the current STS token.
 */
class StatisticsEventRequest : AbsBaseRequest() {
    override fun getUrl() = HttpConstant.BASE_URL + HttpConstant.EVENT_PATH

    override fun stsHeaders(): Map<String, String> {
        // Without credentials no STS headers are sent. A missing field becomes an empty string
        // through optString.
        val token = StsTokenCallBack.credentials ?: return emptyMap()
        return mapOf(
            "x-sts-access-key-id" to token.optString("accessKeyId"),
            "x-sts-security-token" to token.optString("securityToken")
        )
    }
}
