/*
 * Computes next trigger times for stored alarms, registers them as exact wake-up broadcasts to
 * AlarmReceiver through AlarmManager, and builds the clock and countdown strings shown for them.
 * rescheduleAll reads every enabled alarm from each alarm database, orders its days from today
 * with parseDays, maps its repeat state to a numeric type with getRepeatCode, cancels the old
 * broadcast and calls scheduleAlarm. scheduleAlarm shifts today's hour:minutes forward by whole
 * days and packs the schedule into intent extras. Today and tomorrow alarms may be rewritten,
 * disabled or deleted in the database along the way. The alarm id is the PendingIntent request
 * code in scheduleAlarm and cancelAlarm, which is how both reach the same registration.
 */
package com.branelor.modules.scalarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;

import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.receiver.AlarmReceiver;
import com.branelor.modules.scalarm.utils.database.AlarmDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/*
This class contains functions to assist in
using AlarmManager to make schedule repeating alarm.

 AlarmManager assistant for showing and schedule alarms.
*/


public class AlarmScheduler {

    private static final String className = AlarmScheduler.class.getSimpleName();

    /**
     * Returns the trigger time in epoch milliseconds, or -1 when a lookup after registering finds
     * no matching PendingIntent. typeFlag picks the rule: 0 custom days, 1 daily, 2 one weekday
     * weekly, 3 Monday to Friday, 4 today, 5 tomorrow, as produced by getRepeatCode. setDayOfWeek
     * and repeatDaysId are Calendar.DAY_OF_WEEK values, and repeatDaysId -1 means there is no
     * second custom day. Every case starts from today's date at hour:minutes and only adds whole
     * days.
     */
    public static long scheduleAlarm(Context context,
                                     int typeFlag,
                                     int hour,
                                     int minutes,
                                     long id,
                                     int setDayOfWeek,
                                     int repeatDaysId,
                                     String label,
                                     int vibrationFlag,
                                     String dataBaseName) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmTime = Calendar.getInstance();
        Calendar originalTime = Calendar.getInstance();
        Intent intent;

        boolean monToFriMode = false;
        // One day, 86,400,000 ms. Cases 1 and 3 keep it, case 2 replaces it with a week, and the
        // others set it to 0; it is only sent as the INTERVAL_TO_MILLIS extra.
        long intervalInMillis = 1000 * 60 * 60 * 24;
        long triggerAlarmTime;
        // Now, read once, so that every passed-slot check below compares against the same moment.
        long current = originalTime.getTimeInMillis();

        // Clock fields of now, read before alarmTime is changed by the set call below.
        int currMinutes = alarmTime.get(Calendar.MINUTE);
        int currHour = alarmTime.get(Calendar.HOUR_OF_DAY);
        int alarmDayOfMonth;
        int currDayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
        int currDayOfWeek = alarmTime.get(Calendar.DAY_OF_WEEK);
        // Day of month of the next occurrence of setDayOfWeek, today included. It can exceed the
        // month's length, e.g. 35, so the cases below only use it as a difference passed to add(),
        // and Calendar carries the overflow into the next month.
        int advanceTo = advanceDays(currDayOfMonth, currDayOfWeek, setDayOfWeek);
        // The same for the second custom day. It is only read when repeatDaysId is 0 or more,
        // because a -1 still yields a number here.
        int advanceToDayId = advanceDays(currDayOfMonth, currDayOfWeek, repeatDaysId);

        alarmTime.set(alarmTime.get(Calendar.YEAR),
                alarmTime.get(Calendar.MONTH),
                alarmTime.get(Calendar.DAY_OF_MONTH),
                hour,
                minutes,
                0);
        //set alarm according for repeat state

        switch (typeFlag) {

            case 0: {//custom alarm with several days

                // Equality means setDayOfWeek is today, since advanceDays returns today's day of
                // month only for a matching weekday.
                if (advanceTo == alarmTime.get(Calendar.DAY_OF_MONTH)) {

                    if (repeatDaysId == -1) {

                        // Single custom day: if its time today has already passed, the next run is
                        // the same weekday one week later.
                        if ((alarmTime.getTimeInMillis() < current)
                                && ((minutes <= currMinutes && hour == currHour) || hour <= currHour)) {

                            alarmTime.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    } else if (repeatDaysId >= 0) {

                        // If today's slot has passed, the code jumps to the second custom day,
                        // which is then the day the alarm is set for; otherwise it stays on today.
                        if (alarmTime.getTimeInMillis() <= current) {

                            alarmTime.add(Calendar.DAY_OF_MONTH, advanceToDayId
                                    - alarmTime.get(Calendar.DAY_OF_MONTH));
                            setDayOfWeek = repeatDaysId;
                        } else if (minutes > currMinutes) {

                            // advanceTo equals today's day of month in this branch, so this adds
                            // zero days and the alarm stays on today.
                            alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo
                                    - alarmTime.get(Calendar.DAY_OF_MONTH));
                        }
                    }

                } else {
                    // setDayOfWeek is a later day, so the alarm jumps forward by advanceTo minus
                    // today's day of month. For example, Wednesday the 10th to Friday gives 12 -
                    // 10 = 2 days.
                    alarmDayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
                    alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo - alarmDayOfMonth);
                }

                // Custom alarms carry no interval. Whatever the interval, the registration made
                // below is a single exact alarm, and the interval only travels as an extra.
                intervalInMillis = 0;
                break;
            }
            case 1: {//daily repeat

                // A daily alarm whose setDayOfWeek is a later day moves to that day. When
                // setDayOfWeek is today, a time that has already passed moves to tomorrow.
                if (advanceTo == alarmTime.get(Calendar.DAY_OF_MONTH)) {

                    if (alarmTime.getTimeInMillis() < current) {

                        alarmTime.add(Calendar.DAY_OF_MONTH, 1);
                    }

                } else {

                    alarmDayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
                    alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo - alarmDayOfMonth);
                }

