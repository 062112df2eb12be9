package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The driver's shift: on duty or not (the store's flag), started with socket `bookIn` and ended
 * with `bookOff`; both answer 1 when done. [shiftError] carries any other answer.
 */
class ShiftViewModel @Inject constructor() : AppViewModel() {

    val onDuty = LiveData2<Boolean>()
    val shiftError = LiveData2<Int>()

    fun loadShift() {
        onDuty.value = repository.isOnDuty()
    }

    fun toggleShift() {
        val start = !repository.isOnDuty()
        showLoading()
        viewModelScope.launch {
            try {
                val code = if (start) repository.bookOn() else repository.bookOff()
                hideLoading()
                if (code == 1) {
                    repository.setOnDuty(start)
                    onDuty.value = start
                } else {
                    shiftError.value = code
                }
            } catch (e: Exception) {
                hideLoading()
                postError(e)
            }
        }
    }
}
