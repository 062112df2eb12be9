/*
 * Lets the user search for a destination by typed text and pick one from a result list, then
 * returns the choice to the calling activity. Typing restarts a one-second timer, and when it
 * fires the presenter's getAddressByText runs with the last known location; its
 * autocompleteResults live data then refills the list. Tapping a row either asks the presenter for
 * place details or publishes the row's location. Once detailLoaded becomes true, the selected
 * detail goes into the result intent under "key_destination" and the activity finishes.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.Observer
import com.woma.driver.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.fragment.app.FragmentActivity
import android.widget.EditText
import kotlinx.android.synthetic.main.location_frag.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LocationFragment @Inject constructor() : BaseFragment<LocationViewModel>(), AdapterView.OnItemClickListener {
  @Inject @JvmField
  internal var destination: String = ""
  internal var adapter: LocationAdapter? = null
  /**
   * Holds the pending delayed search, so each new keystroke can cancel it and only text left
   * unchanged for a second is searched.
   */
  private var searchDisposable: Disposable? = null
  /**
   * Set only while restoreDestination writes the saved text. If the text listener fires then, it
   * returns before searching.
   */
  private var ignoreTextChanges: Boolean = false

  override val layoutResId: Int
    get() = R.layout.location_frag

  private fun showLocations(locations: ArrayList<AutocompleteItem>?) {
    locations.let {
      // The adapter is created in onViewCreated, so this throws if results arrive before that. A
      // null list leaves the list empty.
      adapter!!.clear()
      if (it != null) {
        adapter!!.addAll(it)
      }
      lvLocation.adapter = adapter
      adapter!!.notifyDataSetChanged()
    }
  }

  fun fetchLocation(s: CharSequence?) {
    context?.let {
      // Wait a second before searching, so typing does not trigger a request per key
      searchDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread()) // the search sets the screen's live data
          .subscribe({
            // With no known last location, a Location at latitude 0 and longitude 0 is sent
            // instead. A null search text throws here.
            val location = LocationHelper.getInstance(context!!).lastLocation
            presenter!!.getAddressByText(context!!, (location ?: Location
                ("").apply {
              latitude = 0.0
              longitude = 0.0
            }), s!!)
          }, ErrorLogger)
    }

  }


  private fun showToast(resMsg: Int) {
    activity?.showToastMessage(resMsg, true)
  }

  private fun showError(errorMessage: String) {
    val message = when {
      // Any message containing "2001" gets the no-result text. Any other message, such as
      // "timeout", gets the generic text followed by "(timeout)".
      errorMessage.contains("2001") -> getString(R.string.error_google_no_result)
      else -> getString(R.string.error_google_location) + "(${errorMessage})"
    }
    activity?.showErrorMessage(message, true)

  }

  private fun restoreDestination() {
    ignoreTextChanges = true
    edtDes.setText(destination)
    imgCleanDes.visibility = if (destination.isEmpty()) View.INVISIBLE else View.VISIBLE
    // Selecting the restored text lets the first keystroke replace it.
    edtDes.selectAll()
    ignoreTextChanges = false
  }

  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    val adapter = lvLocation.adapter
    val item = adapter.getItem(position)
    (item as AutocompleteItem).let {

      // A row with a place id needs a detail fetch. A row with neither a place id nor a location
      // ignores the tap.
      if (!TextUtils.isEmpty(it.placeId)) {
        val itemPlaceId = it.placeId.toString()
        val itemDescription = it.description.toString()
        presenter!!.fetchPlaceDetail(context!!, itemPlaceId, itemDescription)
      } else if (it.location != null) {
        onPlaceSelected(it.location!!)
      }
    }
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    savedInstanceState?.run {
      // A restored state may hold "key_de"; a missing value keeps the current destination.
      destination = getString("key_de") ?: destination
    }
    activity?.let { activity ->
      adapter = LocationAdapter(activity)

      val lnvLocation = (lvLocation as ListView).also {
        ListViewBinder(activity, it)
      }
      lnvLocation.adapter = adapter
      lnvLocation.onItemClickListener = this

      // The observers are tied to this fragment's lifecycle.
      presenter?.autocompleteResults?.observe(this, Observer {
        showLocations(it)
      })
      presenter?.errorMessage?.observe(this, Observer {
        // An Int is treated as a string resource and shown as a toast. Values of any other type
        // are ignored.
        when (it) {
          is Int -> showToast(it)
          is String -> showError(it)
        }
      })
      presenter?.detailLoaded?.observe(this, Observer {
        if (it == true) {
          val data = Intent()
          data.putExtra("key_destination", presenter?.selectedDetail)
          activity.setResult(Activity.RESULT_OK, data)
          activity.finish()
        }
      })

      edtDes.onTextChanged {
        onSearchTextChanged(it)
      }

      imgCleanDes.onClicked {
        edtDes.text!!.clear()
        requestKeyboard(edtDes)
      }
      restoreDestination()
    }

  }

  private fun onSearchTextChanged(searchString: CharSequence) {
    // The old search is cancelled before the empty check, so clearing the field within a second
    // also stops the pending request.
    searchDisposable?.run {
      if (!isDisposed) {
        dispose()
      }
    }
    val hideClearButton = TextUtils.isEmpty(searchString) || ignoreTextChanges
    imgCleanDes.visibility = if (hideClearButton) View.INVISIBLE else View.VISIBLE
    if (hideClearButton) {
      return
    }
    fetchLocation(searchString)
  }

  private fun onPlaceSelected(item: BookingLocation) {
    presenter!!.publishDetail(item)
  }

  override fun onDestroyView() {
    // The timer callback uses context!!, so it must not fire after the view is gone.
    searchDisposable?.dispose()
    super.onDestroyView()

  }


  private fun FragmentActivity.showToastMessage(message: Int, long: Boolean) = showToast(message, long)

  private fun FragmentActivity.showErrorMessage(message: String, long: Boolean) = showToastP(message, long)

  private fun EditText.onTextChanged(listener: (String) -> Unit) = addTextChange(listener)

  private fun View.onClicked(listener: (View) -> Unit) = addOnClick(listener)

  /**
   * Only prints the stack trace. The failed search is not retried.
   */
  object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
      throwable.printStackTrace()
    }
  }


}
