package unnamed

import androidx.core.view.ViewCompat
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.woma.driver.R

/**
 * Face-mask information screen of FaceMaskActivity: how the check is done, shown first when the fleet requires the
 * check and again from the camera screen's info icon; Continue goes (back) to the camera screen.
 */
class FaceMaskResultFragment : BaseFragment<FaceMaskViewModel>() {

    override val layoutResId: Int get() = R.layout.face_mask_result_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<Button>(view, R.id.btnFaceMaskContinue).setOnClickListener {
            presenter?.setMaskDone()
        }
    }
}
