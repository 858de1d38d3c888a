/*
 * Checks the fields of a ChallengeResponse that are required only in some cases, depending on its
 * challengeCompletionInd and acsUiType. invoke runs nine checks in a fixed order, and each one
 * throws a ValidationException as soon as its rule fails, so the first broken rule is the error
 * reported. Several checks keep their rule in a small table of Triples: the UI types that need the
 * field, the property used to name it in the message, and the value. Each table is looped over, so
 * adding a UI type or a field means adding to a list, not writing a new branch.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException

internal class ChallengeResponseConditional constructor(override val data: ChallengeResponse) :
    Conditionable<ChallengeResponse> {

    /**
     * The order decides which error is reported. For example, a response with
     * CHALLENGE_NOT_COMPLETED and no acsUiType fails at the first check with DataMissing before
     * any label check runs.
     */
    override operator fun invoke() {
        validateAcsUiTypeConditions()
        validateResendInformationLabelConditions()
        validateTransactionStatusConditions()
        validateOobContinueLabelConditions()
        validateAcsHtmlConditions()
        validateSubmitAuthenticationLabelConditions()
        validateChallengeInfoConditions()
        validateChallengeSelectInfoListConditions()
        validateChallengeInfoLabelConditions()
    }

    private fun validateAcsUiTypeConditions() {
        // Only the not-completed indicator requires acsUiType; a completed or null indicator skips
        // this check.
        if (data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED) {
            data.acsUiType ?: throw ValidationException(
                "${ChallengeResponse::acsUiType.name.capitalize()} missing or empty.",
                "${ChallengeResponse::acsUiType.name.capitalize()} missing.",
                errorCode = ErrorCode.DataMissing
            )
        }
    }

    private fun validateResendInformationLabelConditions() {
        // Every value other than HTML passes this condition, including a null acsUiType. The label
        // may be absent, but if it is present it must have non-whitespace text: null passes, while
        // "  " fails with InvalidFormat.
        if (data.acsUiType != ACSUiType.HTML) {
            data.resendInformationLabel?.let {
                if (it.isBlank()) {
                    throw ValidationException(
                        "${ChallengeResponse::resendInformationLabel.name.capitalize()} must not empty.",
                        "${ChallengeResponse::resendInformationLabel.name.capitalize()} is invalided.",
                        errorCode = ErrorCode.InvalidFormat
                    )
                }
            }
        }
    }

    private fun validateTransactionStatusConditions() {
        // This is the reverse of the acsUiType rule: a completed challenge must carry a
        // transStatus.
        if (data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED) {
            data.transStatus ?: throw ValidationException(
                "${ChallengeResponse::transStatus.name.capitalize()} missing or empty.",
                "${ChallengeResponse::transStatus.name.capitalize()} missing.",
                errorCode = ErrorCode.DataMissing
            )
        }
    }

    private fun validateOobContinueLabelConditions() {
        if (data.acsUiType == ACSUiType.OOB) {
            // isNullOrBlank rejects null, "" and whitespace-only text alike.
            if (data.oobContinueLabel.isNullOrBlank()) {
                throw ValidationException(
                    "${ChallengeResponse::oobContinueLabel.name.capitalize()} missing or empty.",
                    "${ChallengeResponse::oobContinueLabel.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }

    private fun validateAcsHtmlConditions() {
        if (data.acsUiType == ACSUiType.HTML) {
            if (data.acsHTML.isNullOrBlank()) {
                throw ValidationException(
                    "${ChallengeResponse::acsHTML.name.capitalize()} missing or empty.",
                    "${ChallengeResponse::acsHTML.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }

    private fun validateSubmitAuthenticationLabelConditions() {
        // The first element of the Triple lists the UI types that need the field, the class
        // property supplies the name used in the message, and the bound reference reads this
        // instance's value.
        val listSubmitAuthenticationLabelValidationConditions =
            listOf(
                Triple(listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT),
                    ChallengeResponse::submitAuthenticationLabel, data::submitAuthenticationLabel
                )
            )

        for ((acsUITypes, property, value) in listSubmitAuthenticationLabelValidationConditions) {
            // contains is false for a null acsUiType, so a response without a UI type passes this
            // check.
            if (acsUITypes.contains(data.acsUiType) && value.get().isNullOrBlank()) {
                throw ValidationException(
                    "${property.name.capitalize()} missing or empty.",
                    "${property.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }

    private fun validateChallengeInfoConditions() {
        val listChallengeInfoValidationConditions =
            listOf(ChallengeResponse::challengeInfoHeader, ChallengeResponse::challengeInfoText)
        // Values are read straight away with it.get(data) while the triples are built. OOB is
        // added to the three input types, so both the header and the text are required for four UI
        // types.
        val triples = listChallengeInfoValidationConditions.map {
            Triple(
                listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT, ACSUiType.OOB),
                it, it.get(data)
            )
        }

        for ((acsUITypes, property, value) in triples) {
            // challengeInfoHeader comes first in the list, so when both fields are missing the
            // error names the header.
            if (acsUITypes.contains(data.acsUiType) && value.isNullOrBlank()) {
                throw ValidationException(
                    "${property.name.capitalize()} missing or empty.",
                    "${property.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }

    private fun validateChallengeSelectInfoListConditions() {
        val listChallengeSelectInfoListValidationConditions =
            listOf(
                Triple(listOf(ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT),
                    ChallengeResponse::challengeSelectInfoList,
                    data::challengeSelectInfoList)
            )

        for ((acsUITypes, property, value) in listChallengeSelectInfoListValidationConditions) {
            // A null or empty list fails this check, but the list's elements are not inspected.
            if (acsUITypes.contains(data.acsUiType) && value.get().isNullOrEmpty()) {
                throw ValidationException(
                    "${property.name.capitalize()} missing or empty.",
                    "${property.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }

    private fun validateChallengeInfoLabelConditions() {
        val listChallengeInfoLabelValidationConditions =
            listOf(
                Triple(listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT),
                    ChallengeResponse::challengeInfoLabel,
                    data::challengeInfoLabel)
            )

        for ((acsUITypes, property, value) in listChallengeInfoLabelValidationConditions) {
            // This check uses isNullOrEmpty, so a whitespace-only label such as "  " passes it,
            // while the same value fails the submitAuthenticationLabel check.
            if (acsUITypes.contains(data.acsUiType) && value.get().isNullOrEmpty()) {
                throw ValidationException(
                    "${property.name.capitalize()} missing or empty.",
                    "${property.name.capitalize()} missing.",
                    errorCode = ErrorCode.DataMissing
                )
            }
        }
    }
}
