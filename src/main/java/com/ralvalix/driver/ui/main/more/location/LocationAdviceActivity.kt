/*
 * Shows the location advice fragment in a container layout and makes sure it is present both on
 * create and when a new intent reaches the running activity. Each resume clears the shared static
 * flag BookingNotifier.locationAdviceShown.
 */
package com.ralvalix.driver.ui.main.more.location

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingNotifier
import unnamed.FragmentUtils
import unnamed.LocationAdviceFragment
import unnamed.LocationAdviceViewModel

class LocationAdviceActivity : AppActivity2<LocationAdviceViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<LocationAdviceFragment>? = null

  override val viewModelClass: Class<LocationAdviceViewModel> get() = LocationAdviceViewModel::class.java

  override val layoutId: Int get() = R.layout.fragment_container

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    val f = supportFragmentManager.findFragmentById(R.id.flContainer)
    if (f == null)
    {
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
    }
  }

  /**
   * Runs when a launch reuses this instance instead of creating a new one, so the container is
   * checked again here; a fragment already present is left as it is.
   */
  override fun onNewIntent(intent: Intent?)
  {
    super.onNewIntent(intent)
    if (supportFragmentManager.findFragmentById(R.id.flContainer) == null)
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
  }

  override fun onResume()
  {
    super.onResume()
    // Reset on every resume, including returns from other screens.
    BookingNotifier.locationAdviceShown = false
  }
}
