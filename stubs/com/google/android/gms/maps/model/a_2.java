// Stand-in for Google Maps' marker icon (bitmap descriptor): it just holds the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class a_2 {
    private final Bitmap bitmap;

    a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
