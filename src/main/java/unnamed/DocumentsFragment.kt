/*
 * Lists the driver's documents by name. The view model's documents LiveData refills an
 * ArrayAdapter, and a tapped row passes its Document to DocumentDetailActivity. The load is
 * requested only after the observer is attached.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The driver's documents (socket `get_documents`) by name; a row opens the document viewer.
 */
class DocumentsFragment @Inject constructor() : BaseFragment<DocumentsViewModel>() {

    override val layoutResId: Int get() = R.layout.documents_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The platform one-line row has a TextView as its root, and getView replaces the adapter's
        // default toString text with documentName.
        val adapter = object : ArrayAdapter<Document>(requireContext(), android.R.layout.simple_list_item_1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                (row as TextView).text = getItem(position)?.documentName
                return row
            }
        }
        val list = ViewCompat.requireViewById<ListView>(view, R.id.lvDocuments)
        list.adapter = adapter
        // The empty view shows whenever the adapter holds nothing: before the first load, for an
        // empty list, or for null.
        list.emptyView = ViewCompat.requireViewById(view, R.id.tvNoDocuments)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(DocumentDetailActivity.createIntent(requireContext(), adapter.getItem(position)))
        }
        // Each emission replaces the whole list, and null clears it.
        presenter?.getDocumentsLiveData()?.observe(viewLifecycleOwner) { documents ->
            adapter.clear()
            if (documents != null) adapter.addAll(documents)
        }
        // Runs on every view creation, so coming back to the screen reloads the documents.
        presenter?.loadDocuments()
    }
}
