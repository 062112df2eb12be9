/*
 * Serves the MapInterface contract on top of a Google Maps fragment: onCreateView wraps the map
 * view in a MapContainer that reports gestures back here, and the map itself arrives later through
 * getMapAsync, so methods that dereference mGoogleMap without a null check need it loaded first.
 * Besides markers, polylines and heatmap overlays, it detects when the camera settles.
 * startIdleTimer polls checkCameraPosition every five seconds, and a changed position seen outside
 * user interaction schedules a 600 ms timer that notifies the listener and stops polling. The
 * interaction flag, set by camera-move and zoom-lock gestures, gates that report, and touches
 * cancel any pending one.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.mivitra.mapprovider.map.QUpMap;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class HeatmapMapFragment extends SupportMapFragment implements MapInterface, MapGestureListener {

  /**
   * Four heatmap colours paired index by index with gradientStops; both arrays must stay the same
   * length for the Gradient built in addHeatmap.
   */
  public int[] gradientColors = {
    Color.parseColor("#00FF00"),
    Color.parseColor("#F6FD00"),
    Color.parseColor("#FFA21C"),
    Color.parseColor("#FF2A39")
  };

  /**
   * Fractions of peak intensity at which each colour applies, kept ascending from 0.1 to 1.0.
   */
  public float[] gradientStops = { 0.1f, 0.3f, 0.6f, 1.0f };


  /**
   * Every call on this listener is guarded by a null check, so it may stay unset.
   */
  public QUpMap.MapListener mapCallback;
  public GoogleMap mGoogleMap;
  /**
   * Periodic poll started by startIdleTimer; null once stopIdleTimer has run.
   */
  public Disposable mTimer;
  /**
   * Root view returned by onCreateView, holding the map's own view and forwarding gestures to this
   * fragment.
   */
  public MapContainer mTarget;
  /**
   * Pending 600 ms settle report scheduled by checkCameraPosition; touches and poll ticks dispose
   * it.
   */
  public Disposable mTimerCamera;
  /**
   * Screen point whose map coordinate is tracked instead of the camera target when set.
   */
  public Point mFocus;
  /**
   * Coordinate seen at the last check, used to tell whether the camera has moved since.
   */
  public LatLng mLastCenter;
  /**
   * True while the user moves or zoom-locks the map; while true no settle report is scheduled.
   */
  public boolean interaction = false;

  @Override
  public void onEvent() {
    // The container left the window: the idle polling stops with it.
    stopIdleTimer();
  }

  @Override
  public void clear() {
    // Does nothing before the map has loaded.
    if (mGoogleMap != null)
      mGoogleMap.clear();
  }

  @Override
  public void onDestroyView() {
    // Dispose the idle timer when the fragment view is destroyed.
    if (mTimer != null) mTimer.dispose();
    // The pending settle report is disposed as well, so it cannot call back once the view is gone.
    if (mTimerCamera != null) mTimerCamera.dispose();
    super.onDestroyView();
  }

  @Override
  public void setOnCameraIdleListener(Function0<Unit> listener) {
    // Needs the loaded map; each call replaces the previous idle listener.
    mGoogleMap.setOnCameraIdleListener(new CameraIdleAdapter(listener));
  }

  /**
   * Enable or disable the "My Location" blue dot on the map.
   */
  @Override
  public void setMyLocationEnabled(boolean enabled) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // The layer is switched only when at least one of fine or coarse location permission is not
      // denied, as judged by DeviceUtil.
      if (!DeviceUtil.isPermissionDenied(activity, "android.permission.ACCESS_FINE_LOCATION")
          || !DeviceUtil.isPermissionDenied(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
        mGoogleMap.setMyLocationEnabled(enabled);
      }
    }
  }

  @Override
  public void resumeMap() {
      // Reports movement with true, then restarts polling so the next settle is detected.
      if (mapCallback != null)
        mapCallback.onCameraMove(true);
      startIdleTimer();
  }

  @Override
  public LatLng getCenter() {
    // Plain camera target, which ignores mFocus unlike checkCameraPosition.
    return mGoogleMap.getCameraPosition().target;
  }

  @Override
  public void onMapTouch(MotionEvent motionEvent) {
    // A touch cancels any settle report not yet fired before notifying the listener.
    if (mTimerCamera != null && !mTimerCamera.isDisposed())
      mTimerCamera.dispose();
    if (mapCallback != null)
        mapCallback.onMapReady();
  }

  @Override
  public void setMapCallback(QUpMap.MapListener cb) {
    mapCallback = cb;
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    mGoogleMap.setPadding(left, top, right, bottom);
  }

  @Override
  public void setRotateGesturesEnabled(boolean enabled) {
    mGoogleMap.getUiSettings().setRotateGesturesEnabled(enabled);
  }

  @Override
  public Object getVisibleRegion() {
    // The VisibleRegion is returned typed as Object.
    return mGoogleMap.getProjection().getVisibleRegion();
  }

  @Override
  public Float getZoomLevel() {
    return mGoogleMap.getCameraPosition().zoom;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The map's own view becomes a child of mTarget, and mTarget is what the caller receives.
    ViewGroup layout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
    // requireNonNull throws if the fragment is not attached to an activity.
    mTarget = new MapContainer(Objects.requireNonNull(getActivity()));
    if (layout != null)
      mTarget.addView(layout);
    mTarget.setMapController(this);
    mTarget.setGestureListener(this);
    // Setup waits for the map: UI settings, initial camera, then the location layer;
    // applyUiSettings turns that layer on, so the false that follows leaves it off.
    getMapAsync(map -> {
      mGoogleMap = map;
      applyUiSettings();
      moveToDeviceLocation();
      setMyLocationEnabled(false);
      // onCameraStart is sent once the map has finished loading.
      map.setOnMapLoadedCallback(() -> {
        if (mapCallback != null)
            mapCallback.onCameraStart();
      });
    });
    return mTarget;
  }

  /**
   * Applies default UI settings (gestures, etc.) once the map instance is available.
   */
  public final void applyUiSettings() {
    // Zoom and scroll gestures stay on; tilt, rotation and the on-screen zoom buttons are off.
    mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
    mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
    mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
    mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
    setMyLocationEnabled(true);
  }

  /**
   * Stops/disposes the periodic idle timer if it is active.
   */
  public final void stopIdleTimer() {
    if (mTimer != null)
      mTimer.dispose();
    // Nulling marks the poll as stopped; calling again when already stopped has no further effect.
    mTimer = null;
  }

  public final void moveToDeviceLocation() {
    // Uses only the last known location; with none, the camera stays where it is.
    Location mLocation = LocationHelper.INSTANCE
        .locate(Objects.requireNonNull(getActivity()))
        .getLastLocation();
    if (mLocation != null)
      moveToLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), false);
  }

  @Override
  public void lockScrollForZoom() {
    // Acts only when zoom gestures are on: marks interaction and freezes scrolling so the map
    // cannot pan during the zoom.
    if (mGoogleMap == null) return;
    UiSettings settings = mGoogleMap.getUiSettings();
    if (settings.isZoomGesturesEnabled()) {
      interaction = true;
      mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
    }
  }

  @Override
  public void moveToLatLng(LatLng latLng, boolean animate) {
    // Always zoom level 13, whatever the current zoom.
    CameraUpdate update =
        CameraUpdateFactory.newLatLngZoom(latLng, 13.0f);
    if (mGoogleMap == null) return;
    if (animate)
      mGoogleMap.animateCamera(update);
    else
      mGoogleMap.moveCamera(update);
  }

  @Override
  public void unlockScrollForZoom() {
    if (mGoogleMap == null) return;
    UiSettings settings = mGoogleMap.getUiSettings();
    // Restores scrolling under the same zoom-enabled condition as lockScrollForZoom; the
    // listener's onMapClick is sent either way.
    if (settings.isZoomGesturesEnabled()) {
      mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
      interaction = false;
    }
    if (mapCallback != null)
      mapCallback.onMapClick();
  }

  @Override
  public void zoomToBounds(LatLngBounds target) {
    // If the move with 70-pixel padding throws, the same bounds are retried with no padding; a
    // throw from the retry is not caught.
    try {
      if (mGoogleMap != null)
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(target, 70));
    } catch (Throwable err) {
      if (mGoogleMap != null)
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(target, 0));
    }
  }

  @Override
  public void setFocusPoint(Point pt) {
    mFocus = pt;
    // Seeding mLastCenter with the point's coordinate means the next poll returns early unless the
    // camera moves afterwards.
    mLastCenter = mGoogleMap.getProjection().fromScreenLocation(pt);
    mTarget.setCenterCoordinates(pt);
  }

  @Override
  public void setGesturesEnabled(boolean enabled) {
    if (mGoogleMap != null) {
      // Scroll and zoom are switched together; ignored before the map loads.
      mGoogleMap.getUiSettings().setScrollGesturesEnabled(enabled);
      mGoogleMap.getUiSettings().setZoomGesturesEnabled(enabled);
    }
  }

  @Override
  public Object addMarker(MapMarker<?> mapMarker) {
    MarkerOptions option = new MarkerOptions()
        .alpha(mapMarker.getAlpha())
        .position(new LatLng(mapMarker.getLatitude(),mapMarker.getLongitude()));
    // An icon resource wins over a bitmap when both are set; with neither, the default marker icon
    // is kept.
    if (mapMarker.getIconResId() > 0)
      option.icon(BitmapDescriptorFactory.fromResource(mapMarker.getIconResId()));
    else if (mapMarker.getIconBitmap() != null)
      option.icon(BitmapDescriptorFactory.fromBitmap(mapMarker.getIconBitmap()));
    // The anchor applies only when both values are positive, so (0.5, 0) keeps the default anchor.
    if (mapMarker.getAnchorX() > 0 && mapMarker.getAnchorY() > 0)
      option.anchor(mapMarker.getAnchorX(),mapMarker.getAnchorY()).infoWindowAnchor(mapMarker.getAnchorX(),mapMarker.getAnchorY());
    if (mapMarker.getZIndex() != null)
      option.zIndex(mapMarker.getZIndex().intValue());
    return mGoogleMap.addMarker(option);
  }

  @Override
  public Object addPolyline(PolylineOptions rect) {
    // Overwrites the caller's colour and width on the passed options before adding the line.
    rect.color(Color.parseColor("#4A4A4A"));
    rect.width(5.0f);
    Polyline polyline = mGoogleMap.addPolyline(rect);
    return polyline;
  }

  @Override
  public void setOnMarkerClick(Function1<Object, Unit> listener) {
    mGoogleMap.setOnMarkerClickListener(new MarkerClickAdapter(listener));
  }

  public void resetMarkerClickListener() {
    mGoogleMap.setOnMarkerClickListener(InfoWindowMarkerClickListener.INSTANCE);
  }

  @Override
  public Object addHeatmap(List<LatLng> data, int heatRatio) {
    Gradient gradient = new Gradient(gradientColors, gradientStops);
    // Clamps the radius to 10..50, the range the heatmap provider accepts: 5 becomes 10, 80
    // becomes 50, 30 is kept.
    if (heatRatio < 10)
        heatRatio = 10;
    else if (heatRatio > 50)
        heatRatio = 50;
    HeatmapTileProvider heatProvider = new HeatmapTileProvider.Builder().data(data)
        .gradient(gradient).radius(heatRatio).opacity(0.5).build();
    // The TileOverlay is returned typed as Object.
    return mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(heatProvider));
  }

  @Override
  public boolean onCameraMoveStart() {
    // Marking interaction keeps checkCameraPosition from scheduling a report while the camera
    // moves.
    interaction = true;
    if (mapCallback != null)
        mapCallback.onMapClick();
    return false;
  }

  @Override
  public void onCameraMoveEnd() {
    interaction = false;
    // Polling stops here; resumeMap is what restarts it.
    stopIdleTimer();
     if (mapCallback != null)
        mapCallback.onCameraMove(false);
  }

  public final void startIdleTimer() {
    // Stopping first keeps at most one poll alive.
    stopIdleTimer();
    // First tick after 100 ms, then one every 5000 ms; ticks are handled on the main thread
    // because they read the map projection.
    mTimer = Observable
            .interval(100L, 5000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tick -> {
              // Cancels any report still pending from an earlier tick before checking again.
              if (mTimerCamera != null && !mTimerCamera.isDisposed())
                mTimerCamera.dispose();
              checkCameraPosition();
      }, TimerErrorLogger.INSTANCE);
  }

  public final void checkCameraPosition() {
    try {
      // With a focus point, the coordinate under it is tracked; otherwise the camera target.
      LatLng trackedCoordinates = mFocus != null ? mGoogleMap.getProjection().fromScreenLocation(mFocus) : mGoogleMap.getCameraPosition().target;
      // Returns early if both coordinates equal the last ones, leaving mLastCenter unchanged.
      if (mLastCenter != null && (trackedCoordinates.latitude == mLastCenter.latitude && trackedCoordinates.longitude == mLastCenter.longitude))
        return;
      // Report the settled camera after a short delay unless the user is interacting.
      if (!interaction) {
        // After 600 ms onMarkerClick is sent and polling stops, so one settle gives one report
        // until resumeMap runs again.
        mTimerCamera = Observable.timer(600L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (mapCallback != null)
                        mapCallback.onMarkerClick();
                    stopIdleTimer();
                }, CameraErrorLogger.INSTANCE);
      }
      // Stored even when interaction blocks the report, so a later tick reports only a further
      // change.
      mLastCenter = trackedCoordinates;
    }catch (Exception e) {
      // Any failure, such as the map not yet loaded, is printed and the tick is skipped.
      e.printStackTrace();
    }
  }

}
