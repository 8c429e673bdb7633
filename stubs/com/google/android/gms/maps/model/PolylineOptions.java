// Stand-in for Google Maps' polyline options: the points of a line; colour and width are taken
// and nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();

    /** ARGB. */
    public PolylineOptions color(int color) {
        // Ignored, while Maps keeps colour and width, readable through getColor and getWidth.
        return this;
    }

    /** In pixels. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Adds all the points, in order. */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
