// Stand-in for Google Maps' map object: nothing is rendered; the map holds the markers, lines,
// camera and settings it is given, in public fields and getters tests can read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<com.google.android.gms.maps.model.c> markers =
            new ArrayList<com.google.android.gms.maps.model.c>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /** The info-window click listener, or null. */
    public a_2 infoWindowClickListener;
    public boolean flagA;
    public boolean flagB;

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    /** Info-window click listener. */
    public interface a_2 {
        void a(com.google.android.gms.maps.model.c marker);
    }

    /** UI settings. */
    public UiSettings b() {
        return uiSettings;
    }

    public void a(boolean enabled) {
        flagA = enabled;
    }

    public void b(boolean enabled) {
        flagB = enabled;
    }

    /** Projection for the current camera. */
    public f c() {
        return new f(cameraPosition);
    }

    /** Adds a marker. */
    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(options);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera. */
    public void a(a update) {
        cameraPosition = update.position;
    }

    /** Removes all markers and polylines. */
    public void a() {
        markers.clear();
        polylines.clear();
    }

    /** Adds a polyline; the options themselves stand for it. */
    public PolylineOptions a(PolylineOptions options) {
        polylines.add(options);
        return options;
    }

    /** Sets the info-window click listener. */
    public void a(a_2 listener) {
        infoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
