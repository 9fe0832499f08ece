/*
 * Builds a notice whose tap opens the app's launch activity, posts it with the intent's kind as
 * its id, then stops itself. START_NOT_STICKY keeps a killed service from being restarted.
 */
package com.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import belnelor.AOS5.R;

/**
 * Started by the alarm that OGLActivity.SetNotification sets: posts the notice of the intent's kind,
 * which replaces an earlier one of that kind, then stops.
 */
public class Notice extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The launch activity is the launcher entry, which the tests show is SplashAdActivity.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notice_text))
                .setContentIntent(PendingIntent.getActivity(this, 0, launch, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A missing kind extra posts under id 0.
        nm.notify(intent.getIntExtra("kind", 0), notification);
        // Passing startId stops the service only if no newer start has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }
}
