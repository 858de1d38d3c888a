/*
 * Checks that one string property holds a UUID in canonical text form. A blank value throws
 * ValidationException with ErrorCode.DataMissing, while unparseable or non-canonical text throws
 * one with ErrorCode.InvalidFormat.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class UUIDValidator<T>(
        private val instance: T,
        private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        val target = property.get(instance)
        if (target.isBlank()) {
            throw ValidationException("${property.name.capitalize()} was emptied.", "${property.name.capitalize()} missing.", errorCode = ErrorCode.DataMissing)
        }

        // A parse failure is rethrown as ValidationException, and the original exception is kept
        // as its cause.
        val uuidConverted = try {
            java.util.UUID.fromString(target)
        } catch (e: IllegalArgumentException) {
            throw ValidationException("${property.name.capitalize()} was unmatched in UUID format.", "${property.name.capitalize()} field invalid format.", cause = e, errorCode = ErrorCode.InvalidFormat)
        }

        // fromString accepts some text that toString writes differently, such as uppercase hex, so
        // this round trip rejects anything not already in lowercase canonical form.
        if (uuidConverted.toString() != target) {
            throw ValidationException("${property.name.capitalize()} was unmatched in UUID format.", "${property.name.capitalize()} field invalid format.", errorCode = ErrorCode.InvalidFormat)
        }
    }
}
