package co.solvilix.android.threeds.data.conditional

/** Cross-field rules of [data]; invoke() throws ValidationException at the first broken one. */
interface Conditionable<T> {
    /**
     * invoke() returns normally when every rule on this value holds.
     */
    val data: T

    operator fun invoke()
}
