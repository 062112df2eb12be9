/*
 * Opens the market filter screen: createIntent builds the launch intent carrying a FilterModel,
 * and onCreate shows the home button and adds the filter fragment to contentFrame when it is
 * empty. It uses MainViewModel as its view model.
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FilterModel
import unnamed.FragmentUtils
import unnamed.MainViewModel
import unnamed.MarketFilterFragment

class MarketFilterActivity : AppActivity2<MainViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<MarketFilterFragment>? = null

  override val viewModelClass: Class<MainViewModel> get() = MainViewModel::class.java

  override val layoutId = R.layout.market_filter_act


  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)

    setHomeButtonEnabled(true)

    if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
  }

  companion object
  {
    fun createIntent(context: Context, model: FilterModel): Intent
    {
      return Intent(context, MarketFilterActivity::class.java).also {
        // Stored under the "FilterModel" key, which the receiving side must read with the same
        // name.
        it.putExtra("FilterModel", model)
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are finished, instead of a second filter screen being stacked.
        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      }
    }
  }
}
