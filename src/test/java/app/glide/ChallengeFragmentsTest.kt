/*
 * Runs the challenge fragments under Robolectric. Each test parses a ChallengeResponse from JSON,
 * shows a fragment in a blank activity, drives its views and compares what the shared listener
 * recorded. show() sets the arguments and listener before committing and idling the looper.
 * handedOn gathers every value the listener receives, in call order, so one expected list can span
 * several fragments.
 */
package app.glide

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.threeds.request.Serializer
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonCustomization
import co.solvilix.android.threeds.customization.LabelCustomization
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.bumptech.glide.Glide
import com.ults.listeners.challenges.MultiSelectChallenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeFragmentsTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty each time. A data entry
     * adds its value and the whitelisting entry, and an OOB continue adds "oob" and the entry.
     */
    private val handedOn = mutableListOf<Any?>()
    /**
     * Counts processing-screen calls, to check that a double submit shows the screen only once.
     */
    private var processingShown = 0

    private val listener = object : ChallengeListener {
        override fun onDataEntrySubmitted(value: String?, dataEntry: WhitelistingDataEntry?) { handedOn.addAll(listOf(value, dataEntry)) }
        override fun onHtmlDataEntrySubmitted(value: String?) { handedOn += value }
        override fun onOOBChallengeContinue(dataEntry: WhitelistingDataEntry?) { handedOn.addAll(listOf("oob", dataEntry)) }
        override fun onResendChallengeInfo(dataEntry: WhitelistingDataEntry?) { handedOn += "resend" }
        override fun onProcessingScreenShow() { processingShown++ }
        override fun onProcessingScreenDismiss() = Unit
    }

    /**
     * The template puts a comma before fields, so fields must hold at least one JSON member and no
     * trailing comma.
     */
    private fun <T : BaseChallengeFragment> show(fragment: T, acsUiType: String, fields: String): T {
        // One lowercase canonical UUID serves all three transaction IDs.
        val id = "8a880dc0-d2d2-4067-bcb1-b08d1690b26e"
        val json = """{"threeDSServerTransID":"$id","acsTransID":"$id","sdkTransID":"$id","acsCounterAtoS":"000",
            "messageType":"CRes","messageVersion":"2.1.0","challengeCompletionInd":"N","acsUiType":"$acsUiType",
            "challengeInfoHeader":"Header","challengeInfoText":"Info","challengeInfoLabel":"Label",
            "submitAuthenticationLabel":"Submit",$fields}"""
        // ChallengeResponse is Parcelable, so bundleOf stores it as a parcelable argument.
        fragment.arguments = bundleOf("ChallengeFragment.challenge" to
            Serializer().deserialize(json.toByteArray(), ChallengeResponse::class.java))
        fragment.listener = listener
        // setup() takes the activity to resumed; commitNow adds the fragment synchronously into
        // the content view.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
            .beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs the work queued on the main looper so the views are settled before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Buttons and checkboxes are TextViews too, so this also reads their labels.
     */
    private fun BaseChallengeFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    @Test
    fun textInputShowsTheChallengeTogglesInfoAndHandsOnTypedText() {
        val fragment = show(TextInputFragment(), "01", """"resendInformationLabel":"Resend","whitelistingInfoText":"Trust",
            "whyInfoLabel":"Why?","whyInfoText":"Because","expandInfoLabel":"More","expandInfoText":"Details",
            "challengeInfoTextIndicator":"Y"""")
        val header = fragment.text(R.id.challenge_info_header_text)
        // Each view id is paired by position with an expected text, and each view must also be
        // visible.
        assertEquals(listOf("Header", "Info", "Label", "Submit", "Resend", "Trust", "Why?", "More"), listOf(
            R.id.challenge_info_header_text, R.id.challenge_info_description_text, R.id.challenge_info_label_text,
            R.id.submit_authentication_button, R.id.resend_info_button, R.id.whitelisting_info_checkbox,
            R.id.why_info_label_text, R.id.expandable_info_label_text
        ).map { fragment.text(it).also { v -> assertEquals(View.VISIBLE, v.visibility) }.text.toString() })
        assertEquals(View.VISIBLE, fragment.challengeInfoIndicatorImage.visibility)
        assertEquals(LabelCustomization().headingTextColor, header.currentTextColor)
        // Holds because the module's request manager factory builds GlideRequests.
        assertTrue(Glide.with(header) is GlideRequests)

        // The why-info label shows and hides the why-info text; the data entry stays.
        assertEquals(View.GONE, fragment.whyInfoText.visibility)
        fragment.whyInfoLabelText.performClick()
        assertEquals(View.VISIBLE, fragment.whyInfoText.visibility)
        fragment.whyInfoLabelText.performClick()
        assertEquals(View.GONE, fragment.whyInfoText.visibility)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.challenge_data_entry_container).visibility)
        fragment.expandTextsBeforeScreenshot()
        assertEquals(View.VISIBLE, fragment.whyInfoText.visibility)
        assertEquals(View.VISIBLE, fragment.expandableInfoText.visibility)
        fragment.setLandscapeOrientation(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fragment.requireActivity().requestedOrientation)

        // Two clicks follow, but the expected list holds one submission: the typed value and
        // CONFIRMED from the checked box.
        fragment.typeTextChallengeValue("123456")
        fragment.setWhitelistChecked(true)
        fragment.submitButton.performClick()
        fragment.submitButton.performClick()
        assertEquals(listOf("123456", WhitelistingDataEntry.CONFIRMED), handedOn)
        // After submitting, the button stays disabled, and its text takes the disabled colour from
        // the default ButtonCustomization state list.
        assertFalse(fragment.submitButton.isEnabled)
        assertEquals(ButtonCustomization().disabledTextColor, fragment.submitButton.currentTextColor)
        assertEquals(1, processingShown)
    }

    @Test
    fun selectFragmentsHandOnTheChosenValuesAndHideEmptyFields() {
        // Each option is written as {value: label}, so "A" is shown and "a" is handed on.
        val options = """"challengeSelectInfo":[{"a":"A"},{"b":"B"},{"c":"C"}]"""
        val single = show(SingleSelectFragment(), "02", options)
        // Fields absent from this JSON leave their views GONE.
        listOf(R.id.resend_info_button, R.id.whitelisting_info_checkbox, R.id.why_info_label_text, R.id.why_info_divider,
            R.id.expandable_info_label_text, R.id.challenge_info_indicator_image, R.id.branding_zone_container)
            .forEach { assertEquals(View.GONE, single.requireView().findViewById<View>(it).visibility) }
        val radios = single.getCheckboxesOrdered().map { it as RadioButton }
        assertEquals(listOf("A", "B", "C"), radios.map { it.text.toString() })
        // Single select keeps only the last choice, so "b" is submitted.
        radios[0].performClick()
        radios[1].performClick()
        single.clickSubmitButton()

        val multi = show(MultiSelectChallengeFragment(), "03", options)
        // Checks every option except the second. The values are joined with commas in option
        // order, giving "a,c".
        multi.getCheckboxesOrdered().map { it as CheckBox }.filterIndexed { i, _ -> i != 1 }.forEach { it.performClick() }
        multi.clickSubmitButton()
        // Neither screen has a whitelisting checkbox, so each submission adds null after its
        // value.
        assertEquals(listOf("b", null, "a,c", null), handedOn)
    }

    @Test
    fun viewsMadeAgainAreFilledAndWiredAgain() {
        val options = """"challengeSelectInfo":[{"a":"A"},{"b":"B"}]"""
        for ((fragment, uiType) in listOf(TextInputFragment() to "01", SingleSelectFragment() to "02", MultiSelectChallengeFragment() to "03")) {
            show(fragment, uiType, options)
            if (fragment is TextInputFragment) fragment.typeTextChallengeValue("123")
            else ((fragment as MultiSelectChallenge).getCheckboxesOrdered()[1] as View).performClick()
            val manager = fragment.parentFragmentManager
            // Detaching destroys the fragment's view, and attaching builds a new one.
            manager.beginTransaction().detach(fragment).commitNow()
            manager.beginTransaction().attach(fragment).commitNow()
            assertEquals("Header", fragment.text(R.id.challenge_info_header_text).text.toString())
            // Looks up the button in the new view, so a click proves it was wired again.
            fragment.requireView().findViewById<View>(R.id.submit_authentication_button).performClick()
        }
        // Each input made before the detach is still submitted afterwards, followed by a null
        // whitelisting entry.
        assertEquals(listOf("123", null, "b", null, "b", null), handedOn)
    }

    @Test
    fun outOfBandContinuesAndHtmlHandsOnTheChallengeUrlForm() {
        val oob = show(OutOfBandChallengeFragment(), "04", """"oobContinueLabel":"Continue"""")
        assertEquals("Continue", oob.submitButton.text.toString())
        oob.clickSubmitButton()

        // A get form whose action is the challenge URL that the fragment intercepts.
        val html = "<form action=\"HTTPS://EMV3DS/challenge\" method=\"get\"><input name=\"otp\"></form>"
        // acsHTML travels base64url-encoded, and the fragment loads the decoded markup.
        val acsHtml = com.nimbusds.jose.util.Base64URL.encode(html).toString()
        val web = show(HtmlChallengeFragment(), "05", """"acsHTML":"$acsHtml"""").getWebView() as WebView
        assertEquals(html, shadowOf(web).lastLoadDataWithBaseURL.data)
        val client = shadowOf(web).webViewClient
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(web, "https://acs.example/next"))
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://EMV3DS/challenge?otp=1234&x=y"))
        assertEquals(listOf("oob", null, "otp=1234&x=y"), handedOn)
    }
}
