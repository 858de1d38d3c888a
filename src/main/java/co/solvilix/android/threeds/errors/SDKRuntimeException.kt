package co.solvilix.android.threeds.errors

/** The base of the SDK's errors. */
open class SDKRuntimeException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
