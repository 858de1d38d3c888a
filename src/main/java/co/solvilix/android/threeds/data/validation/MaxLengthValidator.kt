/*
 * Enforces a MaxLength rule on one string property, throwing ValidationException with
 * ErrorCode.InvalidFormat when the text is too long.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class MaxLengthValidator<T>(
        private val validation: MaxLength,
        private val instance: T,
        private val property: KProperty1<T, String>

) {
    operator fun invoke() {
        // The bound is inclusive: with length 10, a 10-character string passes and an 11-character
        // string fails.
        val isValid = property.get(instance).length <= validation.length

        if (isValid.not()) {
            throw ValidationException("${property.name.capitalize()} was exceeded maximum length.", "${property.name.capitalize()} field invalid format.", errorCode = ErrorCode.InvalidFormat)
        }
    }
}
