/*
 * Hosts the location screen by putting the injected LocationFragment into contentFrame.
 * createIntent passes a string to the screen through the "key_de" extra.
 */
package com.ralvalix.driver.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.LocationFragment
import unnamed.LocationViewModel

class LocationActivity : AppActivity2<LocationViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<LocationFragment>? = null

    override val layoutId: Int = R.layout.location_act
    override val viewModelClass: Class<LocationViewModel>
        get() = LocationViewModel::class.java

    companion object {
        /**
         * des is stored under "key_de". The code that reads it must use the same key and must
         * allow for the extra being absent when the activity is started without this helper.
         */
        fun createIntent(context: Context, des: String): Intent {
            val intent = Intent(context, LocationActivity::class.java)
            intent.putExtra("key_de", des)
            return intent
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // contentFrame is empty only on first creation, so a fragment restored after recreation
        // stays in place.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
