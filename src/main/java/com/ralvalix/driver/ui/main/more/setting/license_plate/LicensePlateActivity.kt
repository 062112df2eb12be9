/*
 * Shows the license plate fragment inside contentFrame of its own layout and sets the screen title
 * from a string resource.
 */
package com.ralvalix.driver.ui.main.more.setting.license_plate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.LicensePlateFragment
import unnamed.LicensePlateViewModel

class LicensePlateActivity : AppActivity2<LicensePlateViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<LicensePlateFragment>? = null

  override val viewModelClass: Class<LicensePlateViewModel> get() = LicensePlateViewModel::class.java

  override val layoutId: Int get() = R.layout.license_plate_act

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    // Runs on every onCreate, recreation included, while the fragment below is added only when
    // contentFrame is empty.
    setTitle(R.string.license_plate)
    if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
      // The cast needs an injected provider, since a null one makes it throw.
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
  }
}
