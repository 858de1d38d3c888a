package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * Exception thrown during the process of entity validation.
 *
 */
class ValidationException(override val errorDescription: String,
                          override val errorDetail: String = errorDescription,
                          override val message: String = errorDescription,
                          override val cause: Throwable? = null,
                          override val errorCode: ErrorCode) : SDKRuntimeException(message, cause), ErrorMessageSendable
