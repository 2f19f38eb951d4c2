/*
 * Holds the result of a token request in one of three states; the companion factories set the
 * status and fill at most one of response and error, so callers check status before reading
 * either.
 */
package com.mivanix.mobile.cabright.dagger.api.api_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mivanix.mobile.cabright.dagger.Status

class TokenRoot {

    val status: Status
    val response: Token?
    val error: Throwable?

    inner class Token {
        // Explicit names override the Gson naming policy set in NetworkObject, so JSON keys must
        // match these exactly, capital letter included.
        @Expose
        @SerializedName("Access_token")
        var accessToken: String? = null

        @Expose
        @SerializedName("Refresh_token")
        var refreshToken: String? = null
    }

    private constructor(status: Status, token: Token?, error: Throwable?) {
        this.status = status
        this.response = token
        this.error = error
    }

    companion object {
        fun loading(): TokenRoot {
            return TokenRoot(Status.LOADING, null, null)
        }

        fun success(response: Token): TokenRoot {
            return TokenRoot(Status.SUCCESS, response, null)
        }

        fun error(error: Throwable): TokenRoot {
            return TokenRoot(Status.ERROR, null, error)
        }
    }
}
