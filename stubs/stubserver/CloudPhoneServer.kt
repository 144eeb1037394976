// Stand-in for the cloud-phone backend: channel login, client info, icons and pages' POSTs on 127.0.0.1.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Logs channel users in (a session token per login), hands a session its streaming credentials,
 * serves the menu icons and records the POSTs that pages relay.
 */
class CloudPhoneServer {
    /** Path and JSON body of each relayed POST. */
    val posts = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /** Number of client info requests answered. */
    @Volatile var clientInfoRequests = 0
    /** Index of the login module answered with status 2 (hidden), -1 for none. */
    @Volatile var disabledModule = -1
    private val sessions = ConcurrentHashMap<String, String>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    /** Starts on a free port and returns the base URL. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cloudphone/sdk/init", ::login)
        server.createContext("/cloudphone/client/info", ::clientInfo)
        server.createContext("/icons/", ::icon)
        server.createContext("/", ::post)
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        return base
    }

    fun stop() = server.stop(0)

    private fun login(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val jwt = body.optString("channelJwt")
        if (jwt.isEmpty() || body.optString("gameId").isEmpty()) {
            return reply(exchange, JSONObject().put("code", 1001).put("msg", "channelJwt and gameId are required"))
        }
        val uid = "cp" + Integer.toHexString("${body.optString("channelId")}:$jwt".hashCode())
        val token = UUID.randomUUID().toString()
        sessions[token] = uid
        val modules = JSONArray()
        listOf("cloudphone", "personal", "customer").forEachIndexed { index, name ->
            modules.put(JSONObject().put("status", if (index == disabledModule) 2 else 1)
                .put("url", "$base/h5/$name?uid=$uid").put("icon", "$base/icons/$name.png"))
        }
        reply(exchange, JSONObject().put("code", 200).put("msg", "ok").put("data", JSONObject()
            .put("uid", uid).put("username", "player_$uid").put("token", token).put("moduleList", modules)))
    }

    private fun clientInfo(exchange: HttpExchange) {
        val uid = sessions[exchange.requestHeaders.getFirst("token").orEmpty()]
            ?: return reply(exchange, JSONObject().put("code", 401).put("msg", "not logged in"))
        clientInfoRequests++
        val client = JSONObject().put("clientToken", "ct-" + UUID.randomUUID()).put("clientSecretKey", UUID.randomUUID().toString())
        reply(exchange, JSONObject().put("code", 200).put("msg", "ok")
            .put("data", JSONObject().put("client", client).put("firefoxCloudUid", "ff-$uid")))
    }

    private fun icon(exchange: HttpExchange) {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        image.graphics.apply { color = java.awt.Color(exchange.requestURI.path.hashCode()); fillRect(0, 0, 16, 16) }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun post(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })
        posts.add(exchange.requestURI.path to body)
        reply(exchange, JSONObject().put("code", 200).put("msg", "ok").put("data", body))
    }

    private fun reply(exchange: HttpExchange, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
