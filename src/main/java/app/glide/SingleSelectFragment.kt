package app.glide

import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import co.solvilix.android.threeds.customization.applyStyleToTexts
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge

/**
 * One radio button per select-info option, in list order, each paired with its option value.
 * The harness reaches the buttons through getCheckboxesOrdered, as for the multi-select challenge.
 */
class SingleSelectFragment : BaseChallengeFragment(), MultiSelectChallenge {

    /**
     * Built once, on first use after the fragment has a context. A missing challenge or option
     * list yields no buttons.
     */
    private val radioButtonsLazy = lazy {
        challenge?.challengeSelectInfoList?.map {
            AppCompatRadioButton(requireContext()).also { radioButton ->
                radioButton.text = it.label
                uiCustomization?.labelCustomization?.applyStyleToTexts(radioButton)
            } to it.value
        } ?: emptyList()
    }

    // RadioGroup gives each button an id, which keeps only one of them checked.
    override fun getDataEntryView(): View? = RadioGroup(context).also { radioGroup ->
        radioButtonsLazy.value.forEach { (it.first.parent as? ViewGroup)?.removeView(it.first); radioGroup.addView(it.first) }
    }

    /**
     * Null when nothing is checked. Otherwise it is the chosen option's value, not its label.
     */
    override fun getDataEntryText(): String? = radioButtonsLazy.value.find { it.first.isChecked }?.second

    /**
     * Buttons come back in the same order as the select-info list.
     */
    override fun getCheckboxesOrdered(): Array<Any> = radioButtonsLazy.value.map { it.first }.toTypedArray<Any>()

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
        return ChallengeType.SINGLE_SELECT
    }

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        lockOrientation(shouldOrientLandscape)
    }

    /**
     * Looks in the current view on each call, so there is no cache to clear.
     */
    override fun getCachedView(viewId: Int): View? = view?.findViewById(viewId)

    override fun clearViewCache() = Unit
}
