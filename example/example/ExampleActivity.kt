/*
 * Example host: the part a merchant's app plays. It creates ThreeDS, prints each outcome that its
 * listener hears, and starts a payment's authentication with authorizeTransaction.
 */
package example

import android.app.Activity
import android.os.Bundle
import co.solvilix.android.threeds.ThreeDS
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.events.CompletionEvent

class ExampleActivity : Activity() {

    lateinit var threeDS: ThreeDS
    /**
     * Counts outcomes from any of the three listener callbacks, since each one goes through print;
     * ExampleMain polls this number to learn when each payment has ended.
     */
    var outcomes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ThreeDS is created here, so calling pay before onCreate throws because the lateinit
        // property is not yet set.
        threeDS = ThreeDS(this)
        threeDS.setThreeDSListener(object : ThreeDSListener {
            override fun onCompleted(completionEvent: CompletionEvent) = print(
                "completed: sdkTransID ${completionEvent.sdkTransactionID}, " +
                    "transaction status ${completionEvent.transactionStatus}"
            )

            override fun onFailure(error: Throwable) = print("failed: ${error.message}")

            override fun onUnsupported() = print("unsupported")
        })
    }

    /**
     * The result of the payment is reported later through the listener set in onCreate, not by
     * this call.
     */
    fun pay(authorizeUrl: String) = threeDS.authorizeTransaction(authorizeUrl)

    private fun print(outcome: String) {
        println(outcome)
        outcomes++
    }

    override fun onDestroy() {
        // Frees the ThreeDS instance before the activity itself is torn down; ExampleMain reaches
        // this through host.destroy().
        threeDS.cleanup()
        super.onDestroy()
    }
}
