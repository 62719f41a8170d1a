/*
 * Tests how RetrofitComponentContext picks server environments. The first test has init load
 * environment ids, names and URLs from the arch resources, and checks that switchServerConfig
 * stores the choice so the next init starts on it. The second builds a ServerConfig by hand over
 * two local HTTP servers. It checks that a service created from the current URL reaches the server
 * of whichever environment is set at that moment.
 */
package arch.component.retrofit

import android.app.Application
import org.robolectric.RuntimeEnvironment
import arch.component.dao.DaoComponentContext
import com.pelvivio.link.R
import com.sun.net.httpserver.HttpServer
import okhttp3.Interceptor
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.http.GET
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetrofitComponentContextTest {

    interface OrgService {
        @GET("portal/orgs/list")
        fun orgs(): Call<ResponseBody>
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default environment id and three parallel arrays: server definitions, environment ids
     * and display names, matched by position.
     */
    private val res = ServerRes.create(R.string.arch_env_default, R.array.arch_servers, R.array.arch_env_ids, R.array.arch_env_names)

    @Test
    fun initLoadsTheArchEnvironmentsAndTheSwitchIsKeptForTheNextLaunch() {
        RetrofitComponentContext.init(app, res, 10)
        assertEquals("http://127.0.0.1:8080/", RetrofitComponentContext.getServerConfig().getServerUrl("arch_api"))

        // Calling init again after the switch stands in for the next launch. The "loopback" id is
        // displayed as "Local (localhost)" and points at localhost:8080.
        RetrofitComponentContext.switchServerConfig("loopback")
        RetrofitComponentContext.init(app, res, 10)
        val config = RetrofitComponentContext.getServerConfig()
        assertEquals("Local (localhost)", config.currentEnvName)
        assertEquals("http://localhost:8080/", config.getServerUrl("arch_api"))
    }

    @Test
    fun aServiceReachesTheServerOfTheCurrentEnvironment() {
        // Port 0 lets the system choose a free port. Each server answers the orgs path with
        // "server i", so the body shows which one was reached.
        val servers = List(2) { i ->
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                // A response length of 0 in sendResponseHeaders means a chunked body of any
                // length.
                createContext("/portal/orgs/list") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("server $i".toByteArray()) } }
                start()
            }
        }
        val api = ServerEnv.Builder().setName("api")
            .addUrl("a", "http://127.0.0.1:${servers[0].address.port}/")
            .addUrl("b", "http://127.0.0.1:${servers[1].address.port}/").build()
        // Ids and names pair up by index, so "a" is shown as "A" and "b" as "B". The dao stores
        // the chosen environment.
        val config = ServerConfig(DaoComponentContext.createSharedPreferencesDao(app), arrayOf("a", "b"), arrayOf("A", "B"), mapOf("api" to api))
        config.setDefaultEnvId("a")
        // The service is rebuilt on every call from the URL current at that moment, with no extra
        // interceptors, so a switch of environment takes effect on the next call.
        fun orgs() = RetrofitComponentContext.createService(config.getServerUrl("api"), OrgService::class.java, null, null,
            *arrayOf<Interceptor>()).orgs().execute().body()!!.string()

        assertEquals("server 0", orgs())
        config.setEnvId("b")
        assertEquals("server 1", orgs())
        servers.forEach { it.stop(0) }
    }
}
