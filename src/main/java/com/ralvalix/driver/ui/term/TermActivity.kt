/*
 * Shows the term screen by placing the injected fragment into the contentFrame container of its
 * layout, and supplies the view model class to AppActivity2.
 */
package com.ralvalix.driver.ui.term

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.TermFragment
import unnamed.TermViewModel

class TermActivity : AppActivity2<TermViewModel>() {
    override val layoutId = R.layout.term_act
    @Inject
    @JvmField
    var fragmentProvider: Lazy<TermFragment>? = null

    override val viewModelClass: Class<TermViewModel> get() {
        return TermViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the fragment only when the container is empty, because a recreated activity gets
        // its earlier fragment back from the fragment manager.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }
}
