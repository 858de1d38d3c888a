/*
 * Sets up the whole channel once, in the constructor. The ACS signed content is verified first,
 * then the SDK private key for this sdkTransactionID is taken from SdkSessionImpl.ephemeralKeys
 * and combined with the ACS ephemeral public key to make one secret key. Both encrypt and decrypt
 * use that key with direct JWE. The session must not be closed before this object is built, or the
 * key lookup fails.
 */
package app.threeds.channel

import app.threeds.request.SdkSessionImpl
import app.threeds.request.SecureChannel
import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.errors.SecureChannelException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.jwk.ECKey
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import javax.crypto.SecretKey

/**
 * The secure channel to the ACS: checks the ACS signed content, takes the ACS URL and ephemeral key
 * from it, and encrypts each CReq and decrypts each CRes with the key derived from that key and
 * the transaction's SDK ephemeral private key.
 */
internal class ChallengeInformationSource(private val information: ChallengeInformation) : SecureChannel {

    private val signedContent: JSONObject

    val acsURL: HttpUrl

    private val secretKey: SecretKey

    init {
        // Verification runs before the payload is parsed, so a bad signature throws before any
        // field of it is used.
        EncryptionUtils.verifyJws(information.acsSignedContent)
        signedContent = JSONObject(JWSObject.parse(information.acsSignedContent).payload.toString())
        acsURL = signedContent.getString("acsURL").toHttpUrl()
        // The key is missing if the session was closed, which removes it, or if no session
        // registered this ID.
        val sdkPrivateKey = SdkSessionImpl.ephemeralKeys[information.sdkTransactionID]
            ?: throw SDKRuntimeException("No SDK ephemeral key for this transaction.")
        // The SDK reference number is passed to the key derivation as a third input.
        secretKey = EncryptionUtils.deriveEcdhSecret(
            ECKey.parse(signedContent.getJSONObject("acsEphemPubKey").toString()).toECPublicKey(),
            sdkPrivateKey,
            information.sdkReferenceNumber
        )
    }

    /**
     * Direct encryption with A128CBC-HS256 and the ACS transaction ID as the key ID. The result is
     * the compact JWE string used as the CReq body.
     */
    fun encrypt(data: JSONObject): String =
        JWEObject(
            JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                .keyID(information.acsTransactionID)
                .build(),
            Payload(data.toString())
        ).apply { encrypt(DirectEncrypter(secretKey)) }.serialize()

    override fun decrypt(encryptedData: String): JSONObject =
        try {
            // Any failure, whether parsing, the wrong key or bad JSON, becomes a
            // SecureChannelException with DataDecryptionFailure and keeps the original exception
            // as its cause.
            JSONObject(JWEObject.parse(encryptedData).apply { decrypt(DirectDecrypter(secretKey)) }.payload.toString())
        } catch (e: Exception) {
            throw SecureChannelException(
                "The challenge response could not be decrypted.",
                cause = e,
                errorCode = ErrorCode.DataDecryptionFailure
            )
        }
}
