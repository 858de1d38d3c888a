package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 *  An interface represents exception can be converted into an Error Message.
 */
interface ErrorMessageSendable {

    /**
     * The error code related to exception.
     */
    val errorCode: ErrorCode

    /**
     * The error description related to exception.
     */
    val errorDescription: String

    /**
     * The error detail related to exception.
     */
    val errorDetail: String
}
