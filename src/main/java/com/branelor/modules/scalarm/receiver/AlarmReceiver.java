package com.branelor.modules.scalarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branelor.MainActivity;
import com.branelor.modules.scalarm.ui.PopUpAlarmActivity;
import com.branelor.modules.scalarm.utils.AlarmScheduler;

import java.util.Calendar;

/**
 * Rings an alarm that AlarmManager fires: opens the pop-up and, for alarms that repeat by an
 * interval (daily, weekly, Monday to Friday), sets the next one. After a reboot, a clock change
 * or a timezone change it sets every enabled alarm again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // These broadcasts make the set timers stale, and a reboot clears them, so every enabled
        // alarm is set again instead of ringing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AlarmScheduler.rescheduleAll(MainActivity.PREFERENCE_DB_NAME, MainActivity.DATABASE_EXTENSION, context, action);
            return;
        }

        Intent popUp = new Intent(context, PopUpAlarmActivity.class);
        // Copies every extra, so the pop-up gets the same alarm data the timer carried.
        popUp.putExtras(intent);
        // A receiver has no task of its own, so starting an activity from it needs NEW_TASK.
        popUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(popUp);

        long interval = intent.getLongExtra("INTERVAL_TO_MILLIS", 0);
        if (interval > 0) {
            Calendar next = Calendar.getInstance();
            // Counts from the time the alarm was due, not from now, so a late delivery does not
            // shift the next ring. A 07:00 daily alarm gives 07:00 the next day.
            next.setTimeInMillis(intent.getLongExtra("TIME_TO_MILLIS", 0) + interval);
            if (intent.getBooleanExtra("MON_TO_FRI_MODE", false)) {
                // Steps past the weekend a day at a time: Friday 07:00 plus one day lands on
                // Saturday, then two more steps reach Monday.
                while (next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    next.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // The id travels as a long and is cast to int here; it is -1 when the extra is
            // missing.
            AlarmScheduler.setAlarm(context, next.getTimeInMillis(), intent, (int) intent.getLongExtra("ALARM_MANAGER_ID", -1));
        }
    }
}
