package app.glide

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands the form data that the ACS page sends (as a GET form) to the protocol's challenge URL to
 * [listener] instead of loading that URL; other pages load as usual.
 */
class ChallengeWebViewClient(private val listener: ChallengeUrlListener) : WebViewClient() {

    interface ChallengeUrlListener {
        fun onChallengeUrl(htmlData: String)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // The prefix check ignores case. A null URL or any other URL loads normally.
        if (url == null || !url.startsWith("https://emv3ds/challenge", ignoreCase = true)) {
            return false
        }
        listener.onChallengeUrl(url.substringAfter('?', ""))
        return true
    }
}
