/*
 * Posts a high-importance notification for one alarm. On Android O and above it first makes sure
 * the channel exists. The tap opens PopUpAlarmActivity with ALARM_IS_MISSED set and the alarm as a
 * parcel, and the alarm id, narrowed to int, serves as both the PendingIntent's request code and
 * the notification id.
 */
package com.branelor.modules.scalarm.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.ui.PopUpAlarmActivity;

/**
 * Posts the notice of an alarm that could not ring; its tap shows the alarm in the pop-up with
 * only an OK button.
 */
public class AlarmNotifier {

    /**
     * Channel every notice from this class is posted to; NotificationCompat needs it on Android O
     * and above.
     */
    private static final String CHANNEL_ID = "scalarm_alarms";

    public static void show(Context context, String title, String text, long id, ManageAlarmData alarmData) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service nothing can be posted, so the call quietly does nothing.
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does not add a second one,
            // so this is safe to repeat on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.scalarm_notification_title), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(context, PopUpAlarmActivity.class);
        intent.putExtra("ALARM_IS_MISSED", true);
        intent.putExtra("MANAGE_ALARM_DATA", alarmData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id as the request code gives each alarm its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notice once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.scalarm_ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The same int id as the request code, so a second notice for the same alarm replaces the
        // first.
        manager.notify((int) id, builder.build());
    }
}
