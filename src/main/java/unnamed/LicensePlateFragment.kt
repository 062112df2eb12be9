package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * Choose the vehicle to drive: the driver's cars (socket `getCars`) with the current one checked,
 * a plate search, and Save, which sets the checked car (socket `setVehicle`) and closes.
 */
class LicensePlateFragment @Inject constructor() : BaseFragment<LicensePlateViewModel>() {

    override val layoutResId: Int get() = R.layout.license_plate_frag

    private val plateAdapter = LicensePlateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.rvPlates).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = plateAdapter
        }
        ViewCompat.requireViewById<EditText>(view, R.id.edtSearchPlate).addTextChange { text ->
            plateAdapter.filter("All", text.trim())
        }
        plateAdapter.selectPlate(presenter?.getPlateSource()?.vehicleId)
        presenter?.cars?.observe(viewLifecycleOwner) { cars ->
            if (cars != null) plateAdapter.addPlates(cars)
        }
        presenter?.updateResult?.observe(viewLifecycleOwner) { result ->
            // The view model has saved the vehicle by now; the map tab's vehicle card and car-hailing button
            // follow it (HomeFragment.onCarHailingEvent).
            if (result != null) {
                bus.post(CarHailingEvent())
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
        presenter?.loadCars()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            presenter?.updatePlate(plateAdapter.selectedPlate())
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
