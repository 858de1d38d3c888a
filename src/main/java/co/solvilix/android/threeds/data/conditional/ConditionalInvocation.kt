/*
 * Validates an object graph through reflection. If an object's class carries the Conditional
 * annotation, it builds the Conditionable named by `using` and runs it. It then walks all member
 * properties, recursing into non-null values whose class is annotated and into every element of
 * list values. Any ValidationException from a validator passes up and stops the whole walk.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.MessageExtension
import kotlin.reflect.full.memberProperties

internal class ConditionalInvocation<T : Any> {
    fun invoke(data: T) {
        if (data::class.java.isAnnotationPresent(Conditional::class.java)) {
            invokeConditionalClass(data::class.java.getAnnotation(Conditional::class.java) ?: return, data)
        }
        // Walk nested properties and list elements so annotated children are validated too.
        data::class.memberProperties.forEach { prop ->
            val propValue = prop.getter.call(data)
            if (propValue != null) {
                if (propValue::class.java.isAnnotationPresent(Conditional::class.java)) {
                    invoke(propValue as T)
                }
                // Every list element is passed to invoke, whether or not it is annotated; the
                // annotation check then happens inside that call.
                if (propValue is List<*>) {
                    propValue.forEach {
                        invoke(it as T)
                    }
                }
            }
        }
    }

    private fun invokeConditionalClass(conditional: Conditional, data: T) {
        // Only the two known validator classes are mapped. Any other `using` class gives null, so
        // the annotated object is not checked.
        @Suppress("UNCHECKED_CAST") val conditionalClass = when (conditional.using) {
            ChallengeResponseConditional::class ->
                ChallengeResponseConditional(data = data as ChallengeResponse) as Conditionable<Any>
            MessageExtensionConditional::class ->
                MessageExtensionConditional(data = data as MessageExtension) as Conditionable<Any>
            else -> null
        }
        conditionalClass?.invoke()
    }
}
