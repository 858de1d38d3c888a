/*
 * Holds the SDK's cryptography helpers: parsing PEM public keys, verifying a JWS, generating P-256
 * ephemeral key pairs, deriving an ECDH secret and making random strings. verifyJws first
 * validates the header's x5c chain against the configured directory server root and picks a key by
 * algorithm. Only then does it check the signature and report the key family. The init block
 * registers BouncyCastle before any of these helpers runs, and the verifier is pinned to that
 * provider. Each failure the helpers catch is rethrown as SDKRuntimeException with the cause
 * attached.
 */
package co.solvilix.android.threeds.crypto

import app.permission.toEphemPubKey
import sdk.threeds.core.util.keys.KeyType
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSVerifier
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.AsymmetricJWK
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.util.Base64URL
import com.nimbusds.jose.util.X509CertChainUtils
import com.nimbusds.jose.util.X509CertUtils
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.CertPathValidator
import java.security.cert.CertificateFactory
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECGenParameterSpec
import java.text.ParseException
import javax.crypto.SecretKey
import kotlin.jvm.JvmStatic
import org.bouncycastle.jce.provider.BouncyCastleProvider

object EncryptionUtils {
    /**
     * Runs on the first access to the object, so the provider is in place before any helper below
     * executes.
     */
    init {
        Security.addProvider(BouncyCastleProviderSingleton.getInstance())
    }

    @JvmStatic
    fun parsePemEncoded(pemEncodedKey: String): PublicKey {
        return try {
            // If the parsed JWK is not asymmetric, the cast fails, and the catch wraps that
            // failure the same way as a PEM parse error.
            val key = JWK.parseFromPEMEncodedObjects(pemEncodedKey) as AsymmetricJWK
            key.toPublicKey()
        } catch (e: Exception) {
            throw SDKRuntimeException("Could not parse key", e)
        }
    }

    @JvmStatic
    fun parseECPublicKeyToEphemPubKey(ecPublicKey: ECPublicKey): EphemPubKey {
        return ecPublicKey.toEphemPubKey()
    }

    internal fun verifyJws(jws: String): KeyType {
        val jwsObject = try {
            JWSObject.parse(jws)
        } catch (e: ParseException) {
            throw SDKRuntimeException("JWS parsing failed", e)
        }
        // RS256 and PS256 use the RSA key of the first chain certificate. ES256 uses the header
        // key only when its encoded bytes equal that certificate's key. Every other algorithm is
        // refused before any signature work.
        val verifier: JWSVerifier = when (jwsObject.header.algorithm) {
            in listOf(JWSAlgorithm.PS256, JWSAlgorithm.RS256) -> {
                val certificate = jwsObject.trustedCertificate()
                val key = certificate.publicKey as RSAPublicKey
                RSASSAVerifier(key)
            }
            JWSAlgorithm.ES256 -> {
                val key = jwsObject.parseEcKey()
                // Whether it came as jwk or in x5c, the key must be the trusted certificate's.
                if (!key.toECPublicKey().encoded.contentEquals(jwsObject.trustedCertificate().publicKey.encoded)) {
                    throw SDKRuntimeException("JWS key is not trusted.")
                }
                ECDSAVerifier(key)
            }
            else -> throw SDKRuntimeException("Algorithm mismatched")
        }
        // Routes the signature check through BouncyCastle instead of letting JCA choose a
        // provider.
        verifier.jcaContext.provider = BouncyCastleProviderSingleton.getInstance()

        try {
            if (!jwsObject.verify(verifier)) {
                throw SDKRuntimeException("Could not verified")
            }
        } catch (e: SDKRuntimeException) {
            throw e
        } catch (e: Exception) {
            throw SDKRuntimeException("Invalid JWS", e)
        }

        // This second match can only see RS256, PS256 or ES256, because the first match already
        // threw for anything else.
        return when (jwsObject.header.algorithm) {
            in listOf(JWSAlgorithm.PS256, JWSAlgorithm.RS256) -> {
                KeyType.RSA
            }
            JWSAlgorithm.ES256 -> {
                KeyType.EC
            }
            else -> throw SDKRuntimeException("Algorithm mismatched")
        }
    }

