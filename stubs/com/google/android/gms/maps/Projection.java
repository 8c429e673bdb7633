// Stand-in for Google Maps' projection: a linear mapping between coordinates and screen pixels
// around the camera target (which sits at pixel 0,0), at 256 * 2^zoom pixels per 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Points are whole pixels, so the points made here also keep the exact fractional pixel. Turning
 * such a point back gives the coordinate it came from, within double precision, as long as its x
 * and y have not been changed.
 */
public final class Projection {
    private final double targetLat;
    private final double targetLng;
    private final double pixelsPerDegree;

    /**
     * Public here, while Maps' Projection is final, has no public constructor and comes only from
     * GoogleMap.getProjection().
     */
    public Projection(CameraPosition camera) {
        LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
        targetLat = target.latitude;
        targetLng = target.longitude;
        pixelsPerDegree = 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    /** Screen point of a coordinate; y grows southwards. */
    public Point toScreenLocation(LatLng latLng) {
        double x = (latLng.longitude - targetLng) * pixelsPerDegree;
        // Latitude is scaled linearly here, where Maps uses the Mercator projection and measures
        // pixels from the view's top-left corner.
        double y = (targetLat - latLng.latitude) * pixelsPerDegree;
        return new ExactPoint(x, y);
    }

    /** Coordinate of a screen point. */
    public LatLng fromScreenLocation(Point point) {
        double x = point.x;
        double y = point.y;
        if (point instanceof ExactPoint) {
            ExactPoint exact = (ExactPoint) point;
            if (exact.x == (int) Math.round(exact.exactX) && exact.y == (int) Math.round(exact.exactY)) {
                x = exact.exactX;
                y = exact.exactY;
            }
        }
        return new LatLng(targetLat - y / pixelsPerDegree, targetLng + x / pixelsPerDegree);
    }

    private static final class ExactPoint extends Point {
        final double exactX;
        final double exactY;

        ExactPoint(double exactX, double exactY) {
            super((int) Math.round(exactX), (int) Math.round(exactY));
            this.exactX = exactX;
            this.exactY = exactY;
        }
    }
}
