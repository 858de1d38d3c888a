/*
 * Hosts the card challenge screen. onCreate reads a ChallengeInformation from the intent, shows a
 * processing dialog, builds a ChallengeViewModel through its factory and observes its LiveData.
 * Each result first dismisses the dialog. It then either swaps in a fragment chosen by the
 * response's ACS UI type or ends the activity. Fragments call back through the listener methods,
 * and each builds parameters from the view model, changes a few fields with copy and submits an
 * event. The static challengeStatusReceiver is handed to the factory at creation and is also read
 * directly when a runtime error ends the activity.
 */
package co.solvilix.android.threeds.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.glide.BaseChallengeFragment
import app.glide.ChallengeFragmentFactory
import app.glide.ChallengeListener
import app.glide.ChallengeViewModel
import app.glide.ChallengeViewModelFactory
import app.glide.HtmlChallengeFragment
import app.glide.MultiSelectChallengeFragment
import app.glide.OutOfBandChallengeFragment
import app.glide.SingleSelectFragment
import app.glide.SingleTextChallengeHandler
import app.glide.TextInputFragment
import app.threeds.channel.ChallengeInformationSource
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.SdkChallengeInterface

/**
 * Activity class for displaying ACS challenge
 * Display the processing dialog while waiting for API from ACS.
 */
class ChallengeActivity : AppCompatActivity(), ChallengeListener, SdkChallengeInterface {

    companion object {

        /**
         * Intent extra key under which onCreate expects a Parcelable ChallengeInformation; if it
         * is absent, onCreate throws SDKRuntimeException.
         */
        const val EXTRA_CHALLENGE_PARAMETERS = "co.solvilix.android.threeds.challenge.challenge_information"
        /**
         * Static, so it is shared by every instance of the activity; when it is null, runtime
         * errors are not reported and the activity just finishes.
         */
        @JvmField
        var challengeStatusReceiver: ChallengeStatusReceiver? = null
    }

    /**
     * Read from ThreeDSConfig.default on first use and cached for this activity; null leaves the
     * action bar and the cancel item with default styling.
     */
    private val uiCustomization: UiCustomization? by lazy {
        ThreeDSConfig.default.uiCustomization
    }

    /**
     * Created lazily on first access; onDestroy also touches it, so it is built there if it was
     * never shown.
     */
    private val progressDialog: ProgressView by lazy {
        ProgressView.newInstance(this@ChallengeActivity)
    }

    private fun showProcessingDialog() {
        // Passes the configured minimum display time to ProgressView on every show.
        progressDialog.show(ThreeDSConfig.default.challengeProcessingScreenMinimumTime)
    }

    private fun dismissProcessingDialog(onDismissed: (() -> Unit)? = null) {
        // The callback is handed to ProgressView's dismiss, so work put in it runs only when that
        // dismiss calls back, not immediately.
        progressDialog.dismiss { onDismissed?.invoke() }
    }

    private fun finishWithRuntimeErrorEvent() {
        // Reported before finish(); with no receiver set, the activity just closes.
        challengeStatusReceiver?.runtimeError(RuntimeErrorEvent.default)
        finish()
    }

    /**
     * initial repository and ViewModel.
     */
    private lateinit var challengeInfo: ChallengeInformation
    /**
     * Assigned inside onCreate's try block; if construction throws, it stays unset and the
     * activity finishes.
     */
    private lateinit var viewModelFactory: ChallengeViewModelFactory
    /**
     * Null until onCreate builds it; every listener callback returns early while it is null, so
     * input is ignored.
     */
    private var challengeViewModel: ChallengeViewModel? = null

    /**
     * add observer to ChallengeViewModel's LiveData to handle process with challenge response(s).
     */
    private fun observeData() {
        // The activity is the lifecycle owner, so results are delivered only while it is active,
        // and observers are added once per onCreate.
        challengeViewModel?.challengeEventResult?.observe(this, Observer {
            handleChallengeResponse(it)
        })
        // Any emission on finished closes the activity, whatever its value.
        challengeViewModel?.finished?.observe(this, Observer {
            finish()
        })
    }

