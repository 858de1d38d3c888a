/*
 * Stand-in for a 3-D Secure server and an issuer's ACS, which can't be had here: one MockWebServer on
 * loopback only, started by the tests and the example. POST /authorize/<scenario> plays the 3DS server
 * (it decrypts deviceData with the directory server's private key, stubs/server/ds_private.pem, read
 * relative to the working directory, and answers by the scenario); POST /acs/<acsTransID> plays the ACS
 * of a challenge, whose signing certificate the directory server's CA in stubs/server/ds_ca.pem (key and
 * certificate; the certificate is ThreeDSConfig's root) issues at start. Its crypto is written here with
 * nimbus and BouncyCastle directly, not with the SDK's helpers, so that it checks the SDK independently;
 * it talks to the SDK only in JSON. It serves HTTPS with the loopback certificate in
 * stubs/server/loopback.p12, which the tests' JVM trusts through loopback-trust.p12
 * (javax.net.ssl.trustStore), as the SDK speaks TLS 1.2 only.
 */
package stubs.server

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.nimbusds.jose.util.Base64URL
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import okio.Buffer
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.security.KeyFactory
import java.security.KeyStore
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.SecretKey
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.random.Random

class ThreeDsServerStub {
    private val server = MockWebServer()
    private val dsPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(
        Base64.getMimeDecoder().decode(File("stubs/server/ds_private.pem").readText().replace(Regex("-----[A-Z ]+-----"), ""))))
    private val acsSigningKey: ECKey = ECKeyGenerator(Curve.P_256).generate()
    private val acsCertificate = PEMParser(File("stubs/server/ds_ca.pem").reader()).use { pem ->
        val caKey = JcaPEMKeyConverter().getPrivateKey(pem.readObject() as PrivateKeyInfo)
        val caCertificate = pem.readObject() as X509CertificateHolder
        JcaX509v3CertificateBuilder(caCertificate.subject, BigInteger.valueOf(Random.nextLong(1, Long.MAX_VALUE)),
            Date(System.currentTimeMillis() - 60_000), Date(System.currentTimeMillis() + 86_400_000),
            X500Name("CN=Stand-in ACS"), acsSigningKey.toECPublicKey()
        ).build(JcaContentSignerBuilder("SHA256withECDSA").build(caKey))
    }
    private val challenges = ConcurrentHashMap<String, Challenge>()

    /** Erro messages the ACS received. */
    val errorMessages: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** Decrypted CReqs the ACS accepted, in order. */
    val challengeRequests: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** The last code the ACS chose for a text or HTML challenge. */
    @Volatile
    var code: String = ""
        private set

    /** One challenge, from the 3DS server's CRes status to its completion. */
    private class Challenge(
        val scenario: String,
        val threeDSServerTransID: String,
        val acsTransID: String,
        val sdkTransID: String,
        val messageVersion: String,
        val sdkReferenceNumber: String,
        val sdkEphemPubKey: JSONObject,
        val acsEphemKey: ECKey
    ) {
        var counter = 0
        var code = ""
        val key: SecretKey by lazy {
            val z = ECDH.deriveSharedSecret(ECKey.parse(sdkEphemPubKey.toString()).toECPublicKey(), acsEphemKey.toECPrivateKey(), null)
            ConcatKDF("SHA-256").deriveKey(z, 256, ConcatKDF.encodeStringData(null),
                ConcatKDF.encodeDataWithLength(null as Base64URL?), ConcatKDF.encodeDataWithLength(Base64URL.encode(sdkReferenceNumber)),
                ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData())
        }
    }

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty().trim('/').split('/')
                return try {
                    when (path.first()) {
                        "authorize" -> authorize(path.getOrElse(1) { "" }, JSONObject(request.body.readUtf8()))
                        "acs" -> acs(path.getOrElse(1) { "" }, request)
                        "images" -> if (path.getOrNull(1) == "issuer.png") MockResponse().setBody(Buffer().write(issuerImage)) else MockResponse().setResponseCode(404)
                        else -> MockResponse().setResponseCode(404)
                    }
                } catch (e: Exception) {
                    MockResponse().setResponseCode(400).setBody(e.toString())
                }
            }
        }
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            File("stubs/server/loopback.p12").inputStream().use { load(it, "changeit".toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, "changeit".toCharArray()) }.keyManagers
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory, false)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun authorizeUrl(scenario: String): String = "https://127.0.0.1:${server.port}/authorize/$scenario"

    fun shutdown() = server.shutdown()

    /** The 3DS server: checks the request and answers by the scenario. */
    private fun authorize(scenario: String, body: JSONObject): MockResponse {
        // Here the device data is decrypted with the directory server's key and then discarded. In
        // the EMV 3-D Secure flow, the 3DS server passes it on still encrypted, and the directory
        // server decrypts it.
        JSONObject(JWEObject.parse(body.getString("deviceData")).apply { decrypt(RSADecrypter(dsPrivateKey)) }.payload.toString())
        val sdkEphemPubKey = body.getJSONObject("sdkEphemPubKey")
        val ares = JSONObject()
            .put("threeDSServerTransID", UUID.randomUUID().toString())
            .put("acsTransID", UUID.randomUUID().toString())
            .put("sdkTransID", body.getString("sdkTransID"))
            .put("messageVersion", body.getString("messageVersion"))
        // The outcome is chosen by the scenario in the URL, with no risk assessment.
        val status = when (scenario) {
            "Y", "N", "U" -> scenario
            "500" -> return MockResponse().setResponseCode(500)
            "garbage" -> return MockResponse().setBody("<html>not json</html>")
            "text", "single", "multi", "oob", "html", "bad", "wrongid" -> {
                val challenge = Challenge(scenario, ares.getString("threeDSServerTransID"), ares.getString("acsTransID"),
                    body.getString("sdkTransID"), body.getString("messageVersion"), body.getString("sdkReferenceNumber"),
                    sdkEphemPubKey, ECKeyGenerator(Curve.P_256).generate())
                challenges[challenge.acsTransID] = challenge
                val content = JSONObject()
                    .put("acsURL", "https://127.0.0.1:${server.port}/acs/${challenge.acsTransID}")
                    .put("acsEphemPubKey", JSONObject(challenge.acsEphemKey.toPublicJWK().toJSONObject()))
                    .put("sdkEphemPubKey", sdkEphemPubKey)
                val jws = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(acsSigningKey.toPublicJWK())
                    .x509CertChain(listOf(com.nimbusds.jose.util.Base64.encode(acsCertificate.encoded))).build(), Payload(content.toString()))
                jws.sign(ECDSASigner(acsSigningKey))
                ares.put("acsSignedContent", jws.serialize())
                "CRes"
            }
            else -> return MockResponse().setResponseCode(404)
        }
        val response = JSONObject().put("status", status).put("ares", ares)
            .put("areq", JSONObject().put("sdkReferenceNumber", body.getString("sdkReferenceNumber")))
        return MockResponse().setHeader("Content-Type", "application/json").setBody(response.toString())
    }

    /** The ACS: records an Erro message, or answers a CReq with an encrypted CRes. */
    private fun acs(acsTransID: String, request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8()
        if (request.getHeader("Content-Type").orEmpty().startsWith("application/json")) {
            errorMessages += JSONObject(body)
            return MockResponse()
        }
        val challenge = challenges.getValue(acsTransID)
        synchronized(challenge) {
            val creq = JSONObject(JWEObject.parse(body).apply { decrypt(DirectDecrypter(challenge.key)) }.payload.toString())
            val counter = "%03d".format(challenge.counter)
            val wrong = listOf("threeDSServerTransID" to challenge.threeDSServerTransID, "acsTransID" to challenge.acsTransID,
                "sdkTransID" to challenge.sdkTransID, "sdkCounterStoA" to counter).firstOrNull { (k, v) -> creq.optString(k) != v }
            if (wrong != null) {
                val erro = JSONObject().put("messageType", "Erro").put("messageVersion", challenge.messageVersion)
                    .put("threeDSServerTransID", challenge.threeDSServerTransID).put("sdkTransID", challenge.sdkTransID)
                    .put("errorCode", if (wrong.first == "sdkCounterStoA") "203" else "301").put("errorComponent", "A")
                    .put("errorMessageType", "CReq").put("errorDescription", "${wrong.first} is not what the ACS expected.")
                    .put("errorDetail", wrong.first)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(erro.toString())
            }
            challenge.counter++
            challengeRequests += creq
            val cres = JSONObject().put("messageType", "CRes").put("messageVersion", challenge.messageVersion)
                .put("threeDSServerTransID", challenge.threeDSServerTransID)
                .put("acsTransID", if (challenge.scenario == "wrongid") UUID.randomUUID().toString() else challenge.acsTransID)
                .put("sdkTransID", challenge.sdkTransID).put("acsCounterAtoS", counter)
            val entries = listOf("challengeDataEntry", "challengeHTMLDataEntry", "oobContinue", "challengeNoEntry")
            when {
                !creq.isNull("challengeCancel") -> cres.put("challengeCompletionInd", "Y").put("transStatus", "N")
                creq.optString("resendChallenge") == "Y" || entries.all { creq.isNull(it) } -> screen(challenge, cres)
                else -> cres.put("challengeCompletionInd", "Y").put("transStatus", if (isRight(challenge, creq)) "Y" else "N")
            }
            val jwe = JWEObject(JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256), Payload(cres.toString()))
            jwe.encrypt(DirectEncrypter(challenge.key))
            return MockResponse().setHeader("Content-Type", "application/jose;charset=UTF-8").setBody(jwe.serialize())
        }
    }

    private fun isRight(challenge: Challenge, creq: JSONObject): Boolean = when (challenge.scenario) {
        "single" -> creq.optString("challengeDataEntry") == "b"
        "multi" -> creq.optString("challengeDataEntry") == "a,c"
        "oob" -> creq.optBoolean("oobContinue")
        "html" -> !creq.isNull("challengeHTMLDataEntry") && "code=${challenge.code}" in creq.getString("challengeHTMLDataEntry").split('&')
        else -> !creq.isNull("challengeDataEntry") && creq.getString("challengeDataEntry") == challenge.code
    }

    /** A text screen's images, served by the stand-in: the issuer's loads, the payment system's is missing. */
    private val issuerImage = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0x1565C0) }, "png", it)
    }.toByteArray()

    private fun image(name: String) = "https://127.0.0.1:${server.port}/images/$name".let {
        JSONObject().put("medium", it).put("high", it).put("extraHigh", it)
    }

    /** The scenario's challenge screen: the labels and texts it shows, and its answer. */
    private fun screen(challenge: Challenge, cres: JSONObject) {
        val uiType = mapOf("single" to "02", "multi" to "03", "oob" to "04", "html" to "05")[challenge.scenario] ?: "01"
        if (uiType == "01" || uiType == "05") {
            // The code is written into the screen's own text and kept in code for the tests to
            // read, where an issuer's ACS would deliver it to the cardholder separately.
            challenge.code = "%06d".format(Random.nextInt(1_000_000))
            code = challenge.code
        }
        cres.put("challengeCompletionInd", "N").put("acsUiType", uiType)
            .put("challengeInfoHeader", "Purchase authentication")
            .put("whyInfoLabel", "Why am I asked this?").put("whyInfoText", "Your bank checks that it is you who pays.")
            .put("expandInfoLabel", "Need help?").put("expandInfoText", "Call the number on the back of your card.")
        val options = JSONArray().put(JSONObject().put("a", "Option A")).put(JSONObject().put("b", "Option B"))
            .put(JSONObject().put("c", "Option C"))
        when (uiType) {
            "01" -> cres.put("challengeInfoText", "Enter the code ${challenge.code}").put("challengeInfoLabel", "Code")
                .put("issuerImage", image("issuer.png")).put("psImage", image("missing.png"))
                .put("resendInformationLabel", "Resend code").put("whitelistingInfoText", "Trust this merchant")
            "02" -> cres.put("challengeInfoText", "Choose Option B").put("challengeInfoLabel", "Options")
                .put("challengeSelectInfo", options)
            "03" -> cres.put("challengeInfoText", "Choose Option A and Option C").put("challengeInfoLabel", "Options")
                .put("challengeSelectInfo", options)
            "04" -> cres.put("challengeInfoText", "Approve the payment in your banking app.")
                .put("challengeAddInfo", "Then come back and continue.").put("oobContinueLabel", "Continue")
            "05" -> cres.put("acsHTML", Base64URL.encode("<html><body><p>Enter the code ${challenge.code}</p>" +
                "<form action=\"https://emv3ds/challenge\" method=\"get\"><input type=\"text\" name=\"code\"/>" +
                "<input type=\"submit\" value=\"Submit\"/></form></body></html>").toString())
        }
        // For "bad" the submit label is left out even though the protocol requires it for UI types
        // 01 to 03. ThreeDSTest expects the SDK to answer with Erro 201.
        if (uiType in listOf("01", "02", "03") && challenge.scenario != "bad") cres.put("submitAuthenticationLabel", "Submit")
    }
}
