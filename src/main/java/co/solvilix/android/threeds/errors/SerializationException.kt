/*
 * Carries serialization failures as an SDK runtime exception implementing ErrorMessageSendable.
 * The detail and message default to the description unless given.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * Exception thrown during the process of serialization.
 *
 */
class SerializationException(override val errorDescription: String,
                             override val errorDetail: String = errorDescription,
                             override val message: String = errorDescription,
                             override val cause: Throwable? = null,
                             override val errorCode: ErrorCode) : SDKRuntimeException(message, cause), ErrorMessageSendable {

    /**
     * This shorthand uses one text for the description, detail and message, and fixes the error
     * code to InvalidMessage.
     */
    constructor(message: String, cause: Throwable? = null) : this(message, message, message, cause, ErrorCode.InvalidMessage)
}
