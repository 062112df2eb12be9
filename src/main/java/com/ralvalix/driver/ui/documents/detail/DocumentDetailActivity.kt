/*
 * Hosts the document detail fragment and passes each touch that reaches the activity's
 * onTouchEvent to that fragment before the default handling. The document to show travels in the
 * intent under "Document", put there by createIntent together with CLEAR_TOP.
 */
package com.ralvalix.driver.ui.documents.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.Document
import unnamed.DocumentDetailFragment
import unnamed.DocumentDetailPresenter
import unnamed.addFragment

class DocumentDetailActivity : AppActivity2<DocumentDetailPresenter>() {

    override val layoutId: Int = R.layout.document_detail_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<DocumentDetailFragment>? = null

    override val viewModelClass get() = DocumentDetailPresenter::class.java

    companion object {
        /**
         * A null document is still put in the intent, so readers of the "Document" extra must
         * allow null.
         */
        fun createIntent(context: Context, document: Document?): Intent {
            val intent = Intent(context, DocumentDetailActivity::class.java)
            intent.putExtra("Document", document)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Forward touches to the detail fragment before default handling
        // The fragment in the container, which after recreation is not the provider's instance.
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? DocumentDetailFragment)?.dispatchTouchEvent(event)
        // The activity's own result is returned whatever the fragment did with the event, so the
        // fragment cannot change whether the touch counts as consumed.
        return super.onTouchEvent(event)
    }

}
