package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The cardholder's answer to the whitelisting checkbox. */
enum class WhitelistingDataEntry {
    /**
     * CONFIRMED (Y) comes from a ticked whitelisting checkbox, NOT_CONFIRMED (N) from an unticked
     * one.
     */
    @JsonProperty("Y") CONFIRMED,
    @JsonProperty("N") NOT_CONFIRMED
}
