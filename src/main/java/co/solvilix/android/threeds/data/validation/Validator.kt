/*
 * Walks a message object by reflection, applies the annotation rules on its fields and recurses
 * into nested objects. For each non-null property, list elements and values whose class is in
 * MessageClasses.messageClasses are validated first. The field's annotations then pick which
 * single-property validators run. The first failing check throws and ends the whole walk.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.conditional.ConditionalInvocation
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

class Validator {

    /**
     * Loaded on first use and then reused by every nested call on this Validator.
     */
    private val validatableClasses: List<Class<*>> by lazy { MessageClasses.messageClasses }

    /**
     * Executes all the validation rules
     *
     * @param instance The message to be validated
     */
    fun <T> validate(instance: T) {
        val clazz = (instance as Any)::class

        val properties = clazz.memberProperties
        // Annotations are read from Java fields declared directly by the instance's class and are
        // matched to Kotlin properties by name.
        val declaredFields = instance::class.java.declaredFields

        properties.forEach { property ->
            val target = (property as KProperty1<T, *>).get(instance)

            // Null property values are skipped entirely, so no rule, NotEmpty included, fires for
            // them.
            target?.run {
                if (target is List<*>) {
                    // Each non-null list element is validated recursively, whatever its class, and
                    // nulls inside the list are ignored.
                    target.forEach {
                        it?.run { validate(it) }
                    }
                }

                if (validatableClasses.contains(target::class.java)) {
                    validate(target)
                }

                // A property with no declared field of the same name gets no annotation checks.
                val specifiedRules = declaredFields.firstOrNull { it.name == property.name }

                specifiedRules?.run {
                    if (specifiedRules.isAnnotationPresent(MaxLength::class.java)) {
                        specifiedRules.getAnnotation(MaxLength::class.java)?.run {
                            MaxLengthValidator(this, instance, property as KProperty1<T, String>).invoke()
                        }
                    }

                    if (specifiedRules.isAnnotationPresent(Length::class.java)) {
                        specifiedRules.getAnnotation(Length::class.java)?.run {
                            LengthValidator(this, instance, property as KProperty1<T, String>).invoke()
                        }
                    }

                    if (specifiedRules.isAnnotationPresent(UUID::class.java)) {
                        UUIDValidator(instance, property as KProperty1<T, String>).invoke()
                    }

                    if (specifiedRules.isAnnotationPresent(NotEmpty::class.java)) {
                        NotEmptyValidator(instance, property as KProperty1<T, String>).invoke()
                    }

                    if (specifiedRules.isAnnotationPresent(Equal::class.java)) {
                        specifiedRules.getAnnotation(Equal::class.java)?.run {
                            EqualValidator(this, instance, property as KProperty1<T, Any>).invoke()
                        }
                    }

                    if (specifiedRules.isAnnotationPresent(MaxItem::class.java)) {
                        specifiedRules.getAnnotation(MaxItem::class.java)?.run {
                            MaxItemValidator(this, instance, property as KProperty1<T, List<*>>).invoke()
                        }
                    }
                }
            }
        }

        // ConditionalInvocation runs only after every property of this instance, and of everything
        // nested in it, has passed.
        ConditionalInvocation<Any>().invoke(instance as Any)
    }
}
