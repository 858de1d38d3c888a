/*
 * Builds the POST request that sends authentication parameters as JSON to a 3DS server URL and
 * names AuthenticationResponse as the expected reply; the URL and body are computed once, when the
 * object is created.
 */
package app.threeds.request

import app.permission.buildRequest
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request as OkHttpRequest

internal data class AuthenticationRequest(
    val threeDsServerUrl: String,
    val parameters: AuthenticationParameters
) : Request<AuthenticationResponse> {

    val contentType: MediaType = Request.ContentTypes.json

    override val method: HttpMethod
        get() = HttpMethod.POST

    /**
     * toHttpUrl throws IllegalArgumentException here, at construction, if the URL string is
     * malformed.
     */
    override val path: HttpUrl = threeDsServerUrl.toHttpUrl()

    override val responseType: Class<AuthenticationResponse>
        get() = AuthenticationResponse::class.java

    override val payload: RequestBody = Serializer().serialize(parameters).toRequestBody(contentType)

    override val timeoutMillis: Long? = null

    override fun toRequest(): OkHttpRequest = buildRequest(this)
}
