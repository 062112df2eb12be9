/*
 * Runs a route search screen where the user enters a departure and an arrival and picks a route
 * from the results. Each edit cancels any pending search and schedules a new one a second later,
 * which asks the presenter to search; results come back through a LiveData list that refills the
 * list shared with the RecyclerView adapter. On start, a stored route pair fills both fields, or
 * else the device location is sent to the presenter and the returned zone name fills the
 * departure. searchDisposable holds the one pending search and is disposed on every edit and when
 * the view is destroyed.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.mivitra.lib.ui.CustomLayoutManager
import com.woma.driver.R
import kotlinx.android.synthetic.main.preferred_frag.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class PreferredFragment @Inject constructor(): BaseFragment<PreferredViewModel>(){
    private val routes = mutableListOf<RouteModel>()
    var searchDisposable: Disposable ?= null

    /**
     * Error handler for the search timer; it only prints the stack trace, and the single shared
     * instance is reused for every subscription.
     */
    class ErrorPrinter<T> : Consumer<Throwable>{
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
        companion object {
            val instance= ErrorPrinter<Any>()
        }
    }

    /**
     * Untrimmed check, so a field holding only spaces does not count as empty.
     */
    private fun areFieldsEmpty() :Boolean{
        return edtDeparture.text.toString().isEmpty() && edtArrival.text.toString().isEmpty()
    }

    // Searches one second later when both fields are empty or either holds at least 3 characters
    private fun scheduleSearch(){

        // Elvis binds tighter than >=, so this reads (length ?: 0) >= 3; for example "  ab " trims
        // to length 2 and gives false.
        val shouldSearchDeparture =(edtDeparture.text?.trim()?.length?:0 >= 3)
        val shouldSearchArrival =(edtArrival.text?.trim()?.length?:0 >= 3)
        if (areFieldsEmpty() || shouldSearchDeparture||shouldSearchArrival){
            // Only the handle of the newest timer is kept here; the text-change handlers dispose
            // the previous one before this runs.
            searchDisposable =Observable
                .timer(1000,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({presenter!!.searchRoute(edtDeparture.text.toString(),edtArrival.text.toString())}, ErrorPrinter.instance)
        }
    }

    private fun setupViews(){
        // The adapter gets the same list instance that the route-list observer clears and refills,
        // so notifyDataSetChanged shows the new rows.
        rcvRoutes.adapter =  RouteAdapter(routes as ArrayList<RouteModel>) { presenter!!.selectRoute(it) }
        rcvRoutes.layoutManager= CustomLayoutManager(rcvRoutes.context)

        edtDeparture.onTextChanged { onDepartureTextChanged(it) }
        edtArrival.onTextChanged { onArrivalTextChanged(it) }
        imvClearDeparture.onClick {
            edtDeparture.text?.clear()
            imvClearDeparture.hide()

        }

        imvClearArrival.onClick {
            edtArrival.text?.clear()
            imvClearArrival.hide()
        }
        imvSwap.onClick {
            val oldDeparture=edtDeparture.text
            val oldArrival=edtArrival.text

            edtDeparture.setText(oldArrival)
            edtArrival.setText(oldDeparture)
        }


    }

    private fun onDepartureTextChanged(text :CharSequence?){
        // Disposing here restarts the one-second wait on every keystroke, so only the text typed
        // last is searched.
        searchDisposable?.let { if (!it.isDisposed) searchDisposable?.dispose() }
        imvClearDeparture!!.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        scheduleSearch()
    }

    private fun onArrivalTextChanged(text :CharSequence?){
        searchDisposable?.let {  if (!it.isDisposed) searchDisposable?.dispose() }
        imvClearArrival!!.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        scheduleSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.mode_preferred))
        tvTitle.hide()
        setupViews()
        // run returns the Unit from scheduleSearch, which is non-null, so the location request
        // runs only when no route was stored.
        presenter!!.getSelectedRoute()?.run {
            imvClearDeparture!!.visibility = if (first.isEmpty()) View.INVISIBLE else View.VISIBLE
            imvClearArrival!!.visibility = if (second.isEmpty()) View.INVISIBLE else View.VISIBLE
            edtDeparture.setText(first)
            edtArrival.setText(second)
            scheduleSearch()
        }?:requestLocation {location->
            if(!isAdded)return@requestLocation
            // The zone is looked up with longitude first, for example "106.7,10.8".
            if(location!=null){
                val lat=location.latitude.toString()
                val lng=location.longitude.toString()
                presenter?.loadPickupZone("$lng,$lat")
            }else{
                progress.hide()
                scheduleSearch()
            }
        }
        presenter!!.getRouteList().observe(viewLifecycleOwner, Observer {
            progress.hide()
            if (!it.isNullOrEmpty()) {
                rcvRoutes.show()
                tvTitle.show()
                tvNoRoute.hide()
                imvNoRoute.hide()
                // Drops cached row views so every row is bound again from the new data.
                rcvRoutes.recycledViewPool.clear()
                routes.clear()
                routes.addAll(it)
                rcvRoutes?.adapter?.notifyDataSetChanged()
            } else {
                tvTitle.hide()
                rcvRoutes.hide()
                tvNoRoute.show()
                imvNoRoute.show()
            }
        })
        presenter!!.getPickupZoneResult().observe(viewLifecycleOwner, Observer {
            // A missing zone or a blank zone name shows the same empty state as a search that
            // found no routes.
            if(it==null || it.zoneName.isNullOrEmpty()) {
                progress.hide()
                tvTitle.hide()
                rcvRoutes.hide()
                tvNoRoute.show()
                imvNoRoute.show()
            }else{
                edtDeparture.setText(it.zoneName)
                // Puts the cursor after the filled-in name.
                edtDeparture.setSelection(it.zoneName.length)
            }


        })

    }

    @get:LayoutRes
    override val layoutResId: Int get() = R.layout.preferred_frag


    override fun onDestroyView() {
        // Stops a pending timer whose callback reads the text fields after those views are gone.
        searchDisposable?.dispose()
        searchDisposable = null
        super.onDestroyView()

    }
}
