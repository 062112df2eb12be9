/*
 * Hosts the fleet screen by putting the injected FleetFragment into contentFrame. The base class
 * receives its layout and view model type through layoutId and viewModelClass.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FleetFragment
import unnamed.FleetViewModel
import unnamed.FragmentUtils

class FleetActivity : AppActivity2<FleetViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<FleetFragment>? = null

    override val layoutId: Int = R.layout.fleetcode_act
    override val viewModelClass: Class<FleetViewModel>
        get() = FleetViewModel::class.java

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // contentFrame is empty only on first creation. After recreation the restored fragment is
        // kept and no new one is added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
