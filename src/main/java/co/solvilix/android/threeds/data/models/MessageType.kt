package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * The protocol message types; toString() gives the wire value, which @Equal compares against.
 */
enum class MessageType(private val value: String) {
    AUTHENTICATION_REQUEST("AReq"),
    AUTHENTICATION_RESPONSE("ARes"),
    CHALLENGE_REQUEST("CReq"),
    CHALLENGE_RESPONSE("CRes"),
    /**
     * The wire value is the four letters Erro, not Error.
     */
    ERROR("Erro");

    @JsonValue
    override fun toString() = value
}
