/*
 * Tests Serializer against the protocol models. textCRes is a complete, valid text CRes, and parse
 * applies per-test overrides to it before going through Jackson bytes into ChallengeResponse.
 * fails expects the parse to throw an exception that also implements ErrorMessageSendable with the
 * given ErrorCode. The cases cover field formats, requirements that depend on acsUiType or
 * completion, message extensions, an empty body, and the wire form of an ErrorMessage.
 */
package co.solvilix.android.threeds.data

import app.threeds.request.Serializer
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeImage
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.ChallengeSelectInfo
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.errors.ErrorMessageSendable
import co.solvilix.android.threeds.errors.SerializationException
import co.solvilix.android.threeds.errors.ValidationException
import co.solvilix.android.threeds.events.ErrorMessage
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SerializerTest {

    /**
     * Three lowercase UUIDs in the hyphenated form, used in turn for the server, ACS and SDK
     * transaction IDs.
     */
    private val ids = listOf("8a880dc0-d2d2-4067-bcb1-b08d1690b26e", "d7c1ee99-9478-44a6-b1f2-391e29c6b340", "b2e7b5a6-4a6f-4a5b-9c1d-3e0f2b8c7d61")
    private val image = mapOf("medium" to "https://i/m.png", "high" to "https://i/h.png", "extraHigh" to "https://i/x.png")
    private val textCRes = mapOf(
        "threeDSServerTransID" to ids[0], "acsTransID" to ids[1], "sdkTransID" to ids[2], "acsCounterAtoS" to "000",
        "messageType" to "CRes", "messageVersion" to "2.1.0", "challengeCompletionInd" to "N", "acsUiType" to "01",
        "challengeInfoHeader" to "Header", "challengeInfoLabel" to "Code", "challengeInfoText" to "Enter 1234",
        "challengeInfoTextIndicator" to "Y", "challengeAddInfo" to "Add", "expandInfoLabel" to "More", "expandInfoText" to "More text",
        "whyInfoLabel" to "Why", "whyInfoText" to "Because", "whitelistingInfoText" to "Trust", "resendInformationLabel" to "Resend",
        "submitAuthenticationLabel" to "Submit", "issuerImage" to image, "psImage" to image
    )

    private fun parse(vararg changes: Pair<String, Any?>): ChallengeResponse {
        // Later pairs replace keys of textCRes, and filterValues then drops nulls, so "acsTransID"
        // to null sends no acsTransID key at all rather than a JSON null.
        val json = (textCRes + changes).filterValues { it != null }
        return Serializer().deserialize(ObjectMapper().writeValueAsBytes(json), ChallengeResponse::class.java)
    }

    private fun fails(code: ErrorCode, vararg changes: Pair<String, Any?>): RuntimeException {
        // Any RuntimeException is caught; the cast below then fails with ClassCastException if the
        // exception does not carry an ErrorCode.
        val error = assertThrows(RuntimeException::class.java) { parse(*changes) }
        assertEquals(code, (error as ErrorMessageSendable).errorCode)
        return error
    }

    @Test
    fun `a valid text challenge parses with every field the fragments read`() {
        val img = ChallengeImage("https://i/m.png", "https://i/h.png", "https://i/x.png")
        val expected = ChallengeResponse(
            ids[0], ids[1], ids[2], "000", MessageType.CHALLENGE_RESPONSE, "2.1.0",
            ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED, ACSUiType.TEXT,
            challengeAddInfo = "Add", challengeInfoHeader = "Header", challengeInfoLabel = "Code", challengeInfoText = "Enter 1234",
            challengeInfoTextIndicator = ChallengeInfoTextIndicator.DISPLAY, expandInfoLabel = "More", expandInfoText = "More text",
            issuerImage = img, psImage = img, resendInformationLabel = "Resend", submitAuthenticationLabel = "Submit",
            whitelistingInfoText = "Trust", whyInfoLabel = "Why", whyInfoText = "Because"
        )
        // Data-class equality covers every field. Each image map's medium, high and extraHigh
        // become ChallengeImage's three arguments in that order.
        assertEquals(expected, parse())
        // a select option is written {"<value>": "<label>"}
        val select = parse("acsUiType" to "02", "challengeSelectInfo" to listOf(mapOf("sms" to "By SMS")))
        // The constructor takes the label before the value.
        assertEquals(listOf(ChallengeSelectInfo("By SMS", "sms")), select.challengeSelectInfoList)
    }

    @Test
    fun `field rules give the protocol error codes`() {
        // A missing required field throws SerializationException with DataMissing. A badly
        // formatted one throws ValidationException with InvalidFormat, as with an uppercased UUID.
        assertTrue(fails(ErrorCode.DataMissing, "acsTransID" to null) is SerializationException)
        assertTrue(fails(ErrorCode.InvalidFormat, "sdkTransID" to ids[2].uppercase()) is ValidationException)
        // A UUID without hyphens and a counter of one digit instead of three are format errors.
        fails(ErrorCode.InvalidFormat, "threeDSServerTransID" to "8a880dc0d2d24067bcb1b08d1690b26e")
        fails(ErrorCode.InvalidFormat, "acsCounterAtoS" to "0")
        // A CRes whose messageType says CReq is rejected as InvalidMessage.
        fails(ErrorCode.InvalidMessage, "messageType" to "CReq")
        // An unknown indicator value does not fail the parse; it becomes null.
        assertNull(parse("challengeInfoTextIndicator" to "X").challengeInfoTextIndicator)
    }

    @Test
    fun `conditional rules name the missing field`() {
        // Each message starts with the missing field's name. UI type 04 needs an OOB continue
        // label, 05 needs acsHTML, 03 needs a non-empty select list, and completion "Y" needs
        // transStatus.
        assertTrue(fails(ErrorCode.DataMissing, "acsUiType" to "04").message!!.startsWith("OobContinueLabel"))
        assertTrue(fails(ErrorCode.DataMissing, "acsUiType" to "05").message!!.startsWith("AcsHTML"))
        assertTrue(fails(ErrorCode.DataMissing, "acsUiType" to "03", "challengeSelectInfo" to emptyList<Any>()).message!!.startsWith("ChallengeSelectInfoList"))
        assertTrue(fails(ErrorCode.DataMissing, "challengeCompletionInd" to "Y").message!!.startsWith("TransStatus"))
    }

    @Test
    fun `message extensions and an empty body`() {
        // Builds a one-element messageExtension list with the given criticality and a data value.
        fun ext(critical: Boolean, data: String) = "messageExtension" to listOf(
            mapOf("name" to "ext", "id" to "1", "criticalityIndicator" to critical, "data" to mapOf("v" to data))
        )
        // A critical extension the parser does not recognise fails with its own code.
        fails(ErrorCode.MessageExtensionNotRecognised, ext(true, "x"))
        // The size limit falls between these two cases: 8060 x's in the data value are refused,
        // while 8059 parse and keep the one extension.
        fails(ErrorCode.InvalidFormat, ext(false, "x".repeat(8060)))
        assertEquals(1, parse(ext(false, "x".repeat(8059))).messageExtension?.size)
        val empty = assertThrows(SerializationException::class.java) {
            // An empty body counts as missing data rather than a format error.
            Serializer().deserialize(ByteArray(0), ChallengeResponse::class.java)
        }
        assertEquals(ErrorCode.DataMissing, empty.errorCode)
    }

    @Test
    fun `an ErrorMessage serialises as the protocol's Erro message`() {
        val message = ErrorMessage(
            messageVersion = "2.1.0", sdkTransID = ids[2], errorCode = ErrorCode.TransactionTimedOut,
            errorMessageType = MessageType.CHALLENGE_REQUEST, errorComponent = ThreeDSComponent.SDK,
            errorDescription = "Timed out", errorDetail = "Transaction timed-out."
        )
        // Reading back into a Map ignores key order, but map equality still rejects any extra key.
        // The output must hold exactly these eight, with messageType "Erro" added and the enums
        // written as "402", "CReq" and "C".
        val json = ObjectMapper().readValue(Serializer().serialize(message), Map::class.java)
        assertEquals(
            mapOf(
                "messageType" to "Erro", "messageVersion" to "2.1.0", "sdkTransID" to ids[2], "errorCode" to "402",
                "errorMessageType" to "CReq", "errorComponent" to "C", "errorDescription" to "Timed out",
                "errorDetail" to "Transaction timed-out."
            ), json
        )
    }
}
