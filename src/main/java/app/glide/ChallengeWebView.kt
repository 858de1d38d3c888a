/*
 * A WebView with a typed setter for its ChallengeWebViewClient; it offers only the three-argument
 * constructor.
 */
package app.glide

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ChallengeWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attrs, defStyleAttr) {

    fun setWebViewClientInternal(client: ChallengeWebViewClient) {
        webViewClient = client
    }
}
