/*
 * Handles a notification's dismiss broadcast by stopping the arrival service and clearing that
 * notification.
 */
package com.mellavio.ttctransit.Service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cancel action of the arrival notification: it stops BusArrivalService and removes
 * the notification named by the NOTIFICATION_ID extra.
 */
public class NotificationDismiss extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // stopService has no effect if the service is not running. A missing NOTIFICATION_ID extra
        // falls back to 501.
        context.stopService(new Intent(context, BusArrivalService.class));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(intent.getIntExtra("NOTIFICATION_ID", 501));
    }
}
