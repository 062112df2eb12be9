// Stand-in for the Google Maps Android API: GoogleMap, the map of a SupportMapFragment. It draws nothing: it
// keeps what the app puts on it (markers, polylines, tile overlays, camera, padding, my-location layer,
// listeners), which the app and tests read back, and reports on the main looper what the real map reports:
// camera idle after every camera move and "map loaded" once a callback is set. Its view is the fragment's.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), Projection.MIN_ZOOM, 0.0f, 0.0f);
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private int nextId;
    private boolean destroyed;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Called when the fragment's view goes: reports still queued for this map are dropped. */
    void destroy() {
        destroyed = true;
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

    int[] padding() {
        return padding.clone();
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.move.apply(this);
        OnCameraIdleListener listener = cameraIdleListener;
        if (listener != null) post(listener::onCameraIdle);
    }

    /** The stand-in has no animation: the camera is where it goes at once, and idle follows as after a move. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), padding, density());
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** As the real one, turning the layer on needs a location permission, else SecurityException. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        return new Marker("m" + nextId++, options, markers);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline("pl" + nextId++, options, polylines);
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) throw new IllegalArgumentException("TileOverlay.Options must specify a TileProvider");
        return new TileOverlay("to" + nextId++, options, tileOverlays);
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) post(callback::onMapLoaded);
    }

    /** Stand-in read-back: the markers on the map now, oldest first. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in read-back: the polylines on the map now, oldest first. */
    public final List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in read-back: the tile overlays (heat maps) on the map now, oldest first. */
    public final List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    /**
     * Stand-in for a tap on {@code marker}: the click listener is asked first; when there is none or it
     * returns false, the map does what the real one does: shows the info window of a titled marker and
     * centres the camera on it. Returns whether the listener consumed the click.
     */
    public final boolean clickMarker(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) return true;
        if (!TextUtils.isEmpty(marker.getTitle())) marker.showInfoWindow();
        moveCamera(new CameraUpdate(map -> new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing)));
        return false;
    }

    private void post(Runnable report) {
        mainHandler.post(() -> {
            if (!destroyed) report.run();
        });
    }

    /** Takes every marker, polyline and tile overlay off the map, as each one's remove() does. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        for (Polyline polyline : new ArrayList<>(polylines)) polyline.remove();
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) overlay.remove();
    }
}
