/*
 * Shows trip details by placing an injected BookReservationDetailFragment into contentFrame, with
 * the home button enabled and TripDetailViewModel given to AppActivity2 as the view model class.
 */
package com.ralvalix.driver.ui.trip_detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookReservationDetailFragment
import unnamed.FragmentUtils
import unnamed.TripDetailViewModel

class TripDetailActivity : AppActivity2<TripDetailViewModel>() {
    override val layoutId = R.layout.trip_detail_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<BookReservationDetailFragment>? = null

    override val viewModelClass: Class<TripDetailViewModel> get() {
        return TripDetailViewModel::class.java
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeButtonEnabled(true)

        // Adds the fragment only on first creation; on recreation the fragment manager restores
        // the earlier fragment into this container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }
}
