/*
 * Runs the example host under Robolectric against the stand-in 3DS server and ACS (stubs/server):
 * a frictionless payment, then a text challenge that it answers on the screen as a cardholder
 * would. Robolectric's JUnit runner only hosts the Android classes here; nothing is asserted.
 */
package example

import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.ui.ChallengeActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ThreeDsServerStub
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class ExampleMain {

    /**
     * Moves the Robolectric main looper on in 50 ms steps and sleeps 10 ms of real time between
     * checks, so network work on other threads can finish. There is no time limit: if the
     * condition never holds, it keeps looping.
     */
    private fun idleUntil(condition: () -> Boolean) {
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        val stub = ThreeDsServerStub().apply { start() }
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val activity = host.get()

        // The "Y" case should end with exactly one listener outcome and no screen to answer.
        activity.pay(stub.authorizeUrl("Y"))
        idleUntil { activity.outcomes == 1 }

        activity.pay(stub.authorizeUrl("text"))
        var challenge: ChallengeActivity? = null
        idleUntil {
            // Robolectric does not launch the activity that pay starts. The started intent is
            // taken from the shadow and turned into a ChallengeActivity once, and the elvis
            // operator keeps that first instance on later polls.
            challenge = challenge ?: shadowOf(activity).nextStartedActivity?.let {
                Robolectric.buildActivity(ChallengeActivity::class.java, it).setup().get()
            }
            // Ready when the container holds exactly one child, which is the entry view that is
            // then cast to EditText.
            challenge?.findViewById<FrameLayout>(R.id.challenge_data_entry_container)?.childCount == 1
        }
        val screen = challenge!!
        // Keeps only the digits of the info text, so "Enter 1234 to continue" gives "1234". This
        // depends on the code being shown in that text.
        val code = screen.findViewById<TextView>(R.id.challenge_info_description_text).text.filter { it.isDigit() }
        val entry = screen.findViewById<FrameLayout>(R.id.challenge_data_entry_container).getChildAt(0) as EditText
        entry.setText(code)
        // Submits the way a cardholder would; the end of the challenge raises outcomes to 2.
        screen.findViewById<TextView>(R.id.submit_authentication_button).performClick()
        idleUntil { activity.outcomes == 2 }

        // The host is destroyed, which runs ThreeDS.cleanup, before the server stub stops.
        host.destroy()
        stub.shutdown()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits with 0 if every test passed and with 1 otherwise.
            exitProcess(if (JUnitCore.runClasses(ExampleMain::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
