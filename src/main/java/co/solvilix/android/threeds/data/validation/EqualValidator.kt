/*
 * Enforces an Equal rule on one property: invoke() reads the property from the instance and throws
 * ValidationException with ErrorCode.InvalidMessage when it differs from the rule's value.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class EqualValidator<T>(
        private val validation: Equal,
        private val instance: T,
        private val property: KProperty1<T, Any>
) {
    operator fun invoke() {
        // The comparison uses the value's toString() text, so a non-string property is matched by
        // its textual form.
        val isValid = property.get(instance).toString() == validation.value

        if (isValid.not()) {
            throw ValidationException("${property.name.capitalize()} was unmatched.", "${property.name.capitalize()} invalid message.", errorCode = ErrorCode.InvalidMessage)
        }
    }
}
