// Stand-in for Google Maps' marker icon factory (bitmap descriptor factory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b_2 {

    private b_2() {
    }

    /** The icon showing the given bitmap. */
    public static a_2 a(Bitmap bitmap) {
        return new a_2();
    }
}
