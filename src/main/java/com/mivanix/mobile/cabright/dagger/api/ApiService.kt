/*
 * Declares the token call as a POST to the token path, relative to the base URL, with the request
 * as JSON body, answered by one token.
 */
package com.mivanix.mobile.cabright.dagger.api

import com.mivanix.mobile.cabright.dagger.api.api_models.AuthRequest
import com.mivanix.mobile.cabright.dagger.api.api_models.TokenRoot
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("token")
    fun getToken(@Body authRequest: AuthRequest): Single<TokenRoot.Token>
}
