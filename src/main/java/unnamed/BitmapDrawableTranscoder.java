/*
 * Turns a decoded Bitmap resource into a Glide drawable resource. The bitmap is wrapped in a
 * GlideBitmapDrawable built with the injected Resources, and the drawable is handed to a
 * GlideBitmapDrawableResource together with the shared BitmapPool.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, GlideBitmapDrawable> {
    public final Resources resources;
    public final BitmapPool bitmapPool;

    public BitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<GlideBitmapDrawable> transcode(Resource<Bitmap> bitmap) {
        GlideBitmapDrawable drawable = new GlideBitmapDrawable(resources, bitmap.get());
        // The pool goes with the drawable resource, so when Glide releases that resource its
        // bitmap can be handled through the pool.
        return new GlideBitmapDrawableResource(drawable, bitmapPool);
    }

    @Override
    public String getId() {
        // This fixed id identifies the transcoder to Glide, and every instance reports the same
        // value.
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
