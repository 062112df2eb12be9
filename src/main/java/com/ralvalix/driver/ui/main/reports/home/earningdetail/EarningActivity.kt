/*
 * Shows the earnings report detail: createIntent packs a report response, a title and an iso
 * string into the launch intent, and onCreate places the report earnings fragment into
 * contentFrame when nothing is there yet.
 */
package com.ralvalix.driver.ui.main.reports.home.earningdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EarningViewModel
import unnamed.FragmentUtils
import unnamed.ReportEarningsInfoFragment
import unnamed.Response

class EarningActivity : AppActivity2<EarningViewModel>()
{
  companion object
  {
    fun createIntent(context: Context, reportResponse: Response, title: String, iso: String): Intent
    {
      return Intent(context, EarningActivity::class.java).also {
        // CLEAR_TOP finishes activities above an existing instance rather than stacking another.
        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // Title and iso travel in a nested Bundle under "bundle", while the report is a direct
        // extra under "report", so a reader unwraps the bundle to get the two strings.
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("iso", iso)
        it.putExtra("report", reportResponse)
        it.putExtra("bundle", bundle)
      }
    }
  }

  @Inject
  @JvmField
  var fragmentProvider: Lazy<ReportEarningsInfoFragment>? = null

  override val viewModelClass: Class<EarningViewModel> get() = EarningViewModel::class.java

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)

    // Skipped after recreation, when the fragment manager has already restored the fragment.
    if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
  }

  override val layoutId: Int get() = R.layout.report_earnings_activity
}
