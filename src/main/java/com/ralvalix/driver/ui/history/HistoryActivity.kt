/*
 * Hosts the history screen. createIntent builds a launch intent with FLAG_ACTIVITY_CLEAR_TOP, and
 * both onCreate and onNewIntent put the injected HistoryFragment into contentFrame whenever the
 * frame is empty.
 */
package com.ralvalix.driver.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.HistoryFragment
import unnamed.HistoryViewModel

class HistoryActivity : AppActivity2<HistoryViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<HistoryFragment>? = null

    override val layoutId: Int = R.layout.history_act
    override val viewModelClass: Class<HistoryViewModel>
        get() = HistoryViewModel::class.java

    companion object {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            // With CLEAR_TOP, starting history while an instance is already in the task closes the
            // activities above it. Under standard launch mode that instance is finished and
            // recreated; under other launch modes it receives onNewIntent instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Checking contentFrame first avoids adding a second HistoryFragment on top of one the
        // fragment manager restored.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs for each intent delivered to a running instance; adds the fragment only when
        // contentFrame is empty, as onCreate does.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
