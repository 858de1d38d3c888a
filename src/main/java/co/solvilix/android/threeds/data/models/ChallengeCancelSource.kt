/*
 * Gives each challenge cancel reason its two-digit code, which Jackson writes and reads through
 * @JsonProperty.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Why the challenge was cancelled (CReq challengeCancel). */
enum class ChallengeCancelSource {
    /**
     * The codes come from the annotations and not from ordinals, so reordering the constants keeps
     * them.
     */
    @JsonProperty("01") CARDHOLDER_CANCEL,
    @JsonProperty("02") RESERVED,
    @JsonProperty("03") DECOUPLED_AUTHENTICATION_TIMEOUT,
    @JsonProperty("04") ACS_TIMEOUT,
    @JsonProperty("05") FIRST_CREQ_NOT_RECEIVED,
    @JsonProperty("06") TRANSACTION_ERROR,
    @JsonProperty("07") UNKNOWN,
    @JsonProperty("08") SDK_TIMEOUT
}
