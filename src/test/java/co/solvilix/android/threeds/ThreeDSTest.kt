package co.solvilix.android.threeds

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.glide.BaseChallengeFragment
import app.glide.ChallengeViewModel
import app.permission.ThreeDsSession
import app.threeds.request.ApiClient
import app.threeds.request.SdkSessionImpl
import app.threeds.request.ThreeDsServiceImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.ui.ChallengeActivity
import co.solvilix.android.threeds.ui.ProgressView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.ults.listeners.challenges.TextChallenge
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ThreeDsServerStub
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ThreeDSTest {

    /**
     * Started as the instance is built, and JUnit builds one instance per test, so each test gets
     * its own server on a fresh port until tearDown shuts it down.
     */
    private val stub = ThreeDsServerStub().apply { start() }
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A thread-safe list, so appends from whatever thread the SDK calls back on are seen by the
     * polling in waitUntil.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val listener = object : ThreeDSListener {
        override fun onCompleted(completionEvent: CompletionEvent) { events += completionEvent }
        override fun onFailure(error: Throwable) { events += error }
        override fun onUnsupported() { events += "unsupported" }
    }
    private val service = ThreeDsServiceImpl()
    private val session = ThreeDsSession(host, service)
    /**
     * The session and service are passed in, not built inside, so tests can read
     * session.transaction and service after the SDK has used them.
     */
    private val threeDS = ThreeDS(host, session, service).apply { setThreeDSListener(listener) }

    @After
    fun tearDown() = stub.shutdown()

    /**
     * Polls for up to 20 seconds of wall time, and on timeout fails with the recorded events in
     * the message.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events: $events" }
            // Each round advances the main looper's fake clock by 50 ms and runs what falls due,
            // then sleeps 10 ms of real time so background threads progress. A task posted with a
            // 1-second delay therefore runs after about 20 rounds, however little wall time has
            // passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Expects the events list to be empty on entry. single() throws if two outcomes arrived by the
     * time the first is seen, so a duplicate callback fails the test.
     */
    private fun authorize(scenario: String): Any {
        threeDS.authorizeTransaction(stub.authorizeUrl(scenario))
        waitUntil { events.isNotEmpty() }
        return events.single()
    }

    /**
     * A ClassCastException here means the scenario did not end in onFailure.
     */
    private fun failure(scenario: String) = (authorize(scenario) as Throwable).message

    @Test
    fun frictionlessOutcomesReachTheListener() {
        val completed = authorize("Y") as CompletionEvent
        assertEquals(session.transaction.authenticationParameters().sdkTransID, completed.sdkTransactionID)
        assertEquals(TransactionStatus.AUTHENTICATED, completed.transactionStatus)
        events.clear()
        // Without the clear above, authorize's single() would also see the previous outcome.
        assertEquals("unsupported", authorize("U"))
        events.clear()
        assertEquals("Authentication failed.", failure("N"))
    }

    @Test
    fun failedRequestsReachTheListenerAsFailures() {
        // Covers an HTTP 500, a body that is not JSON, and a string that is not a URL at all; each
        // must reach onFailure as an SDKRuntimeException, and the url names the failing case.
        for (url in listOf(stub.authorizeUrl("500"), stub.authorizeUrl("garbage"), "not a url")) {
            events.clear()
            threeDS.authorizeTransaction(url)
            waitUntil { events.isNotEmpty() }
            assertTrue(url, events.single() is SDKRuntimeException)
        }
    }

    private fun startChallenge(scenario: String): ChallengeActivity {
        threeDS.authorizeTransaction(stub.authorizeUrl(scenario))
        var intent: Intent? = null
        // nextStartedActivity removes the Intent from the shadow's queue, so it is captured once,
        // inside the condition. If an event arrives instead, intent stays null and the !! below
        // fails the test.
        waitUntil { shadowOf(host).nextStartedActivity?.also { intent = it } != null || events.isNotEmpty() }
        val information = intent!!.getParcelableExtra<ChallengeInformation>(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS)
        assertEquals(session.transaction.authenticationParameters().sdkTransID, information!!.sdkTransactionID)
        // Robolectric does not launch the requested Activity itself, so the test builds it from
        // the captured Intent and takes it through create, start and resume.
        return Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
    }

    private fun showTextChallenge(): Pair<ChallengeActivity, TextChallenge> {
        val activity = startChallenge("text")
        // The text fragment may appear only after asynchronous work, so the test polls for it
        // instead of reading it right after setup.
        waitUntil { activity.getCurrentChallenge() is app.glide.TextInputFragment }
        return activity to activity.getCurrentChallenge() as TextChallenge
    }

    @Test
    fun textChallengeAnsweredRightlyCompletesWithY() {
        val (activity, challenge) = showTextChallenge()
        challenge.typeTextChallengeValue(stub.code)
        challenge.clickSubmitButton()
        // Waits for both the listener's event and the challenge screen finishing, so neither can
        // be asserted early.
        waitUntil { events.isNotEmpty() && activity.isFinishing }
        val completed = events.single() as CompletionEvent
        assertEquals(session.transaction.authenticationParameters().sdkTransID, completed.sdkTransactionID)
        assertEquals(TransactionStatus.AUTHENTICATED, completed.transactionStatus)
    }

    @Test
    fun textChallengeAnsweredWronglyCompletesWithN() {
        val (activity, challenge) = showTextChallenge()
        challenge.typeTextChallengeValue("not-${stub.code}")
        challenge.clickSubmitButton()
        waitUntil { events.isNotEmpty() && activity.isFinishing }
        assertEquals(TransactionStatus.NOT_AUTHENTICATED, (events.single() as CompletionEvent).transactionStatus)
    }

    @Test
    fun cancelFromTheMenuFailsOnceAndTellsTheAcs() {
        val (activity, _) = showTextChallenge()
        shadowOf(activity).clickMenuItem(R.id.cancel_menu)
        waitUntil { activity.isFinishing }
        assertEquals("Authentication was cancelled.", (events.single() as Throwable).message)
        assertEquals("01", stub.challengeRequests.last().getString("challengeCancel"))
    }

    @Test
    fun unansweredChallengeTimesOut() {
        val (activity, _) = showTextChallenge()
        // Advancing the main looper six minutes in one step runs every task posted there that
        // falls due within that span. The challenge timeout must therefore be scheduled on the
        // main looper with a shorter delay, after which one failure and one Erro with code 402 are
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        waitUntil { activity.isFinishing && stub.errorMessages.isNotEmpty() }
        assertEquals("Authentication was timed out.", (events.single() as Throwable).message)
        assertEquals("402", stub.errorMessages.single().getString("errorCode"))
    }

    @Test
    fun responsesBreakingTheProtocolAreAnsweredWithErro() {
        for ((scenario, code) in listOf("bad" to "201", "wrongid" to "301")) {
            events.clear()
            val activity = startChallenge(scenario)
            waitUntil { activity.isFinishing && events.isNotEmpty() && stub.errorMessages.size == 1 }
            assertTrue(events.single() is ProtocolErrorEvent)
            assertEquals(code, stub.errorMessages.removeAt(0).getString("errorCode"))
        }
    }

    @Test
    fun challengeScreenIsStyledAndLoadsItsImages() {
        val (activity, challenge) = showTextChallenge()
        val fragment = challenge as BaseChallengeFragment
        waitUntil { fragment.issuerImageView.drawable != null && fragment.paymentSystemImageView.visibility == View.GONE }
        val textColor = ThreeDSConfig.default.uiCustomization.toolbarCustomization.textColor
        for (text in listOf(activity.supportActionBar!!.title, shadowOf(activity).optionsMenu.findItem(R.id.cancel_menu).title)) {
            val spans = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java)
            // single() fails on zero or on several spans, so the title and the cancel item must
            // each carry exactly one colour span with the toolbar text colour.
            assertEquals(textColor, spans.single().foregroundColor)
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the named
     * field must be declared on that exact class.
     */
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun requestsTimeOutAfterTheConfiguredMilliseconds() {
        val millis = ThreeDSConfig.default.requestMaximumTimeoutMillis.toInt()
        val (activity, _) = showTextChallenge()
        // ViewModelProvider(activity) returns the ViewModel already held in the activity's store
        // for this class, so this reads the client the challenge screen uses.
        val challengeClient = (ViewModelProvider(activity).get(ChallengeViewModel::class.java).field("client") as ApiClient).httpClient
        // Expects exactly one model loader registered for GlideUrl, and reads the OkHttp client
        // from its "client" field.
        val imageLoader = Glide.get(host).registry.getModelLoaders(GlideUrl(stub.authorizeUrl("image"))).single()
        for (client in listOf(session.client.httpClient, challengeClient, imageLoader.field("client") as OkHttpClient)) {
            // Connect, read and write timeouts of the session, challenge and image clients must
            // all equal the configured value; it is converted with toInt because OkHttp reports
            // them as Int.
            assertEquals(listOf(millis, millis, millis), listOf(client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis))
        }
    }

    @Test
    fun processingScreenStaysUpForItsMinimumTime() {
        val minimum = ThreeDSConfig.default.challengeProcessingScreenMinimumTime
        val dialog = ProgressView.newInstance(host)
        var dismissed = false
        dialog.show(minimum)
        // A dismiss requested right after show must be held back: the dialog stays up and the
        // callback waits until the minimum time has passed on the main looper's clock.
        dialog.dismiss { dismissed = true }
        assertTrue(dialog.isShowing && !dismissed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minimum))
        assertTrue(!dialog.isShowing && dismissed)
    }

    @Test
    fun cleanupClosesTheTransactionAndReleasesTheService() {
        val (activity, _) = showTextChallenge()
        assertNotNull(activity)
        val sdkTransID = session.transaction.authenticationParameters().sdkTransID
        // After cleanup, the transaction's ephemeral key must be gone from the static map, and
        // reading service.session must throw.
        threeDS.cleanup()
        assertFalse(SdkSessionImpl.ephemeralKeys.containsKey(sdkTransID))
        assertTrue(runCatching { service.session }.isFailure)
    }
}
