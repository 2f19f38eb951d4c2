/*
 * Interceptor that lets the request proceed, copies every Set-Cookie value of the response into
 * the engine's cookie set, and returns the response unchanged.
 */
package com.mivanix.mobile.cabright.helpers.cookie

import com.mivanix.mobile.cabright.engine.MolinaEngine
import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor : Interceptor {

    // The client has no cookie jar, so the cookies a response sets are kept in the engine
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Equal values collapse in the set.
        MolinaEngine.getInstance().cookies.addAll(response.headers("Set-Cookie"))
        return response
    }
}
