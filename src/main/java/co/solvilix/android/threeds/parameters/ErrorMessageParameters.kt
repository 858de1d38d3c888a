/*
 * Holds the fields of an error message as read-only properties of a data class that is typed as
 * both ThreeDSObject and ThreeDSParameters.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent

/**
 * Only messageVersion must be passed, since messageType defaults to MessageType.ERROR and every
 * other field defaults to null; for example, passing just messageVersion leaves all transaction
 * IDs and error details null.
 */
data class ErrorMessageParameters(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,
    val threeDSServerTransID: String? = null,
    val dsTransID: String? = null,
    val acsTransID: String? = null,
    val sdkTransID: String? = null,
    val errorCode: ErrorCode? = null,
    val errorMessageType: MessageType? = null,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null
) : ThreeDSObject, ThreeDSParameters
