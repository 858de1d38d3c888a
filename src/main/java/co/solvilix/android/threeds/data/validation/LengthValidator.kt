/*
 * Enforces a Length rule on one string property: invoke() reads it from the instance and throws
 * ValidationException with ErrorCode.InvalidFormat unless the length matches.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class LengthValidator<T>(
        private val validation: Length,
        private val instance: T,
        private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        // Only an exact match passes: with length 4, "abcd" passes while "abc" and "abcde" both
        // fail.
        val isValid = property.get(instance).length == validation.length

        if (isValid.not()) {
            throw ValidationException("${property.name.capitalize()} was unmatched with length.", "${property.name.capitalize()} field invalid format.", errorCode = ErrorCode.InvalidFormat)
        }
    }
}
