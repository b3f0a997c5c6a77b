/*
 * Turns an alarm broadcast into a notification. The reminder's id and message come from the
 * intent's extras, and tapping the notification opens SplashPage.
 */
package com.rentano.android.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rentano.android.R;
import com.rentano.android.activities.SplashPage;

/**
 * Shows the reminder the alarm carries as a notification that opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constructor's current-time id is kept only when the intent has no reminder_id extra.
        Reminder reminder = new Reminder(context);
        reminder.readFromIntent(intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later drop notifications that have no channel; creating an existing
        // channel again changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("reminder", "Reminders",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashPage.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The long id is cast to int, which keeps only its low 32 bits; a notification with the
        // same int id replaces the earlier one.
        manager.notify((int) reminder.getId(), new NotificationCompat.Builder(context, "reminder")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(reminder.getMessage())
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
