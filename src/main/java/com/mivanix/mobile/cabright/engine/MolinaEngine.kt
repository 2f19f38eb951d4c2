/*
 * Process-wide holder of the bearer token and the received cookies, written by the token
 * repository and the cookie interceptor.
 */
package com.mivanix.mobile.cabright.engine

import okhttp3.Request

class MolinaEngine private constructor() {

    // Empty until the token request stores an access token
    var authorizationToken: String = ""

    // Every Set-Cookie value received, kept by ReceivedCookiesInterceptor
    val cookies: MutableSet<String> = mutableSetOf()

    /**
     * Prefixes the stored token with the Bearer scheme, so a token abc gives Bearer abc.
     */
    fun getAuthorization(request: Request): String {
        return "Bearer $authorizationToken"
    }

    companion object {
        /**
         * Created once when the companion loads; every caller shares this object.
         */
        private val instance = MolinaEngine()

        fun getInstance(): MolinaEngine {
            return instance
        }
    }
}
