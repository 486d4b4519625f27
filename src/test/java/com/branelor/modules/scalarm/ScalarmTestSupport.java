package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branelor.MainActivity;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.ui.ManageAlarmActivity;
import com.branelor.modules.scalarm.utils.AlarmScheduler;
import com.branelor.modules.scalarm.utils.database.AlarmDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the tests share: a wall clock set to a chosen weekday and time (through the default time
 * zone, since app code reads the real clock), the device's default alarm sound, the app started
 * from its launcher, and alarms added through the edit screen as a user would.
 */
public abstract class ScalarmTestSupport {

    protected static final String DB = "scalarm_alarms.db";
    /**
     * This is the device's default alarm sound in every test, and new alarms store it as their
     * ringtone.
     */
    protected static final Uri ALARM_SOUND = Uri.parse("content://media/internal/audio/media/7");

    protected Context context;
    protected ActivityController<MainActivity> app;
    private TimeZone savedZone;

    @Before
    public void setUpDevice() {
        // The default time zone is global to the JVM, so it is saved here and restored after each
        // test.
        savedZone = TimeZone.getDefault();
        context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, ALARM_SOUND.toString());
        // The media shadow only plays sources registered with it; this one gets a length of 3000
        // ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ALARM_SOUND), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Makes the local wall clock read the given weekday and time, at the start of that minute. The
     * local date is never behind the UTC date, as the app's stored times (wall time in UTC fields)
     * expect.
     */
    protected static void setClock(int dayOfWeek, int hour, int minute) {
        // The difference between the wanted wall time and the UTC time now becomes the zone's raw
        // offset.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar wanted = (Calendar) utc.clone();
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        // The offset keeps UTC's current seconds and milliseconds, so at this instant the local
        // clock reads exactly the start of the minute.
        wanted.set(Calendar.SECOND, 0);
        wanted.set(Calendar.MILLISECOND, 0);
        // This moves 0 to 6 days forward to the wanted weekday, so the local date is the UTC date
        // or later. Example: at Tuesday 14:20 UTC, asking for Wednesday 10:00 adds 1 day, which
        // gives an offset of +19 h 40 min.
        wanted.add(Calendar.DAY_OF_MONTH, (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // SimpleTimeZone built this way has no daylight saving, so every local day is 24 hours
        // long.
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - utc.getTimeInMillis()), "ScalarmClock"));
    }

    protected static Calendar today(int hour, int minute) {
        // The date comes from the zone that setClock set, so "today" is the local weekday chosen
        // there.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The app keeps the milliseconds of "now" in the trigger times it computes. The delta is a
     * double so that the times are compared as doubles, which hold them exactly; as floats they
     * round to steps of about 131 s.
     */
    protected static void assertAt(long expected, long triggerAtTime) {
        assertEquals(expected, triggerAtTime, 999.0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // This runs the main-looper work that was posted while the app started.
        idle();
        return app.get();
    }

    protected RecyclerView list() {
        return (RecyclerView) app.get().findViewById(R.id.scalarm_rv_alarm_list);
    }

    protected View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view and returns the edit screen that the list page starts for a result. */
    protected ActivityController<ManageAlarmActivity> openEditScreen(View tapped) {
        tapped.performClick();
        // The request is peeked, not taken, so returnToList can take the same request and answer
        // it.
        Intent started = shadowOf(app.get()).peekNextStartedActivityForResult().intent;
        // The list page is paused while the edit screen is in front, as Android does.
        app.pause();
        return Robolectric.buildActivity(ManageAlarmActivity.class, started).setup();
    }

    /** Hands the edit screen's result back to the list page, which then resumes, as Android does. */
    protected void returnToList(ActivityController<ManageAlarmActivity> edit) {
        ShadowActivity.IntentForResult request = shadowOf(app.get()).getNextStartedActivityForResult();
        ShadowActivity screen = shadowOf(edit.get());
        // The result is delivered before the list page resumes, the same order Android uses for
        // onActivityResult and onResume.
        shadowOf(app.get()).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
        edit.pause().stop().destroy();
        app.resume();
        idle();
    }

    protected static void setTime(ManageAlarmActivity edit, int hour, int minute) {
        TimePicker picker = edit.findViewById(R.id.scalarm_time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    protected static void setLabel(ManageAlarmActivity edit, String label) {
        ((EditText) edit.findViewById(R.id.scalarm_et_label)).setText(label);
    }

    /**
     * Adds an alarm from the list page's add button: time, label, then a tap on each view given
     * (the repeat dialog's, the switches), then OK.
     */
    protected void addAlarm(int hour, int minute, String label, int... taps) {
        ActivityController<ManageAlarmActivity> edit = openEditScreen(app.get().findViewById(R.id.scalarm_action_add));
        setTime(edit.get(), hour, minute);
        setLabel(edit.get(), label);
        for (int tap : taps) {
            edit.get().findViewById(tap).performClick();
            // Idling after each tap lets a dialog opened by one tap show before the next tap looks
            // up its views.
            idle();
        }
        edit.get().findViewById(R.id.scalarm_ok_button).performClick();
        returnToList(edit);
    }

    /** Adds a custom alarm for Monday and Wednesday at the given time and returns its id. */
    protected long addMondayAndWednesdayAlarm(int hour, int minute) {
        addAlarm(hour, minute, "Swim", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_once_custom,
                R.id.scalarm_chb_monday, R.id.scalarm_chb_wednesday, R.id.scalarm_btn_dialog_ok);
        // This takes the first stored alarm, so it returns the new one only when the database was
        // empty before.
        return storedAlarms(DB).get(0).getId();
    }

    protected List<ManageAlarmData> storedAlarms(String databaseName) {
        // Each call opens a fresh connection and closes it after reading, so it sees what the app
        // has written so far.
        AlarmDatabase database = new AlarmDatabase(context, databaseName);
        List<ManageAlarmData> alarms = AlarmScheduler.readAlarms(database.getAlarmsCursor());
        database.close();
        return alarms;
    }

    protected static ShadowAlarmManager alarmManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** The alarm AlarmManager holds under the given id, or null. */
    protected static ShadowAlarmManager.ScheduledAlarm scheduled(long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // The app's pending intents carry the alarm id, cast to int, as their request code.
            if (shadowOf(alarm.operation).getRequestCode() == (int) id) {
                return alarm;
            }
        }
        return null;
    }
}
