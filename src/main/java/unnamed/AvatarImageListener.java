package unnamed;

import android.graphics.Bitmap;

// Leaves the default handling of the avatar load in place
public final class AvatarImageListener implements zw<String, Bitmap> {
    /**
     * Ignores all arguments; both callbacks always return false.
     */
    @Override
    public boolean a(Exception e, String model, sx<Bitmap> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(Bitmap resource, String model, sx<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
