package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter of the main screen's tabs and the jobs tab's pages: subclasses build page i in
 * createFragment, and getFragment(i) gives the live instance the pager holds (also the one the
 * fragment manager restored after recreation), or null while that page does not exist.
 */
abstract class TabPagerBase<F : Fragment>(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = SparseArray<F>()

    abstract fun createFragment(i: Int): F

    override fun getItem(position: Int): Fragment = createFragment(position)

    @Suppress("UNCHECKED_CAST")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as F
        pages.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        pages.remove(position)
        super.destroyItem(container, position, item)
    }

    fun getFragment(i: Int): F? = pages.get(i)
}
