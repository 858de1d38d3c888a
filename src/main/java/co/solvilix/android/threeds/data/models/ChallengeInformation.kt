/*
 * Passes the challenge setup values through a Parcel as seven strings, written and read in
 * declaration order.
 */
package co.solvilix.android.threeds.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * What ChallengeActivity needs to run the challenge, taken from the ARes and AReq.
 */
data class ChallengeInformation(
    val threeDSServerTransactionID: String,
    val acsTransactionID: String,
    val acsSignedContent: String,
    val sdkTransactionID: String?,
    val threeDSRequestorAppURL: String?,
    val messageVersion: String,
    val sdkReferenceNumber: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match the reads in createFromParcel; the two nullable fields may be
     * written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = listOf(
        threeDSServerTransactionID, acsTransactionID, acsSignedContent, sdkTransactionID,
        threeDSRequestorAppURL, messageVersion, sdkReferenceNumber
    ).forEach(dest::writeString)

    companion object CREATOR : Parcelable.Creator<ChallengeInformation> {
        override fun createFromParcel(source: Parcel) = with(source) {
            // The !! reads throw NullPointerException if a null sits where a non-null field was
            // written. Only the fourth and fifth reads accept null.
            ChallengeInformation(readString()!!, readString()!!, readString()!!, readString(), readString(), readString()!!, readString()!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<ChallengeInformation>(size)
    }
}
