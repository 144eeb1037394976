/*
 * Handles the server's reply to a replay of cached events. Success deletes the sent rows, and a
 * 401 asks for a new STS token.
 */
package com.galravex.statistics.constant

import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * Result of the cached-event replay: the replayed rows, those of the query just before this
 * callback was made, are removed once the server has them.
 */
class SendEventsCallBack : AbsBaseRequest.CallBack<ResponseBean<*>>() {
    /**
     * The ids are captured when the callback is built, so rows queried after that are never
     * deleted by this reply.
     */
    private val sentIds = StatisticsSql.lastQueryIds

    override fun onRequestSuccess(t: ResponseBean<*>?) {
        StatisticsSql.delete(sentIds)
    }

    override fun onRequestDefeat(t: ResponseBean<*>?) {
        GMLogUtils.e("sendEventsData: code：${t?.code}，msg：${t?.msg}")
        // A 401 means the STS token was refused. A new token is requested, and since nothing is
        // deleted, the rows stay cached.
        if (t?.code == 401) {
            StatisConstant.refreshStsToken()
        }
    }
}
