/*
 * Hosts the messages screen. onCreate runs the base setup and calls startServiceNotRunning and
 * setHomeButtonEnabled(true) before placing the injected MessagesFragment. Back presses are
 * relayed to that fragment before the normal back handling.
 */
package com.ralvalix.driver.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.MessagesFragment
import unnamed.MessagesViewModel

class MessagesActivity : AppActivity2<MessagesViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<MessagesFragment>? = null

    override val viewModelClass get() = MessagesViewModel::class.java
    override val layoutId: Int = R.layout.messages_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceNotRunning()
        setHomeButtonEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.contentFrame)
        }
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? MessagesFragment)?.onBackPressed()
        super.onBackPressed()
    }

    companion object {
        /**
         * bookId may be null and is then stored as a null extra. CLEAR_TOP brings an existing
         * instance forward instead of stacking another.
         */
        fun createIntent(context: Context, bookId: String?): Intent {
            val intent = Intent(context, MessagesActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
