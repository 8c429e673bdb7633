// Stand-in for Google Play services' connection result: the error a failed client connection
// reports. The device stand-in client never fails, so none is made.
package com.google.android.gms.common;

/**
 * Empty here, while the Play services class carries an error code.
 */
public final class ConnectionResult {
}
