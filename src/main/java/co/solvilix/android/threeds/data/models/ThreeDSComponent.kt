package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The 3-D Secure component that found an error (Erro errorComponent). */
enum class ThreeDSComponent {
    /**
     * One-letter codes. The SDK is C, and S stands for the 3DS server.
     */
    @JsonProperty("C") SDK,
    @JsonProperty("A") ACS,
    @JsonProperty("D") DS,
    @JsonProperty("S") THREE_DS_SERVER
}
