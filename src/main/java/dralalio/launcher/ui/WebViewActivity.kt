/*
 * Picks a title and an HTML string resource from the intent's type extra and shows the HTML in a
 * WebView built in code.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.webkit.WebView
import dralalio.launcher.R

/**
 * Shows one of the launcher's web pages: type 1 the privacy policy, type 2 the open source
 * licences. The pages ship with the app.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = intent.getIntExtra(EXTRA_WEB_VIEW_TYPE, 1)
        // Only 2 selects the licences. 1, a missing extra and any other value all show the privacy
        // policy.
        val (title, page) = when (type) {
            2 -> R.string.web_licenses_title to R.string.web_licenses_html
            else -> R.string.web_privacy_title to R.string.web_privacy_html
        }
        setTitle(title)
        setContentView(WebView(this).apply {
            loadDataWithBaseURL(null, getString(page), "text/html", "utf-8", null)
        })
    }

    companion object {
        const val EXTRA_WEB_VIEW_TYPE = "dralalio.launcher.INTENT_EXTRA_WEB_VIEW_TYPE"
    }
}
