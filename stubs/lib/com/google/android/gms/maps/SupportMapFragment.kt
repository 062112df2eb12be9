// Stand-in for the Google Maps Android API: SupportMapFragment, an androidx Fragment whose view is a plain
// FrameLayout (no map is drawn) holding a stand-in GoogleMap. getMapAsync hands the map to the callback on
// the main looper once the view exists, as the real one does; a new view gets a new map.
// (Kotlin, not Java: kapt's javac step does not see the unpacked AndroidX classes, so a Java class header
// naming androidx.fragment.app.Fragment would stop the build there.)
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<OnMapReadyCallback>()
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = FrameLayout(inflater.context)
        map = GoogleMap(view)
        waiting.forEach { deliver(it) }
        waiting.clear()
        return view
    }

    open fun getMapAsync(callback: OnMapReadyCallback) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "getMapAsync must be called on the main thread." }
        if (map == null) waiting.add(callback) else deliver(callback)
    }

    override fun onDestroyView() {
        map?.destroy()
        map = null
        super.onDestroyView()
    }

    private fun deliver(callback: OnMapReadyCallback) {
        val ready = map
        mainHandler.post {
            if (ready != null && map === ready) callback.onMapReady(ready)
        }
    }
}
