package unnamed

import androidx.lifecycle.MutableLiveData

/** The live data that the view models expose to their screens. */
open class LiveData2<T> : MutableLiveData<T>()
