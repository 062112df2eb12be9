/*
 * Hosts a map fragment inside a FrameLayout and forwards camera, drawing and gesture calls to it
 * through MapInterface. setupMap picks one of two fragment implementations from a flag and an
 * optional position. attachMap then stores that fragment and swaps it into this view's id with a
 * fragment transaction. pause() and resume() share mapState and pendingAttach: while paused the
 * transaction is held back, and resume() commits it. Every forwarding method does nothing, and
 * returns null where it returns a value, until a map has been attached.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import unnamed.ChinaBoundary
import unnamed.HeatmapMapFragment
import unnamed.LocationHelper
import unnamed.MapInterface
import unnamed.MapMarker
import unnamed.TencentMapFragment
import com.woma.driver.R

/**
 * Only the XML-inflation constructor exists, so the view comes from a layout, and its own id is
 * the container that the map fragment replaces.
 */
class QUpMap : FrameLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * Set by attachMap; it stays null before setupMap, so the forwarders below do nothing until
     * then.
     */
    var mapInterface: MapInterface? = null
    private var listener: MapListener? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Null until setupMap, which always assigns false or the ChinaBoundary result before reading
     * it.
     */
    private var isGoogleMapAvailable: Boolean? = null
    /**
     * True from the moment a fragment is stored until its transaction is committed.
     */
    private var pendingAttach = false
    private var mapState = RESUMED

    fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.qup_map_view, this)
    }

    /**
     * Throws IllegalArgumentException on a null argument; resume() catches that.
     */
    private fun attachMap(fragmentManager: FragmentManager?, mapInterface: MapInterface?) {
        if (mapInterface == null || fragmentManager == null) {
            throw IllegalArgumentException("Either mapInterface or fragmentManager is null")
        }
        this.mapInterface = mapInterface
        this.fragmentManager = fragmentManager


        // The listener is handed to each new fragment before its transaction is committed.
        if (listener != null && mapInterface != null) {
            mapInterface.setMapCallback(listener!!)
        }

        pendingAttach = true
        // The initial state is RESUMED, so a setupMap before any pause() commits at once; if the
        // commit throws, pendingAttach stays true and the next resume() tries again.
        if (mapState != PAUSED) {
            try {
                fragmentManager.beginTransaction().also {
                    it.replace(id, this.mapInterface as Fragment)
                    it.commit()
                    pendingAttach = false
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Example: a null latlng leaves the flag false, so HeatmapMapFragment is used even when
     * isLaunchQUpGlobal is true; the other fragment needs both the flag and
     * ChinaBoundary.isInChina to be true.
     */
    fun setupMap(fragmentManager: FragmentManager, isLaunchQUpGlobal: Boolean, latlng: LatLng?, listener: MapListener) {
        isGoogleMapAvailable = false
        this.listener = listener
        if (latlng != null) {
            // The same result is stored in LocationHelper, so that value is only updated when a
            // position is given.
            isGoogleMapAvailable = ChinaBoundary.isInChina(context , latlng)
            LocationHelper.getInstance(context).setInChina(isGoogleMapAvailable!!)
        }
        if (isLaunchQUpGlobal && isGoogleMapAvailable!!) {
            attachMap(fragmentManager, TencentMapFragment())
        } else {
            attachMap(fragmentManager, HeatmapMapFragment())
        }
    }

    fun moveToBounds(latLngBounds: LatLngBounds) {
        mapInterface?.zoomToBounds(latLngBounds)
    }


    fun getVisibleRegion(): Any? {
        return mapInterface?.getVisibleRegion()
    }

    fun getZoomLevel(): Float? {
        return mapInterface?.getZoomLevel()
    }

    fun moveCamera(latlng: LatLng, isAnimate: Boolean) {
        mapInterface?.moveToLatLng(latlng, isAnimate)
    }

    fun pause() {
        mapState = PAUSED
    }

    fun resume() {
        mapState = RESUMED
        // Re-sends the stored fragment; mapState is already RESUMED here, so attachMap commits
        // now.
        if (pendingAttach)  {
            try {
                attachMap(fragmentManager, mapInterface)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mapInterface?.setPadding(left, top, right, bottom)
    }

    fun clear() {
        mapInterface?.clear()
    }

    fun getCenter(): LatLng? {
        return mapInterface?.getCenter()
    }

    fun setFocus(focus: Point) {
        mapInterface?.setFocusPoint(focus)
    }

    fun setGestureEnable(allowGesture: Boolean) {
        mapInterface?.setGesturesEnabled(allowGesture)
    }

    fun addPolyline(rectOptions: PolylineOptions): Any? {
        return mapInterface?.addPolyline(rectOptions)
    }

    fun addRoute(listLocation: List<LatLng>, intensity: Int): Any? {
        return mapInterface?.addHeatmap(listLocation, intensity)
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        mapInterface?.setMyLocationEnabled(enabled)
    }

    fun setOnCameraIdleListener(onIdle: () -> Unit) {
        mapInterface?.setOnCameraIdleListener(onIdle)
    }

    fun setOnMarkerClick(function: (Any) -> Unit) {
        mapInterface?.setOnMarkerClick(function)
    }

    /**
     * Adds the marker through addMarker and returns that call's result.
     */
    fun getMarkerData(marker: MapMarker<*>): Any? {
        return mapInterface?.addMarker(marker)
    }

    fun setRotateGesturesEnabled(enabled: Boolean) {
        mapInterface?.setRotateGesturesEnabled(enabled)
    }

    abstract class ListenerBase
    open class MapListener : ListenerBase() {
        open fun onMapReady() {}
        open fun onCameraStart() {}
        open fun onCameraMove(byGesture: Boolean) {}
        open fun onMarkerClick() {
        }

        open fun onMapClick() {
        }
    }

    /** Told once the map is ready to be drawn on (the delivery screen). */
    fun interface OnMapReadyListener {
        fun onMapReady()
    }

    /** [setupMap] for a screen that only waits for the map to be ready. */
    fun loadMap(fragmentManager: FragmentManager, isLaunchQUpGlobal: Boolean, latlng: LatLng?, listener: OnMapReadyListener) =
        setupMap(fragmentManager, isLaunchQUpGlobal, latlng, object : MapListener() {
            override fun onMapReady() = listener.onMapReady()
        })

    /** What a booking's map starts with: gestures on and the driver's own position shown. */
    fun applyDefaultSettings() {
        setGestureEnable(true)
        setMyLocationEnabled(true)
    }

    /**
     * Values of mapState; only the PAUSED check in attachMap reads them.
     */
    companion object {
        const val PAUSED = 1
        const val RESUMED = 2
    }

}
