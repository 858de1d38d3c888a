package co.solvilix.android.threeds.crypto

import app.threeds.encryption.EcdhJweEncrypter
import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import java.security.PublicKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey

/**
 * Encrypts device information using the provided DS public key.
 * For RSA keys, uses RSA-OAEP-256 (A128CBC-HS256).
 * For EC keys, uses ECDH-ES (A128CBC-HS256) with the DS identifier.
 *
 * @param dsPublicKey The public key of the Directory Server
 * @param dsID The DS identifier, required for EC keys
 */
class DeviceInfoEncryption(
    val dsPublicKey: PublicKey,
    val dsID: String? = null
) {
    /**
     * Encrypts the provided data.
     * @param data The JSON string to encrypt.
     * @return The encrypted string data.
     * @throws SDKRuntimeException if encryption fails or the key type is unsupported
     */
    @Throws(SDKRuntimeException::class)
    fun encrypt(data: String): String = when (dsPublicKey) {
        is RSAPublicKey -> try {
            // The RSA path requires data to be a JSON object string; a parse failure is rethrown
            // as SDKRuntimeException.
            val claimsSet = JWTClaimsSet.parse(data)
            val header = JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128CBC_HS256)
            // Serialized as a compact JWE: five dot-separated parts.
            EncryptedJWT(header, claimsSet).apply {
                encrypt(RSAEncrypter(dsPublicKey))
            }.serialize()
        } catch (e: Exception) {
            throw SDKRuntimeException("Encryption failed", e)
        }
        is ECPublicKey -> {
            // This check sits outside the try, so a missing dsID throws this message directly
            // instead of "Encryption failed".
            val dsId = dsID
                ?: throw SDKRuntimeException("dsID must not be null.")
            // A new ephemeral pair is made on every call, so two encryptions of the same data
            // differ.
            val ephemeralKeys = EncryptionUtils.generateEphemeralKeyPair()
            try {
                // dsId is passed into the derivation along with the DS public key and the
                // ephemeral private key.
                val secretKey = EncryptionUtils.deriveEcdhSecret(
                    dsPublicKey,
                    ephemeralKeys.private as ECPrivateKey,
                    dsId
                )
                // The ephemeral public key goes in the header as a P-256 JWK; the curve is fixed
                // here, not read from either key.
                val header = JWEHeader.Builder(JWEAlgorithm.ECDH_ES, EncryptionMethod.A128CBC_HS256)
                    .ephemeralPublicKey(
                        ECKey.Builder(
                        Curve.P_256,
                        ephemeralKeys.public as ECPublicKey
                        ).build()
                    )
                    .build()
                // Unlike the RSA path, data is used as a raw payload and isn't parsed as claims,
                // so any string is accepted.
                JWEObject(header, Payload(data)).apply {
                    encrypt(EcdhJweEncrypter(dsPublicKey, secretKey))
                }.serialize()
            } catch (e: Exception) {
                throw SDKRuntimeException("Encryption failed", e)
            }
        }

        else -> throw SDKRuntimeException("Unsupported this key type.")
    }
}
