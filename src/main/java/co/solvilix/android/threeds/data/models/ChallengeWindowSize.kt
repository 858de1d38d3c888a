package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The challenge window size that the SDK asks for (CReq challengeWindowSize). */
enum class ChallengeWindowSize {
    /**
     * Written as two-digit strings, 01 to 05, in declaration order.
     */
    @JsonProperty("01") SIZE_250X400,
    @JsonProperty("02") SIZE_390X400,
    @JsonProperty("03") SIZE_500X600,
    @JsonProperty("04") SIZE_600X400,
    @JsonProperty("05") FULL_SCREEN
}
