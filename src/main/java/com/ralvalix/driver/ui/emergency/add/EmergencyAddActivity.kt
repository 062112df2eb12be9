/*
 * Hosts the add-contact screen. createIntent packs an EmergencyContact into the launch intent, and
 * onCreate puts the injected EmergencyContactAddFragment into contentFrame if the frame is empty.
 */
package com.ralvalix.driver.ui.emergency.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EmergencyAddViewModel
import unnamed.EmergencyContact
import unnamed.EmergencyContactAddFragment
import unnamed.FragmentUtils

class EmergencyAddActivity : AppActivity2<EmergencyAddViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyContactAddFragment>? = null

    override val layoutId: Int = R.layout.emergency_add_act
    override val viewModelClass: Class<EmergencyAddViewModel>
        get() = EmergencyAddViewModel::class.java

    companion object {
        /**
         * Start the activity with this intent. The contact travels under the "contact" extra, so
         * code that reads it back must use that same key.
         */
        fun createIntent(context: Context, emergencyContact: EmergencyContact): Intent {
            val intent = Intent(context, EmergencyAddActivity::class.java)
            intent.putExtra("contact", emergencyContact)
            return intent
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The form is added only on first creation. After recreation the fragment manager has
        // already restored it, so a second form is never added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
