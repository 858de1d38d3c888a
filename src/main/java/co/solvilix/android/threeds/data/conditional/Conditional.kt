package co.solvilix.android.threeds.data.conditional

import kotlin.reflect.KClass

/** Names the Conditionable that checks the cross-field rules of the annotated message class. */
@Target(AnnotationTarget.CLASS)
annotation class Conditional(val using: KClass<*>)
