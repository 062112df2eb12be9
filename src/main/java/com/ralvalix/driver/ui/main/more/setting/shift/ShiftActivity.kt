/*
 * Hosts the shift fragment in flContainer, adding it on the first create only; later creates find
 * the restored fragment and add nothing.
 */
package com.ralvalix.driver.ui.main.more.setting.shift

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ShiftFragment
import unnamed.ShiftViewModel

class ShiftActivity : AppActivity2<ShiftViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<ShiftFragment>? = null

  override val viewModelClass: Class<ShiftViewModel> get() = ShiftViewModel::class.java

  override val layoutId: Int get() = R.layout.fragment_container

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    val f = supportFragmentManager.findFragmentById(R.id.flContainer)
    if (f == null)
    {
      // fragmentProvider must be injected by this point, as a null provider makes the cast to
      // Fragment throw; Lazy builds the fragment on this get().
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
    }
  }
}
