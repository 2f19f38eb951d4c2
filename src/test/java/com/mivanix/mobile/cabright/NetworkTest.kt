/*
 * Robolectric tests that drive the container's client and the token repository against a local
 * mock server. They check the LOADING then ERROR and LOADING then SUCCESS sequences, and that only
 * a success changes the engine token. They check which headers the client adds, depending on the
 * Host and on an existing Authorization header, and that Set-Cookie values reach the engine. The
 * engine is a process-wide singleton, so tests set the token they rely on first. The server shuts
 * down after each test.
 */
package com.mivanix.mobile.cabright

import com.mivanix.mobile.cabright.dagger.Status
import com.mivanix.mobile.cabright.dagger.api.ApiService
import com.mivanix.mobile.cabright.dagger.api.api_models.AuthRequest
import com.mivanix.mobile.cabright.dagger.di.repository.RemoteRepositoryImpl
import com.mivanix.mobile.cabright.engine.MolinaEngine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val di = (RuntimeEnvironment.getApplication() as App).di.direct
    private val engine = MolinaEngine.getInstance()
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Sends one GET with the given headers through the container's client and returns what the
     * server recorded. Closing the response frees the connection.
     */
    private fun send(vararg headers: Pair<String, String>): RecordedRequest {
        // The answer must be queued before the call; queued responses are served in order.
        server.enqueue(MockResponse())
        val builder = Request.Builder().url(server.url("/"))
        headers.forEach { builder.header(it.first, it.second) }
        di.instance<OkHttpClient>().newCall(builder.build()).execute().close()
        // Blocks until the server has recorded the request.
        return server.takeRequest()
    }

    @Test
    fun tokenRequestGivesStatesAndFeedsTheEngine() {
        // Keeps the container's client and converters but targets the mock server.
        val retrofit = di.instance<Retrofit>().newBuilder().baseUrl(server.url("/")).build()
        val repository = RemoteRepositoryImpl(retrofit.create(ApiService::class.java))
        // A known old value shows that a failed call leaves the token alone.
        engine.authorizationToken = "old"
        // A 401 makes the Retrofit Single fail, and onErrorReturn turns that into the ERROR item.
        server.enqueue(MockResponse().setResponseCode(401))
        // toList collects every state until the stream completes; blockingGet waits for that.
        val failed = repository.getToken(AuthRequest()).toList().blockingGet()
        assertEquals(listOf(Status.LOADING, Status.ERROR), failed.map { it.status })
        assertEquals("old", engine.authorizationToken)

        // The JSON keys Access_token and Refresh_token map to accessToken and refreshToken, as the
        // asserts below show.
        server.enqueue(MockResponse().setBody("""{"Access_token":"abc","Refresh_token":"def"}"""))
        val states = repository.getToken(AuthRequest()).toList().blockingGet()
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), states.map { it.status })
        // The second item carries the parsed token.
        assertEquals("def", states[1].response!!.refreshToken)
        assertEquals("abc", engine.authorizationToken)
        // The first recorded request belongs to the failed call; the successful one is checked
        // below.
        server.takeRequest()
        val request = server.takeRequest()
        assertEquals("POST /token HTTP/1.1", request.requestLine)
        // An empty AuthRequest is sent as an empty JSON object.
        assertEquals("{}", request.body.readUtf8())
    }

    @Test
    fun apiRequestsGetHeadersAndKeepTheirOwnAuthorization() {
        // The token the Bearer header should carry.
        engine.authorizationToken = "abc"
        // The Host header makes the client treat this as an API call while it still connects to
        // the mock server.
        val api = send("Host" to "memberapi.carrier.example")
        assertEquals("XMLHttpRequest", api.getHeader("X-Requested-With"))
        assertEquals("Bearer abc", api.getHeader("Authorization"))
        // An Authorization header already on the request is kept, not replaced by the bearer
        // token.
        assertEquals("Basic own", send("Host" to "memberapi.carrier.example", "Authorization" to "Basic own").getHeader("Authorization"))
        // Without the API host only X-Requested-With is added.
        val other = send()
        assertEquals("XMLHttpRequest", other.getHeader("X-Requested-With"))
        assertNull(other.getHeader("Authorization"))
    }

    @Test
    fun receivedCookiesAreKeptInTheEngine() {
        // Both Set-Cookie headers on one response must reach the set.
        server.enqueue(MockResponse().addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"))
        di.instance<OkHttpClient>().newCall(Request.Builder().url(server.url("/")).build()).execute().close()
        // containsAll rather than equality, because the set keeps cookies from earlier calls in
        // the same process.
        assertTrue(engine.cookies.containsAll(listOf("a=1", "b=2")))
    }
}
