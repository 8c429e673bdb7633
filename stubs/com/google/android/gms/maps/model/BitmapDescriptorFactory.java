// Stand-in for Google Maps' marker icon factory (bitmap descriptor factory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The icon showing the given bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The bitmap is ignored, and no initialization is needed.
        return new BitmapDescriptor();
    }
}
