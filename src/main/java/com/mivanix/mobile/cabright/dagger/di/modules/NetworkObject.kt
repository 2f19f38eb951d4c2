/*
 * Builds the networking stack in steps that callers chain: getCacheFile picks a directory under
 * the app cache, getCache wraps it, getOkHttpClient builds a client around that cache, getRetrofit
 * binds the client to the base URL with Gson and RxJava2 adapters, and getApiService and
 * getRemoteRepository turn that into a service and a repository. getRetrofitDirect runs the first
 * steps itself from a Context.
 */
package com.mivanix.mobile.cabright.dagger.di.modules

import android.content.Context

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import com.mivanix.mobile.cabright.dagger.api.ApiService
import com.mivanix.mobile.cabright.dagger.di.repository.RemoteRepository
import com.mivanix.mobile.cabright.dagger.di.repository.RemoteRepositoryImpl
import com.mivanix.mobile.cabright.engine.MolinaEngine
import com.mivanix.mobile.cabright.helpers.cookie.ReceivedCookiesInterceptor

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkObject {
    fun getCache(cacheFile: File?): Cache {
        // Size is in bytes, about 10 MB; a null file throws NullPointerException at the !! before
        // any cache is made.
        return Cache(cacheFile!!, 10000000)
    }

    fun getCacheFile(context: Context): File {
        return File(context.cacheDir, "okhttp_cache")
    }

    fun getOkHttpClient(cache: Cache) : OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Level NONE logs nothing, so this interceptor lets requests pass unchanged.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // Connect times out after 240 s, reads and writes after 16000 s (about 4.4 hours); the
        // network interceptor runs only for requests that reach the network, not ones answered
        // from the cache.
        return OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(240L, TimeUnit.SECONDS)
            .readTimeout(16000L, TimeUnit.SECONDS)
            .writeTimeout(16000L, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(ReceivedCookiesInterceptor())
            .addNetworkInterceptor(Interceptor { chain ->
                val request: Request = chain.request()
                val builder: Request.Builder = request.newBuilder()
                // header() replaces any existing X-Requested-With value instead of adding a second
                // one.
                builder.header("X-Requested-With", "XMLHttpRequest")
                var apiHost: String = ""
                try {
                    // With no '-' in the host, split keeps the whole host, so apiHost is
                    // "api.carrier.example". An empty apiHost skips the Authorization step.
                    apiHost = "https://api.carrier.example".replace("https://", "").replace("http://", "").split("-").get(0)
                }catch (ignored : Exception){
                }
                // Add the Authorization header only for requests to the API host that don't carry one yet
                if (apiHost.length > 0) {
                    // Matches against the text of all header names and values, not the URL, and
                    // skips requests whose headers already mention Authorization.
                    if (request.headers.toString().contains(apiHost) && !request.headers.toString()
                            .contains("Authorization") )
                        builder.header(
                            "Authorization",
                            MolinaEngine.getInstance().getAuthorization(request)
                        )
                }
                // When no token is held yet, getAuthorization runs even if no header was added; its
                // result is discarded.
                if (MolinaEngine.getInstance().authorizationToken.length == 0) {
                    MolinaEngine.getInstance().getAuthorization(request)
                }

                // Rebuilds with the original method and body so only the headers differ.
                chain.proceed(
                    builder
                        .method(request.method, request.body)
                        .build()
                )
            }).build()
    }

    private fun getGson(): Gson {
        val builder = GsonBuilder()
        // Turns camelCase field names into underscore keys, e.g. refreshToken to refresh_token,
        // except where @SerializedName gives the key.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        return builder.create()
    }

    fun getRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://memberapi.carrier.example")
            .build()
    }

    /**
     * Makes a new client and cache from the context on every call instead of reusing one, with the
     * same base URL and converters as getRetrofit.
     */
    fun getRetrofitDirect(context: Context): Retrofit {
        return Retrofit.Builder()
            .client(getOkHttpClient(getCache(getCacheFile(context))))
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://memberapi.carrier.example")
            .build()
    }

    fun getApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    fun getRemoteRepository(apiService: ApiService): RemoteRepository {
        return RemoteRepositoryImpl(apiService)
    }
}
