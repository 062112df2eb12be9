/*
 * Shows the add-card fragment under a formatted title; callers build the launch intent through the
 * companion, which carries the card model.
 */
package com.ralvalix.driver.ui.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AddCardFragment
import unnamed.AddCardViewModel
import unnamed.CardModel
import unnamed.TitleFormatter
import unnamed.addFragment

class AddCardActivity : AppActivity2<AddCardViewModel>() {
    override val layoutId: Int = R.layout.add_card_act

    companion object {
        /**
         * Stores the model under the "AddCardIntent" key and sets CLEAR_TOP, so if this activity
         * is already in the task the activities above it are finished.
         */
        fun createIntent(context: Context, model: CardModel): Intent {
            val intent = Intent(context, AddCardActivity::class.java)
            intent.putExtra("AddCardIntent", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<AddCardFragment>? = null

    override val viewModelClass get() = AddCardViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only into an empty container, so a restored fragment is not
        // duplicated.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        title = TitleFormatter.format(getString(R.string.add_new_card))
    }
}