    private fun showChallengeFragment(challengeResponse: ChallengeResponse) {
        // Maps the ACS UI type to a fragment class; any other type yields null, and the current
        // fragment stays on screen unchanged.
        val fragmentClass: Class<out BaseChallengeFragment>? =
            when (challengeResponse.acsUiType) {
                ACSUiType.TEXT -> TextInputFragment::class.java
                ACSUiType.SINGLE_SELECT -> SingleSelectFragment::class.java
                ACSUiType.MULTI_SELECT -> MultiSelectChallengeFragment::class.java
                ACSUiType.OOB -> OutOfBandChallengeFragment::class.java
                ACSUiType.HTML -> HtmlChallengeFragment::class.java
                else -> null
            }

        if (fragmentClass != null) {
            // Built through the fragment factory installed in onCreate, so
            // ChallengeFragmentFactory decides how the class is instantiated.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                fragmentClass.name
            )
            // The whole response is passed to the fragment in its arguments under this key.
            fragment.arguments = bundleOf(
                "ChallengeFragment.challenge" to challengeResponse
            )
            if (fragment is BaseChallengeFragment) {
                // The listener is set on the instance, not passed in arguments, so this activity
                // receives the fragment's submissions.
                fragment.listener = this
            }

            // replace removes the previous step's fragment, so the container holds one challenge
            // step at a time.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    /**
     * logics after get challenge responses from ChallengeViewModal.
     */
    private fun handleChallengeResponse(result: Result<ChallengeEvent>) {
        // The outcome is handled only after the dialog reports dismissal, so the next fragment or
        // finish comes after the processing screen is gone.
        dismissProcessingDialog {
            result.fold(
                onSuccess = {
                    onChallengeSuccess(it)
                },
                onFailure = {
                    onChallengeFailure(it)
                }
            )
        }
    }

    private fun onChallengeSuccess(challengeEvent: ChallengeEvent) {
        val challengeResponse = challengeEvent.challengeResponse
        when (challengeResponse.challengeCompletionInd) {
            // CHALLENGE_NOT_COMPLETED means the ACS wants another challenge step. Any other
            // completion indicator ends the activity.
            ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED -> showChallengeFragment(challengeResponse)
            else -> finish()
        }
    }

    /**
     * Handle challenge failure case.
     * When error occurs, finishing this activity.
     */
    private fun onChallengeFailure(e: Throwable) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that fragments restored from savedInstanceState are also
        // rebuilt through ChallengeFragmentFactory.
        supportFragmentManager.fragmentFactory = ChallengeFragmentFactory()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge)
        // A missing extra falls through to the elvis throw at the end, so the activity cannot run
        // without ChallengeInformation.
        intent.getParcelableExtra<ChallengeInformation>(EXTRA_CHALLENGE_PARAMETERS)?.let { information ->
            challengeInfo = information

            // Stays up until the first view model result reaches handleChallengeResponse.
            showProcessingDialog()

            title = getString(R.string.challenge_activity_title)
            val actionBar: ActionBar? = supportActionBar
            val toolbarCustomization: ToolbarCustomization? =
                uiCustomization?.toolbarCustomization
            // Styling is applied only when both an action bar and a toolbar customization exist.
            if (actionBar != null && toolbarCustomization != null) {
                toolbarCustomization.applyStyleToActionBar(actionBar)
            }

            try {
                viewModelFactory = ChallengeViewModelFactory(information,
                    challengeStatusReceiver,
                    ChallengeInformationSource(information))

                // ViewModelProvider returns the existing ChallengeViewModel for this activity when
                // there is one, so the factory is used only when none exists yet.
                challengeViewModel =
                    ViewModelProvider(this, viewModelFactory).get(ChallengeViewModel::class.java)
                observeData()
            } catch (e: Exception) {
                // Any exception while building the factory or the view model ends the activity
                // through the runtime-error path instead of propagating.
                finishWithRuntimeErrorEvent()
            }
        } ?: throw SDKRuntimeException("Could not found ${EXTRA_CHALLENGE_PARAMETERS} in Intent's data")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The cancel item gets custom styling only when both the item and a toolbar customization
        // exist.
        menuInflater.inflate(R.menu.menu_challenge, menu)
        val cancelMenu: MenuItem? = menu?.findItem(R.id.cancel_menu)
        val toolbarCustomization: ToolbarCustomization? =
            uiCustomization?.toolbarCustomization
        if (toolbarCustomization != null && cancelMenu != null) {
            toolbarCustomization.applyStyleToCancelMenu(this, cancelMenu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.cancel_menu) {
            // Cancel shows the processing dialog and then sends a cancel event; the dialog stays
            // until the resulting view model emission dismisses it.
            showProcessingDialog()
            onChallengeCancelled()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Closes the dialog before the activity is torn down.
        progressDialog.dismiss()
        super.onDestroy()
    }

    fun onChallengeCancelled() {
        // If the view model was never created, cancelling does nothing.
        val viewModel = challengeViewModel ?: return

        // Starts from base parameters with no data entry, then copy sets only challengeCancel to
        // CARDHOLDER_CANCEL and leaves the other fields as built.
        val parameters = viewModel.buildParameters(dataEntry = null)
            .copy(challengeCancel = ChallengeCancelSource.CARDHOLDER_CANCEL)
        // Uses the receiver held by the view model, and notifies it before the cancel event is
        // submitted.
        viewModel.statusReceiver?.cancelled()
        viewModel.submitEvent(
            ChallengeEventType.CANCEL,
            parameters
        )
    }

    override fun onDataEntrySubmitted(
        dataEntry: String?,
        whitelistingDataEntry: WhitelistingDataEntry?
    ) {
        val viewModel = challengeViewModel ?: return

        // The text entry goes into the base parameters, and the whitelisting choice is added
        // afterwards through copy.
        val parameters = viewModel.buildParameters(dataEntry = dataEntry)
        viewModel.submitEvent(
            ChallengeEventType.CHALLENGE,
            parameters.copy(
                whitelistingDataEntry = whitelistingDataEntry
            )
        )
    }

    override fun onHtmlDataEntrySubmitted(htmlDataEntry: String?) {
        val viewModel = challengeViewModel ?: return

        // HTML input travels in challengeHTMLDataEntry, while dataEntry stays null.
        val parameters = viewModel.buildParameters(dataEntry = null)
        viewModel.submitEvent(
            ChallengeEventType.CHALLENGE,
            parameters.copy(challengeHTMLDataEntry = htmlDataEntry)
        )
    }

    override fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?) {
        val viewModel = challengeViewModel ?: return

        val parameters = viewModel.buildParameters(dataEntry = null)
        // Marks the out-of-band step as continued and carries the whitelisting choice.
        viewModel.submitEvent(
            ChallengeEventType.CHALLENGE,
            parameters.copy(oobContinue = true, whitelistingDataEntry = whitelistingDataEntry)
        )
    }

    override fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?) {
        val viewModel = challengeViewModel ?: return

        // Same base parameters with resendChallenge set to RESEND; it is still sent as a CHALLENGE
        // event.
        val parameters = viewModel.buildParameters(null)
        viewModel.submitEvent(
            ChallengeEventType.CHALLENGE,
            parameters.copy(
                resendChallenge = ResendChallenge.RESEND,
                whitelistingDataEntry = whitelistingDataEntry
            )
        )
    }

    /**
     * Called from fragments so they can show the shared dialog themselves.
     */
    override fun onProcessingScreenShow() {
        showProcessingDialog()
    }

    override fun onProcessingScreenDismiss() {
        dismissProcessingDialog()
    }

    override fun getCurrentChallenge(): BaseSdkChallenge {
        // Returns the first fragment that implements BaseSdkChallenge; when there is none, a
        // SingleTextChallengeHandler wrapping this activity is returned.
        return supportFragmentManager.fragments.find { it is BaseSdkChallenge } as? BaseSdkChallenge
            ?: SingleTextChallengeHandler(this)
    }
}
