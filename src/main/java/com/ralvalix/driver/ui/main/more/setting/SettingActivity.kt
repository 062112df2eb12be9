/*
 * Attaches the settings fragment into flContainer if none is there, then checks the launching
 * intent for a notification flag and a campaign id before asking the presenter to track the
 * campaign.
 */
package com.ralvalix.driver.ui.main.more.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.SettingFragment
import unnamed.SettingViewModel

class SettingActivity : AppActivity2<SettingViewModel>()
{
  @Inject @JvmField var fragmentProvider: Lazy<SettingFragment>? = null

  override val viewModelClass: Class<SettingViewModel> get() = SettingViewModel::class.java

  override val layoutId: Int get() = R.layout.fragment_container

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)

    val f = supportFragmentManager.findFragmentById(R.id.flContainer)
    if (f == null)
      FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)

    // A null intent and a missing extra both give false, so a plain launch with no extras sends
    // nothing.
    val notificationOpended = intent?.getBooleanExtra("is_from_notification", false) ?: false
    // Read from the same intent as the flag; a null or empty id skips tracking.
    val campaignId = getIntent()?.getStringExtra("campaignId")

    // Checked on the first onCreate only, as the intent survives recreation. A null presenter
    // drops the call.
    if (savedInstanceState == null && notificationOpended && !campaignId.isNullOrEmpty())
    {
      presenter?.callApiTrackNotify(campaignId)
    }
  }
}
