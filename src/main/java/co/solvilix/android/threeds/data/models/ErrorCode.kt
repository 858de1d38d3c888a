/*
 * Gives each protocol error its three-digit code. The @JsonValue getter makes Jackson write that
 * code, such as 203 for InvalidFormat, in place of the name.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/** The protocol's error codes, written as their numbers. */
enum class ErrorCode(@get:JsonValue val code: String) {
    InvalidMessage("101"),
    DataMissing("201"),
    MessageExtensionNotRecognised("202"),
    InvalidFormat("203"),
    TransactionIdNotRecognised("301"),
    DataDecryptionFailure("302"),
    TransactionTimedOut("402"),
    TransientSystemFailure("403")
}
