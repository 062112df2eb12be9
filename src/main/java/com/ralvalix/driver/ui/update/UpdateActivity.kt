/*
 * Starts and shows the update screen. newIntent packs an origin code, an optional package id and
 * an optional list of what-is-new lines as extras, and onCreate places the injected fragment in
 * contentFrame when the container is empty.
 */
package com.ralvalix.driver.ui.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import java.util.ArrayList
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.UpdateFragment
import unnamed.UpdateViewModel

class UpdateActivity : AppActivity2<UpdateViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<UpdateFragment>? = null

    override val viewModelClass: Class<UpdateViewModel> get() {
        return UpdateViewModel::class.java
    }

    override val layoutId: Int get() = R.layout.update_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    companion object {
        /**
         * The keys are constants so the code that reads the extras can use the same strings.
         */
        const val EXTRA_FROM = "FROM"
        const val EXTRA_PACKAGE_ID = "packageId"
        const val EXTRA_WHAT_IS_NEW = "whatIsNew"

        /**
         * Unlike the intent builders of the other screens here, this one sets no launch flags. A
         * null packageId or whatIsNew is stored as a null extra.
         */
        fun newIntent(context: Context, from: Int, packageId: String?, whatIsNew : ArrayList<String>?) : Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_PACKAGE_ID, packageId)
            intent.putExtra(EXTRA_WHAT_IS_NEW, whatIsNew)
            return intent
        }
    }
}
