// Stand-in for Google Play services' fused location API: with no fused provider here, it hands on
// the platform LocationManager's newest last known fix, once, on the main thread.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * A final class here, while Play services declares FusedLocationProviderApi as an interface whose
 * request and remove methods return a PendingResult instead of void.
 */
public final class FusedLocationProviderApi {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<LocationListener> listeners = new HashSet<LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * Throws SecurityException without a location permission and IllegalStateException when the
     * client is not connected. Otherwise the newest last known fix of the device's providers, if
     * there is one, goes to the listener, unless it is removed before the post runs.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        Context context = client.getContext();
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            throw new SecurityException("Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted");
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet");

        synchronized (listeners) {
            listeners.add(listener);
        }
        final Location fix = lastKnownFix(context);
        if (fix == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(listener);
                }
                if (registered)
                    listener.onLocationChanged(fix);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Location lastKnownFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return null;
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (IllegalArgumentException ignored) {
            }
        }
        return newest;
    }
}
