package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The cardholder submitted the challenge without entering data (CReq challengeNoEntry). */
enum class ChallengeNoDataEntry {
    /**
     * Written as Y, the only value this field takes.
     */
    @JsonProperty("Y") NO_DATA_ENTRY
}
