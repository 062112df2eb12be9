/*
 * Hosts the preferred-route screen and swaps its content between a preferred list and a
 * create-route form, following the presenter's routeState LiveData (1 for create, 0 for the list).
 * onCreate starts observing first and then adds the initial PreferredFragment if the frame is
 * empty. Both the back key and the toolbar home arrow go through onBackPressed, where state 1
 * clears the selection instead of closing the screen.
 */
package com.ralvalix.driver.ui.preferred

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Provider
import unnamed.CreateRouteFragment
import unnamed.PreferredFragment
import unnamed.PreferredViewModel

class PreferredActivity : AppActivity2<PreferredViewModel>() {

    override val layoutId = R.layout.preferred_act

    override val viewModelClass: Class<PreferredViewModel> get() = PreferredViewModel::class.java

    /**
     * Used only for the first fragment added in onCreate.
     */
    @JvmField
    @Inject
    var preferredFragmentProvider: Lazy<PreferredFragment>? = null

    /** Fresh, injected fragments for each switch of routeState. */
    @JvmField
    @Inject
    var createRouteFragments: Provider<CreateRouteFragment>? = null

    /**
     * Gives a new PreferredFragment each time routeState changes to 0.
     */
    @JvmField
    @Inject
    var preferredFragments: Provider<PreferredFragment>? = null

    /**
     * With state 1, clearSelection is called and the activity stays open; any other value, null
     * included, falls through to the normal back handling.
     */
    override fun onBackPressed() {
        when (presenter!!.getRouteState().value) {
            1 -> {
                    presenter!!.clearSelection()
            }
            else-> super.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this activity's lifecycle. LiveData delivers its current value, if one is set,
        // once the activity starts, so after recreation a state of 1 replaces the restored
        // fragment with a new create-route form. Values other than 0 and 1 change nothing.
        presenter!!.getRouteState().observe(this, Observer {
            when (it) {
                1 -> {
                    showFragment(createRouteFragments!!.get())
                }
                0 -> {
                    showFragment(preferredFragments!!.get())
                }
                else -> {}
            }
        })
        // This runs before the observer's first delivery, which comes at start, so any later state
        // replaces this fragment rather than sitting beside it.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = preferredFragmentProvider?.get()
            FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
        }
    }

    /** Replaces the shown fragment, so switching back and forth doesn't stack them. */
    private fun showFragment(fragment: Fragment) {
        // commit() is asynchronous, so the new fragment is not in the frame until the transaction
        // runs.
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow follows the same routeState rule as the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }



}
