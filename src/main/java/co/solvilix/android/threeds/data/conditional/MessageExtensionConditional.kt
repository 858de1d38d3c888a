/*
 * Validates a MessageExtension. It rejects the extension with InvalidFormat when any entry in data
 * is longer than 8059 characters in string form. Otherwise it rejects every extension marked
 * critical with MessageExtensionNotRecognised.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.ValidationException

internal class MessageExtensionConditional constructor(override val data: MessageExtension) :
    Conditionable<MessageExtension> {

    override operator fun invoke() {
        val lengthExceededConditions =
            listOf(data.data?.entries?.filter { it.value.toString().length > MAX_DATA_LENGTH })
        val lengthExceededCount = lengthExceededConditions.filterNotNull().sumOf { it.count() }
        if (lengthExceededCount > 0) {
            throw ValidationException(
                "${MessageExtension::data.name.capitalize()} was exceeded maximum length.",
                "${MessageExtension::data.name.capitalize()} is invalided format.",
                errorCode = ErrorCode.InvalidFormat
            )
        } else {
            // The length error comes first: a critical extension with oversized data is reported
            // as InvalidFormat, not as unrecognised.
            if (data.criticalityIndicator) {
                throw ValidationException(
                    "The critical extension does not recognise.",
                    "${MessageExtension::class.java.simpleName} is not recognised.",
                    errorCode = ErrorCode.MessageExtensionNotRecognised
                )
            }
        }
    }

    companion object {
        private const val MAX_DATA_LENGTH = 8059
    }
}
