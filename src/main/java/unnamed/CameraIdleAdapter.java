/*
 * Bridges a Kotlin no-argument function to the map's camera-idle listener, invoking it each time
 * the camera stops moving.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import kotlin.jvm.functions.Function0;

public final class CameraIdleAdapter implements GoogleMap.OnCameraIdleListener {
  public final Function0 listener;
  @Override
  public final void onCameraIdle() {
    this.listener.invoke();
  }
  public CameraIdleAdapter(Function0 listener) {
    super();
    this.listener = listener;
  }
}
