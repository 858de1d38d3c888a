/*
 * Defines what every 3DS request exposes: HTTP verb, URL, body, expected reply class and an
 * optional timeout, plus conversion to an OkHttp request.
 */
package app.threeds.request

import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.Request as OkHttpRequest

internal interface Request<T : ThreeDSObject> {

    val method: HttpMethod

    val path: HttpUrl

    val responseType: Class<T>

    val payload: RequestBody

    val timeoutMillis: Long?

    fun toRequest(): OkHttpRequest

    companion object ContentTypes {
        /**
         * Parsed once, when ContentTypes is first used; an unparsable string makes that
         * initialization throw instead of yielding null.
         */
        val json: MediaType = "application/json;charset=UTF-8".toMediaTypeOrNull()
            ?: throw IllegalArgumentException("Invalid content-type.")
        val jose: MediaType = "application/jose;charset=UTF-8".toMediaTypeOrNull()
            ?: throw IllegalArgumentException("Invalid content-type.")
    }
}
