/*
 * Runs the statistics SDK against a server the test starts. After authorising the app, it reports
 * a login, entering the game and a pre-pay. Five seconds of looper time later it reports leaving
 * the game, then waits for at least five events to arrive. Next the server is made to fail so that
 * a new event is cached in StatisticsSql. Failures are then turned off and StatisConstant.init()
 * is called, and the test waits until the cache table is empty.
 */
package com.galravex.statistics

import android.os.Looper
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.constant.StatisConstant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil
import stubserver.StatisticsServer
import java.time.Duration

/**
 * The host app's part of the statistics SDK, against the stand-in statistics server.
 */
@RunWith(RobolectricTestRunner::class)
class StatisticsExample {

    @Test
    fun run() {
        val server = StatisticsServer()
        // The base URL is set before GMSDKUtil.init and authAppId, so every request from here on
        // reaches this server.
        HttpConstant.BASE_URL = server.start()
        GMSDKUtil.init(RuntimeEnvironment.getApplication())
        SDKConfigure.authAppId("demo-app", "demo-key", "demo-channel", object : SDKConfigure.AuthListener {
            override fun onSuccess() = println("authAppId: success")
            override fun onFail(code: Int, msg: String) = println("authAppId: fail $code $msg")
        })
        StatisConstant.setLogin("player-1")
        StatisConstant.enterGame(RoleStatisBean().apply { server_id = "s1"; role_id = "r1"; role_name = "Hero" })
        StatisConstant.setPrePay(PayStatisBean().apply { order_id = "order-1"; amount = 6.0 })
        // idleFor advances the main looper's clock by five seconds, running every task due within
        // that span before exitGame is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        StatisConstant.exitGame()
        // Five is the number of reports sent above, counting the auth and the exit.
        idleUntil { server.events.size >= 5 }
        server.events.forEach { println("server received: $it") }

        // With failWith(500) the server refuses requests, so the event is expected to be kept as a
        // row in StatisticsSql rather than lost. failWith(0) below lifts the refusal.
        server.failWith(500)
        StatisConstant.setOnEvent("offline_event")
        idleUntil { StatisticsSql.query().isNotEmpty() }
        println("cached rows while the server refuses: ${StatisticsSql.query().map { it.info }}")
        server.failWith(0)
        // The test relies on init() to resend cached rows. It waits until the table is empty, then
        // prints the batch sizes the server received.
        StatisConstant.init()
        idleUntil { StatisticsSql.query().isEmpty() }
        println("next init replayed batches of sizes ${server.batches}; rows left: ${StatisticsSql.query().size}")
        server.stop()
    }
}
