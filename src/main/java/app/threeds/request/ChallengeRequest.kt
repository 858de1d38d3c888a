/*
 * Describes a challenge message request whose method, URL and body are all supplied by the caller,
 * and decrypts replies through the given SecureChannel.
 */
package app.threeds.request

import app.permission.buildRequest
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ChallengeResponse
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Request as OkHttpRequest

internal data class ChallengeRequest(
    override val method: HttpMethod,
    override val path: HttpUrl,
    private val contentType: MediaType,
    override val payload: RequestBody,
    override val responseType: Class<ChallengeResponse>,
    private val secureChannel: SecureChannel
) : Request<ChallengeResponse>, Decryptor {

    /**
     * A getter, so the configured timeout is read on every access rather than fixed at
     * construction.
     */
    override val timeoutMillis: Long?
        get() = ThreeDSConfig.default.requestMaximumTimeoutMillis

    override fun decrypt(encryptedData: String): String {
        // Returns the decrypted JSON object's text form.
        return secureChannel.decrypt(encryptedData).toString()
    }

    override fun toRequest(): OkHttpRequest = buildRequest(this)
}