                break;
            }
            case 2: {//weekly repeat of a single day

                //set default interval to 1 week
                intervalInMillis = 1000 * 60 * 60 * 24 * 7;
                // The one-week product, 604,800,000, still fits in int arithmetic before it is
                // widened to long.
                if (advanceTo == alarmTime.get(Calendar.DAY_OF_MONTH)) {
                    if ((alarmTime.getTimeInMillis()) < current) {
                        alarmTime.add(Calendar.DAY_OF_MONTH, 7);
                    }
                } else {
                    alarmDayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
                    alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo - alarmDayOfMonth);
                }

                break;
            }
            case 3: {//monday to friday

                if (advanceTo == alarmTime.get(Calendar.DAY_OF_MONTH)) {

                    if ((alarmTime.getTimeInMillis()) < current) {

                        // Here setDayOfWeek is today. Once its time has passed, a Friday alarm
                        // skips the weekend to Monday, and any other day moves to the next day.
                        if (setDayOfWeek != Calendar.FRIDAY) {

                            alarmTime.add(Calendar.DAY_OF_MONTH, 1);
                        } else {

                            //skip the weekend
                            alarmTime.add(Calendar.DAY_OF_MONTH, 3);
                        }

                    }
                } else {

                    // A later setDayOfWeek is always in the future, so the time is not checked
                    // here.
                    alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo - alarmTime.get(Calendar.DAY_OF_MONTH));
                }

                // Sent as MON_TO_FRI_MODE so the broadcast carries the weekday pattern alongside
                // the one-day interval.
                monToFriMode = true;
                break;
            }
            case 4://today
            case 5: {//tomorrow

                // True only when hour:minutes is strictly later than now on the clock. With now at
                // 08:30, 09:00 and 08:31 give true but 08:30 gives false. When true the alarm goes
                // to setDayOfWeek's next occurrence; otherwise it goes to tomorrow's date.
                if (hour >= currHour && (hour != currHour || minutes > currMinutes)) {
                    alarmDayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
                    alarmTime.add(Calendar.DAY_OF_MONTH, advanceTo - alarmDayOfMonth);
                } else {
                    alarmTime.add(Calendar.DAY_OF_MONTH, 1);
                }

                intervalInMillis = 0;
                break;
            }
            default: {
                // Unrecognised types, including the -1 that getRepeatCode returns for an unknown
                // state, keep today's hour:minutes even if that time has passed, with no interval.
                intervalInMillis = 0;
                break;
            }
        }

        triggerAlarmTime = alarmTime.getTimeInMillis();

        // The computed time, type, weekday, interval, database name, label, id, vibration flag and
        // weekday mode all travel as extras on an explicit intent to AlarmReceiver.
        intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("TIME_TO_MILLIS", triggerAlarmTime);
        intent.putExtra("ALARM_TYPE_FLAG", typeFlag);
        intent.putExtra("SET_DAY_OF_WEEK", setDayOfWeek);
        intent.putExtra("INTERVAL_TO_MILLIS", intervalInMillis);
        intent.putExtra("DATA_BASE_NAME", dataBaseName);
        intent.putExtra("LABEL", label);
        intent.putExtra("ALARM_MANAGER_ID", id);
        intent.putExtra("VIBRATION_SOUND_FLAG", vibrationFlag);
        intent.putExtra("MON_TO_FRI_MODE", monToFriMode);


        // The alarm id, narrowed to int, is the request code, so ids above Integer.MAX_VALUE wrap.
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code and an equal
        // intent (extras are ignored when matching), so the new extras are the ones delivered.
        int requestCode = (int) id;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        if (alarmManager != null) {

            // From Android 6.0, setExactAndAllowWhileIdle also fires during Doze. Android 4.4 to
            // 5.1 use setExact because plain set may be batched there, and before 4.4 plain set is
            // already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAlarmTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAlarmTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAlarmTime, pendingIntent);
            }
        }

        // FLAG_NO_CREATE returns null instead of creating an entry, so this checks whether the
        // registration exists and decides between the trigger time and -1.
        boolean alarmIsSet = (PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null);
        return alarmIsSet ? triggerAlarmTime : -1;
    }

    /**
     * Re-registers every enabled alarm in every alarm database and returns true if at least one
     * scheduleAlarm call returned -1. action is the broadcast action that triggered the pass.
     * After time and time-zone changes, alarms whose stored time plus ten minutes is still ahead
     * today are left as they are. Today and tomorrow alarms are brought up to date in the database
     * before they are scheduled.
     */
    public static Boolean rescheduleAll(String decorationName,
                                        String decorationExtension,
                                        Context context,
                                        String action) {
        // The names are copied into a new list. One database is opened, read and closed per name.
        List<String> dataBaseNames = new ArrayList<>(AlarmDbNames.getDatabaseNames(decorationName, decorationExtension, context));

        boolean failedScheduleCheck = false;

        for (int i = 0; i < dataBaseNames.size(); i++) {

            ArrayList<ManageAlarmData> alarms;

            AlarmDatabase alarmDatabase = new AlarmDatabase(context, dataBaseNames.get(i));
            // readAlarms already closes the cursor in its finally block, so the close below only
            // acts if that did not happen.
            Cursor cursor = alarmDatabase.getAlarmsCursor();

            alarms = readAlarms(cursor);

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Stored Time_in_milliseconds values are read through UTC calendars because this
            // method writes them from UTC calendars set to the alarm's wall-clock hour and minute,
            // so the UTC fields give that hour and minute back.
            TimeZone tz = TimeZone.getTimeZone("UTC");

            //scheduling alarms
            for (int j = 0; j < alarms.size(); j++) {

                ManageAlarmData alarmData = alarms.get(j);

                if (alarmData.isEnabled()) {

                    // After a clock or zone change, an alarm whose stored time plus ten minutes
                    // falls later on today's date is skipped: it is neither cancelled nor
                    // registered again.
                    if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

                        Calendar currentCalendar = Calendar.getInstance();
                        Calendar originalCal = Calendar.getInstance(tz);
                        Calendar failAlarmTime = Calendar.getInstance(tz);
                        originalCal.setTimeInMillis(alarmData.getTimeInMillis());
                        failAlarmTime.setTimeInMillis(alarmData.getTimeInMillis());
                        // Ten minutes of grace. A stored 23:55 becomes 00:05 of the next UTC day,
                        // so its date no longer matches today's and the alarm is not skipped.
                        failAlarmTime.add(Calendar.MINUTE, 10);

                        // Compares the local clock's date fields with the UTC fields of the grace
                        // time.
                        if (currentCalendar.get(Calendar.YEAR) == failAlarmTime.get(Calendar.YEAR)
                                && currentCalendar.get(Calendar.MONTH) == failAlarmTime.get(Calendar.MONTH)
                                && currentCalendar.get(Calendar.DAY_OF_MONTH) == failAlarmTime.get(Calendar.DAY_OF_MONTH)) {

                            // Now is still earlier than the grace time by hour and minute, so this
                            // alarm is skipped.
                            if ((currentCalendar.get(Calendar.HOUR_OF_DAY) < failAlarmTime.get(Calendar.HOUR_OF_DAY))
                                    || ((currentCalendar.get(Calendar.HOUR_OF_DAY) == failAlarmTime.get(Calendar.HOUR_OF_DAY))
                                    && (currentCalendar.get(Calendar.MINUTE) < failAlarmTime.get(Calendar.MINUTE)))) {

                                currentCalendar.clear();
                                originalCal.clear();
                                failAlarmTime.clear();
                                continue;
                            }
                        }
                    }

                    // days is ordered from today onward. The later days.get(0) needs at least one
                    // recognised abbreviation, because an empty list would throw
                    // IndexOutOfBoundsException.
                    ArrayList<Integer> days = parseDays(alarmData.getRepeatDays());
                    // The type code for scheduleAlarm. For example, "Repeat Custom" with one day
                    // and deleteAfter false becomes 2, a weekly single-day alarm.
                    int typeFlag = getRepeatCode(alarmData.getRepeatType(), days.size(), alarmData.isDeleteAfter());
                    int repeatDaysId;
                    int setDayOfMonth;

                    // Removes the existing registration first. Both calls use the alarm id as the
                    // request code, so the scheduleAlarm call below replaces it.
                    cancelAlarm(context, (int) alarmData.getId());

                    if (typeFlag == 0) {

                        if (days.size() > 1) {
                            // With two or more custom days, days.get(1) is the next selected day
                            // after the first. scheduleAlarm uses it when the first day's slot has
                            // already passed today.
                            showNotification(context, alarmData);
                            repeatDaysId = days.get(1);
                        } else {
                            repeatDaysId = -1;
                        }
                    } else {

                        if (typeFlag == 4) {
                            //today alarm: disable it if its time has passed, otherwise move it to today
                            if (!isLaterToday(alarmData.getTimeInMillis())) {
                                // isLaterToday compares only clock times. A today alarm whose
                                // minute has come therefore shows a notification, is then deleted
                                // when deleteAfter is set or otherwise saved as disabled, and is
                                // not scheduled.
                                showNotification(context, alarmData);

                                if (alarmData.isDeleteAfter()) {
                                    alarmDatabase.deleteAlarm(alarmData.getId());
                                } else {
                                    alarmData.setEnabled(false);
                                    alarmDatabase.updateAlarm(alarmData);
                                }

                                // Skips scheduleAlarm. cancelAlarm has already removed any earlier
                                // registration.
                                continue;
                            }

                            Calendar currCal = Calendar.getInstance();

                            // Rewrites the alarm as a today alarm. Its first day and Days string
                            // become today's weekday, so days holds only that day for
                            // scheduleAlarm.
                            alarmData.setFirstDay(currCal.get(Calendar.DAY_OF_WEEK));
                            alarmData.setRepeatDays(getDayAbbreviation(currCal.get(Calendar.DAY_OF_WEEK)));
                            alarmData.setRepeatType("Repeat Today");
                            days = parseDays(alarmData.getRepeatDays());
                            Calendar currCalendar = Calendar.getInstance(tz);
                            // advanceDays starts from the UTC calendar's day of month and weekday
                            // and finds the next firstDay. The calendar is then set to that date
                            // at the alarm's hour and minute, and the result is stored.
                            int advance = advanceDays(currCalendar.get(Calendar.DAY_OF_MONTH), currCalendar.get(Calendar.DAY_OF_WEEK), alarmData.getFirstDay());
                            currCalendar.set(currCalendar.get(Calendar.YEAR), currCalendar.get(Calendar.MONTH), advance,
                                    alarmData.getHour(), alarmData.getMinute(), 0);
                            long alarmTime = currCalendar.getTimeInMillis();
                            alarmData.setTimeInMillis(alarmTime);

                            // Saves the rewritten fields. The typeFlag used for this pass stays 4.
                            alarmDatabase.updateAlarm(alarmData);

                        } else if (typeFlag == 5) {
                            //tomorrow alarm: compare the stored time, plus ten minutes of grace, with now
                            Calendar currentCalendar = Calendar.getInstance();
                            // originalCal holds the stored time and failAlarmTime holds that time
                            // plus ten minutes, both read in UTC.
                            Calendar originalCal = Calendar.getInstance(tz);
                            Calendar failAlarmTime = Calendar.getInstance(tz);
                            originalCal.setTimeInMillis(alarmData.getTimeInMillis());
                            failAlarmTime.setTimeInMillis(alarmData.getTimeInMillis());
                            failAlarmTime.add(Calendar.MINUTE, 10);

                            if (currentCalendar.get(Calendar.YEAR) == originalCal.get(Calendar.YEAR)
                                    && currentCalendar.get(Calendar.MONTH) == originalCal.get(Calendar.MONTH)
                                    && currentCalendar.get(Calendar.DAY_OF_MONTH) == originalCal.get(Calendar.DAY_OF_MONTH)) {

                                // The stored date is today and now is at or after the stored time
                                // plus ten minutes, by hour and minute. The alarm counts as
                                // missed: it is shown once in a notification, then deleted or
                                // disabled, and not scheduled.
                                if (currentCalendar.get(Calendar.HOUR_OF_DAY) > failAlarmTime.get(Calendar.HOUR_OF_DAY)
                                        || (currentCalendar.get(Calendar.HOUR_OF_DAY) == failAlarmTime.get(Calendar.HOUR_OF_DAY)
                                        && (currentCalendar.get(Calendar.MINUTE) >= failAlarmTime.get(Calendar.MINUTE)))) {

                                    showNotification(context, alarmData);

                                    if (alarmData.isDeleteAfter()) {
                                        alarmDatabase.deleteAlarm(alarmData.getId());

                                    } else {
                                        alarmData.setEnabled(false);
                                        alarmDatabase.updateAlarm(alarmData);
                                    }

                                    continue;
                                }

                                // The stored date is today and now is still before the grace time,
                                // so the alarm becomes a today alarm on today's weekday.
                                if (currentCalendar.get(Calendar.HOUR_OF_DAY) < failAlarmTime.get(Calendar.HOUR_OF_DAY)
                                        || (currentCalendar.get(Calendar.HOUR_OF_DAY) == failAlarmTime.get(Calendar.HOUR_OF_DAY)
                                        && (currentCalendar.get(Calendar.MINUTE) < failAlarmTime.get(Calendar.MINUTE)))) {

                                    alarmData.setFirstDay(currentCalendar.get(Calendar.DAY_OF_WEEK));
                                    alarmData.setRepeatDays(getDayAbbreviation(currentCalendar.get(Calendar.DAY_OF_WEEK)));
                                    alarmData.setRepeatType("Repeat Today");

                                    days = parseDays(alarmData.getRepeatDays());

                                    // The date is recomputed from the stored UTC day toward
                                    // today's weekday, so the stored day is kept when the two
                                    // weekdays agree.
                                    int advance = advanceDays(originalCal.get(Calendar.DAY_OF_MONTH), originalCal.get(Calendar.DAY_OF_WEEK), alarmData.getFirstDay());
                                    originalCal.set(originalCal.get(Calendar.YEAR), originalCal.get(Calendar.MONTH), advance,
                                            alarmData.getHour(), alarmData.getMinute(), 0);

                                    long alarmTime = originalCal.getTimeInMillis();
                                    alarmData.setTimeInMillis(alarmTime);

                                    alarmDatabase.updateAlarm(alarmData);
                                }
                            } else if ((currentCalendar.get(Calendar.HOUR_OF_DAY) < originalCal.get(Calendar.HOUR_OF_DAY))
                                    || (currentCalendar.get(Calendar.HOUR_OF_DAY) == originalCal.get(Calendar.HOUR_OF_DAY)
                                    && (currentCalendar.get(Calendar.MINUTE) < originalCal.get(Calendar.MINUTE)))) { //if current hour less alarm time or
                                //current hour equal alarm hour and current minutes less alarm minutes

                                alarmData.setRepeatType("Repeat Today");
                                // The stored date is not today and the clock is still before the
                                // stored hour and minute, so the alarm becomes a today alarm on
                                // today's date.
                                alarmData.setFirstDay(currentCalendar.get(Calendar.DAY_OF_WEEK));
                                alarmData.setRepeatDays(getDayAbbreviation(currentCalendar.get(Calendar.DAY_OF_WEEK)));
                                days = parseDays(alarmData.getRepeatDays());

                                // Only the day of month comes from the local clock. The year and
                                // month stay those of the stored UTC time.
                                setDayOfMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);
                                originalCal.set(originalCal.get(Calendar.YEAR), originalCal.get(Calendar.MONTH), setDayOfMonth, alarmData.getHour(), alarmData.getMinute(), 0);

                                long alarmToTime = originalCal.getTimeInMillis();
                                alarmData.setTimeInMillis(alarmToTime);

                                alarmDatabase.updateAlarm(alarmData);

                            } else {

                                // The stored date is not today and now is at or after the stored
                                // time plus ten minutes, so the alarm moves to tomorrow's weekday.
                                // Between the stored time and the grace time it stays today.
                                if ((currentCalendar.get(Calendar.HOUR_OF_DAY) >= failAlarmTime.get(Calendar.HOUR_OF_DAY))
                                        && (currentCalendar.get(Calendar.HOUR_OF_DAY)
                                        != failAlarmTime.get(Calendar.HOUR_OF_DAY)
                                        || (currentCalendar.get(Calendar.MINUTE) >= failAlarmTime.get(Calendar.MINUTE)))) {

                                    // Steps one day forward only to read tomorrow's weekday, then
                                    // steps back so that currentCalendar is left unchanged.
                                    currentCalendar.add(Calendar.DAY_OF_WEEK, 1);
                                    alarmData.setFirstDay(currentCalendar.get(Calendar.DAY_OF_WEEK));
                                    alarmData.setRepeatDays(getDayAbbreviation(currentCalendar.get(Calendar.DAY_OF_WEEK)));
                                    alarmData.setRepeatType("Repeat Tomorrow");
                                    days = parseDays(alarmData.getRepeatDays());
                                    currentCalendar.add(Calendar.DAY_OF_WEEK, -1);
                                } else {
                                    alarmData.setFirstDay(currentCalendar.get(Calendar.DAY_OF_WEEK));
                                    alarmData.setRepeatDays(getDayAbbreviation(currentCalendar.get(Calendar.DAY_OF_WEEK)));
                                    alarmData.setRepeatType("Repeat Today");
                                    days = parseDays(alarmData.getRepeatDays());
                                }

                                // The new date is the next occurrence of the chosen weekday
                                // counted from the stored UTC date. For example, a stored Monday
                                // the 10th with firstDay Wednesday gives the 12th.
                                int advance = advanceDays(originalCal.get(Calendar.DAY_OF_MONTH), originalCal.get(Calendar.DAY_OF_WEEK), alarmData.getFirstDay());
                                originalCal.set(originalCal.get(Calendar.YEAR), originalCal.get(Calendar.MONTH), advance,
                                        alarmData.getHour(), alarmData.getMinute(), 0);

                                long alarmToTime = originalCal.getTimeInMillis();
                                alarmData.setTimeInMillis(alarmToTime);

                                alarmDatabase.updateAlarm(alarmData);
                            }
                        }
                        // Only custom alarms use a second day.
                        repeatDaysId = -1;
                    }
                    //shows notification for daily, single day weekly and monday to friday alarms
                    if ((typeFlag == 1)
                            || (typeFlag == 2)
                            || (typeFlag == 3)) {
                        // Repeating types show a notification on every pass. Custom alarms with
                        // two or more days were shown above, and today and tomorrow alarms only
                        // when missed.
                        showNotification(context, alarmData);
                    }

                    // Sent as VIBRATION_SOUND_FLAG: 2 when vibration is on, 1 when it is off.
                    int vibrationFlag = alarmData.getVibrate() ? 2 : 1;
                    // days.get(0), the first repeat day in order from today, becomes setDayOfWeek.
                    // The database name is passed through as an extra.
                    long alarmTime = scheduleAlarm(context, typeFlag,
                            alarmData.getHour(), alarmData.getMinute(), alarmData.getId(),
                            days.get(0), repeatDaysId,
                            alarmData.getLabel(), vibrationFlag,
                            dataBaseNames.get(i));

                    // One failure marks the whole pass as failed but does not stop the remaining
                    // alarms.
                    if (alarmTime == -1)
                        failedScheduleCheck = true;
                }
            }

            // Closed once all of this database's alarms are handled, including those updated or
            // deleted above.
            alarmDatabase.close();
        }
        return failedScheduleCheck;
    }

    /**
     * Returns the day of month of the next dayId weekday, today included, without wrapping at
     * month end. Both weekday arguments are Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7.
     * For Wednesday (4) the 10th, Friday (6) gives 12, Monday (2) gives 10 + 7 - 2 = 15, and
     * Wednesday gives 10. Callers either add the difference or pass the result to a lenient
     * Calendar setter, and both roll 35 into the next month.
     */
    public static int advanceDays(int currDayOfMonth, int currDayOfWeek, int dayId) {
        int advanceDays = currDayOfMonth;
        if (dayId > currDayOfWeek) {
            advanceDays += dayId - currDayOfWeek;
        } else if (dayId < currDayOfWeek) {
            advanceDays += 7 - (currDayOfWeek - dayId);
        }
        return advanceDays;
    }

    /**
     * Each result ends with a comma so it can be stored as a Days string that parseDays reads
     * back. Values outside 1 to 7 give an empty string.
     */
    public static String getDayAbbreviation(int dayId) {//This method converts Calendar.DAY_OF_WEEK values to its corresponding values in string format
        String abbreviation = "";

        switch (dayId) {

            case Calendar.MONDAY:
                abbreviation = "MON,";
                break;
            case Calendar.TUESDAY:
                abbreviation = "TUE,";
                break;
            case Calendar.WEDNESDAY:
                abbreviation = "WED,";
                break;
            case Calendar.THURSDAY:
                abbreviation = "THU,";
                break;
            case Calendar.FRIDAY:
                abbreviation = "FRI,";
                break;
            case Calendar.SATURDAY:
                abbreviation = "SAT,";
                break;
            case Calendar.SUNDAY:
                abbreviation = "SUN,";
                break;
        }
        return abbreviation;
    }

    /**
     * Moves today's calendar to the next dayId weekday at hour:minutes, keeping the current
     * seconds and milliseconds, and formats the time left until then. If that moment is today but
     * has already passed, formatTimeRemaining counts it as one week away.
     */
    public static String formatNextAlarmTime(Context context, int dayId, int hour, int minutes)
    {
        String nextTimeLeft = "";

        Calendar currentTime = Calendar.getInstance();

        int dayOfMonth = currentTime.get(Calendar.DAY_OF_MONTH);
        int currDayOfWeek = currentTime.get(Calendar.DAY_OF_WEEK);
        int advanceTo = advanceDays(dayOfMonth, currDayOfWeek, dayId);//advance to closest day

        currentTime.set(Calendar.DAY_OF_MONTH, advanceTo);
        currentTime.set(Calendar.HOUR_OF_DAY, hour);
        currentTime.set(Calendar.MINUTE, minutes);

        long timeToLift = currentTime.getTimeInMillis();

        nextTimeLeft = formatTimeRemaining(context, timeToLift);

        return nextTimeLeft;
    }

    /**
     * Formats the time from now until timeToLift. A moment that is not in the future is treated as
     * the same moment one week later: two hours ago gives 7 days minus 2 hours, shown as "06 d, 22
     * h".
     */
    public static String formatTimeRemaining(Context context, long timeToLift) {
        String nextTimeLeft = "";

        Calendar currentTime = Calendar.getInstance();

        long currentTimeToLift = currentTime.getTimeInMillis();

        long diff;

        if (timeToLift > currentTimeToLift)
            diff = timeToLift - currentTimeToLift;
        else {
            diff = TimeUnit.DAYS.toMillis(7) - (currentTimeToLift - timeToLift);
        }

        // Splits the difference into whole days, hours, minutes and seconds, each taken from what
        // the larger units leave.
        long days = TimeUnit.MILLISECONDS.toDays(diff);

        long hours = TimeUnit.MILLISECONDS.toHours(diff - TimeUnit.DAYS.toMillis(days));

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        // Leftover seconds round the minute up, and the carries below keep minutes under 60 and
        // hours under 24. For example, 59 min 30 s becomes 60 min, then 1 h 0 min, shown as "01
        // h".
        if (seconds > 0) {
            minutes += 1;
        }

        if (minutes == 60) {
            minutes = 0;
            hours += 1;
        }

        if (hours == 24) {
            hours = 0;
            days += 1;
        }

        // Each branch prints only the nonzero parts. The last branch covers all three parts
        // nonzero and also all three zero.
        if (days == 0 && hours > 0 && minutes > 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d h, %02d min", hours, minutes);
        } else if (days == 0 && hours == 0 && minutes > 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d min", minutes);
        } else if (days > 0 && hours > 0 && minutes == 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d d, %02d h", days, hours);
        } else if (days > 0 && hours == 0 && minutes == 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d d", days);
        } else if (days == 0 && hours > 0 && minutes == 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d h", hours);
        } else if (days > 0 && hours == 0 && minutes > 0) {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains) + ": %02d d, %02d min", days, minutes);
        } else {
            nextTimeLeft = String.format(Locale.getDefault(),
                    context.getResources().getString(R.string.scalarm_time_remains)
                            + ": %02d d, %02d h, %02d min", days, hours, minutes);
        }
        return nextTimeLeft;
    }

    /**
     * Returns PM for hours of 12 or more and AM for any lower hour.
     */
    public static String getAmPm(ManageAlarmData alarmData) {
        return alarmData.getHour() >= 12 ? "PM" : alarmData.getHour() < 12 ? "AM" : "Error";
    }

    /**
     * Builds the countdown label for an alarm's next run, or returns null when it has no Days
     * string. With several days, days.get(0) is used unless it is today and its time has passed,
     * and then days.get(1) is used. A single day is used as it stands, except that a today alarm
     * whose time has passed counts from tomorrow. An empty day list returns null, or throws when
     * the time is still ahead today.
     */
    public static String getNextTimeLabel(ManageAlarmData alarmData, Context context) {
        int hour = alarmData.getHour();
        int minutes = alarmData.getMinute();
        Calendar currentTime = Calendar.getInstance();
        String repeatDays = alarmData.getRepeatDays();

        String nextAlarmTime = null;
        if (repeatDays != null) {
            ArrayList<Integer> days = parseDays(repeatDays);

            if (days.size() > 1) {
                // True when the alarm's clock time has passed today and the first day is not
                // today.
                boolean useFirstDay = (hour < currentTime.get(Calendar.HOUR_OF_DAY)
                        && days.get(0) != currentTime.get(Calendar.DAY_OF_WEEK))
                        || (hour == currentTime.get(Calendar.HOUR_OF_DAY)
                        && minutes <= currentTime.get(Calendar.MINUTE)
                        && days.get(0) != currentTime.get(Calendar.DAY_OF_WEEK));

                nextAlarmTime = formatNextAlarmTime(context, useFirstDay ? days.get(0) : days.get(1), hour, minutes);
            }

            int id;
            if (days.size() == 1) {

                // A today alarm takes its weekday from the clock rather than the stored day,
                // moving to the next day once the time has passed. For example, 07:00 checked at
                // 07:00 or later gives tomorrow.
                if (alarmData.getRepeatType().equals("Repeat Today")) {
                    if ((hour < currentTime.get(Calendar.HOUR_OF_DAY))
                            || (hour == currentTime.get(Calendar.HOUR_OF_DAY)
                            && minutes <= currentTime.get(Calendar.MINUTE))) {
                        currentTime.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    id = currentTime.get(Calendar.DAY_OF_WEEK);
                } else {
                    id = days.get(0);
                }
            } else {

                // With several days, the label from above stands when the clock time is not still
                // ahead. Otherwise it is redone for the first day.
                if (!((hour == currentTime.get(Calendar.HOUR_OF_DAY) && minutes > currentTime.get(Calendar.MINUTE))
                        || ((days.size() > 1) && (hour > currentTime.get(Calendar.HOUR_OF_DAY)))
                        || ((days.size() > 1) && (hour == currentTime.get(Calendar.HOUR_OF_DAY) &&
                        minutes > currentTime.get(Calendar.MINUTE))))) {
                    return nextAlarmTime;
                }
                id = days.get(0);
            }

            nextAlarmTime = formatNextAlarmTime(context, id, hour, minutes);
        }
        return nextAlarmTime;
    }

    /**
     * Formats hour:minutes with both parts zero-padded to two digits, optionally followed by AM or
     * PM. In 12-hour mode only hours above 12 lose 12, so 13:05 becomes "01:05 PM", 12 stays 12
     * and 0 prints as 00. The AM/PM text comes from the hour before that change. is24Hour must not
     * be null, because it is unboxed.
     */
    public static String formatTime(Boolean is24Hour, int hour, int minutes, boolean isAmPm) {
        String hourString = String.valueOf(hour);
        String minuteString = String.valueOf(minutes);
        String amPm = toAmPm(hour);

        if (!is24Hour) {
            if (hour > 12) {
                hour = hour - 12;
                hourString = String.valueOf(hour);
            }
        }

        // Prepend 0 to hour if it is < 10
        if (hour < 10) {
            hourString = "0" + hour;
        }

        // Prepend 0 to minutes if it is < 10
        if (minutes < 10) {
            minuteString = "0" + minutes;
        }

        return isAmPm ? hourString + ":" + minuteString + " " +
                amPm : hourString + ":" + minuteString;

    }

    /**
     * Maps every row of cursor to a ManageAlarmData, reading columns by name. The integer columns
     * Enabled, Vibrate_alarm_sounds and Delete_after count as true only when they hold 1. A null
     * cursor gives an empty list. Otherwise the cursor is closed whether this returns or throws,
     * so callers cannot reuse it.
     */
    public static ArrayList<ManageAlarmData> readAlarms(Cursor cursor) {

        if (cursor == null) {
            return new ArrayList<>();
        }

        int cursorCount = cursor.getCount();
        // Presized to the row count.
        ArrayList<ManageAlarmData> alarms = new ArrayList<>(cursorCount);
        try {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long timeCreate = cursor.getLong(cursor.getColumnIndex("Create_Date"));
                    boolean enabled = cursor.getInt(cursor.getColumnIndex("Enabled")) == 1;
                    long timeInMillis = cursor.getLong(cursor.getColumnIndex("Time_in_milliseconds"));
                    int firstDay = cursor.getInt(cursor.getColumnIndex("First_day"));
                    int hour = cursor.getInt(cursor.getColumnIndex("Hour"));
                    int minutes = cursor.getInt(cursor.getColumnIndex("Minutes"));
                    String label = cursor.getString(cursor.getColumnIndex("Label"));
                    String repeatDays = cursor.getString(cursor.getColumnIndex("Days"));
                    String alarmTone = cursor.getString(cursor.getColumnIndex("Ringtone"));
                    boolean vibrate = cursor.getInt(cursor.getColumnIndex("Vibrate_alarm_sounds")) == 1;
                    boolean deleteAfter = cursor.getInt(cursor.getColumnIndex("Delete_after")) == 1;
                    String repeatState = cursor.getString(cursor.getColumnIndex("Repeat_state"));

                    ManageAlarmData alarmData = new ManageAlarmData();
                    alarmData.setId(id);
                    alarmData.setCreatedTime(timeCreate);
                    alarmData.setEnabled(enabled);
                    alarmData.setHour(hour);
                    alarmData.setMinute(minutes);
                    alarmData.setRepeatType(repeatState);
                    alarmData.setRepeatDays(repeatDays);
                    alarmData.setLabel(label);
                    // The ringtone is stored as text and kept as a parsed Uri.
                    alarmData.setRingtoneUri(Uri.parse(alarmTone));
                    alarmData.setVibrate(vibrate);
                    alarmData.setDeleteAfter(deleteAfter);
                    alarmData.setFirstDay(firstDay);
                    alarmData.setTimeInMillis(timeInMillis);
                    alarms.add(alarmData);

                    //Default is not selected
                    alarmData.setSelected(false);
                } while (cursor.moveToNext());
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return alarms;
    }

    /**
     * Turns a Days string into Calendar.DAY_OF_WEEK values ordered from today: today first if
     * present, then later weekdays, then earlier ones, each group in Calendar order. Matching is a
     * case-insensitive substring search, so separators do not matter and a repeated day counts
     * once. Sunday (1) always falls in the earlier group unless today is Sunday. On a Wednesday,
     * "MON,WED,FRI," gives 4, 6, 2. A string with no abbreviation gives an empty list, and null
     * throws.
     */
    public static ArrayList<Integer> parseDays(String repeatDays) {
        ArrayList<Integer> laterDays = new ArrayList<>();
        ArrayList<Integer> earlierDays = new ArrayList<>();
        ArrayList<Integer> sortedDays = new ArrayList<>();
        boolean today = false;
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        if (repeatDays.toLowerCase().contains("MON".toLowerCase())) {

            if (Calendar.MONDAY < currentDay) {
                earlierDays.add(Calendar.MONDAY);
            } else if (Calendar.MONDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.MONDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("TUE".toLowerCase())) {

            if (Calendar.TUESDAY < currentDay) {
                earlierDays.add(Calendar.TUESDAY);
            } else if (Calendar.TUESDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.TUESDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("WED".toLowerCase())) {

            if (Calendar.WEDNESDAY < currentDay) {
                earlierDays.add(Calendar.WEDNESDAY);
            } else if (Calendar.WEDNESDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.WEDNESDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("THU".toLowerCase())) {

            if (Calendar.THURSDAY < currentDay) {
                earlierDays.add(Calendar.THURSDAY);
            } else if (Calendar.THURSDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.THURSDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("FRI".toLowerCase())) {

            if (Calendar.FRIDAY < currentDay) {
                earlierDays.add(Calendar.FRIDAY);
            } else if (Calendar.FRIDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.FRIDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("SAT".toLowerCase())) {

            if (Calendar.SATURDAY < currentDay) {
                earlierDays.add(Calendar.SATURDAY);
            } else if (Calendar.SATURDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.SATURDAY);
            }
        }

        if (repeatDays.toLowerCase().contains("SUN".toLowerCase())) {

            if (Calendar.SUNDAY < currentDay) {
                earlierDays.add(Calendar.SUNDAY);
            } else if (Calendar.SUNDAY == currentDay) {
                today = true;
            } else {
                laterDays.add(Calendar.SUNDAY);
            }
        }

        // Today goes first, so in this class days.get(0) is read as the first day to fire and
        // days.get(1) as the one after it.
        if (today) {
            sortedDays.add(currentDay);
        }

        if (laterDays.size() > 0) {
            sortedDays.addAll(laterDays);
        }

        if (earlierDays.size() > 0) {
            sortedDays.addAll(earlierDays);
        }

        return sortedDays;
    }

    /**
     * Registers an exact wake-up broadcast of the caller's intent at nextAlarm and adds
     * TIME_TO_MILLIS to that same intent. FLAG_UPDATE_CURRENT keeps an existing PendingIntent for
     * the same id and an equal intent but swaps in the new extras, so this reschedules in place.
     * The API-level branches match scheduleAlarm's.
     */
    public static void setAlarm(Context context, long nextAlarm, Intent intent, int id) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent.putExtra("TIME_TO_MILLIS", nextAlarm);

        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (am != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarm, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, nextAlarm, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, nextAlarm, pi);
            }
        }
    }

    private static String toAmPm(int hour) {
        return (hour >= 12) ? "PM" : "AM";
    }

    /**
     * Shows the alarm through AlarmNotifier with a title from resources and the alarm's time in
     * the device's 12- or 24-hour style, always with an AM/PM suffix.
     */
    private static void showNotification(Context context,
                                         ManageAlarmData alarmData) {

        boolean is24Hour = DateFormat.is24HourFormat(context);

        String alarmName = context.getResources().getString(R.string.scalarm_notification_title);
        String formattedDate = formatTime(is24Hour, alarmData.getHour(),
                alarmData.getMinute(), true);

        AlarmNotifier.show(context,
                alarmName,
                formattedDate,
                alarmData.getId(),
                alarmData);
    }

    /**
     * True when triggerTime's hour and minute, read in UTC, are strictly later than the local
     * clock's. The date is ignored, so a stored 18:00 gives true at 17:59 on any day and false at
     * 18:00.
     */
    private static boolean isLaterToday(long triggerTime) {
        Calendar currentCalendar = Calendar.getInstance();
        int currHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = currentCalendar.get(Calendar.MINUTE);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar originalTime = Calendar.getInstance(tz);
        originalTime.setTimeInMillis(triggerTime);
        int hour = originalTime.get(Calendar.HOUR_OF_DAY);
        int minute = originalTime.get(Calendar.MINUTE);

        return ((currHour < hour) || (currHour == hour && currMinute < minute));
    }

    /**
     * Cancels the broadcast registered for this alarm id. The intent names the same receiver with
     * the same request code, and extras are not part of PendingIntent matching, so this finds the
     * entry created by scheduleAlarm, or else creates one. Cancelling both the AlarmManager entry
     * and the PendingIntent makes a later FLAG_NO_CREATE lookup return null. Returns true in every
     * case.
     */
    public static boolean cancelAlarm(Context context, int alarmManagerId) {

        int requestCode = alarmManagerId;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ALARM_MANAGER_ID", alarmManagerId);

        // The flag here only serves to get a PendingIntent back, since it is cancelled straight
        // after.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        return true;
    }

    /**
     * Reads the row the cursor is already positioned on into a ManageAlarmData, without moving the
     * cursor; a null cursor gives null. Columns are handled as in readAlarms, and the cursor is
     * closed afterwards, so only one row can be read from it.
     */
    public static ManageAlarmData readAlarm(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        ManageAlarmData alarmData = new ManageAlarmData();

        try {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            long timeCreate = cursor.getLong(cursor.getColumnIndex("Create_Date"));
            boolean enabled = cursor.getInt(cursor.getColumnIndex("Enabled")) == 1;
            int hour = cursor.getInt(cursor.getColumnIndex("Hour"));
            int minutes = cursor.getInt(cursor.getColumnIndex("Minutes"));
            String label = cursor.getString(cursor.getColumnIndex("Label"));
            String repeatDays = cursor.getString(cursor.getColumnIndex("Days"));
            long timeInMillis = cursor.getLong(cursor.getColumnIndex("Time_in_milliseconds"));
            int firstDay = cursor.getInt(cursor.getColumnIndex("First_day"));
            String alarmTone = cursor.getString(cursor.getColumnIndex("Ringtone"));
            boolean vibrate = cursor.getInt(cursor.getColumnIndex("Vibrate_alarm_sounds")) == 1;
            boolean deleteAfter = cursor.getInt(cursor.getColumnIndex("Delete_after")) == 1;
            String repeatState = cursor.getString(cursor.getColumnIndex("Repeat_state"));


            alarmData.setId(id);
            alarmData.setCreatedTime(timeCreate);
            alarmData.setEnabled(enabled);
            alarmData.setHour(hour);
            alarmData.setMinute(minutes);
            alarmData.setRepeatType(repeatState);
            alarmData.setRepeatDays((repeatDays));

            alarmData.setTimeInMillis(timeInMillis);
            alarmData.setFirstDay(firstDay);
            alarmData.setLabel(label);

            alarmData.setRingtoneUri(Uri.parse(alarmTone));

            alarmData.setVibrate(vibrate);
            alarmData.setDeleteAfter(deleteAfter);

            //Default is not selected
            alarmData.setSelected(false);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return alarmData;
    }

    /**
     * Maps a stored repeat state to scheduleAlarm's typeFlag in two steps, first the string to an
     * intermediate code and then that code to the type. Daily gives 1, Monday to Friday 3, today 4
     * and tomorrow 5. Unknown strings stay -1, and a null state throws because a String switch
     * dereferences it.
     */
    public static int getRepeatCode(String repeatState, int daysSize, boolean deleteAfter) {
        int id = -1;
        switch (repeatState) {
            case "Repeat Custom":
                id = 0;
                break;
            case "Repeat Daily":
                id = 1;
                break;
            case "Monday to Friday":
                id = 2;
                break;
            case "Repeat Today":
                id = 3;
                break;
            case "Repeat Tomorrow":
                id = 4;
                break;
        }

        switch (id) {
            case 0://custom selected, a single kept day repeats weekly
                // A single custom day that is kept after it fires becomes type 2, the weekly
                // alarm. With more days, or with deleteAfter set, it stays custom.
                id = (daysSize == 1 && !deleteAfter) ? 2 : 0;
                break;

            case 1://repeat daily
                id = 1;
                break;

            case 2://mon to fri
                id = 3;
                break;

            case 3://today selected
                id = 4;
                break;
            case 4://tomorrow selected
                id = 5;
                break;
        }
        return id;
    }
}
