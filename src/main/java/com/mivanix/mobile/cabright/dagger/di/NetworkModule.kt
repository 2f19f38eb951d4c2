/*
 * Builds a Kodein module that wires the networking stack as a chain of lazily created singletons:
 * cache file, HTTP cache, OkHttpClient, Retrofit, ApiService, then RemoteRepository. Each binding
 * gets its predecessor by type through instance(), so the chain runs on first request.
 */
package com.mivanix.mobile.cabright.dagger.di

import android.content.Context
import com.mivanix.mobile.cabright.dagger.api.ApiService
import com.mivanix.mobile.cabright.dagger.di.modules.NetworkObject
import com.mivanix.mobile.cabright.dagger.di.repository.RemoteRepository
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import retrofit2.Retrofit

val networkModule = DI.Module(name = "Network Module") {

    // Needs a Context bound in the same container. Since this binds the plain File type, any other
    // untagged File lookup gets this cache file.
    bind<File>() with singleton {
        NetworkObject.getCacheFile(
            context = instance<Context>()
        )
    }

    bind<Cache>() with singleton {
        NetworkObject.getCache(
            cacheFile = instance()
        )
    }

    bind<OkHttpClient>() with singleton {
        NetworkObject.getOkHttpClient(
            cache = instance()
        )
    }

    bind<Retrofit>() with singleton {
        NetworkObject.getRetrofit(
            okHttpClient = instance()
        )
    }

    bind<ApiService>() with singleton {
        NetworkObject.getApiService(
            retrofit = instance()
        )
    }

    // Requesting the repository builds every earlier link in the chain once.
    bind<RemoteRepository>() with singleton {
        NetworkObject.getRemoteRepository(
            apiService = instance()
        )
    }

}
