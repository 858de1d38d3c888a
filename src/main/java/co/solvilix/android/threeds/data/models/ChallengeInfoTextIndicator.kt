package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Whether the challenge info text shows the warning indicator image. */
enum class ChallengeInfoTextIndicator {
    /**
     * Y shows the indicator image, N leaves it out.
     */
    @JsonProperty("Y") DISPLAY,
    @JsonProperty("N") NOT_DISPLAY
}