    internal fun generateEphemeralKeyPair(): KeyPair {
        return try {
            val ecParameterSpec = ECGenParameterSpec("P-256")
            val kpg = KeyPairGenerator.getInstance("EC", BouncyCastleProvider())
            kpg.initialize(ecParameterSpec, SecureRandom())
            kpg.generateKeyPair()
        } catch (e: Exception) {
            throw SDKRuntimeException("Generate ephemeral key-pair failed.", e)
        }
    }

    /**
     * Uses ECDH followed by Concat KDF with SHA-256, giving a 256-bit key. The algorithm ID and
     * party U info are empty, and party V info is apv's base64url encoding. The supplied public
     * info is the key length 256, and there is no private info.
     */
    internal fun deriveEcdhSecret(publicKey: ECPublicKey, privateKey: ECPrivateKey, apv: String): SecretKey {
        return try {
            val sharedSecret = ECDH.deriveSharedSecret(publicKey, privateKey, null)
            val concatKDF = ConcatKDF("SHA-256")
            return concatKDF.deriveKey(
                sharedSecret,
                256,
                ConcatKDF.encodeStringData(null),
                ConcatKDF.encodeDataWithLength(Base64URL.from(null)),
                ConcatKDF.encodeDataWithLength(Base64URL.encode(apv)),
                ConcatKDF.encodeIntData(256),
                ConcatKDF.encodeNoData()
            )
        } catch (e: Exception) {
            throw SDKRuntimeException("Can not generate ECDH secret.", e)
        }
    }

    /**
     * Each random byte becomes one character of the 62-character pool by taking its unsigned value
     * mod 62. For example, byte 0xC8 is 200, 200 % 62 = 14, and pool[14] is 'o'. A size of 0
     * returns an empty string.
     */
    internal fun generateRandomString(size: Int): String {
        val random = SecureRandom()
        val bytes = ByteArray(size)
        random.nextBytes(bytes)
        val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return bytes.map { charPool[(it.toInt() and 0xFF) % charPool.size] }.joinToString("")
    }

    /**
     * The signer's certificate, the first of the header's x5c chain, once the chain is found to lead
     * to the directory server's root certificate. Revocation is not checked.
     */
    private fun JWSObject.trustedCertificate(): X509Certificate {
        return try {
            val chain = X509CertChainUtils.parse(header.x509CertChain)
            val root = X509CertUtils.parse(ThreeDSConfig.default.directoryServerRootCertificate)
            // The configured root is the only anchor, so the x5c chain must lead up to a
            // certificate issued by it.
            val parameters = PKIXParameters(setOf(TrustAnchor(root, null))).apply { isRevocationEnabled = false }
            CertPathValidator.getInstance("PKIX")
                .validate(CertificateFactory.getInstance("X.509").generateCertPath(chain), parameters)
            // In PKIX path order the first entry is the signer's own certificate.
            chain.first()
        } catch (e: Exception) {
            throw SDKRuntimeException("JWS certificate is not trusted.", e)
        }
    }

    private fun JWSObject.parseEcKey(): ECKey {
        return try {
            // A jwk header takes precedence over x5c; whichever is used, verifyJws then compares
            // the result with the chain's first certificate.
            if (this.header.jwk != null) {
                ECKey.parse(this.header.jwk.toJSONObject())
            } else {
                val x509CertChain = this.header.x509CertChain
                if (x509CertChain.isEmpty()) {
                    // Thrown inside the try, so the catch below rewraps it with the same message
                    // and this exception as the cause.
                    throw SDKRuntimeException("JWS cannot parse to EC key.")
                }
                ECKey.parse(X509CertUtils.parse(x509CertChain.first().decode()))
            }
        } catch (e: Exception) {
            throw SDKRuntimeException("JWS cannot parse to EC key.", e)
        }
    }
}
