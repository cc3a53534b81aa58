// Stand-in, on one loopback port, for the online-shops service, the PAM token server, PubNub and TinyURL.
package standin

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StandInServer {
    /** wtbid -> its secret; EAN -> its shops (rname, rurl, rlogo); auth key -> its channel; channel -> messages. */
    val secrets = HashMap<String, String>()
    val shops = HashMap<String, List<Map<String, String>>>()
    val grants = HashMap<String, String>()
    val history = HashMap<String, MutableList<String>>()
    private val longUrls = ArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val host = "127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val (status, body) = when {
                path == "/shops" -> shops(query)
                path == "/pam/share" -> 200 to grant(query.getValue("channel"))
                path.startsWith("/publish/") -> publish(path.split("/")[5], query["auth"], exchange.requestBody.reader().readText())
                path == "/tinyurl" -> 200 to "http://$host/s/" + longUrls.size.also { longUrls += query.getValue("url") }
                else -> 301 to "".also { exchange.responseHeaders.add("Location", longUrls[path.substring(3).toInt()]) }
            }
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    fun pointSettingsHere() = mapOf("onlineShopsUrl" to "http://$host/", "pamTokenUrl" to "http://$host/pam",
        "pubNubOrigin" to host, "pubNubSecure" to "false", "pubNubPublishKey" to "pub", "pubNubSubscribeKey" to "sub",
        "shareUrl" to "http://$host/share", "tinyUrlApi" to "http://$host/tinyurl")
        .forEach { (name, value) -> System.setProperty("insecticide.$name", value) }

    private fun shops(query: Map<String, String>): Pair<Int, String> {
        runCatching { DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").parse(query["date"]) }.onFailure { return 400 to "" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec((secrets[query["wtbid"]] ?: return 401 to "").toByteArray(), "HmacSHA256"))
        val signed = mac.doFinal("${query["wtbid"]}\n${query["date"]}\n${query["ean"]}".toByteArray())
        if (Base64.getEncoder().encodeToString(signed) != query["signature"]) return 401 to ""
        return 200 to ObjectMapper().writeValueAsString(mapOf("d" to shops[query["ean"]].orEmpty()))
    }

    private fun grant(syncChannel: String): String {
        val spam = UUID.randomUUID().toString()
        grants[spam] = "share.$syncChannel." + UUID.randomUUID()
        return ObjectMapper().writeValueAsString(mapOf("spam" to spam, "scn" to grants[spam]))
    }

    private fun publish(channel: String, auth: String?, message: String): Pair<Int, String> {
        // Only the auth key's grant for the channel is checked; the publish and subscribe keys in
        // the path are ignored, whereas PubNub rejects unknown keys.
        if (grants[auth] != channel) return 403 to "{}"
        history.getOrPut(channel) { ArrayList() } += message
        // The timetoken here is System.nanoTime, not PubNub's count of 100-nanosecond units since
        // the epoch.
        return 200 to """[1,"Sent","${System.nanoTime()}"]"""
    }
}
