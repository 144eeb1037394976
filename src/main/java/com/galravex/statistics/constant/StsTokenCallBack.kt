/*
 * Stores the credentials from the STS token reply in a shared companion field.
 */
package com.galravex.statistics.constant

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import org.json.JSONObject

/**
 * Keeps the STS credentials that StatisticsEventRequest signs later events with.
 */
class StsTokenCallBack : AbsBaseRequest.CallBack<ResponseBean<*>>() {
    override fun onRequestSuccess(t: ResponseBean<*>?) {
        // A reply whose data is not a JSONObject sets the credentials to null, after which event
        // requests carry no STS headers.
        credentials = t?.data as? JSONObject
    }

    /**
     * A failed refresh keeps the previous credentials.
     */
    override fun onRequestDefeat(t: ResponseBean<*>?) {
        GMLogUtils.e("refreshStsToken: code：${t?.code}，msg：${t?.msg}")
    }

    /**
     * The field is volatile, so a write made on the callback's thread is seen by threads that
     * build requests.
     */
    companion object {
        /** accessKeyId, accessKeySecret, securityToken and expiration of the last token. */
        @Volatile
        var credentials: JSONObject? = null
    }
}
