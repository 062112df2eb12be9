/*
 * Shows package details for a booking, reusing the delivery layout, with a PackageInfoFragment
 * constructed directly instead of injected. Intents carry the booking under "book" and an optional
 * index under "index", written by createIntent and read by getBookExtra.
 */
package com.ralvalix.driver.ui.deliverypackageinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import unnamed.Booking2
import unnamed.PackageInfoFragment
import unnamed.PackageInfoViewModel
import unnamed.addFragment

class PackageInfoActivity : AppActivity2<PackageInfoViewModel>() {

    override val layoutId: Int
        get() = R.layout.delivery_act

    override val viewModelClass get() = PackageInfoViewModel::class.java

    companion object {
        /**
         * Reads the booking written by createIntent; the cast fails if the extra is absent or of
         * another type.
         */
        fun getBookExtra(intent: Intent): Booking2 {
            return intent.getSerializableExtra("book") as Booking2
        }

        fun createIntent(context: Context, book: Booking2, index: Int?): Intent {
            return Intent(
                context,
                PackageInfoActivity::class.java
            )
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("book", book)
                .putExtra("index", index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.package_details)
        // A new fragment is made only when the container is empty, so a restored one is kept after
        // recreation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(PackageInfoFragment(), R.id.contentFrame)
        }
    }
}
