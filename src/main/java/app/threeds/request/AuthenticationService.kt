/*
 * Sends one authentication request synchronously on the calling thread and reads the reply into
 * the request's response type with the shared serializer. A status outside 2xx throws
 * SDKRuntimeException, and use closes the response in every case.
 */
package app.threeds.request

import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.errors.SDKRuntimeException
import okhttp3.OkHttpClient

/**
 * Sends the authentication request to the 3DS server and reads its reply.
 */
internal class AuthenticationService(
    private val httpClient: OkHttpClient,
    private val serializer: Serializer
) {
    fun authenticate(request: AuthenticationRequest): AuthenticationResponse =
        httpClient.newCall(request.toRequest()).execute().use { response ->
            if (!response.isSuccessful) {
                throw SDKRuntimeException("Authentication request has failed with HTTP ${response.code}.")
            }
            serializer.deserialize(response.body!!.bytes(), request.responseType)
        }
}
