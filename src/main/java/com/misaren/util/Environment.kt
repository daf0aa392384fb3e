package com.misaren.util

import okhttp3.Interceptor

interface Environment {
    /**
     * Interceptors added to the OkHttp client for this environment.
     */
    val okHttpInterceptors: List<Interceptor>

    fun crashlyticsLog(message: String)
}
