package com.misaren.util

import okhttp3.Interceptor

interface Environment {
    /**
     * Interceptors added to the OkHttp client for this environment.
     */
    val okHttpInterceptors: List<Interceptor>

    fun crashlyticsLog(message: String)

    companion object {
        /**
         * Points a base URL at the server named by the system property "app.server" (for instance
         * http://127.0.0.1:8089), keeping the URL's own path; unset, the URL stays as it is.
         */
        fun url(url: String): String {
            val server = System.getProperty("app.server") ?: return url
            return server.trimEnd('/') + java.net.URI(url).rawPath
        }
    }
}
