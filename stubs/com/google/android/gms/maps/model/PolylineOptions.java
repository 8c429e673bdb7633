// Stand-in for Google Maps' polyline options: the colour, width and points of a line; nothing is
// drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color;
    private float width;

    /** Colour (ARGB). */
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    /** Width in pixels. */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    /** Adds all the points, in order. */
    public PolylineOptions a(Iterable<LatLng> points) {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
