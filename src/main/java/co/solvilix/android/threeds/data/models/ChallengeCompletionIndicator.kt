package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Whether the ACS has finished the challenge (CRes challengeCompletionInd). */
enum class ChallengeCompletionIndicator {
    /**
     * Written as Y or N, not as the constant names.
     */
    @JsonProperty("Y") CHALLENGE_COMPLETED,
    @JsonProperty("N") CHALLENGE_NOT_COMPLETED
}
