/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.mivanix.mobile.cabright.dagger.api.api_models

class AuthRequest
