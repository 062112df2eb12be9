/*
 * Hosts the note screen. It attaches the injected NoteFragment to contentFrame once and forwards
 * touch events that reach the activity to it. createIntent passes the instruction under the
 * imageData key, and a null instruction is allowed.
 */
package com.ralvalix.driver.ui.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.Instructions
import unnamed.NoteFragment
import unnamed.NotePresenter

class NoteActivity : AppActivity2<NotePresenter>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<NoteFragment>? = null
    override val viewModelClass get() = NotePresenter::class.java

    override val layoutId: Int get() = R.layout.note_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Dagger's Lazy builds the fragment on this first get. fragmentLazy must be injected
            // by now, since a null value cannot be cast to Fragment.
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, instruction: Instructions?): Intent {
            val intent = Intent(context, NoteActivity::class.java)
                    .putExtra("imageData", instruction)
            return intent
        }
    }

    /**
     * Activity.onTouchEvent only receives touches that no view under the activity consumed, so the
     * fragment sees just those. The return value comes from super and ignores whatever handleTouch
     * does.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Looks up the fragment attached to the container, which is the restored one after
        // recreation.
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? NoteFragment)?.handleTouch(event)
        return super.onTouchEvent(event)
    }
}
