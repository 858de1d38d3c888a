/*
 * Enforces a MaxItem rule on one list property, throwing ValidationException with
 * ErrorCode.InvalidFormat when the list holds too many entries.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import kotlin.reflect.KProperty1

class MaxItemValidator<T>(
        private val validation: MaxItem,
        private val instance: T,
        private val property: KProperty1<T, List<*>>
) {
    operator fun invoke() {
        // The bound is inclusive and null entries count toward it: with size 3, a three-element
        // list passes and a four-element list fails.
        val isValid = property.get(instance).size <= validation.size

        if (isValid.not()) {
            throw ValidationException("${property.name.capitalize()} more than ${validation.size} is received.", "${property.name.capitalize()} is more than maximum.", errorCode = ErrorCode.InvalidFormat)
        }
    }
}
