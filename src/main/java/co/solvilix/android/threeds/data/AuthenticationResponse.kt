package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.MessageType

/**
 * The 3DS server's answer to the authentication request: the status, and for a challenge (CRes)
 * the ARes and AReq values that it needs.
 */
data class AuthenticationResponse(
    val status: Status,
    val ares: Ares? = null,
    val areq: Areq? = null,
    override val messageType: MessageType = MessageType.AUTHENTICATION_RESPONSE,
    override val messageVersion: String = ThreeDSConfig.default.messageVersion
) : ThreeDSObject {

    /**
     * The names are the wire letters. CRes is the only one that is not a single letter.
     */
    enum class Status { Y, N, U, A, R, CRes }

    /**
     * acsSignedContent may be null here, but ChallengeInformation requires it.
     */
    data class Ares(
        val threeDSServerTransID: String,
        val acsTransID: String,
        val acsSignedContent: String?,
        val sdkTransID: String?,
        val messageVersion: String
    )

    data class Areq(val sdkReferenceNumber: String)
}
