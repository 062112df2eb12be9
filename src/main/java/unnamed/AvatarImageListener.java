/*
 * Glide listener for bitmap requests keyed by a String model; both callbacks report the event as
 * unhandled.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

// Leaves the default handling of the avatar load in place
public final class AvatarImageListener implements RequestListener<String, Bitmap> {
    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false lets Glide apply its own failure handling to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide set the bitmap on the target itself.
        return false;
    }
}
