/*
 * Throwable runtime error pairing an optional code with message text.
 */
package co.solvilix.android.threeds.events

data class RuntimeErrorEvent(
    val errorCode: String?,
    val errorMessage: String,
) : Exception() {
    companion object {
        /**
         * One shared instance.
         */
        val default = RuntimeErrorEvent("999", "Runtime Exception")
    }
}
