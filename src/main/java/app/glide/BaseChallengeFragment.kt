/*
 * Base fragment that inflates a shared challenge layout, reads a ChallengeResponse from its
 * arguments and fills the layout according to the response's UI type. Subclasses supply the
 * data-entry view, its text and onChallengeReady. The two branding images load through Glide with
 * caching turned off, and updateBrandingLayout changes the branding zone only once both loaded
 * flags are true. User actions reach the ChallengeListener: submit sends either the entered data
 * or an out-of-band continue and is guarded by submitted, while onChallengeUrl forwards HTML form
 * data. refreshUi becomes true after a pause or a restore, so onResume calls onChallengeReady
 * again after the first pass.
 */
package app.glide

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.RoundedButton
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.customization.applyStyleToTexts
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ults.listeners.challenges.OutOfBandChallenge
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseChallengeFragment : Fragment(), ChallengeWebViewClient.ChallengeUrlListener {

    /**
     * Read from the fragment arguments in onViewCreated. If the argument is absent it stays null,
     * and then neither layout branch runs.
     */
    var challenge: ChallengeResponse? = null
    /**
     * Receives every outcome of the screen. All calls to it are safe calls, so while it is null,
     * submissions and processing-screen signals are dropped.
     */
    var listener: ChallengeListener? = null
    /**
     * False on a fresh creation. It becomes true after onPause or when restored from saved state,
     * and while true, onResume calls onChallengeReady.
     */
    var refreshUi: Boolean = false
    /**
     * Set at the end of submit so that later submit calls return at once. Nothing in this class
     * resets it.
     */
    var submitted: Boolean = false

    /**
     * Both this flag and issuerImageLoaded must be true before updateBrandingLayout changes any
     * view.
     */
    val psImageLoaded = AtomicBoolean(false)
    val issuerImageLoaded = AtomicBoolean(false)

    /**
     * Created on first access, which can happen inside onViewCreated. A null result skips every
     * button and label styling step.
     */
    val uiCustomization: UiCustomization? by lazy { UiCustomizationProvider() }

    companion object {
        /**
         * Acts only when both flags are true. If both images are hidden, the whole branding
         * container is set to GONE. If only the issuer image is hidden, the payment-system image
         * is aligned to the start, and the reverse case does the same for the issuer image. If
         * both are visible, nothing changes.
         */
        fun updateBrandingLayout(fragment: BaseChallengeFragment) {
            if (fragment.psImageLoaded.get() && fragment.issuerImageLoaded.get()) {
                if (fragment.issuerImageView.visibility != View.VISIBLE &&
                    fragment.paymentSystemImageView.visibility != View.VISIBLE
                ) {
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.branding_zone_container).visibility =
                        View.GONE
                } else if (fragment.issuerImageView.visibility != View.VISIBLE) {
                    fragment.paymentSystemImageView.scaleType = ImageView.ScaleType.FIT_START
                } else if (fragment.paymentSystemImageView.visibility != View.VISIBLE) {
                    fragment.issuerImageView.scaleType = ImageView.ScaleType.FIT_START
                }
            }
        }
    }

    /**
     * Looked up in the host activity rather than in this fragment's view. The lazy value keeps
     * whatever the first access returned, including null when the fragment had no activity at that
     * moment.
     */
    protected val cancelMenuView by lazy {
        activity?.findViewById<View>(R.id.cancel_menu)
    }

    /**
     * These views are looked up in the current view on every access through requireView(), which
     * throws while no view exists.
     */
    val issuerImageView get() = requireView().findViewById<ImageView>(R.id.issuer_image)
    val paymentSystemImageView get() = requireView().findViewById<ImageView>(R.id.payment_system_image)
    private val challengeInfoHeaderText get() = requireView().findViewById<TextView>(R.id.challenge_info_header_text)

    private val challengeInfoDescriptionText get() = requireView().findViewById<TextView>(R.id.challenge_info_description_text)
    val challengeInfoIndicatorImage get() = requireView().findViewById<ImageView>(R.id.challenge_info_indicator_image)
    private val challengeAdditionalInfoText get() = requireView().findViewById<TextView>(R.id.challenge_additional_info_text)
    private val challengeInfoLabelText get() = requireView().findViewById<TextView>(R.id.challenge_info_label_text)
    val submitButton get() = requireView().findViewById<RoundedButton>(R.id.submit_authentication_button)
    val resendButton get() = requireView().findViewById<RoundedButton>(R.id.resend_info_button)
    private val dataEntryContainer get() = requireView().findViewById<FrameLayout>(R.id.challenge_data_entry_container)
    val whitelistingCheckBox get() = requireView().findViewById<CheckBox>(R.id.whitelisting_info_checkbox)
    val whyInfoLabelText get() = requireView().findViewById<TextView>(R.id.why_info_label_text)
    val whyInfoText get() = requireView().findViewById<TextView>(R.id.why_info_text)
    val expandableInfoLabelText get() = requireView().findViewById<TextView>(R.id.expandable_info_label_text)
    val expandableInfoText get() = requireView().findViewById<TextView>(R.id.expandable_info_text)
    private val whyInfoDivider get() = requireView().findViewById<View>(R.id.why_info_divider)

    /**
     * Sets the icon in the end (right) compound slot from a drawable resource id. The zeros leave
     * the other three slots empty.
     */
    fun setExpandIcon(view: TextView, expanded: Boolean) {
        val drawable = when (expanded) {
            true -> R.drawable.ic_collapse
            else -> R.drawable.ic_expand
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
    }

    /**
     * Public accessor for the private description view, so subclasses and other classes can reach
     * it.
     */
    fun getChallengeInfoText(): TextView {
        return challengeInfoDescriptionText
    }

    /**
     * Public accessor for the private additional-info view, which is shown only for OOB
     * challenges.
     */
    fun getChallengeAddInfoText(): TextView {
        return challengeAdditionalInfoText
    }

    /**
     * Called from onResume only while refreshUi is true. The default does nothing.
     */
    open fun onChallengeReady() = Unit

    /**
     * The returned view is moved into dataEntryContainer, and a null result hides that container.
     * For HTML challenges the result is ignored.
     */
    open fun getDataEntryView(): View? = null

    /**
     * Its result is passed as the entered data to onDataEntrySubmitted for every non-OOB
     * submission.
     */
    open fun getDataEntryText(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            refreshUi = savedInstanceState.getBoolean("refresh_ui", false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag saved here is always true, so any fragment recreated from saved state starts
        // with refreshUi true and refreshes in onResume.
        outState.putBoolean("refresh_ui", true)
    }

    override fun onResume() {
        super.onResume()
        if (refreshUi) {
            onChallengeReady()
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the UI as needing a refresh the next time the fragment resumes.
        refreshUi = true
    }

    override fun onStart() {
        super.onStart()
        // LocalBroadcastManager delivers only to receivers in this process. No broadcast is sent
        // if the fragment has no context.
        context?.applicationContext?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("com.ul.sdk.HANDLE_CHALLENGE_ACTION"))
        }
    }

    override fun onStop() {
        // The listener is told before the superclass stop runs.
        listener?.onProcessingScreenDismiss()
        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_challenge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        challenge = arguments?.getParcelable("ChallengeFragment.challenge")
        val acsUiType = challenge?.acsUiType

        // The native types build the full native layout. HTML empties the scroll container and
        // only calls getDataEntryView(), discarding its result. A null challenge or UI type leaves
        // the inflated layout untouched.
        when (acsUiType) {
            ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT, ACSUiType.OOB -> {
                // Picks image URLs by screen density. For example, densityDpi 320 (XHIGH) selects
                // extraHigh, 240 (HIGH) selects high, and 160 selects medium. If the activity is
                // null, the metrics keep densityDpi 0, which also selects medium.
                var psImageUrl: String?
                var issuerImageUrl: String?

                val metrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

                when {
                    metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH -> {
                        psImageUrl = challenge?.psImage?.extraHigh
                        issuerImageUrl = challenge?.issuerImage?.extraHigh
                    }
                    metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH -> {
                        psImageUrl = challenge?.psImage?.high
                        issuerImageUrl = challenge?.issuerImage?.high
                    }
                    else -> {
                        psImageUrl = challenge?.psImage?.medium
                        issuerImageUrl = challenge?.issuerImage?.medium
                    }
                }

                // Both disk and memory caching are off, so each view creation fetches the image
                // again. The listener receives the URL along with the fragment.
                Glide.with(issuerImageView).asBitmap().load(issuerImageUrl)
                    .addListener(ImageLoadListener(this, issuerImageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(issuerImageView)

                Glide.with(paymentSystemImageView).asBitmap().load(psImageUrl)
                    .addListener(SecondaryImageLoadListener(this, psImageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(paymentSystemImageView)

                challengeInfoHeaderText.text = challenge?.challengeInfoHeader
                challengeInfoHeaderText.visibility =
                    (if (!challenge?.challengeInfoHeader.isNullOrEmpty()) View.VISIBLE else View.GONE)

                getChallengeInfoText().text = challenge?.challengeInfoText
                getChallengeInfoText().visibility =
                    (if (!challenge?.challengeInfoText.isNullOrEmpty()) View.VISIBLE else View.GONE)

                challengeInfoIndicatorImage.visibility =
                    if (challenge?.challengeInfoTextIndicator == ChallengeInfoTextIndicator.DISPLAY) View.VISIBLE else View.GONE

                val addInfo = getChallengeAddInfoText()
                // Additional info is shown only for OOB challenges, and only when its text is
                // non-empty. Every other native type hides it.
                if (challenge?.acsUiType != ACSUiType.OOB) {
                    addInfo.visibility = View.GONE
                } else {
                    addInfo.text = challenge?.challengeAddInfo
                    addInfo.visibility =
                        if (!challenge?.challengeAddInfo.isNullOrEmpty()) View.VISIBLE else View.GONE
                }

                challengeInfoLabelText.text = challenge?.challengeInfoLabel
                challengeInfoLabelText.visibility =
                    (if (!challenge?.challengeInfoLabel.isNullOrEmpty()) View.VISIBLE else View.GONE)

                val submitBtn = submitButton
                // The button type is chosen before the customization lookup below, so the style
                // applied matches the final type: Continue for out-of-band subclasses, Submit for
                // all others.
                if (this is OutOfBandChallenge) {
                    submitBtn.buttonType = ButtonType.Continue
                    submitBtn.text = challenge?.oobContinueLabel
                } else {
                    submitBtn.buttonType = ButtonType.Submit
                    submitBtn.text = challenge?.submitAuthenticationLabel
                }
                uiCustomization?.buttonCustomizations?.get(submitBtn.buttonType)
                    ?.applyStyleToButton(submitBtn)
                // Visibility follows the label just set. A challenge without a label hides the
                // submit button entirely.
                submitBtn.visibility =
                    if (!submitBtn.text.isNullOrEmpty()) View.VISIBLE else View.GONE
                submitBtn.setOnClickListener(FunctionClickListener(SubmitAuthenticationAction(this)))

                // In landscape with no resend label, the submit button gets zero width and weight
                // 1, so it fills the row. This assumes its parent is a LinearLayout.
                if (submitBtn.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (challenge?.resendInformationLabel.isNullOrEmpty()) {
                        val params = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.setMargins(0, 0, 0, 0)
                        params.weight = 1.0f
                        submitBtn.layoutParams = params
                    }
                }

                // The resend button is configured only for TEXT challenges. For other types it
                // keeps its state from the layout.
                if (challenge?.acsUiType == ACSUiType.TEXT) {
                    resendButton.buttonType = ButtonType.Resend
                    uiCustomization?.buttonCustomizations?.get(resendButton.buttonType)
                        ?.applyStyleToButton(resendButton)
                    resendButton.text = challenge?.resendInformationLabel
                    resendButton.visibility =
                        (if (!challenge?.resendInformationLabel.isNullOrEmpty()) View.VISIBLE else View.GONE)
                    resendButton.setOnClickListener(FunctionClickListener(ResendChallengeInfoAction(this)))
                }

                val whitelistingCb = whitelistingCheckBox
                whitelistingCb.text = challenge?.whitelistingInfoText
                whitelistingCb.visibility =
                    (if (!challenge?.whitelistingInfoText.isNullOrEmpty()) View.VISIBLE else View.GONE)

                val whyInfoLabel = whyInfoLabelText
                whyInfoLabel.text = challenge?.whyInfoLabel
                whyInfoLabel.visibility =
                    (if (!challenge?.whyInfoLabel.isNullOrEmpty()) View.VISIBLE else View.GONE)
                // The icon mirrors the body text's current visibility rather than any flag. A
                // freshly inflated layout decides the starting state.
                var isExpanded = whyInfoText.visibility == View.VISIBLE
                setExpandIcon(whyInfoLabel, isExpanded)
                whyInfoLabel.setOnClickListener(DetailsToggleClickListener(this))

                whyInfoText.text = challenge?.whyInfoText

                val additionalInfoLabel = expandableInfoLabelText
                additionalInfoLabel.text = challenge?.expandInfoLabel
                additionalInfoLabel.visibility =
                    (if (!challenge?.expandInfoLabel.isNullOrEmpty()) View.VISIBLE else View.GONE)
                isExpanded = expandableInfoText.visibility == View.VISIBLE
                setExpandIcon(additionalInfoLabel, isExpanded)
                additionalInfoLabel.setOnClickListener(SecondaryDetailsToggleClickListener(this))

                expandableInfoText.text = challenge?.expandInfoText

                // The divider follows the why-info label, not the expandable section.
                whyInfoDivider.visibility =
                    if (!challenge?.whyInfoLabel.isNullOrEmpty()) View.VISIBLE else View.GONE

                val dataEntry = getDataEntryView()
                if (dataEntry != null) {
                    // A view made again takes the entry view kept from the one before.
                    (dataEntry.parent as? ViewGroup)?.removeView(dataEntry)
                    dataEntryContainer.addView(dataEntry)
                } else {
                    dataEntryContainer.visibility = View.GONE
                }
            }
            ACSUiType.HTML -> {
                requireView().findViewById<ScrollView>(R.id.container)?.removeAllViews()
                getDataEntryView()
            }
            null -> Unit
        }

        // Enables this fragment's options menu and, when the host is an AppCompatActivity with an
        // action bar, that bar's home button.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(true)

        // Label styling is skipped only for HTML. A null UI type still reaches this block and
        // styles the untouched inflated layout.
        uiCustomization?.takeIf { acsUiType != ACSUiType.HTML }?.let {
            val labelCustomization = it.labelCustomization
            labelCustomization.applyStyleToHeaderTexts(arrayOf(challengeInfoHeaderText))
            applyStyleToTexts(
                labelCustomization,
                arrayOf<TextView>(
                    getChallengeInfoText(),
                    getChallengeAddInfoText(),
                    challengeInfoLabelText,
                )
            )
            labelCustomization.applyStyleToHeaderTexts(
                arrayOf<TextView>(
                    whyInfoLabelText,
                    expandableInfoLabelText
                ),
                true
            )
            applyStyleToTexts(
                labelCustomization,
                arrayOf<TextView>(whyInfoText, expandableInfoText),
                true
            )
        }
    }

    /**
     * The whitelisting value is null when the checkbox is hidden, CONFIRMED when it is visible and
     * checked, and NOT_CONFIRMED when it is visible and unchecked. The processing screen is shown
     * and the button disabled before the listener call, and submitted is set only after that call.
     */
    open fun submit() {
        if (submitted) {
            return
        }

        listener?.onProcessingScreenShow()

        submitButton.isEnabled = false

        val whitelistingOffered =
            whitelistingCheckBox.visibility == View.VISIBLE
        val whitelistingDataEntry =
            if (whitelistingOffered) if (whitelistingCheckBox.isChecked) WhitelistingDataEntry.CONFIRMED else WhitelistingDataEntry.NOT_CONFIRMED else null

        if (this is OutOfBandChallenge) {
            listener?.onOOBChallengeContinue(whitelistingDataEntry)
        } else {
            listener?.onDataEntrySubmitted(getDataEntryText(), whitelistingDataEntry)
        }
        submitted = true
    }

    /**
     * Shows the processing screen, then goes through the click listener set on the button in
     * onViewCreated rather than calling submit directly.
     */
    fun triggerSubmitClick() {
        listener?.onProcessingScreenShow()
        submitButton.performClick()
    }

    /**
     * If the cancel view was not found, only the processing screen is shown.
     */
    fun triggerCancelClick() {
        listener?.onProcessingScreenShow()
        cancelMenuView?.performClick()
    }

    /**
     * Clicks only the labels whose body text is hidden. What a click does is decided by the toggle
     * listeners attached in onViewCreated.
     */
    fun expandInfoSections() {
        if (whyInfoText.visibility != View.VISIBLE) {
            whyInfoLabelText.performClick()
        }
        if (expandableInfoText.visibility != View.VISIBLE) {
            expandableInfoLabelText.performClick()
        }
    }

    /**
     * Requires an attached activity: true requests landscape and false requests portrait. With no
     * activity, nothing happens.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun lockOrientation(lock: Boolean) {
        activity?.requestedOrientation = if (lock) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The HTML data goes to the listener first, and the processing screen is requested after it.
     */
    override fun onChallengeUrl(htmlData: String) {
        listener?.onHtmlDataEntrySubmitted(htmlData)
        listener?.onProcessingScreenShow()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
