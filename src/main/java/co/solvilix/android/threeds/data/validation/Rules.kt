package co.solvilix.android.threeds.data.validation

// Field rules that Validator reads from the Java fields of a message class.

/** The value's toString() equals [value]. */
@Target(AnnotationTarget.FIELD)
annotation class Equal(val value: String)

/** The string has exactly [length] characters. */
@Target(AnnotationTarget.FIELD)
annotation class Length(val length: Int)

/** The list has at most [size] items. */
@Target(AnnotationTarget.FIELD)
annotation class MaxItem(val size: Int)

/** The string has at most [length] characters. */
@Target(AnnotationTarget.FIELD)
annotation class MaxLength(val length: Int)

/** The string is not blank. */
@Target(AnnotationTarget.FIELD)
annotation class NotEmpty

/** The string is a lowercase canonical UUID. */
@Target(AnnotationTarget.FIELD)
annotation class UUID
