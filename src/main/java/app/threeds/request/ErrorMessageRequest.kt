/*
 * Describes an error-message request built from a caller-supplied method, URL and body, expecting
 * an ErrorMessage back and decrypting replies via SecureChannel.
 */
package app.threeds.request

import app.permission.buildRequest
import co.solvilix.android.threeds.events.ErrorMessage
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Request as OkHttpRequest

internal data class ErrorMessageRequest(
    override val method: HttpMethod,
    override val path: HttpUrl,
    private val contentType: MediaType,
    override val payload: RequestBody,
    override val responseType: Class<ErrorMessage>,
    private val secureChannel: SecureChannel
) : Request<ErrorMessage>, Decryptor {

    /**
     * Always null here, whereas ChallengeRequest reads its timeout from ThreeDSConfig.
     */
    override val timeoutMillis: Long? = null

    override fun decrypt(encryptedData: String): String {
        return secureChannel.decrypt(encryptedData).toString()
    }

    override fun toRequest(): OkHttpRequest = buildRequest(this)
}
