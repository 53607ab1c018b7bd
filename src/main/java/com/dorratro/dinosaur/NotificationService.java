/*
 * Runs once per start: reads the timer id from the intent, makes sure the reminders channel
 * exists, posts a notification whose tap opens MainActivity, then stops itself.
 */
package com.dorratro.dinosaur;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts the reminder notification of the timer that AlarmReceiver hands on, then stops
 */
public class NotificationService extends Service
{
    private static final String CHANNEL = "reminders";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // -1 when the intent carries no timerID, and that value then serves as both request code
        // and notification id.
        int timerID = intent.getIntExtra("timerID", -1);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(this, MainActivity.class);
        // The timer id as request code keeps one PendingIntent per timer; Android 12 and later
        // refuse a PendingIntent without a mutability flag.
        PendingIntent tap = PendingIntent.getActivity(this, timerID, open, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.reminder_text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        // A second alarm of the same timer replaces its earlier notification.
        manager.notify(timerID, notification);

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
