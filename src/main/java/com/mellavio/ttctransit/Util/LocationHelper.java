/*
 * Wraps the Play Services fused location provider so an activity can receive position fixes
 * through a single callback. The constructor builds the request settings and starts connecting the
 * client at once. When the connection succeeds, onConnected subscribes this object for updates,
 * and each fix is passed on to the registered LocationCallback. stopLocationUpdates ends the
 * subscription and discards the client.
 */
package com.mellavio.ttctransit.Util;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Receiver of forwarded fixes; it must be set before the first fix arrives, because
     * onLocationChanged calls it without a null check.
     */
    private LocationCallback listener;

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    GoogleApiClient apiClient;
    LocationRequest locationRequest;

    public LocationHelper(Activity activity) {
        // createLocationRequest runs first so locationRequest is ready before any onConnected
        // callback can use it.
        createLocationRequest();
        // build the client and start connecting right away
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    /**
     * Asks for a fix about every 10 seconds (10000 ms), accepts them as often as every 5 seconds
     * when fixes are already available, and requests high accuracy.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LocationActivity",
                "onConnected - isConnected ...............: " + apiClient.isConnected());

        // Updates can only be requested on a connected client, so subscribing waits for this
        // callback rather than happening in the constructor.
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("LocationActivity",
                "Connection failed: " + connectionResult.toString());
    }

    protected void startLocationUpdates() {
        try {
            // Without location permission the request throws SecurityException, which is dropped,
            // so the client stays connected but no fixes are delivered.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException ignored) {

        }
    }

    /**
     * The client is nulled, so this helper cannot restart updates. A second call fails on the null
     * client and the exception is dropped. A client still connecting has no updates to remove, and
     * disconnecting it cancels the connection.
     */
    public void stopLocationUpdates() {
        try {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
            apiClient = null;
        } catch (Exception ignored) {

        }
    }
}
