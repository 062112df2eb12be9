/*
 * Observes a nullable URL and, for each non-empty value, makes the fragment's detail image open
 * that URL in a Custom Tab with the title hidden. Null or empty values leave any earlier click
 * listener in place.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer
import com.mivitra.lib.ui.ImageView
import com.woma.driver.R
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ImageChangeObserver(private val fragment: BookDetailFragment) : Observer<String?> {
    override fun onChanged(url: String?) {
        if (url.isNullOrEmpty()) return
        val imvDetailItemValue = fragment.requireView().findViewById<ImageView>(R.id.imvDetailItemValue)
        // requireView throws if the fragment has no view yet; each new URL replaces the previous
        // click listener.
        imvDetailItemValue.setOnClickListener(OpenUrlClick(url)::invoke)
    }

    inner class OpenUrlClick(private val url: String) : Lambda<Unit>(1), Function1<View, Unit> {
        override fun invoke(it: View) {
            try {
                CustomTabsIntent.Builder().run {
                    setShowTitle(false)
                    build()
                }.launchUrl(fragment.activity!!, Uri.parse(url))
            } catch (e: Throwable) {
                // if something go wrong
                // don't care
            }
        }

    }

}
