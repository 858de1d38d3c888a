/*
 * Enforces a NotEmpty rule on one string property, throwing ValidationException with
 * ErrorCode.DataMissing when it has no visible content.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class NotEmptyValidator<T>(
        private val instance: T,
        private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        // isNotBlank also rejects whitespace-only text, so "  " fails just as "" does.
        val isValid = property.get(instance).isNotBlank()

        if (isValid.not()) {
            throw ValidationException("${property.name.capitalize()} was emptied in the required field.", "${property.name.capitalize()} empty.", errorCode = ErrorCode.DataMissing)
        }
    }
}
