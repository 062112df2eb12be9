// Stand-in for the Google Maps Android API: BitmapDescriptor, a marker image made by BitmapDescriptorFactory.
// It keeps its source (a drawable resource id or a bitmap) so that tests can tell which icon a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in read-back: the drawable resource id, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in read-back: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
