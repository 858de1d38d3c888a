/*
 * Holds the values of one challenge request message as a record of read-only properties. It
 * implements ThreeDSParameters and ThreeDSObject, so it can be passed wherever either type is
 * expected.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ChallengeWindowSize
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * Only messageVersion and the four transaction and counter strings must be given. messageType
 * defaults to CHALLENGE_REQUEST, and every other property defaults to null, so callers set just
 * the fields a given challenge step uses. As a data class it gets equals, hashCode, toString and
 * copy over all twenty properties.
 */
data class ChallengeParameters(
    override val messageType: MessageType = MessageType.CHALLENGE_REQUEST,
    override val messageVersion: String,
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    val sdkCounterStoA: String,
    val threeDSRequestorAppURL: String? = null,
    val challengeCancel: ChallengeCancelSource? = null,
    val challengeDataEntry: String? = null,
    val challengeHTMLDataEntry: String? = null,
    val challengeNoEntry: ChallengeNoDataEntry? = null,
    val challengeWindowSize: ChallengeWindowSize? = null,
    val messageExtension: String? = null,
    val oobContinue: Boolean? = null,
    val resendChallenge: ResendChallenge? = null,
    val whitelistingDataEntry: WhitelistingDataEntry? = null,
    val submitAuthenticationLabel: String? = null,
    val whitelistingInfoText: String? = null,
    val whyInfoLabel: String? = null,
    val whyInfoText: String? = null,
) : ThreeDSParameters, ThreeDSObject
