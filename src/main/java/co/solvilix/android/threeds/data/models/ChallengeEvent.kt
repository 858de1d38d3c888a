/*
 * Wraps one ChallengeResponse so it can travel as an event.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.ChallengeResponse

data class ChallengeEvent(val challengeResponse: ChallengeResponse)
