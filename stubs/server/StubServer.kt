// Stand-in for the app's backend (the IServerConfigImpl* hosts: gateway-*.example, portal.example, mobile*.example),
// not the real one. It serves every path the app's Retrofit interfaces call, at the root, in the app's ResultEntity
// wrapper, from state loaded from seed.json and changed by each request. Tests start it in-process
// (StubServer().start() on a free port); on its own: main(port), see README "Stand-in server".
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

const val SESSION_OUT = "031000"

class Call(val store: Store, val params: Map<String, String>, val query: Map<String, String>, val body: String,
           val session: Session?, val token: String?, val host: String? = null) {
    fun id(name: String = "id") = params.getValue(name).toIntOrNull() ?: badRequest("Invalid $name.")
    fun int(name: String): Int? = query[name]?.let { it.toIntOrNull() ?: badRequest("Invalid $name.") }
    fun long(name: String): Long = query[name]?.toLongOrNull() ?: badRequest("Missing or invalid $name.")
    fun json(): JsonElement = JsonParser.parseString(body)
    fun form() = parseQuery(body)

    /** The signed-in member, or null for a guest. */
    val meOrNull: Customer? get() = session?.takeIf { !it.guest }?.let { store.customer(it.customerId) }
    val me: Customer get() = meOrNull ?: fail(MEMBERS_ONLY, "Please sign in as a member to continue.")
    val org: Org get() = store.org(session!!.orgId)

    /** A center or an activity date of the signed-in organisation. */
    fun center(id: Int) = store.center(id).takeIf { it.orgId == org.id } ?: fail("030404", "Center not found.")
    fun date(id: Int) = store.date(id).takeIf { store.orgOf(it) == org } ?: fail(NOT_FOUND, "Activity not found.")

    /** A customer of the signed-in member's family (the member included). */
    fun familyMember(id: Int): Customer =
        store.family(me).firstOrNull { it.id == id } ?: fail(NOT_FAMILY, "This customer is not in your family.")

    /** Whose view a list shows: null = the member, 0 = the whole family, else that family member; none for a guest. */
    fun viewers(customerId: Int?): List<Customer> {
        val me = meOrNull ?: return emptyList()
        return when (customerId) {
            null -> listOf(me)
            0 -> store.family(me)
            else -> listOf(familyMember(customerId))
        }
    }
}

class Reply(val status: Int, val contentType: String, val bytes: ByteArray)

fun badRequest(message: String): Nothing = throw ApiError(400, "030400", message)

fun parseQuery(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

/** A page of records in the app's RecordsEntity shape; paging stops when current reaches pages. */
fun page(list: List<Any?>, current: Int, size: Int): Map<String, Any?> {
    val pages = if (size <= 0) 0 else (list.size + size - 1) / size
    return obj("records" to list.drop((current - 1) * size).take(size), "total" to list.size, "size" to size,
        "current" to current, "search_count" to true, "pages" to pages)
}

fun records(list: List<Any?>) = page(list, 1, list.size)

/**
 * @param tokenTtlSeconds how long an access token lasts; short, so the app's refresh is exercised.
 * @param clock the server's time: it fills `time` in every answer and lays the seed's days out from today.
 */
class StubServer(seedFile: File = File("stubs/server/seed.json"), var tokenTtlSeconds: Long = 60,
                 val clock: () -> Long = System::currentTimeMillis) {
    val store = Store(seedFile, clock)
    val payments = PaymentProvider()
    var port = 0
        private set
    private var http: HttpServer? = null
    private val routes = mutableListOf<Route>()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    private class Route(val method: String, pattern: String, val auth: Boolean, val wrap: Boolean,
                        val handler: (Call) -> Any?) {
        val parts = pattern.trim('/').split('/')
        fun match(segments: List<String>): Map<String, String>? {
            if (segments.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for ((p, s) in parts.zip(segments)) {
                if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
            }
            return params
        }
    }

    /** Adds an endpoint; [auth] needs a valid access token, [wrap] puts the answer in the ResultEntity wrapper. */
    internal fun route(method: String, pattern: String, auth: Boolean = true, wrap: Boolean = true, handler: (Call) -> Any?) {
        routes += Route(method, pattern, auth, wrap, handler)
    }

    init {
        accountRoutes()
        scheduleRoutes()
        facilityRoutes()
        paymentRoutes()
    }

    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        this.port = server.address.port
        return this.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(store) { dispatch(exchange) }
        } catch (e: ApiError) {
            json(e.status, envelope(null, e.code, e.message))
        } catch (e: Exception) {
            val badInput = e is JsonParseException || e is IllegalStateException || e is IllegalArgumentException ||
                e is UnsupportedOperationException || e is NullPointerException
            if (badInput) json(400, envelope(null, "030400", "Bad request: ${e.message}"))
            else json(500, envelope(null, "500000", "Internal error: $e"))
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val uri = exchange.requestURI
        val segments = uri.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val matches = routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
        if (matches.isEmpty()) throw ApiError(404, "404000", "No such endpoint: ${uri.path}")
        val (route, params) = matches.firstOrNull { it.first.method == exchange.requestMethod }
            ?: throw ApiError(405, "405000", "${exchange.requestMethod} is not allowed on ${uri.path}")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.ifEmpty { null }
        val found = token?.let { t -> store.sessions.firstOrNull { it.accessToken == t } }
        val session = found?.takeIf { it.expiresAt > clock() }
        if (route.auth && session == null) {
            throw ApiError(401, SESSION_OUT, if (found == null) "Please login." else "Your session has timed out. Please Login again.")
        }
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':')
        val data = route.handler(Call(store, params, parseQuery(uri.rawQuery ?: ""), body, session, token, host))
        return when {
            data is Reply -> data
            route.wrap -> json(200, envelope(data, "000000", "success"))
            else -> json(200, data)
        }
    }

    private fun envelope(data: Any?, code: String, message: String) =
        obj("data" to data, "code" to code, "message" to message, "time" to clock(), "success" to (code == "000000"))

    private fun json(status: Int, value: Any?) =
        Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())
}

/** Starts the stand-in on its own: args = port [seed file]. */
fun main(args: Array<String>) {
    val seed = File(args.getOrNull(1) ?: "stubs/server/seed.json")
    val server = StubServer(seed)
    val port = server.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Stand-in server for the app's backend on http://127.0.0.1:$port (seed ${seed.path})")
    Thread.currentThread().join()
}
