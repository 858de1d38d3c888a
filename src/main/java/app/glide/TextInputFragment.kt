/*
 * Gives the base challenge fragment one EditText as its data entry view and returns that field's
 * text. Through TextChallenge, it also lets a test harness type a value, submit, cancel, set the
 * whitelist box and lock the orientation. getDataEntryView and getDataEntryText share the same
 * field.
 */
package app.glide

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

class TextInputFragment : BaseChallengeFragment(), TextChallenge {

    /**
     * Built on first use and styled with the text box customization when one is set.
     * requireContext throws if this is first read before the fragment is attached.
     */
    private val editText: EditText by lazy {
        AppCompatEditText(requireContext()).also { editText ->
            uiCustomization?.textBoxCustomization?.applyStyleToTextBox(editText)
        }
    }

    override fun getDataEntryView(): View? = editText

    override fun getDataEntryText(): String? = editText.text.toString()

    override fun typeTextChallengeValue(challengeValue: String?) {
        editText.setText(challengeValue)
    }

    override fun clickSubmitButton() {
        triggerSubmitClick()
    }

    override fun clickCancelButton() {
        triggerCancelClick()
    }

    override fun setWhitelistChecked(whitelistCheck: Boolean) {
        whitelistingCheckBox.isChecked = whitelistCheck
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.SINGLE_TEXT_INPUT
    }

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        lockOrientation(shouldOrientLandscape)
    }
}
