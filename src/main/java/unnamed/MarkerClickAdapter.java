/*
 * Wraps a Kotlin one-argument function as the map's marker-click listener, passing it the clicked
 * Marker and always returning true so the click counts as consumed.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import kotlin.jvm.functions.Function1;

public final class MarkerClickAdapter implements GoogleMap.OnMarkerClickListener {
  public final Function1 listener;
  @Override
  public final boolean onMarkerClick(Marker marker) {
    this.listener.invoke(marker);
    return true;
  }
  public MarkerClickAdapter(Function1 listener) {
    super();
    this.listener = listener;
  }
}
