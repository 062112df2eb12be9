// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): TencentMap, the map of a MapView. It draws
// nothing: it keeps what the app puts on it (markers, polylines, heat overlays, camera, padding, my-location
// layer, listeners), which the app and tests read back, and reports on the main looper what the real map
// reports: camera change and change-finished after every camera move, "map loaded" once a callback is set.
// The camera starts over Beijing at zoom 11 (stand-in default).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<HeatOverlay> heatOverlays = new ArrayList<>();
    private final Rect padding = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 11.0f, 0.0f, 0.0f);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private int nextId;
    private boolean destroyed;

    TencentMap(View view) {
        this.view = view;
    }

    void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    int viewWidth() {
        return view.getWidth();
    }

    int viewHeight() {
        return view.getHeight();
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(this);
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            CameraPosition moved = camera;
            post(() -> {
                listener.onCameraChange(moved);
                listener.onCameraChangeFinished(moved);
            });
        }
    }

    /** The stand-in has no animation: the camera is where it goes at once, reported as after a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), padding, density());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public Rect getMapPadding() {
        return new Rect(padding);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker("Marker" + nextId++, options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline("Polyline" + nextId++, options, polylines);
    }

    public HeatOverlay addHeatOverlay(HeatOverlayOptions options) {
        return new HeatOverlay("HeatOverlay" + nextId++, options, heatOverlays);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) post(callback::onMapLoaded);
    }

    /** Stand-in read-back: the markers on the map now, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in read-back: the polylines on the map now, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in read-back: the heat overlays on the map now, oldest first. */
    public List<HeatOverlay> getHeatOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(heatOverlays));
    }

    /**
     * Stand-in for a tap on {@code marker}: the click listener is asked first; when there is none or it
     * returns false, the info window of a titled marker opens. Returns whether the listener consumed it.
     */
    public boolean clickMarker(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) return true;
        if (!TextUtils.isEmpty(marker.getTitle())) marker.showInfoWindow();
        return false;
    }

    private void post(Runnable report) {
        mainHandler.post(() -> {
            if (!destroyed) report.run();
        });
    }

    /** Takes every marker, polyline and heat overlay off the map, as each one's remove() does. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        for (Polyline polyline : new ArrayList<>(polylines)) polyline.remove();
        for (HeatOverlay overlay : new ArrayList<>(heatOverlays)) overlay.remove();
    }
}
