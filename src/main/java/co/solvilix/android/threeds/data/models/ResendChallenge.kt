package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The cardholder asked for the challenge information again (CReq resendChallenge). */
enum class ResendChallenge {
    /**
     * Written as Y, the only value this field takes.
     */
    @JsonProperty("Y") RESEND
}
