package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The challenge screen the ACS asks for; ChallengeActivity picks the fragment by it. */
enum class ACSUiType {
    /**
     * Written as two-digit strings, 01 to 05, in declaration order.
     */
    @JsonProperty("01") TEXT,
    @JsonProperty("02") SINGLE_SELECT,
    @JsonProperty("03") MULTI_SELECT,
    @JsonProperty("04") OOB,
    @JsonProperty("05") HTML
}
