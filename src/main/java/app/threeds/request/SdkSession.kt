package app.threeds.request

import android.app.Activity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.parameters.AuthenticationParameters

/**
 * One 3-D Secure transaction: what the authentication request carries, and its challenge.
 */
internal interface SdkSession {

    /**
     * What the authentication request carries for this transaction.
     */
    fun authenticationParameters(): AuthenticationParameters

    fun doChallenge(
        activity: Activity,
        challengeInfo: ChallengeInformation,
        receiver: ChallengeStatusReceiver,
        timeoutMins: Int
    )

    /**
     * Ends the transaction. Its challenge needs the session still open.
     */
    fun close()
}
