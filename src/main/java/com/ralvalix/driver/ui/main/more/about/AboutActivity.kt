/*
 * Shows one injected fragment in a container layout, adding it on create only when flContainer is
 * empty. The view model class and layout come from the two overridden properties.
 */
package com.ralvalix.driver.ui.main.more.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AboutFragment
import unnamed.AboutViewModel
import unnamed.FragmentUtils

class AboutActivity : AppActivity2<AboutViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<AboutFragment>? = null

  override val viewModelClass: Class<AboutViewModel> get() = AboutViewModel::class.java

  override val layoutId: Int get() = R.layout.fragment_container

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    val f = supportFragmentManager.findFragmentById(R.id.flContainer)
    if (f == null)
    {
      // A restored fragment is kept, so recreation adds no second copy.
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
    }
  }
}
