package unnamed

import android.content.Context
import android.text.format.DateFormat
import javax.inject.Inject

/**
 * View model of ReportBookingDetailActivity (the booking report's filter): the fleet's currencies
 * and the device's 12/24-hour setting for the date-time pickers; the screen shows the "no report"
 * and connection messages when the two error signals are posted.
 */
class ReportBookingDetailViewModel @Inject constructor(context: Context) : AppViewModel() {

    val noFoundLiveData = LiveData2<Any>()
    val connectionErrorLiveData = LiveData2<Any>()
    private var use24Hour = DateFormat.is24HourFormat(context) // the screen formats its default range before its first resume

    override fun initialize(context: Context) {
        super.initialize(context)
        use24Hour = DateFormat.is24HourFormat(context)
    }

    fun getCurrencyList(): List<Currency>? = repository.getCurrencyList()

    fun is24HourFormat(): Boolean = use24Hour
}
