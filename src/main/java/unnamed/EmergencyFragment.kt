/*
 * Rows come from an ArrayAdapter that is refilled from the view model's contacts LiveData.
 * loadContacts() runs once when the view is created and again after an edit or add screen returns
 * RESULT_OK. Both screens start with the same request code, so one result check covers both.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The driver's emergency contacts: name and phone per row. A row opens the contact for editing
 * or deleting, "Add" opens an empty one; the list is fetched again when either comes back saved.
 */
class EmergencyFragment @Inject constructor() : BaseFragment<EmergencyViewModel>() {

    override val layoutResId: Int get() = R.layout.emergency_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // By default ArrayAdapter writes only the item's toString() into text1, so getView sets
        // both lines again after that bind.
        val adapter = object : ArrayAdapter<EmergencyContact>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                val contact = getItem(position)
                ViewCompat.requireViewById<TextView>(row, android.R.id.text1).text = contact?.name
                // Only the full number shows here. A null full number leaves the second line
                // empty, unlike the SOS dialog list.
                ViewCompat.requireViewById<TextView>(row, android.R.id.text2).text = contact?.phone?.full
                return row
            }
        }
        val list = ViewCompat.requireViewById<ListView>(view, R.id.lvContacts)
        list.adapter = adapter
        // The empty view shows whenever the adapter has no rows, which includes the time before
        // the first load answers.
        list.emptyView = ViewCompat.requireViewById(view, R.id.tvNoContacts)
        list.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let {
                // The tapped contact goes to the edit screen, where it can be changed or deleted.
                startActivityForResult(EmergencyAddActivity.createIntent(requireContext(), it), REQUEST_CONTACT)
            }
        }
        ViewCompat.requireViewById<View>(view, R.id.tvAddContact).addOnClick {
            startActivityForResult(Intent(requireContext(), EmergencyAddActivity::class.java), REQUEST_CONTACT)
        }
        // Each emission clears every row before adding the new ones, so a null list leaves the
        // screen empty. The observer is tied to the view's lifecycle.
        presenter?.contacts?.observe(viewLifecycleOwner) { contacts ->
            adapter.clear()
            if (contacts != null) adapter.addAll(contacts)
        }
        presenter?.loadContacts()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a saved result reloads the list. A cancelled screen leaves the list as it was.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) presenter?.loadContacts()
    }

    companion object {
        private const val REQUEST_CONTACT = 301
    }
}
