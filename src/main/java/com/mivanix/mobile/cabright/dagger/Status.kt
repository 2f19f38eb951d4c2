/*
 * States a request result passes through: LOADING first, then SUCCESS or ERROR.
 */
package com.mivanix.mobile.cabright.dagger

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
