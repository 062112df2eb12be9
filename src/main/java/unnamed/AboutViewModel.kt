package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The About screen: the driver content of `api/v3/about/get_content`, fetched when the screen
 * starts. Without it (request failed) the screen falls back to the default contacts.
 */
class AboutViewModel @Inject constructor() : AppViewModel() {

    private val aboutData = LiveEvent<AboutResponse.About?>()
    private val aboutDriverData = LiveEvent<AboutResponse.About.AboutDriver?>()

    fun getAboutData(): LiveEvent<AboutResponse.About?> = aboutData
    fun getAboutDriverData(): LiveEvent<AboutResponse.About.AboutDriver?> = aboutDriverData

    /** The dispatch server's address, which the html pages' paths are relative to. */
    fun getBaseUrl(): String? = repository.getServerKey()

    override fun initialize(context: Context) {
        super.initialize(context)
        loadAbout()
    }

    fun loadAbout() {
        showLoading()
        viewModelScope.launch {
            try {
                val about = repository.getAboutSetting(HashMap()).response
                hideLoading()
                val driver = about?.driver
                if (driver != null) aboutDriverData.setValue(driver) else aboutData.setValue(about)
            } catch (e: Exception) {
                hideLoading()
                // No About content: the screen shows the default contacts.
                aboutData.setValue(null)
            }
        }
    }
}
