/*
 * Stand-in for the library's COBISS inventory service, which can't be reached here: a small HTTP
 * server on loopback that answers CobissService's login, logout and scan from the users and
 * holdings in users.txt and holdings.txt beside this file. Tokens are JWTs that expire after
 * tokenLifetime seconds. From the command line: see the README; the tests and the start use
 * CobissServer.shared, which also points CobissService at it (system property cobiss.url).
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CobissServer(dataDir: File, var tokenLifetime: Long, port: Int = 0) {
    private class Session(val library: String, val expires: Long)
    private class Holding(val state: String, val title: String)

    /** "library/user" to password, "library/inventory number" to holding. */
    private val users = read(File(dataDir, "users.txt")).associate { "${it[0]}/${it[1]}" to it[2] }
    private val holdings = read(File(dataDir, "holdings.txt")).associate { "${it[0]}/${it[1]}" to Holding(it[2], it[3]) }
    private val sessions = ConcurrentHashMap<String, Session>()
    private val scanned = ConcurrentHashMap.newKeySet<String>()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val gson = Gson()
    /** Milliseconds that each scan waits before it is answered, as on a slow network. */
    var scanDelay = 0L
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/login") { reply(it, login(it)) }
        server.createContext("/logout") { reply(it, logout(it)) }
        server.createContext("/scan/") { reply(it, scan(it)) }
        server.start()
    }

    /** Whether a token is still accepted: issued here, not logged out and not expired. */
    fun isValid(token: String?) = session(token) != null

    private fun login(ex: HttpExchange): Pair<Int, String> {
        val user = gson.fromJson(ex.requestBody.reader().readText(), Map::class.java)
        val library = user["libraryId"] as? String
        val name = user["username"] as? String
        if (ex.requestMethod != "POST" || library == null || users["$library/$name"] != user["password"]) {
            return 401 to "Login refused"
        }
        val expires = System.currentTimeMillis() / 1000 + tokenLifetime
        val payload = """{"sub":"$name","lib":"$library","exp":$expires,"jti":"${UUID.randomUUID()}"}"""
        val body = "${encode("""{"alg":"HS256","typ":"JWT"}""")}.${encode(payload)}"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        val token = "$body.${Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.toByteArray()))}"
        sessions[token] = Session(library, expires)
        return 200 to token
    }

    private fun logout(ex: HttpExchange): Pair<Int, String> {
        val token = ex.requestHeaders.getFirst("token")
        if (ex.requestMethod != "PUT" || sessions.remove(token) == null) {
            return 401 to """{"status":401,"message":"Unknown token"}"""
        }
        return 200 to """{"status":200,"message":"Logged out"}"""
    }

    private fun scan(ex: HttpExchange): Pair<Int, String> {
        Thread.sleep(scanDelay)
        val session = session(ex.requestHeaders.getFirst("token"))
        if (ex.requestMethod != "PUT" || session == null) {
            return 401 to answer(401, "Unauthorized")
        }
        if (ex.requestHeaders.getFirst("c3id") != "c3_${session.library}") {
            return 400 to answer(400, "Wrong c3id")
        }
        val path = ex.requestURI.path.removePrefix("/scan/")
        if (path.contains("/")) {
            return 404 to answer(404, "Not found: a / in the number is sent as \$\$")
        }
        val number = path.replace("\$\$", "/")
        val inventoryNumber = number.substringBefore(",")
        val holding = holdings["${session.library}/$inventoryNumber"] ?: return 404 to answer(404, "Not found")
        return 200 to when {
            holding.state == "unrecorded" -> answer(1, "Holding $inventoryNumber is unrecorded")
            holding.state == "volumes" && !number.contains(",") ->
                answer(1, "Holding $inventoryNumber has several volumes: enter the serial number")
            holding.state == "loan" -> answer(4, "On loan: ${holding.title}")
            !scanned.add("${session.library}/$number") -> answer(3, "Already scanned: ${holding.title}")
            else -> answer(5, holding.title)
        }
    }

    private fun session(token: String?): Session? =
        sessions[token]?.takeIf { it.expires >= System.currentTimeMillis() / 1000 }

    private fun answer(status: Int, text: String) =
        gson.toJson(mapOf("status" to status, "error" to (status !in 3..5), "mtext" to text))

    private fun reply(ex: HttpExchange, answer: Pair<Int, String>) {
        val bytes = answer.second.toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer.second.startsWith("{")) "application/json" else "text/plain")
        ex.sendResponseHeaders(answer.first, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The server of the tests and the start; CobissService is pointed at it. */
        val shared by lazy {
            CobissServer(File("stubs/host"), 3600).also { System.setProperty("cobiss.url", it.url) }
        }

        private fun encode(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

        private fun read(file: File) = file.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split(";") }

        /** Arguments: port (default 8080), token lifetime in seconds (default 3600). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = CobissServer(File("stubs/host"), args.getOrNull(1)?.toLong() ?: 3600, args.getOrNull(0)?.toInt() ?: 8080)
            println("COBISS stand-in listening at ${server.url}")
        }
    }
}
