package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

/** A 3-D Secure protocol message. */
interface ThreeDSObject {
    val messageType: MessageType
    val messageVersion: String
}
