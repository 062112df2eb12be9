/*
 * Default marker-click handler, held as a single INSTANCE: it opens the info window only when the
 * marker has a non-empty title.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class InfoWindowMarkerClickListener implements GoogleMap.OnMarkerClickListener {
  public static final InfoWindowMarkerClickListener INSTANCE;
  @Override
  public final boolean onMarkerClick(Marker marker) {
    if (!TextUtils.isEmpty(marker.getTitle())) {
      marker.showInfoWindow();
   }

    // Returning true marks the click as consumed, so the map skips its own default click
    // behaviour.
    return true;
  }
  static {
    InfoWindowMarkerClickListener listener = new InfoWindowMarkerClickListener();
    INSTANCE = listener;
 }

}
