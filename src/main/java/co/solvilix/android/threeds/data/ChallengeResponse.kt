/*
 * Holds a challenge response with its protocol field names and length limits, and moves it through
 * a Parcel as one JSON string. Serializer turns the object into bytes in writeToParcel and turns
 * the bytes back into an object in createFromParcel, so both sides depend on the same format. The
 * field annotations carry the per-field limits, and @Conditional names the cross-field checker.
 * challengeSelectInfoList maps to the JSON key challengeSelectInfo.
 */
package co.solvilix.android.threeds.data

import android.os.Parcel
import android.os.Parcelable
import app.threeds.request.Serializer
import co.solvilix.android.threeds.data.conditional.ChallengeResponseConditional
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeImage
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.ChallengeSelectInfo
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.validation.Equal
import co.solvilix.android.threeds.data.validation.Length
import co.solvilix.android.threeds.data.validation.MaxItem
import co.solvilix.android.threeds.data.validation.MaxLength
import co.solvilix.android.threeds.data.validation.UUID
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The ACS's challenge response (CRes) with the protocol's JSON names and limits. It goes into a
 * Parcel as its JSON text (without Parcelable's own stability).
 */
@JsonIgnoreProperties("stability")
@Conditional(using = ChallengeResponseConditional::class)
data class ChallengeResponse(
    @UUID val threeDSServerTransID: String,
    @UUID val acsTransID: String,
    @UUID val sdkTransID: String,
    @Length(3) val acsCounterAtoS: String,
    @Equal("CRes") override val messageType: MessageType,
    override val messageVersion: String,
    val challengeCompletionInd: ChallengeCompletionIndicator,
    val acsUiType: ACSUiType? = null,
    @MaxLength(100000) val acsHTML: String? = null,
    @MaxLength(100000) val acsHTMLRefresh: String? = null,
    @MaxLength(256) val challengeAddInfo: String? = null,
    @MaxLength(45) val challengeInfoHeader: String? = null,
    @MaxLength(45) val challengeInfoLabel: String? = null,
    @MaxLength(350) val challengeInfoText: String? = null,
    val challengeInfoTextIndicator: ChallengeInfoTextIndicator? = null,
    @JsonProperty("challengeSelectInfo") val challengeSelectInfoList: List<ChallengeSelectInfo>? = null,
    @MaxLength(45) val expandInfoLabel: String? = null,
    @MaxLength(256) val expandInfoText: String? = null,
    val issuerImage: ChallengeImage? = null,
    val psImage: ChallengeImage? = null,
    @MaxItem(10) val messageExtension: List<MessageExtension>? = null,
    @MaxLength(256) val oobAppURL: String? = null,
    @MaxLength(45) val oobAppLabel: String? = null,
    @MaxLength(45) val oobContinueLabel: String? = null,
    @MaxLength(45) val resendInformationLabel: String? = null,
    @MaxLength(45) val submitAuthenticationLabel: String? = null,
    val transStatus: TransactionStatus? = null,
    @MaxLength(64) val whitelistingInfoText: String? = null,
    @MaxLength(45) val whyInfoLabel: String? = null,
    @MaxLength(256) val whyInfoText: String? = null
) : ThreeDSObject, Parcelable {

    // Returns 0 because the parcel holds only a string, never a file descriptor.
    override fun describeContents() = 0

    // The serialised bytes become one string through the default charset, which is UTF-8 on
    // Android. Flags are ignored, and exactly one string is written, matching the single read in
    // createFromParcel.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(String(Serializer().serialize(this)))

    // Named CREATOR so that the companion compiles to the static CREATOR field that Parcelable
    // lookup needs.
    companion object CREATOR : Parcelable.Creator<ChallengeResponse> {
        // Reads that one string back and encodes it with the same default charset. A null entry
        // fails at !! with a NullPointerException.
        override fun createFromParcel(source: Parcel) =
            Serializer().deserialize(source.readString()!!.toByteArray(), ChallengeResponse::class.java)

        // Gives an array of the requested size filled with nulls.
        override fun newArray(size: Int) = arrayOfNulls<ChallengeResponse>(size)
    }
}
