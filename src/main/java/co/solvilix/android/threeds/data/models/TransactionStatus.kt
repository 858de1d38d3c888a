/*
 * Maps each authentication outcome to its one-letter transStatus code, which Jackson uses in place
 * of the constant name.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The outcome of the authentication (transStatus). */
enum class TransactionStatus {
    @JsonProperty("Y") AUTHENTICATED,
    @JsonProperty("N") NOT_AUTHENTICATED,
    @JsonProperty("U") UNABLE,
    @JsonProperty("A") ATTEMPTED,
    @JsonProperty("C") CHALLENGE,
    @JsonProperty("R") REJECTED
}
