/*
 * Shows a marketplace booking's details by attaching the injected BookingDetailFragment to
 * flContainer on first creation. The booking travels as the "book" extra: createIntent writes it
 * and getBookFromIntent reads it back as a serializable, so both must use the same key.
 */
package com.ralvalix.driver.ui.marketplace_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.Booking2
import unnamed.BookingDetailFragment
import unnamed.MarketPlaceDetailViewModel

class MarketPlaceDetailActivity : AppActivity2<MarketPlaceDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<BookingDetailFragment>? = null

    override val viewModelClass get() = MarketPlaceDetailViewModel::class.java
    override val layoutId: Int = R.layout.market_place_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container id here is flContainer. A fragment restored after recreation is already
        // there, so the add is skipped.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.flContainer)
        }
    }

    companion object {
        /**
         * Throws if the "book" extra is missing or not a Booking2, because null cannot be cast to the
         * non-null type.
         */
        fun getBookFromIntent(intent: Intent): Booking2 {
            return intent.getSerializableExtra("book") as Booking2
        }

        fun createIntent(context: Context, book: Booking2): Intent {
            // setFlags replaces all flags with NEW_TASK, which lets the Intent be started from a
            // non-Activity context, and addFlags then ORs in CLEAR_TOP. Swapping the two calls
            // would wipe CLEAR_TOP.
            val intent = Intent(context, MarketPlaceDetailActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("book", book)
            return intent
        }

    }
}
