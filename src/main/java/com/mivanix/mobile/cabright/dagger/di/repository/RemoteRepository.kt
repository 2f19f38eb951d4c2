/*
 * Contract for fetching a token as a stream of TokenRoot states rather than one bare reply.
 */
package com.mivanix.mobile.cabright.dagger.di.repository

import com.mivanix.mobile.cabright.dagger.api.api_models.AuthRequest
import com.mivanix.mobile.cabright.dagger.api.api_models.TokenRoot
import io.reactivex.Observable

interface RemoteRepository {
    fun getToken(authRequest: AuthRequest): Observable<TokenRoot>
}
