/*
 * Provides the screen for adding a new emergency contact or editing an existing one, with a name,
 * a phone number with a country prefix and an auto-alert switch. When the injected contact is
 * non-null the fields are prefilled, the delete action is shown and saving updates that object;
 * otherwise saving creates a new contact. Presenter LiveData drives the screen: screenState 1
 * shows the searchable country list and 2 shows the form, while the country, save and delete
 * streams update the views or finish the activity. The selected country sets a
 * PhoneNumberInputFilter and the phone watcher's country code. Picking from the address book first
 * requests READ_CONTACTS, then copies the chosen name and number into the form.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import java.util.Locale
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

class EmergencyContactAddFragment @Inject constructor()
    : BaseFragment<EmergencyAddViewModel>() {
    
    /**
     * Created in onViewCreated; showCountry dereferences it with !!, so showCountry must not run
     * before the view is set up.
     */
    private var phoneTextWatcher: PhoneNumberTextWatcher? = null
    private var saveMenuItem: MenuItem? = null
    /**
     * A non-null value switches the screen into edit mode; updateExistingContact writes the edited
     * fields back into this same object.
     */
    @JvmField
    @Inject
    var contact: EmergencyContact? = null
    
    /**
     * Written by showCountry and by a country list click; its ISO code and dialling prefix are
     * read when a PhoneNumber is built.
     */
    private var selectedCountry: Country? = null
    private var countryAdapter: CountryAdapter? = null
    /**
     * Set to true once in onViewCreated when contact is non-null; it chooses update over create on
     * save and gates which country emissions are shown.
     */
    private var isEditing = false
    /**
     * Raised by a country list click so that in edit mode the next selectedCountry emission is
     * shown, and cleared once it has been shown.
     */
    private var countryPicked = false
    
    /**
     * The result comes back in onActivityResult under the PICK_CONTACT request code.
     */
    private fun pickContact() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, PICK_CONTACT)
    }
    
    private fun pickContactWithPermission() {
        // When the permission is missing it is requested; pickContact then runs from
        // onRequestPermissionsResult only if it is granted.
        if (DeviceUtil.isPermissionDenied(requireContext(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQ_PERMISSION_CONTACTS)
        } else {
            pickContact()
        }
    }
    
    /**
     * Blank or whitespace-only text counts as empty because of trim, and nothing happens before
     * the menu exists, because saveMenuItem is still null then.
     */
    private fun updateSaveButtonVisibility() {
        saveMenuItem?.let {
            it.isVisible =
                !requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text!!.trim()
                    .isEmpty()
                        && !requireView().findViewById<EditText>(ViewIds.edtContactName).text!!.trim()
                    .isEmpty()
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and a missing result intent are ignored.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            val contactData = data.data
            if (contactData != null) {
                val c = requireContext().contentResolver!!.query(contactData, null, null, null, null)
                if (c != null) {
                    if (c.moveToFirst()) {
                        // Only the first cursor row is read, and the name is copied even if the
                        // contact has no number.
                        val name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        requireView().findViewById<EditText>(ViewIds.edtContactName).setText(name)
                        // HAS_PHONE_NUMBER is parsed as an integer; when it is 0 the phone field
                        // keeps whatever it already held.
                        if (c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt() > 0) {
                            val phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).setText(phone)
                        }
                    }
                    c.close()
                }
            }
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        // Stays hidden until a text change, switch toggle or country pick calls
        // updateSaveButtonVisibility.
        saveMenuItem?.isVisible = false//hidden by default
        super.onCreateOptionsMenu(menu, inflater)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The save action is dispatched on isEditing; the method still returns the superclass
        // result rather than reporting the item as handled here.
        when (item.itemId) {
            R.id.actionSave -> {
                if (!isEditing) {
                    createContact()
                } else {
                    updateExistingContact()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result is checked, since the request asks for a single
            // permission.
            REQ_PERMISSION_CONTACTS -> {
                // an interrupted request delivers no results
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact()
                }
            }
        }
    }
    
    override val layoutResId: Int get() {
        return R.layout.emergency_add_frag
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the save item exists.
        setHasOptionsMenu(true)
        // Formatting changes from the watcher also refresh the save item.
        phoneTextWatcher = PhoneNumberTextWatcher {
            updateSaveButtonVisibility()
        }
        requireView().findViewById<EditText>(ViewIds.edtContactName)
            .onTextChanged { updateSaveButtonVisibility() }
        requireView().findViewById<EditText>(ViewIds.edtPhoneNumber)
            .onTextChanged { updateSaveButtonVisibility() }
        
        requireView().findViewById<EditText>(ViewIds.edtPhoneNumber)
            .addTextChangedListener(phoneTextWatcher)
        countryAdapter = CountryAdapter(requireActivity())
        requireView().findViewById<ListView>(ViewIds.lvCountry).adapter = countryAdapter
        // The adapter is cleared and refilled on every emission, so a filtered list fully replaces
        // the previous one.
        presenter!!.countries.observe(this) { countries ->
            countryAdapter!!.run {
                clear()
                addAll(countries)
                notifyDataSetChanged()
            }
        }
        // In create mode every non-null country is shown; in edit mode only one picked from the
        // list is shown, and the initial country comes from defaultCountry instead.
        presenter!!.selectedCountry.observe(this) { country ->
            when {
                country != null && !isEditing -> showCountry(country)
                country != null && countryPicked -> {
                    showCountry(country)
                    countryPicked = false
                }
            }
        }
        // A null state throws because of !!, and values other than 1 and 2 change nothing.
        presenter!!.screenState.observe(this) { screenState ->
            when (screenState!!) {
                // Country list mode: the form is hidden and the keyboard is requested for the
                // search field.
                1 -> {
                    setActivityTitle(getString(R.string.register_select_a_country))
                    notifyActivity()
                    hideLayoutAnimated(requireView().findViewById<ConstraintLayout>(ViewIds.countryView))
                    requestKeyboard(requireView().findViewById<AppCompatEditText>(ViewIds.search_src_text))
                    setHomeButtonEnabled(true)
                    requireView().findViewById<View>(ViewIds.countryView).visibility()
                    requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact).gone()
                }
                2 -> {
                    setActivityTitle(getString(R.string.emergency_contacts))
                    notifyActivity()
                    setHomeButtonEnabled(true)
                    // The animated reveal is used only when the form is not coming back from the
                    // country list; otherwise the form is hidden first and then made visible
                    // below.
                    if (requireView().findViewById<View>(ViewIds.countryView).isVisible) {
                        hideLayout(requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact))
                    } else {
                        context?.let {
                            showLayoutAnimated(
                                it,
                                requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact)
                            )
                        }
                    }
                    requireView().findViewById<View>(ViewIds.countryView).gone()
                    requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact).visibility()
                }
            }
        }
        // Any emitted value counts as success and closes the activity with RESULT_OK.
        presenter!!.saveResult.observe(this) {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
        presenter!!.messageResId.observe(this) { messageResId ->
            if (messageResId != null) {
                requireActivity().showMessage(getString(messageResId))
            }
        }
        setupCountrySearch()
        setupActionButtons()
        // Edit mode prefills every field from the contact and shows the divider and delete action.
        if (contact != null) {
            requireView().findViewById<View>(ViewIds.line).visibility()
            requireView().findViewById<TextView>(ViewIds.tvDeleteContact).visibility()
            isEditing = true
            requireView().findViewById<EditText>(ViewIds.edtPhoneNumber)
                .setText(contact?.phone?.number.toString())
            requireView().findViewById<EditText>(ViewIds.edtContactName)
                .setText(contact?.name ?: "")
            requireView().findViewById<Switch>(ViewIds.swAlert).isChecked =
                contact?.autoAlert ?: false
            // The contact's stored country code is uppercased before it is passed to the
            // presenter.
            presenter!!.loadCountries(
                requireContext(),
                contact?.phone?.country?.uppercase(Locale.getDefault()).toString()
            )
        } else {
            requireView().findViewById<View>(ViewIds.line).gone()
            requireView().findViewById<TextView>(ViewIds.tvDeleteContact).gone()
        }
        // Ignored in create mode, where the selectedCountry stream sets the country.
        presenter!!.defaultCountry.observe(this) { country ->
            if (isEditing) {
                country?.let {
                    showCountry(it)
                }
            }
        }
        // A null result is treated as failure: the error is shown and the screen stays open.
        presenter!!.deleteResult.observe(this) {
            if (it == null) {
                requireActivity().showMessage(getString(R.string.error_server_unavailable))
            } else {
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
            }
        }
        // Toggling the switch alone cannot reveal the save item; both text fields must still be
        // non-blank.
        requireView().findViewById<Switch>(ViewIds.swAlert).setOnCheckedChangeListener { _, _ ->
            updateSaveButtonVisibility()
        }
    }
    
    /**
     * Applies a country to the form: the prefix and flag are updated, the phone watcher and filter
     * are swapped, and the list is scrolled to the country.
     */
    private fun showCountry(c: Country) {
        selectedCountry = c
        view?.findViewById<TextView>(ViewIds.tvCountryCode)?.text =
            c.mCountryCodeStr
        view?.findViewById<ImageView>(ViewIds.imvFlag)
            ?.setImageResource(c.getResId(requireContext()))
        phoneTextWatcher!!.setCountryCode(c.mCountryCodeStr)
        val filter = PhoneNumberInputFilter(c)
        // Replaces all existing filters with this single one.
        view?.findViewById<EditText>(ViewIds.edtPhoneNumber)?.filters = arrayOf<InputFilter>(filter)
        val curText = requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text.toString()
        // Setting the same text again runs it through the new filter and watcher, and the cursor
        // is then moved to the end.
        if (curText.isNotEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).run {
                setText(curText)
                setSelection(text!!.length)
            }
        }
        // mNum is used directly as the list position.
        view?.findViewById<ListView>(ViewIds.lvCountry)?.setSelection(c.mNum)
    }
    
    private fun setupCountrySearch() {
        requireView().findViewById<AppCompatEditText>(ViewIds.search_src_text)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                
                // Each keystroke shows the clear button only for non-empty text and passes the
                // query to the presenter.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<ImageView>(ViewIds.search_close_btn).visibility =
                        if (s?.isNotEmpty() == true) View.VISIBLE else View.GONE
                    presenter!!.filterCountries(s.toString())
                }
            })
        // Clearing the text triggers onTextChanged again, which hides the button and filters with
        // an empty query.
        requireView().findViewById<ImageView>(ViewIds.search_close_btn).addOnClick {
            requireView().findViewById<AppCompatEditText>(ViewIds.search_src_text).setText(null)
        }
        // countryPicked is raised before selectCountry, so the selectedCountry observer also shows
        // the pick in edit mode; the search text is then cleared.
        requireView().findViewById<ListView>(ViewIds.lvCountry)
            .onItemClickListener = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
            countryPicked = true
            (requireView().findViewById<ListView>(ViewIds.lvCountry)
                .getItemAtPosition(position) as Country).run {
                selectedCountry = this
                requireView().findViewById<ListView>(ViewIds.lvCountry).setSelection(mNum)
                presenter!!.selectCountry(this)
            }
            requireView().findViewById<AppCompatEditText>(ViewIds.search_src_text).setText(null)
            updateSaveButtonVisibility()
        }
    }
    
    private fun setupActionButtons() {
        // Tapping the flag or the code hides the save item and calls presenter hideCountryList;
        // the item returns on the next updateSaveButtonVisibility call.
        requireView().findViewById<ImageView>(ViewIds.imvFlag).addOnClick {
            saveMenuItem?.isVisible = false
            presenter!!.hideCountryList()
        }
        requireView().findViewById<TextView>(ViewIds.tvCountryCode).onClickAction {
            saveMenuItem?.isVisible = false
            presenter!!.hideCountryList()
        }
        requireView().findViewById<TextView>(ViewIds.tvAddFromContact).onClickAction {
            pickContactWithPermission()
        }
        // After confirmation the contact is deleted by its _id; nothing is sent when contact is
        // null.
        requireView().findViewById<TextView>(ViewIds.tvDeleteContact).onClickAction {
            requireActivity().showConfirmDialog(
                R.string.msg_delete_contact,
                R.string.no,
                R.string.yes
            ) {
                contact?.let { presenter!!.deleteContact(it._id) }
            }
        }
    }
    
    /**
     * The full number is the prefix followed by the typed text; for example, prefix "+1" and text
     * "555 0100" give "+1555 0100". The contact is changed in place before it is sent.
     */
    private fun updateExistingContact() {
        val num = PhoneNumber(
            selectedCountry?.mCountryISO,
            requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text.toString(),
            "${selectedCountry?.mCountryCodeStr}${requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text}",
            requireView().findViewById<TextView>(ViewIds.tvCountryCode).text.toString()
        )
        contact?.run {
            name = requireView().findViewById<EditText>(ViewIds.edtContactName).text.toString()
            phone = num
            autoAlert = requireView().findViewById<Switch>(ViewIds.swAlert).isChecked
        }
        presenter!!.updateContact(contact!!)
    }
    
    /**
     * Builds the number the same way as updateExistingContact and passes the name and switch state
     * separately.
     */
    private fun createContact() {
        val num = PhoneNumber(
            selectedCountry?.mCountryISO,
            requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text.toString(),
            "${selectedCountry?.mCountryCodeStr}${requireView().findViewById<EditText>(ViewIds.edtPhoneNumber).text}",
            requireView().findViewById<TextView>(ViewIds.tvCountryCode).text.toString()
        )
        presenter!!.saveContact(
            num,
            requireView().findViewById<EditText>(ViewIds.edtContactName).text.toString(),
            requireView().findViewById<Switch>(ViewIds.swAlert).isChecked
        )
    }
    
    /**
     * When the country list is open it is closed, the form and title are restored and true is
     * returned; otherwise false is returned with no change.
     */
    override fun isLoadingEnabled(): Boolean {
        return if (requireView().findViewById<View>(ViewIds.countryView).isVisible) {
            hideLayout(requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact))
            requireView().findViewById<View>(ViewIds.countryView).gone()
            requireView().findViewById<ConstraintLayout>(ViewIds.cslAddContact).visibility()
            setActivityTitle(getString(R.string.emergency_contacts))
            true
        } else {
            false
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * These codes tell the picker result apart from the permission callback.
     */
    companion object {
        private const val PICK_CONTACT = 1112
        private const val REQ_PERMISSION_CONTACTS = 1111
    }

    // =========================
    // phone number input filter
    // =========================
    internal class PhoneNumberInputFilter(private val country: Country) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // US numbers: reject a typed character once ten digits are present
            val filtered = when {
                // Spaces and dashes are removed before counting, and end == 1 limits the check to
                // a single inserted character. For example, dest "555-010-0123" counts 10
                // characters, which is more than 9, so a typed digit becomes "". A longer paste is
                // not limited.
                country.mCountryISO.equals("US", true) ->
                    if (dest.toString().replace(" ", "").replace("-", "").trim { it <= ' ' }.length > 9 && end == 1)
                        ""
                    else
                        source
                else -> source
            }

            // If any inserted character is not a digit and the insertion is after position 0, the
            // source is returned unchanged, so it is accepted even past the US limit.
            for (i in start until end) {
                if (dstart > 0 && !Character.isDigit(source[i]))
                    return source
            }
            // Returning "" rejects the input, and returning source keeps it as typed.
            return filtered
        }
    }

}
