/*
 * Hosts the profile fragment and, when opened from a notification, reports the campaign through
 * the presenter. onCreate first attaches the fragment if the container is empty, then reads two
 * extras from the launching intent.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.MoreProfileFragment
import unnamed.ProfileViewModel

class ProfileActivity : AppActivity2<ProfileViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<MoreProfileFragment>? = null

  override val viewModelClass: Class<ProfileViewModel> get() = ProfileViewModel::class.java

  override val layoutId: Int get() = R.layout.fragment_container

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)

    val f = supportFragmentManager.findFragmentById(R.id.flContainer)
    if (f == null)
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)

    // A null intent or a missing extra both give false, so a normal launch never sends tracking.
    val notificationOpended = intent?.getBooleanExtra("is_from_notification", false) ?: false
    // Stays null when the extra is absent; a null or empty id fails the check below.
    val campaignId = getIntent()?.getStringExtra("campaignId")

    // Runs on the first onCreate only, so a recreated activity that keeps its intent doesn't call
    // trackNotify again. A null presenter skips it.
    if (savedInstanceState == null && notificationOpended && !campaignId.isNullOrEmpty())
    {
      presenter?.callApiTrackNotify(campaignId)
    }
  }
}
