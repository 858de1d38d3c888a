/*
 * Builds one checkbox for each entry in the challenge's select info list and reports the values of
 * the checked ones as a comma-separated string. The checkboxes are created once, lazily, and
 * paired with their values. Each call to getDataEntryView puts them into a new vertical
 * LinearLayout. Label customization, when present, styles each checkbox's text. A lazily made map
 * caches view lookups until onDestroyView clears it.
 */
package app.glide

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.applyStyleToTexts
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge

class MultiSelectChallengeFragment : BaseChallengeFragment(), MultiSelectChallenge {

    private val checkboxesLazy = lazy {
        // A null challenge or null list gives no checkboxes. Because the lazy value is kept, the
        // set of checkboxes is fixed at first access even if challenge changes later.
        challenge?.challengeSelectInfoList?.map {
            AppCompatCheckBox(requireContext()).also { checkBox ->
                checkBox.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { layoutParams ->
                    val verticalMargin = checkBox.resources.getDimensionPixelSize(R.dimen.small_margin)
                    val leftMargin = checkBox.resources.getDimensionPixelOffset(R.dimen.checkbox_start_margin)
                    // The start margin goes on the left and nothing on the right, with equal top
                    // and bottom margins.
                    layoutParams.setMargins(leftMargin, verticalMargin, 0, verticalMargin) }
                checkBox.text = it.label
                uiCustomization?.labelCustomization?.let { labelCustomization -> labelCustomization.applyStyleToTexts(checkBox) }

            } to it.value
        } ?: emptyList()
    }

    private var cachedViews: HashMap<Int, View?>? = null

    override fun getDataEntryView(): View? = LinearLayout(context).also { linearLayout ->
        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        // A view can have only one parent, so each checkbox is removed from any layout made by an
        // earlier call before it is added here.
        getCheckboxPairs().map { it.first }.forEach { (it.parent as? ViewGroup)?.removeView(it); linearLayout.addView(it) }
    }

    override fun getDataEntryText(): String? {
        // The order follows the select info list. For example, values a, b, c with a and c checked
        // give "a,c", and nothing checked gives an empty string.
        return getCheckboxPairs().filter { it.first.isChecked }.map { it.second }.joinToString(",")
    }

    override fun getCheckboxesOrdered(): Array<Any> {
        return getCheckboxPairs().map { it.first }.toTypedArray<Any>()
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
        return ChallengeType.MULTI_SELECT
    }

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        lockOrientation(shouldOrientLandscape)
    }

    override fun getCachedView(viewId: Int): View? {
        val thisCachedViews = cachedViews ?: HashMap<Int, View?>().also { cachedViews = it }
        return thisCachedViews[viewId] ?: view?.findViewById<View?>(viewId)?.also { thisCachedViews[viewId] = it }
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun getCheckboxPairs(): List<Pair<AppCompatCheckBox, String>> = checkboxesLazy.value
}
