/*
 * Shows an HTML challenge in one WebView that the fragment creates lazily and reuses when its view
 * is made again. The HTML arrives base64url-encoded in the challenge. It is decoded and loaded
 * when the data entry view is requested, and loaded again from the refresh field when the
 * challenge is ready. For the uat build type the WebView sits inside a ScrollView; otherwise it is
 * the fragment's root view. The remaining overrides forward clicks, whitelist, orientation and
 * screenshot calls to base-class helpers, and keep a view lookup cache that is cleared when the
 * view is destroyed.
 */
package app.glide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import co.solvilix.android.threeds.BuildConfig
import co.solvilix.android.threeds.R
import com.nimbusds.jose.util.Base64URL
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.WebChallenge

class HtmlChallengeFragment : BaseChallengeFragment(), WebChallenge {

    private val webViewClientLazy = lazy { ChallengeWebViewClient(this) }
    /**
     * This is built on first use with requireContext, so the first access must happen while the
     * fragment is attached. The same WebView then outlives onDestroyView.
     */
    private val webViewLazy = lazy {
        ChallengeWebView(requireContext(), null, -1).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setWebViewClientInternal(webViewClientLazy.value)
        }
    }

    /**
     * Stays null until the first getCachedView call, and then maps view ids to the views found for
     * them.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (BuildConfig.BUILD_TYPE == "uat") {
            ScrollView(context?.applicationContext).also {
                it.id = R.id.webview_container
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // A view made again takes the kept WebView out of the ScrollView before.
                (getChallengeWebView().parent as? ViewGroup)?.removeView(getChallengeWebView())
                it.addView(getChallengeWebView(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        } else {
            getChallengeWebView()
        }
    }

    override fun getDataEntryView(): View? {
        // When challenge or acsHTML is null, nothing is loaded, but the WebView is still returned.
        challenge?.acsHTML?.let { base64Html ->
            val html = Base64URL.from(base64Html).decodeToString()
            getChallengeWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }

        return getChallengeWebView()
    }

    override fun onChallengeReady() {
        // A null refresh value leaves the page that getDataEntryView loaded in place.
        challenge?.acsHTMLRefresh?.let { base64Html ->
            val html = Base64URL.from(base64Html).decodeToString()
            getChallengeWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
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
        return ChallengeType.HTML_UI
    }

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun getWebView(): Any {
        return getChallengeWebView()
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        lockOrientation(shouldOrientLandscape)
    }

    override fun getCachedView(viewId: Int): View? {
        val thisCachedViews = cachedViews ?: HashMap<Int, View?>().also { cachedViews = it }
        // A miss is looked up in the current view and stored only when found, so a null result is
        // looked up again on the next call. With no view, the result is null.
        return thisCachedViews[viewId] ?: view?.findViewById<View?>(viewId)?.also { thisCachedViews[viewId] = it }
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing drops the references to the old view's children, so the next view is searched
        // afresh.
        clearViewCache()
    }

    private fun getChallengeWebView(): ChallengeWebView = webViewLazy.value
}
