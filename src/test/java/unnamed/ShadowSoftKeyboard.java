package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The device's soft keyboard, which Robolectric lacks: while {@link #height} is above 0 it covers that many pixels
 * at the bottom of the screen. Robolectric's windows take their visible frame from the display's rectangle, which
 * leaves the keyboard out here, as Android reports an open keyboard; the display's size stays whole.
 */
@Implements(Display.class)
public class ShadowSoftKeyboard extends ShadowDisplay {
    static int height;
    @RealObject private Display display;

    @Implementation
    protected void getRectSize(Rect outRect) {
        Point size = new Point();
        display.getSize(size);
        outRect.set(0, 0, size.x, size.y - height);
    }
}
