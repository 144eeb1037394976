// Stand-in for the statistics server: event, batch and STS token endpoints on 127.0.0.1.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stores every event it receives (a batch is a JSON array of events), issues STS tokens, and
 * answers events with failWith's code while one is set.
 */
class StatisticsServer {
    /** Every event received, in order. */
    val events = CopyOnWriteArrayList<JSONObject>()
    /** Size of each batch received. */
    val batches = CopyOnWriteArrayList<Int>()
    /** Headers of each event request, lower-case names. */
    val eventHeaders = CopyOnWriteArrayList<Map<String, String>>()
    /** Security tokens issued, by access key id. */
    val issuedTokens = ConcurrentHashMap<String, String>()
    @Volatile
    private var failCode = 0
    private lateinit var server: HttpServer

    /** Starts on a free port and returns the base URL. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/statistics/event", ::event)
        server.createContext("/statistics/sts", ::sts)
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    /** From now on events are refused with this code; 0 accepts them again. */
    fun failWith(code: Int) {
        failCode = code
    }

    /** Names of the events received, in order. */
    fun eventNames(): List<String> = events.map { it.getJSONObject("event").getString("name") }

    private fun event(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        eventHeaders.add(exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value[0] })
        if (failCode != 0) {
            return reply(exchange, failCode, JSONObject().put("code", failCode).put("msg", "refused"))
        }
        val received = if (body.startsWith("[")) {
            val batch = JSONArray(body)
            for (i in 0 until batch.length()) events.add(batch.getJSONObject(i))
            batches.add(batch.length())
            batch.length()
        } else {
            events.add(JSONObject(body))
            1
        }
        reply(exchange, 200, JSONObject().put("code", 200).put("msg", "ok")
            .put("data", JSONObject().put("received", received)))
    }

    private fun sts(exchange: HttpExchange) {
        val accessKeyId = "STS.${UUID.randomUUID()}"
        val token = UUID.randomUUID().toString()
        issuedTokens[accessKeyId] = token
        val data = JSONObject().put("accessKeyId", accessKeyId).put("accessKeySecret", UUID.randomUUID().toString())
            .put("securityToken", token).put("expiration", System.currentTimeMillis() / 1000 + 3600)
        reply(exchange, 200, JSONObject().put("code", 200).put("msg", "ok").put("data", data))
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
