/*
 * Runs the app's network services, as its Kodein container builds them, against a local JDK
 * HttpServer to check token refresh and the session-expired notice. startServer does three things:
 * it records every request in seen, it answers each one through the replaceable answer function,
 * and it sets RetrofitFactory.SERVER_PROPERTY to the server's port. It then signs in a user with
 * access token "old" and refresh token "refresh-1". Each test sets answer before calling a manager
 * and then compares seen with the requests it expects.
 */
package com.pelvivio.networkmodule.network

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.sun.net.httpserver.HttpServer
import commonmodules.biz.network.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's services, as its container builds them, against a small server on 127.0.0.1 that the setting
 * activelink.server points every request at.
 */
@RunWith(RobolectricTestRunner::class)
class ApiInterceptorTest {

    /**
     * One received request: its path, the Host and Authorization headers (null when absent) and
     * the body as text.
     */
    private class Seen(val path: String, val host: String?, val authorization: String?, val body: String)

    /**
     * The handler adds to this list on the server's threads while the test thread reads it.
     */
    private val seen = CopyOnWriteArrayList<Seen>()
    /**
     * Answers 404 with an empty body until a test sets its own rule.
     */
    private var answer: (Seen) -> Pair<Int, String> = { 404 to "" }
    private lateinit var server: HttpServer
    private val app get() = RuntimeEnvironment.getApplication() as ActiveLinkApplication
    private val di get() = app.di.direct

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val request = Seen(exchange.requestURI.path, exchange.requestHeaders.getFirst("Host"),
                exchange.requestHeaders.getFirst("Authorization"), exchange.requestBody.readBytes().decodeToString())
            seen += request
            val (code, body) = answer(request)
            exchange.sendResponseHeaders(code, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, "127.0.0.1:${server.address.port}")
        // Requests must first carry "Bearer old", and a refresh must send "refresh-1".
        di.instance<IUserManager>().signInLoginUser(
            TokenEntity("old", "Ann", 7, 3600, "jti", 1, "refresh-1", "read", false, "bearer"))
    }

    @After
    fun stopServer() {
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.stop(0)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndTheCallRetriedOnTheLocalServer() {
        answer = {
            when {
                // The first account call with "Bearer old" gets 401. The refresh then returns
                // "new", and the retry with "Bearer new" gets the counts, so exactly three
                // requests are expected.
                it.path == TOKEN_PATH -> 200 to ok("""{"access_token":"new","customer":"Ann","customer_id":7,
                    "expires_in":3600,"jti":"jti","organization":1,"refresh_token":"refresh-2","scope":"read",
                    "is_guest":false,"token_type":"bearer"}""")
                it.authorization == "Bearer new" -> 200 to ok("""{"completed_activity_count":3,
                    "favorite_activity_count":1,"favorite_facility_count":2}""")
                else -> 401 to EXPIRED
            }
        }

        val result = runBlocking { di.instance<IMyAccountManager>().getMyAccount() }

        assertEquals(3, (result as Result.Success).data.completedActivityCount)
        // The token request is second and carries no Authorization header.
        assertEquals(listOf("/portal/v2/myaccounts Bearer old", "$TOKEN_PATH null", "/portal/v2/myaccounts Bearer new"),
            seen.map { "${it.path} ${it.authorization}" })
        // The refresh body must carry the refresh token from the signed-in user.
        assertEquals(true, seen[1].body.contains("refresh_token=refresh-1"))
        val apiHost = URL(di.instance<IServerConfig>().apiBaseUrl()).host
        // Token and API requests alike arrive with the Host of apiBaseUrl.
        assertEquals(listOf(apiHost), seen.map { it.host }.distinct())
    }

    @Test
    fun a401OutsideTheTokenEndpointSendsTheSessionExpiredNotice() {
        // Every request, the token endpoint included, gets 401.
        answer = { 401 to EXPIRED }

        runBlocking { di.instance<ILoginManager>().refreshToken("refresh-1") }
        // A 401 from the token endpoint starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        val result = runBlocking { di.instance<IMyAccountManager>().getMyAccount() }

        assertEquals(true, result is Result.Error)
        // A 401 on another path starts an activity with this action; nextStartedActivity takes it
        // off the shadow's queue.
        assertEquals("com.pelvivio.link.ALERT_TOKEN_EXPIRED", shadowOf(app).nextStartedActivity.action)
    }

    private companion object {
        const val TOKEN_PATH = "/authorization-server/oauth/token"
        const val EXPIRED = """{"code":"401","message":"expired","time":0}"""
        /**
         * Wraps data in the envelope with code "000000" that the tests use for success.
         */
        fun ok(data: String) = """{"code":"000000","message":"","time":0,"data":$data}"""
    }
}
