/*
 * A non-cancelable progress dialog, with an optional logo, that stays visible for a minimum time
 * once shown. show(minimumShowTime) records the start time and the minimum; dismiss(onDismissed)
 * either closes at once or posts a DeferredDismiss for the remaining time, which later runs
 * DismissOnUiThread on the owner activity. Both paths clear the timing fields before calling the
 * callback.
 */
package co.solvilix.android.threeds.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import co.solvilix.android.threeds.R

@Suppress("unused")
class ProgressView private constructor(
    private val activity: Activity,
    val logo: Bitmap? = null
) : AlertDialog(activity, R.style.ProcessingDialog) {
    private val logoImageView: ImageView by lazy {
        findViewById<ImageView>(R.id.ds_logo_image)
    }

    private var startedShowTime: Long = 0
    private var currentMinimumShowTime: Long = 0

    companion object {
        fun newInstance(activity: Activity): ProgressView = ProgressView(activity)
    }

    internal fun resetTimes() {
        currentMinimumShowTime = 0
        startedShowTime = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_view_layout)
        setCancelable(false)
        // DeferredDismiss reaches the UI thread through ownerActivity.
        ownerActivity = activity
        if (logo != null) {
            logoImageView.visibility = View.VISIBLE
            logoImageView.setImageBitmap(logo)
        } else {
            logoImageView.visibility = View.GONE
        }
    }

    fun show(minimumShowTime: Long) {
        // Calling again while visible restarts the timer with the new minimum.
        currentMinimumShowTime = minimumShowTime
        startedShowTime = System.currentTimeMillis()
        if (!isShowing) {
            show()
        }
    }

    // Keeps the dialog visible for at least the minimum show time before dismissing it.
    fun dismiss(onDismissed: () -> Unit) {
        if (!isShowing) {
            return
        }
        val elapsedTime = System.currentTimeMillis() - startedShowTime
        // Example: with a minimum of 500 and an elapsed time of 200, a dismissal is posted after
        // 300 ms; an elapsed time of exactly 500 takes the delayed path with zero delay.
        if (elapsedTime > currentMinimumShowTime) {
            dismiss()
            resetTimes()
            onDismissed.invoke()
            return
        }
        val uiHandler = Handler()
        val nextDelay = currentMinimumShowTime - elapsedTime
        uiHandler.postDelayed(DeferredDismiss(this, onDismissed), nextDelay)
    }
}
