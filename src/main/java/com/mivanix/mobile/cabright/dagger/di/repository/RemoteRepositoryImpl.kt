/*
 * Wraps the one-shot token call in TokenRoot state items and records a received access token in
 * the shared engine singleton.
 */
package com.mivanix.mobile.cabright.dagger.di.repository

import com.mivanix.mobile.cabright.dagger.api.ApiService
import com.mivanix.mobile.cabright.dagger.api.api_models.AuthRequest
import com.mivanix.mobile.cabright.dagger.api.api_models.TokenRoot
import com.mivanix.mobile.cabright.engine.MolinaEngine
import io.reactivex.Observable

class RemoteRepositoryImpl(private val apiService: ApiService) : RemoteRepository {

    // Emits LOADING, then SUCCESS or ERROR; a failed call ends as the ERROR state, not as an error
    // of the stream. Only a token answer changes the engine's token.
    override fun getToken(authRequest: AuthRequest): Observable<TokenRoot> {
        // doOnSuccess runs before map, so the engine already holds the new token when SUCCESS is
        // emitted. A null access token replaces the stored one with an empty string.
        return apiService.getToken(authRequest)
            .doOnSuccess { MolinaEngine.getInstance().authorizationToken = it.accessToken ?: "" }
            .map { TokenRoot.success(it) }
            .onErrorReturn { TokenRoot.error(it) }
            .toObservable()
            .startWith(TokenRoot.loading())
    }
}
