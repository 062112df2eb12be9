/*
 * Hosts the delivery fragment for one booking, passed as a serializable extra under "book"; the
 * companion writes that extra in createIntent and reads it back in getBookExtra, so both must keep
 * the same key.
 */
package com.ralvalix.driver.ui.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Booking2
import unnamed.DeliveryFragment
import unnamed.DeliveryViewModel
import unnamed.addFragment

class DeliveryActivity : AppActivity2<DeliveryViewModel>() {

    override val layoutId: Int = R.layout.delivery_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<DeliveryFragment>? = null

    override val viewModelClass get() = DeliveryViewModel::class.java

    companion object {

        fun getBookExtra(intent: Intent): Booking2 {
            // The cast assumes the intent came from createIntent; an absent extra makes the cast
            // fail.
            return intent.getSerializableExtra("book") as Booking2
        }

        fun createIntent(context: Context, book: Booking2): Intent {
            return Intent(
                context,
                DeliveryActivity::class.java
            )
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("book", book)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
