/*
 * Shows an update prompt whose buttons lead back to MainActivity or on to a store page. The origin
 * screen, target package and release notes are injected by name. fromScreen decides whether the
 * prompt can be postponed or skipped. It is saved in onSaveInstanceState and read back in
 * onViewCreated, so a recreated fragment keeps its origin.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import java.util.ArrayList
import javax.inject.Inject
import javax.inject.Named

class UpdateFragment @Inject constructor()
    : BaseFragment<UpdateViewModel>() {

    @JvmField
    @Inject
    @Named(UpdateActivity.EXTRA_FROM)
    var fromScreen = 0

    @JvmField
    @Inject
    @Named(UpdateActivity.EXTRA_PACKAGE_ID)
    var packageName: String? = null

    @JvmField
    @Inject
    @Named(UpdateActivity.EXTRA_WHAT_IS_NEW)
    var whatsNewLines: ArrayList<String>? = null

    override val layoutResId: Int get() {
        return R.layout.update_frag
    }

    /**
     * Only origins 1 and 2 start MainActivity and finish the host. For origin 0 nothing happens,
     * and in that case both postpone buttons are hidden.
     */
    fun openMainScreen() {
        if (activity == null) return
        if (fromScreen == 1) {
            activity!!.startActivity(Intent(activity, MainActivity::class.java))
            activity!!.finish()
        } else if (fromScreen == 2) {
            activity!!.startActivity(Intent(activity, MainActivity::class.java))
            activity!!.finish()
        }
    }

    private fun dismissUpdate() {
        // Tells the presenter the update was dismissed before leaving, unlike remindLater, which
        // only leaves.
        presenter!!.dismiss()
        openMainScreen()
    }

    private fun remindLater() {
        openMainScreen()
    }

    private fun openPlayStore() {
        if (!packageName.isNullOrEmpty()) {
            // If the named package is installed and can be launched, that app opens instead of the
            // store. Any failure to start it is ignored, and the store route follows.
            val launchIntent = activity!!.packageManager.getLaunchIntentForPackage(packageName!!.trim())
            if (launchIntent != null) {
                try {
                    startActivity(launchIntent)
                    return
                } catch (ex: Throwable) {

                }
            }
        }
        val pkg = if (packageName.isNullOrEmpty()) {
            activity!!.packageName
        } else {
            packageName!!.trim()
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            // Reached when no app handles the store scheme; the same package id is then opened as
            // the store's web page.
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$pkg")))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("FROM", fromScreen)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // A saved origin replaces the injected one and defaults to 0, the forced case, when
            // the key is absent.
            fromScreen = savedInstanceState.getInt("FROM", 0)
        }
        val btnRemindLater = requireView().findViewById<Button>(R.id.btnRemindLater)
        btnRemindLater.addOnClick { remindLater() }

        val btnNoThank = requireView().findViewById<Button>(R.id.btnNoThank)
        btnNoThank.addOnClick { dismissUpdate() }

        val btnUpdateNow = requireView().findViewById<Button>(R.id.btnUpdateNow)
        btnUpdateNow.addOnClick { openPlayStore() }

        if (whatsNewLines == null || whatsNewLines!!.isEmpty()) {
            requireView().findViewById<TextView>(R.id.lbWhatIsNew).gone()
        }
        val tvWhatIsNew = requireView().findViewById<TextView>(R.id.tv_WhatIsNew)
        // Each line gets a dash prefix, so ["Fix A", "Fix B"] shows as "- Fix A" and "- Fix B" on
        // separate lines.
        tvWhatIsNew.text = whatsNewLines?.joinToString("\n") { String.format("- %s", it) }
        // Forced update: the user cannot postpone or skip it
        if (fromScreen == 0) {
            btnRemindLater.visibility = View.GONE
            btnNoThank.visibility = View.GONE
            val tvUpdate = requireView().findViewById<TextView>(R.id.tvUpdate)
            tvUpdate.text = getString(R.string.update_message_force)
        }
        setHomeButtonEnabled(false)
    }
}
