/*
 * Hosts the fare detail report screen. It places the injected fragment into contentFrame once, and
 * createIntent builds its launch Intent with the fare model attached as an extra.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.ReportFareDetailFragment
import unnamed.ReportFareDetailViewModel
import unnamed.ReportFareModel

class ReportFareDetailActivity : AppActivity2<ReportFareDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<ReportFareDetailFragment>? = null

    override val viewModelClass get() = ReportFareDetailViewModel::class.java
    override val layoutId: Int = R.layout.report_fare_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Dagger's Lazy creates the fragment on the first get. fragmentLazy must already be
            // injected here, because a null value fails the cast on the next line.
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        /**
         * No launch flags are set, unlike the booking detail and settlement screens, so each call
         * stacks a new instance. The model travels under the key ReportIntent, and whoever reads
         * it must use the same key.
         */
        fun createIntent(context: Context, model: ReportFareModel): Intent {
            val intent = Intent(context, ReportFareDetailActivity::class.java)
            intent.putExtra("ReportIntent", model)
            return intent
        }
    }
}
