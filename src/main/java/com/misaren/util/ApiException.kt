package com.misaren.util

import retrofit2.HttpException

/**
 * An API call failure, as [RxCallAdapterWrapper] reports it or as the app raises it itself.
 *
 * [errorMessage] is the server's own message from the error body (see ApiErrorSet.singleError),
 * or the app's message; screens show it when it is set. [statusCode] is the HTTP status of the
 * response; 0 means no response came back (no connection), and [NO_RESPONSE_CODE] (-1) marks an
 * error the app raised without asking the server.
 */
class ApiException(
        val errorMessage: String?,
        cause: HttpException?,
        val statusCode: Int = cause?.code() ?: NO_RESPONSE_CODE
) : RuntimeException(errorMessage ?: cause?.message, cause) {

    companion object {
        const val NO_RESPONSE_CODE = -1
    }
}
