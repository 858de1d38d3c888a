package co.solvilix.android.threeds.crypto

import app.permission.toECPublicKey
import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSSigner
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.MACSigner
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.crypto.impl.ContentCryptoProvider
import com.nimbusds.jose.jca.JWEJCAContext
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.Base64
import com.nimbusds.jose.util.Base64URL
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import sdk.threeds.core.util.keys.KeyType
import java.io.File
import java.io.StringWriter
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.util.Date

class EncryptionTest {
    private fun keys(algorithm: String, size: Int) =
        KeyPairGenerator.getInstance(algorithm).apply { initialize(size) }.generateKeyPair()

    /**
     * JUnit builds a new instance per test, so every test gets fresh key pairs.
     */
    private val rsa = keys("RSA", 2048)
    private val ec = keys("EC", 256)

    /** The stand-in directory server's CA, whose certificate is ThreeDSConfig's root. */
    private val ca = PEMParser(File("stubs/server/ds_ca.pem").reader()).use {
        // The PEM file must hold the CA's private key first and its certificate second; it is read
        // relative to the working directory.
        JcaPEMKeyConverter().getPrivateKey(it.readObject() as PrivateKeyInfo) to it.readObject() as X509CertificateHolder
    }

    /**
     * With the defaults the certificate is self-signed: issuer CN=test, signed with the pair's own
     * key, serial 1, valid from now for 86 400 000 ms (one day).
     */
    private fun cert(pair: KeyPair, signature: String, issuer: X500Name = X500Name("CN=test"), issuerKey: PrivateKey = pair.private) =
        JcaX509v3CertificateBuilder(issuer, BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86_400_000), X500Name("CN=test"), pair.public)
            .build(JcaContentSignerBuilder(signature).build(issuerKey))

    /**
     * Issued under the CA's subject and signed with the CA's EC key using ECDSA, whatever type the
     * subject key is, so RSA keys also get CA-issued certificates.
     */
    private fun trusted(pair: KeyPair) = cert(pair, "SHA256withECDSA", ca.second.subject, ca.first)

    private fun jws(header: JWSHeader, signer: JWSSigner) =
        JWSObject(header, Payload("""{"acsURL":"https://acs"}""")).apply { sign(signer) }.serialize()

    /**
     * x5c holds one DER certificate in standard Base64, not Base64URL.
     */
    private fun x5c(algorithm: JWSAlgorithm, holder: X509CertificateHolder) =
        JWSHeader.Builder(algorithm).x509CertChain(listOf(Base64.encode(holder.encoded))).build()

    private fun pem(value: Any) = StringWriter().also { JcaPEMWriter(it).use { w -> w.writeObject(value) } }.toString()

    /**
     * assertThrows itself fails the test when no SDKRuntimeException is thrown; otherwise the
     * message is returned for comparison.
     */
    private fun failure(block: () -> Unit) = assertThrows(SDKRuntimeException::class.java) { block() }.message

    @Test
    fun encryptsDeviceDataWithRsaKey() {
        val json = """{"DV":"1.4","DD":{"C001":"Android"}}"""
        val jwe = EncryptedJWT.parse(DeviceInfoEncryption(rsa.public).encrypt(json))
        assertEquals(JWEAlgorithm.RSA_OAEP_256 to EncryptionMethod.A128CBC_HS256, jwe.header.algorithm to jwe.header.encryptionMethod)
        jwe.decrypt(RSADecrypter(rsa.private))
        // The claims are compared as JSON objects, so the payload must parse as JSON; "not json"
        // is expected to fail with "Encryption failed".
        assertEquals(JWTClaimsSet.parse(json).toJSONObject(), jwe.jwtClaimsSet.toJSONObject())
        assertEquals("Encryption failed", failure { DeviceInfoEncryption(rsa.public).encrypt("not json") })
    }

    @Test
    fun encryptsDeviceDataWithEcKeyForTheDsId() {
        val encryption = DeviceInfoEncryption(ec.public, "dsId")
        val serialized = encryption.encrypt("device data")
        val jwe = JWEObject.parse(serialized)
        assertEquals(JWEAlgorithm.ECDH_ES to EncryptionMethod.A128CBC_HS256, jwe.header.algorithm to jwe.header.encryptionMethod)
        // ECDH-ES in direct mode derives the content key rather than carrying one, so the
        // encrypted key part is empty.
        assertNull(jwe.encryptedKey)
        // The key is derived with the JWE header's ephemeral public key, the recipient's private
        // key and "dsId". nimbus then decrypts the content with it.
        val key = EncryptionUtils.deriveEcdhSecret(jwe.header.ephemeralPublicKey.toECKey().toECPublicKey(), ec.private as ECPrivateKey, "dsId")
        val clear = ContentCryptoProvider.decrypt(jwe.header, null, jwe.iv, jwe.cipherText, jwe.authTag, key, JWEJCAContext())
        assertEquals("device data", String(clear))
        // Encrypting the same text twice must give different output.
        assertNotEquals(serialized, encryption.encrypt("device data"))
        // An EC key needs a dsID, and a DSA key is refused outright.
        assertEquals("dsID must not be null.", failure { DeviceInfoEncryption(ec.public).encrypt("device data") })
        assertEquals("Unsupported this key type.", failure { DeviceInfoEncryption(keys("DSA", 2048).public, "dsId").encrypt("x") })
    }

    @Test
    fun verifiesJwsSignedUnderTheDirectoryServerRootAndTellsItsKeyType() {
        for (algorithm in listOf(JWSAlgorithm.PS256, JWSAlgorithm.RS256)) {
            // PS256 and RS256 signatures by an RSA key with a CA-issued certificate must both
            // verify and report KeyType.RSA.
            assertEquals(KeyType.RSA, EncryptionUtils.verifyJws(jws(x5c(algorithm, trusted(rsa)), RSASSASigner(rsa.private))))
        }
        val ecSigner = ECDSASigner(ec.private as ECPrivateKey)
        val ecJwk = ECKey.Builder(Curve.P_256, ec.public as ECPublicKey).build()
        // byJwk carries both the jwk and the CA-issued x5c; the next check uses the x5c alone, and
        // both must report KeyType.EC.
        val byJwk = jws(JWSHeader.Builder(x5c(JWSAlgorithm.ES256, trusted(ec))).jwk(ecJwk).build(), ecSigner)
        assertEquals(KeyType.EC, EncryptionUtils.verifyJws(byJwk))
        assertEquals(KeyType.EC, EncryptionUtils.verifyJws(jws(x5c(JWSAlgorithm.ES256, trusted(ec)), ecSigner)))

        // A certificate or key of the signer's own, or a key other than the trusted certificate's, is refused.
        val selfSigned = jws(x5c(JWSAlgorithm.RS256, cert(rsa, "SHA256withRSA")), RSASSASigner(rsa.private))
        val jwkOnly = jws(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(ecJwk).build(), ecSigner)
        val other = keys("EC", 256)
        // The header's jwk is another key pair's, and that pair signs, while the x5c still holds
        // the trusted certificate for ec.
        val otherJwk = jws(JWSHeader.Builder(x5c(JWSAlgorithm.ES256, trusted(ec)))
            .jwk(ECKey.Builder(Curve.P_256, other.public as ECPublicKey).build()).build(), ECDSASigner(other.private as ECPrivateKey))
        val parts = byJwk.split(".")
        // Only the payload segment changes; the header and the signature stay those of byJwk.
        val changedPayload = "${parts[0]}.${Base64URL.encode("""{"acsURL":"https://evil"}""")}.${parts[2]}"
        // Signed with an HMAC algorithm, which carries no certificate at all.
        val hmac = jws(JWSHeader(JWSAlgorithm.HS256), MACSigner(ByteArray(32)))
        // Every case must throw SDKRuntimeException; only the exception's type is checked, not its
        // message.
        for (bad in listOf(selfSigned, jwkOnly, otherJwk, changedPayload, "not a jws", hmac)) failure { EncryptionUtils.verifyJws(bad) }
    }

    @Test
    fun convertsKeysFromPemAndToJwkMembers() {
        assertArrayEquals(rsa.public.encoded, EncryptionUtils.parsePemEncoded(pem(rsa.public)).encoded)
        // A certificate's PEM must give back the certificate's public key.
        assertArrayEquals(ec.public.encoded, EncryptionUtils.parsePemEncoded(pem(cert(ec, "SHA256withECDSA"))).encoded)
        assertEquals("Could not parse key", failure { EncryptionUtils.parsePemEncoded("not a key") })
        // The EC key becomes ephemeral-key members with kty "EC" and crv "P-256", and converting
        // back must reproduce the same encoding.
        val ephem = EncryptionUtils.parseECPublicKeyToEphemPubKey(ec.public as ECPublicKey)
        assertEquals("EC" to "P-256", ephem.kty to ephem.crv)
        assertArrayEquals(ec.public.encoded, ephem.toECPublicKey().encoded)
    }
}
