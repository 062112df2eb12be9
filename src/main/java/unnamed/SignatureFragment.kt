package unnamed

import androidx.core.view.ViewCompat
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.woma.driver.R
import java.io.File
import javax.inject.Inject

/**
 * Signature proof of a delivery (SignatureActivity, started by the booking screen's take-photo dialog): the recipient
 * signs, Done returns the PNG's path in the "file" extra with RESULT_OK, and the booking screen uploads it.
 */
class SignatureFragment @Inject constructor() : BaseFragment<SignatureViewModel>() {

    override val layoutResId: Int get() = R.layout.signature_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pad = ViewCompat.requireViewById<SignatureView>(view, R.id.signatureView)
        ViewCompat.requireViewById<Button>(view, R.id.btnSignatureClear).setOnClickListener { pad.clear() }
        ViewCompat.requireViewById<Button>(view, R.id.btnSignatureDone).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            if (pad.isEmpty) {
                Toast.makeText(activity, R.string.signature_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val file = presenter!!.saveSignature(pad.toBitmap(), File(activity.cacheDir, "signatures"))
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("file", file.absolutePath))
            activity.finish()
        }
    }
}
