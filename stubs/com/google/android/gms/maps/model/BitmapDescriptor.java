// Stand-in for Google Maps' marker icon (bitmap descriptor): nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
