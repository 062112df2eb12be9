/*
 * Shows a Tencent map inside a MapContainer and serves MapInterface calls, copying latitude and
 * longitude between Google and Tencent coordinate types. onCreateView creates the view and map;
 * most other methods use tencentMap without a null check and need it to have run. Centre reports
 * form a chain: resumeMap starts a periodic timer, each tick runs scheduleCenterUpdate, and a
 * changed centre arms a 600 ms timer that calls the listener and stops the periodic timer.
 * gestureActive, set and cleared by gesture and scroll-lock callbacks, keeps that timer from being
 * armed, and touches or later ticks dispose one still pending.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.tencent.tencentmap.mapsdk.maps.BaseMapView;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TencentMapFragment extends Fragment implements MapInterface, MapGestureListener {

    /**
     * Set in onCreateView and nulled in onDestroyView; onPause, onResume and setFocusPoint
     * dereference it without a check.
     */
    public FocusMapView mapView;
    public TencentMap tencentMap;
    /**
     * Last centre recorded by scheduleCenterUpdate or seeded by setFocusPoint; a tick whose centre
     * equals it sends no report.
     */
    public LatLng lastCenter;
    /**
     * The repeating check timer; replaced by startPeriodicTimer and set to null by cancelTimer.
     */
    public Disposable timerDisposable;
    /**
     * The pending one-shot 600 ms report; disposed on a touch, on each periodic tick and in
     * onDestroyView.
     */
    public Disposable cameraDisposable;
    public QUpMap.MapListener callback;
    /**
     * True while a gesture or scroll lock is in progress; while true, scheduleCenterUpdate records
     * the centre but arms no report.
     */
    public boolean gestureActive;
    public MapContainer mapContainer;
    /**
     * Screen point whose map position counts as the centre; while null the camera target is used
     * instead.
     */
    public Point focusPoint;

    /**
     * Notifies the listener, then restarts centre checks; this is the only method in the class
     * that starts the periodic timer.
     */
    @Override
    public void resumeMap() {
        QUpMap.MapListener listener = this.callback;
        if (listener != null) {
            listener.onCameraMove(true);
        }
        this.startPeriodicTimer();
    }

    @Override
    public void setMapCallback(QUpMap.MapListener listener) {
        this.callback = listener;
    }

    @Override
    public void lockScrollForZoom() {
        // Acts only when zoom gestures are on; it then disables scrolling and sets gestureActive,
        // which blocks centre reports until unlockScrollForZoom or onCameraMoveEnd clears it.
        UiSettings uiSettings = this.tencentMap.getUiSettings();
        if (uiSettings.isZoomGesturesEnabled()) {
            this.gestureActive = true;
            uiSettings = this.tencentMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(false);
        }
    }

    @Override
    public void unlockScrollForZoom() {
        UiSettings uiSettings = this.tencentMap.getUiSettings();
        if (uiSettings.isZoomGesturesEnabled()) {
            this.gestureActive = false;
            uiSettings = this.tencentMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(true);
        }

        // The listener is notified even when zoom gestures were off and nothing was unlocked.
        QUpMap.MapListener listener = this.callback;
        if (listener != null) {
            listener.onMapClick();
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        this.tencentMap.setMyLocationEnabled(enabled);
    }

    public final void moveToCurrentLocation() {
        // Uses only the last known location; when there is none, the camera stays where it is.
        LocationHelper.Tracker tracker = LocationHelper.INSTANCE;
        FragmentActivity activity = this.getActivity();
        Location location = tracker.get(activity).getLastLocation();
        if (location != null) {
            this.moveToLatLng(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        this.mapView = new FocusMapView(activity);
        this.mapContainer = new MapContainer(activity);
        this.mapContainer.addView(this.mapView);
        // The container routes touches and camera gestures back to this fragment, which drives
        // gestureActive and the pending timers.
        this.mapContainer.setMapController(this);
        this.mapContainer.setGestureListener(this);
        BaseMapView baseMapView = this.mapView;
        // If getMap returns null, no settings, camera move or load callback are set up, but the
        // container is still returned.
        this.tencentMap = baseMapView.getMap();
        if (this.tencentMap != null) {
            // configureUiSettings turns the my-location layer on, and the call two lines below
            // turns it off again, so the layer ends up disabled.
            this.configureUiSettings();
            this.moveToCurrentLocation();
            this.setMyLocationEnabled(false);
            TencentMap map = this.tencentMap;
            if (map != null) {
                map.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
                    @Override
                    public final void onMapLoaded() {
                        QUpMap.MapListener listener = TencentMapFragment.this.callback;
                        if (listener != null) {
                            listener.onCameraStart();
                        }
                    }
                });
            }
        }

        return this.mapContainer;
    }

    @Override
    public void onDestroy() {
        // onDestroyView clears mapView, so it is set here only if that did not run.
        BaseMapView baseMapView = this.mapView;
        if (baseMapView != null) {
            baseMapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both timers are disposed before the view is destroyed, so neither calls back once the
        // map is gone.
        Disposable timer = this.timerDisposable;
        if (timer != null) {
            timer.dispose();
        }

        Disposable pending = this.cameraDisposable;
        if (pending != null) {
            pending.dispose();
        }

        BaseMapView baseMapView = this.mapView;
        if (baseMapView != null) {
            baseMapView.onDestroy();
            // Nulling the field makes onDestroy skip a second destroy, and turns
            // setGesturesEnabled into a no-op.
            this.mapView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onEvent() {
        // The container left the window: no pending centre report outlives it.
        this.cancelTimer();
    }

    @Override
    public void clear() {
        this.tencentMap.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseMapView baseMapView = this.mapView;
        baseMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseMapView baseMapView = this.mapView;
        baseMapView.onResume();
    }

    @Override
    public boolean onCameraMoveStart() {
        // Marks a gesture so that ticks during the move record the centre without arming a report;
        // the method always returns true.
        this.gestureActive = true;
        QUpMap.MapListener listener = this.callback;
        if (listener != null) {
            listener.onMapClick();
        }

        return true;
    }

    @Override
    public void onCameraMoveEnd() {
        // Ending a gesture also stops the periodic checks, which restart only through resumeMap.
        this.gestureActive = false;
        this.cancelTimer();
        QUpMap.MapListener listener = this.callback;
        if (listener != null) {
            listener.onCameraMove(false);
        }
    }

    @Override
    public void onMapTouch(MotionEvent motionEvent) {
        // A touch drops a report still waiting out its 600 ms, so a report armed before the touch
        // does not fire.
        Disposable pending = this.cameraDisposable;
        if (pending != null) {
            if (!pending.isDisposed()) {
                this.cameraDisposable.dispose();
            }
        }

        QUpMap.MapListener listener = this.callback;
        if (listener != null) {
            listener.onMapReady();
        }
    }

    @Override
    public void setOnCameraIdleListener(final Function0<Unit> listener) {
        this.tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Only the finished-change event invokes the listener; intermediate camera changes do
            // nothing.
            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                listener.invoke();
            }
        });
    }

    @Override
    public void setOnMarkerClick(final Function1<Object, Unit> listener) {
        this.tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                listener.invoke(marker);
                // Returning true marks every marker click as handled here.
                return true;
            }
        });
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        // The mapView guard makes this do nothing after onDestroyView; scroll and zoom gestures
        // are switched together.
        if (this.mapView != null) {
            UiSettings uiSettings = this.tencentMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(enabled);
            uiSettings = this.tencentMap.getUiSettings();
            uiSettings.setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public void moveToLatLng(com.google.android.gms.maps.model.LatLng latLng, boolean animated) {
        // Zoom is always set to 15 whatever the current level, so a camera at zoom 10 jumps to 15
        // on the new point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15.0F);
        if (animated) {
            this.tencentMap.animateCamera(cameraUpdate);
        } else {
            this.tencentMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public Float getZoomLevel() {
        return this.tencentMap.getCameraPosition().zoom;
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.tencentMap.setPadding(left, top, right, bottom);
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getCenter() {
        // Returns the camera target, not the focus-point position that scheduleCenterUpdate uses.
        LatLng target = this.tencentMap.getCameraPosition().target;
        return new com.google.android.gms.maps.model.LatLng(target.latitude, target.longitude);
    }

    @Override
    public Object getVisibleRegion() {
        Projection projection = this.tencentMap.getProjection();
        return projection.getVisibleRegion();
    }

    @Override
    public Object addPolyline(PolylineOptions rectOptions) {
        // Only the points are copied from rectOptions; colour and width are fixed at a dark grey
        // and 5.
        com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions options = new com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions();
        ArrayList<LatLng> polyline = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng latLng : rectOptions.getPoints()) {
            polyline.add(new LatLng(latLng.latitude, latLng.longitude));
        }

        options.color(Color.parseColor("#4A4A4A"));
        options.width(5.0F);
        options.addAll(polyline);
        Polyline tPolyline = this.tencentMap.addPolyline(options);
        return tPolyline;
    }

    @Override
    public void zoomToBounds(LatLngBounds latLngBounds) {
        // Does nothing before onCreateView has created the container.
        MapContainer container = this.mapContainer;
        if (container != null) {
            // Adds 70 to the existing left, right and top padding and a third of the container
            // height to the bottom; with zero padding and a 900-pixel-high container that gives
            // 70, 70, 70 and 300, passed in left, right, top, bottom order.
            Rect padding = this.tencentMap.getMapPadding();
            int height = container.getHeight() / 3;
            int left = padding.left + 70;
            int right = padding.right + 70;
            int top = padding.top + 70;
            int bottom = padding.bottom + height;
            LatLng southwest = new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
            LatLng northeast = new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
            com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds bounds = new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(southwest, northeast);
            this.tencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, left, right, top, bottom));
        }
    }

    @Override
    public Object addMarker(MapMarker<?> marker) {
        MarkerOptions markerOptions = new MarkerOptions(new LatLng(marker.getLatitude(), marker.getLongitude()));
        Float alpha = marker.getAlpha();
        MarkerOptions options = markerOptions.alpha(alpha);
        // A positive resource id takes precedence over a bitmap; with neither, the SDK's default
        // icon stays.
        if (marker.getIconResId() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.getIconResId()));
        } else if (marker.getIconBitmap() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(marker.getIconBitmap()));
        }

        float anchorX = marker.getAnchorX();
        // The anchor is applied only when both coordinates are above zero, so (0.5, 0) or (0, 1)
        // keeps the default anchor.
        float zero = 0;
        if (anchorX > zero && marker.getAnchorY() > zero) {
            options.anchor(marker.getAnchorX(), marker.getAnchorY());
        }

        if (marker.getZIndex() != null) {
            // The z-index is converted with intValue before it is set.
            options.zIndex(marker.getZIndex().intValue());
        }

        Marker added = this.tencentMap.addMarker(options);
        return added;
    }

    @Override
    public Object addHeatmap(List<com.google.android.gms.maps.model.LatLng> listLocation, int radius) {
        HeatOverlayOptions overlay = new HeatOverlayOptions();
        ArrayList<HeatDataNode> nodes = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng latLng : listLocation) {
            LatLng point = new LatLng(latLng.latitude, latLng.longitude);
            // Every point gets weight 1.0, so intensity depends only on how densely the points
            // cluster.
            nodes.add(new HeatDataNode(point, 1.0));
        }

        overlay.nodes(nodes);
        overlay.radius(radius);
        overlay.colorMapper(new HeatColorMapper()).heatTileGenerator(new SimpleHeatTileGenerator());
        return this.tencentMap.addHeatOverlay(overlay);
    }

    public void setDefaultMarkerClickListener() {
        // Replaces any listener set through setOnMarkerClick; a marker without a title shows
        // nothing, but the click is still consumed.
        this.tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    marker.showInfoWindow();
                }

                return true;
            }
        });
    }

    public final void configureUiSettings() {
        UiSettings uiSettings = this.tencentMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings = this.tencentMap.getUiSettings();
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings = this.tencentMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings = this.tencentMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings = this.tencentMap.getUiSettings();
        uiSettings.setScaleViewEnabled(false);
        this.setMyLocationEnabled(true);
    }

    // Checks the camera centre every 5 seconds, dropping any pending notification first.
    public final void startPeriodicTimer() {
        // Cancelling first keeps a single interval running; the first tick comes after 100 ms and
        // the next ones every 5000 ms, at 100, 5100, 10100 ms and so on.
        this.cancelTimer();
        this.timerDisposable = Observable.interval(100L, 5000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long tick) {
                // Each tick drops a report still pending from the previous tick before checking
                // again.
                if (TencentMapFragment.this.cameraDisposable != null) {
                    Disposable pending = TencentMapFragment.this.cameraDisposable;
                    if (!pending.isDisposed()) {
                        TencentMapFragment.this.cameraDisposable.dispose();
                    }
                }

                TencentMapFragment.this.scheduleCenterUpdate();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    public final void cancelTimer() {
        Disposable timer = this.timerDisposable;
        if (timer != null) {
            timer.dispose();
        }

        this.timerDisposable = null;
    }

    // Notifies the listener 600 ms after the centre moved, unless a gesture is in progress.
    public final void scheduleCenterUpdate() {
        try {
            LatLng center;
            // With a focus point set, its map position is the centre; otherwise the camera target
            // is.
            if (this.focusPoint != null) {
                Projection projection = this.tencentMap.getProjection();
                center = projection.fromScreenLocation(this.focusPoint);
            } else {
                center = this.tencentMap.getCameraPosition().target;
            }

            // Returns without scheduling when both the latitude and the longitude equal the last
            // recorded values. lastCenter is not updated in that case.
            if (this.lastCenter != null) {
                // The comparison is exact on doubles, so even a tiny drift counts as a move.
                if (center.latitude == this.lastCenter.latitude
                        && center.longitude == this.lastCenter.longitude) {
                    return;
                }
            }

            // During a gesture no report is armed, yet lastCenter is still updated below; if the
            // camera then stays put, later ticks see no change and that position is never
            // reported.
            if (!this.gestureActive) {
                this.cameraDisposable = Observable.timer(600L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long tick) {
                        if (TencentMapFragment.this.callback != null) {
                            QUpMap.MapListener listener = TencentMapFragment.this.callback;
                            listener.onMarkerClick();
                        }

                        // After one report the periodic timer stops, and resumeMap must run again
                        // to restart checks.
                        TencentMapFragment.this.cancelTimer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable error) {
                        error.printStackTrace();
                    }
                });
            }

            this.lastCenter = center;
        } catch (Exception e) {
            // Any exception is printed, and lastCenter keeps its old value when the failure comes
            // before it is assigned.
            e.printStackTrace();
        }
    }

    @Override
    public void setFocusPoint(Point focus) {
        this.focusPoint = focus;
        FocusMapView focusMapView = this.mapView;
        focusMapView.setFocus(focus);
        MapContainer coordinateView = this.mapContainer;
        coordinateView.setCenterCoordinates(focus);
        Projection projection = this.tencentMap.getProjection();
        // Seeding lastCenter with the focus point's map position means a tick at an unmoved camera
        // sends no report.
        this.lastCenter = projection.fromScreenLocation(this.focusPoint);
    }
}
