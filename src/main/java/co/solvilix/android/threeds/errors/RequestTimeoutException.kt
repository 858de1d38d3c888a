/*
 * Represents a transaction timeout as an SDK runtime exception whose error code, description and
 * detail are fixed, so only the message and cause vary between instances.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

class RequestTimeoutException(
        override val message: String,
        override val cause: Throwable? = null
) : SDKRuntimeException(message, cause), ErrorMessageSendable {

    override val errorCode: ErrorCode
        get() = ErrorCode.TransactionTimedOut

    override val errorDescription: String
        get() = "Transaction timed-out during TLS handshake."

    override val errorDetail: String
        get() = "Transaction timed-out."
}
