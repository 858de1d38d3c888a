package app.threeds.encryption

import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWECryptoParts
import com.nimbusds.jose.JWEEncrypter
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.crypto.impl.BaseJWEProvider
import com.nimbusds.jose.crypto.impl.ContentCryptoProvider
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey

/**
 * ECDH-ES in direct key agreement mode: the secret already derived for the recipient's public key is
 * the content encryption key, so the JWE carries no encrypted key. The header must hold the
 * ephemeral public key.
 */
class EcdhJweEncrypter(
    val publicKey: ECPublicKey,
    private val secretKey: SecretKey
) : BaseJWEProvider(setOf(JWEAlgorithm.ECDH_ES), ContentCryptoProvider.SUPPORTED_ENCRYPTION_METHODS),
    JWEEncrypter {
    /**
     * Every payload is encrypted with the same secretKey. No encrypted key is passed, so that JWE
     * part stays empty. The header is used exactly as given.
     */
    override fun encrypt(header: JWEHeader, clearText: ByteArray, aad: ByteArray): JWECryptoParts =
        ContentCryptoProvider.encrypt(header, clearText, aad, secretKey, null, jcaContext)
}
