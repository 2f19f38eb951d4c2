/*
 * Robolectric tests of the app container's wiring. They check that the network bindings are shared
 * singletons tied together and that the view-model factory returns a model bound under the class's
 * simple name, else builds a new one. They also check that the directly built Retrofit matches the
 * container's Retrofit but has its own client, which still adds the X-Requested-With header.
 */
package com.mivanix.mobile.cabright

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mivanix.mobile.cabright.dagger.api.ApiService
import com.mivanix.mobile.cabright.dagger.api.api_models.AuthRequest
import com.mivanix.mobile.cabright.dagger.di.ViewModelFactory
import com.mivanix.mobile.cabright.dagger.di.modules.NetworkObject
import com.mivanix.mobile.cabright.dagger.di.repository.RemoteRepository
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit

/**
 * Empty models: one is bound in a local container, the other nowhere, so both factory paths run.
 */
class BoundModel : ViewModel()
class UnboundModel : ViewModel()

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Robolectric creates the application named in the manifest, so the cast yields the real App
     * and its container.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * The direct view resolves bindings immediately, with no lazy wrappers.
     */
    private val di = app.di.direct

    @Test
    fun containerBuildsTheNetworkChainOnce() {
        val repository = di.instance<RemoteRepository>()
        // Two lookups give the same object, so the repository is a singleton.
        assertSame(repository, di.instance<RemoteRepository>())
        // The cache sits in the okhttp_cache folder under the app cache directory, which needs the
        // bound Context.
        assertEquals(File(app.cacheDir, "okhttp_cache"), di.instance<Cache>().directory)
        val retrofit = di.instance<Retrofit>()
        // Retrofit calls go through the container's own client, so its interceptors apply to every
        // API call.
        assertSame(di.instance<OkHttpClient>(), retrofit.callFactory())
        // The trailing slash matters: relative paths such as token resolve against it.
        assertEquals("https://memberapi.carrier.example/", retrofit.baseUrl().toString())
    }

    @Test
    fun factoryReturnsTheBoundModelElseANewOne() {
        val bound = BoundModel()
        // A local container holding only the tagged model keeps the lookup apart from the app's
        // bindings.
        val factory = ViewModelFactory(DI { bind<ViewModel>(tag = "BoundModel") with instance(bound) }.direct)
        assertSame(bound, factory.create(BoundModel::class.java))
        val fromApp = di.instance<ViewModelProvider.Factory>()
        // The app container has no UnboundModel binding, so the factory builds a fresh instance of
        // that class.
        assertEquals(UnboundModel::class.java, fromApp.create(UnboundModel::class.java).javaClass)
    }

    @Test
    fun directRetrofitHasItsOwnClientAndHeaders() {
        // Builds a Retrofit from the context alone, outside the container.
        val retrofit = NetworkObject.getRetrofitDirect(app)
        assertEquals(di.instance<Retrofit>().baseUrl(), retrofit.baseUrl())
        // Converter instances differ between the two builds, so only their classes are compared.
        assertEquals(di.instance<Retrofit>().converterFactories().map { it.javaClass }, retrofit.converterFactories().map { it.javaClass })
        // A different client object, so this Retrofit builds its own.
        assertNotSame(di.instance<OkHttpClient>(), retrofit.callFactory())
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{}"))
            // newBuilder keeps the client and converters but targets the mock server. The empty
            // JSON body parses to a token, so blockingGet returns instead of throwing.
            retrofit.newBuilder().baseUrl(server.url("/")).build()
                .create(ApiService::class.java).getToken(AuthRequest()).blockingGet()
            // The separately built client still adds the X-Requested-With header.
            assertEquals("XMLHttpRequest", server.takeRequest().getHeader("X-Requested-With"))
        }
    }
}
