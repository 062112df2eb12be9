package unnamed

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ralvalix.driver.Header
import com.woma.driver.R
import javax.inject.Inject

/**
 * The terms page (TermActivity), opened by the sign-in screen's `com.woma.driver.terms:` and
 * `com.woma.driver.privacy:` links: the fleet's own page when it set one, else the app's default text.
 * Its sign-up (`com.woma.driver.sign:`) shows the sign-up page of the server settings.
 */
class TermFragment @Inject constructor() : BaseFragment<TermViewModel>() {

    override val layoutResId: Int get() = R.layout.term_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val privacy = activity?.intent?.data?.scheme.equals(PRIVACY_SCHEME, ignoreCase = true)
        val signUp = activity?.intent?.data?.scheme.equals(SIGN_UP_SCHEME, ignoreCase = true)
        setHeader(view.findViewById<Header>(R.id.termHeader))
        setHomeButtonEnabled(true)
        setActivityTitle(getString(if (signUp) R.string.sign_up else if (privacy) R.string.privacy_policy_title else R.string.term_of_use_title))
        val web = view.findViewById<WebView>(R.id.webTerm)
        val page = if (signUp) presenter?.signUpPage else presenter?.getCustomPage(privacy)
        if (page != null) {
            web.loadUrl(page)
        } else {
            val text = getString(if (privacy) R.string.privacy_policy_default else R.string.term_of_use_default)
            web.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
        }
    }

    companion object {
        const val TERMS_SCHEME = "com.woma.driver.terms"
        const val PRIVACY_SCHEME = "com.woma.driver.privacy"
        const val SIGN_UP_SCHEME = "com.woma.driver.sign"
    }
}
