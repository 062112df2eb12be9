package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.woma.driver.R
import javax.inject.Inject

/**
 * Intercity page of the jobs tab: a switch between the fleet's routes (IntercityScheduleFragment)
 * and the routes with requested trips (IntercityRequestFragment). Each side carries the red dot
 * while the server reports intercity notifications for it (MainViewModel check flags). Where the fleet shows it, a
 * third entry opens the preferred-route mode (PreferredActivity).
 */
class IntercityTripsFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    override val layoutResId: Int get() = R.layout.intercity_trips_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val group = view.requireViewById<RadioGroup>(R.id.rdgIntercity)
        group.setOnCheckedChangeListener { _, checkedId -> showPage(if (checkedId == R.id.rdbIntercityRequested) 1 else 0) }
        showPage(if (group.checkedRadioButtonId == R.id.rdbIntercityRequested) 1 else 0)
        // The fleet's preferred-route mode opens its own screen from a third entry beside the two pages.
        if (presenter?.isPreferredTabShown() == true) {
            group.addView(TextView(requireContext()).apply {
                text = getString(R.string.mode_preferred)
                setOnClick { startActivity(Intent(requireContext(), PreferredActivity::class.java)) }
            }, RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        presenter?.checkScheduledFlag?.observe(viewLifecycleOwner) { setDot(R.id.rdbIntercityRoutes, it == true) }
        presenter?.checkRequestedFlag?.observe(viewLifecycleOwner) { setDot(R.id.rdbIntercityRequested, it == true) }
    }

    /** The jobs tab selected this page: the notification flags are asked again. */
    fun onPageSelected() {
        presenter?.checkIntercityInMain()
    }

    private fun setDot(buttonId: Int, shown: Boolean) {
        view?.findViewById<RadioButton>(buttonId)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (shown) R.drawable.dot_red else 0, 0)
    }

    /** Shows page 0 (routes) or 1 (requested), keeping the other one's state while hidden. */
    private fun showPage(index: Int) {
        val manager = childFragmentManager
        val tag = "intercity_$index"
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it.tag?.startsWith("intercity_") == true && it.tag != tag }
            .forEach { transaction.hide(it) }
        val page: Fragment? = manager.findFragmentByTag(tag)
        if (page == null) {
            val created: Fragment = if (index == 1) IntercityRequestFragment() else IntercityScheduleFragment()
            transaction.add(R.id.flIntercity, created, tag)
        } else {
            transaction.show(page)
        }
        transaction.commit()
    }
}
