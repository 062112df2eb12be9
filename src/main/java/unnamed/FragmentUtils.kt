/*
 * Adds a fragment to a container through the activity's support fragment manager, and
 * FragmentUtils offers the same call as a static method for Java.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a screen's fragment into its container. */
fun FragmentActivity.addFragment(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
}

object FragmentUtils {
    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) = activity.addFragment(fragment, containerId)
}
