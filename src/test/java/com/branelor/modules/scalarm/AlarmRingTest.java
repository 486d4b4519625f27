/*
 * Drives the alarm app through Robolectric from the moment an alarm fires. Each test sets the wall
 * clock with setClock, starts the app and adds alarms through the edit screen, then fires the
 * matching AlarmManager entry and opens the pop-up that the receiver starts. Assertions then read
 * the shadow media player, vibrator, notification manager and AlarmManager, and the alarms stored
 * in each page's database. Together they check ringing, dismissal, the next trigger of repeating
 * alarms, removal of one-off alarms, and resetting after a boot or a clock change.
 */
package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branelor.MainActivity;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.ui.AlarmListFragment;
import com.branelor.modules.scalarm.ui.PopUpAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest extends ScalarmTestSupport {

    /**
     * One day in milliseconds, 86,400,000, used to step expected trigger times from today to a
     * later day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void ringingAlarmPlaysAndVibratesUntilDismissed() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the test can inspect the one the
        // pop-up starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The only stored alarm; ring fires its AlarmManager entry and returns the pop-up built
        // from the intent the receiver starts.
        PopUpAlarmActivity popUp = ring(storedAlarms(DB).get(0).getId());

        assertEquals("11:30", text(popUp, R.id.scalarm_tv_show_time_pop_up_page));
        assertEquals("AM", text(popUp, R.id.scalarm_tv_am_pm_pop_up_page));
        assertEquals("Gym", text(popUp, R.id.scalarm_tv_label_pop_up_page));
        // The OK row stays hidden while the alarm rings live; a missed alarm opened from its
        // notification shows it instead, as the boot test checks.
        assertEquals(View.GONE, popUp.findViewById(R.id.scalarm_rl_ok).getVisibility());
        // The last player created is the one playing the alarm.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // The alarm was stored with the device's default alarm sound, ALARM_SOUND, which
        // ScalarmTestSupport registers with media info so the shadow player can start it.
        assertEquals(DataSource.toDataSource(context, ALARM_SOUND), shadowOf(player).getDataSource());
        assertTrue(vibrator().isVibrating());

        // Dismissing must release the player (the shadow's END state), stop the vibration and
        // finish the pop-up.
        popUp.findViewById(R.id.scalarm_btn_dismiss_pop_up_page).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrator().isVibrating());
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void unplayableRingtoneFallsBackToTheDefaultAlarmSound() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        // A second sound with media info, made the device default below, so it can be played when
        // the stored sound fails.
        Uri newDefault = Uri.parse("content://media/internal/audio/media/8");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, newDefault), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, newDefault.toString());
        // From here on, any attempt to use the stored ringtone as the data source throws
        // IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, ALARM_SOUND), new IOException("gone"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ring(storedAlarms(DB).get(0).getId());

        MediaPlayer player = players.get(players.size() - 1);
        // The player ends up on the current default, and the alarm's stored ringtone is rewritten
        // to it.
        assertEquals(DataSource.toDataSource(context, newDefault), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(newDefault, storedAlarms(DB).get(0).getRingtoneUri());
    }

    @Test
    public void unansweredAlarmDismissesItselfAfterAMinute() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        PopUpAlarmActivity popUp = ring(storedAlarms(DB).get(0).getId());

        // After 59 s the pop-up is still up; after 2 s more, 61 s in all, it has finished, so the
        // time-out lies between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(popUp.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(popUp.isFinishing());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void dailyAlarmIsSetADayLater() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_daily, R.id.scalarm_btn_dialog_ok);
        long id = storedAlarms(DB).get(0).getId();

        ring(id);

        // The clock still reads 10:00, yet the next trigger is Thursday 11:30 rather than today's
        // 11:30: the next time is counted past the occurrence that rang.
        assertAt(today(11, 30).getTimeInMillis() + DAY, scheduled(id).triggerAtTime);
    }

    @Test
    public void weekdayAlarmRingingOnFridayIsSetForMonday() {
        setClock(Calendar.FRIDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Work", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_monday_to_friday, R.id.scalarm_btn_dialog_ok);
        long id = storedAlarms(DB).get(0).getId();

        ring(id);

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled(id).triggerAtTime);
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        // Friday 11:30 plus three days, 259,200,000 ms, is Monday 11:30, so Saturday and Sunday
        // are skipped.
        assertAt(today(11, 30).getTimeInMillis() + 3 * DAY, scheduled(id).triggerAtTime);
    }

    @Test
    public void customDaysAlarmRingingOnMondayIsSetForWednesday() {
        setClock(Calendar.MONDAY, 10, 0);
        startApp();
        long id = addMondayAndWednesdayAlarm(11, 30);
        // On Monday at 10:00 the 11:30 alarm still falls today, so it is first set for today.
        assertAt(today(11, 30).getTimeInMillis(), scheduled(id).triggerAtTime);

        ring(id);

        // After Monday's ring the next chosen day is Wednesday, two days on.
        assertAt(today(11, 30).getTimeInMillis() + 2 * DAY, scheduled(id).triggerAtTime);
    }

    @Test
    public void customDaysAlarmSetAfterItsTimeOnAChosenDayRingsOnTheSecondDayThenTheFirst() {
        setClock(Calendar.MONDAY, 10, 0);
        startApp();
        long id = addMondayAndWednesdayAlarm(9, 0);
        // Monday 09:00 has already passed at 10:00, so the first trigger is Wednesday 09:00, two
        // days later.
        assertAt(today(9, 0).getTimeInMillis() + 2 * DAY, scheduled(id).triggerAtTime);

        // The clock moves to Wednesday 09:00 before the ring, so today() below means Wednesday and
        // the next Monday is five days away.
        setClock(Calendar.WEDNESDAY, 9, 0);
        ring(id);

        assertAt(today(9, 0).getTimeInMillis() + 5 * DAY, scheduled(id).triggerAtTime);
    }

    @Test
    public void oneOffAlarmIsDeletedOrSwitchedOffAfterRinging() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Keep");
        // Only the second alarm has its delete-after switch on; storedAlarms returns the alarms in
        // the order they were added, as the assert below confirms.
        addAlarm(11, 45, "Once", R.id.scalarm_sw_delete_after);
        List<ManageAlarmData> before = storedAlarms(DB);
        assertTrue(before.get(1).isDeleteAfter());

        ring(before.get(0).getId());
        ring(before.get(1).getId());

        List<ManageAlarmData> after = storedAlarms(DB);
        // The delete-after alarm is gone from the database, while the other one-off alarm remains
        // but is switched off.
        assertEquals(1, after.size());
        assertEquals("Keep", after.get(0).getLabel());
        assertFalse(after.get(0).isEnabled());
    }

    @Test
    public void popUpOfAnAlarmDeletedAfterRingingClosesWhenTurned() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 45, "Once", R.id.scalarm_sw_delete_after);
        // The controller is kept so the pop-up can be recreated; by the time it is shown, the
        // delete-after alarm is already gone from the database.
        ActivityController<PopUpAlarmActivity> popUp = ringing(storedAlarms(DB).get(0).getId());
        assertTrue(storedAlarms(DB).isEmpty());

        // Recreating, as on a rotation, yields an instance that finishes instead of staying open
        // over an alarm that no longer exists.
        popUp.recreate();

        assertTrue(popUp.get().isFinishing());
    }

    @Test
    public void bootSetsEveryPageAlarmAgainAndNotifiesMissedOnes() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        // Home page: a daily alarm at 11:30 and a one-off at 10:30. The work page, with its own
        // database, gets a delete-after one-off at 10:40 and a one-off at 12:00.
        addAlarm(11, 30, "Daily", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_daily, R.id.scalarm_btn_dialog_ok);
        addAlarm(10, 30, "Missed");
        showPage("scalarm_work.db", "work");
        addAlarm(10, 40, "Missed once", R.id.scalarm_sw_delete_after);
        addAlarm(12, 0, "Later");
        List<ManageAlarmData> home = storedAlarms(DB);
        List<ManageAlarmData> work = storedAlarms("scalarm_work.db");
        // Firing every alarm removes it from AlarmManager, which is then empty as after a restart,
        // so anything held after the boot broadcast was set by the boot handling.
        for (ManageAlarmData alarm : home) {
            alarmManager().fireAlarm(scheduled(alarm.getId()));
        }
        for (ManageAlarmData alarm : work) {
            alarmManager().fireAlarm(scheduled(alarm.getId()));
        }
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());

        // At 11:00 the 10:30 and 10:40 alarms have been missed, while 11:30 and 12:00 are still
        // ahead.
        setClock(Calendar.WEDNESDAY, 11, 0);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // Alarms still ahead are set again on both pages. The missed one-off is not set and is
        // switched off, and the missed delete-after alarm is removed from the work database.
        assertAt(today(11, 30).getTimeInMillis(), scheduled(home.get(0).getId()).triggerAtTime);
        assertAt(today(12, 0).getTimeInMillis(), scheduled(work.get(1).getId()).triggerAtTime);
        assertNull(scheduled(home.get(1).getId()));
        assertFalse(storedAlarms(DB).get(1).isEnabled());
        assertEquals(1, storedAlarms("scalarm_work.db").size());

        // The missed alarm's notification is posted under its alarm id cast to int.
        Notification missed = shadowOf(notificationManager()).getNotification((int) home.get(1).getId());
        assertNotNull(missed);
        // Tapping the notification opens the pop-up in its missed form: OK shown, dismiss hidden,
        // the alarm's time and label shown, and OK closes it.
        Intent tap = shadowOf(missed.contentIntent).getSavedIntent();
        PopUpAlarmActivity popUp = Robolectric.buildActivity(PopUpAlarmActivity.class, tap).setup().get();
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.scalarm_rl_ok).getVisibility());
        assertEquals(View.GONE, popUp.findViewById(R.id.scalarm_rl_dismiss).getVisibility());
        assertEquals("10:30", text(popUp, R.id.scalarm_tv_show_time_pop_up_page));
        assertEquals("Missed", text(popUp, R.id.scalarm_tv_label_pop_up_page));
        popUp.findViewById(R.id.scalarm_btn_ok_pop_up_page).performClick();
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void clockChangeSetsPassedAlarmsAgainAndLeavesComingOnes() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(10, 30, "Daily", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_daily, R.id.scalarm_btn_dialog_ok);
        addAlarm(12, 0, "Later");
        List<ManageAlarmData> alarms = storedAlarms(DB);
        long later = scheduled(alarms.get(1).getId()).triggerAtTime;

        setClock(Calendar.WEDNESDAY, 11, 0);
        // At 11:00 the daily 10:30 alarm has passed and the 12:00 one has not.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();

        // The passed daily alarm moves to tomorrow 10:30. The coming alarm is compared exactly
        // rather than within assertAt's tolerance, so its trigger time must be left untouched.
        assertAt(today(10, 30).getTimeInMillis() + DAY, scheduled(alarms.get(0).getId()).triggerAtTime);
        assertEquals(later, scheduled(alarms.get(1).getId()).triggerAtTime);
    }

    /** Lets AlarmManager fire the alarm and opens the pop-up that AlarmReceiver starts. */
    private PopUpAlarmActivity ring(long id) {
        return ringing(id).get();
    }

    /**
     * Fires the alarm held under the id and idles the main looper so the receiver runs and starts
     * an activity. It then checks that this activity is the pop-up and builds it, fully set up,
     * from that same intent. getNextStartedActivity consumes the intent, so each call sees only
     * what its own ring started. The controller is returned so callers can recreate the pop-up.
     */
    private ActivityController<PopUpAlarmActivity> ringing(long id) {
        alarmManager().fireAlarm(scheduled(id));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopUpAlarmActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PopUpAlarmActivity.class, started).setup();
    }

    /** Shows a second alarm page in the host, with its own database. */
    private void showPage(String databaseName, String key) {
        // Replaces the main activity's content with a new list page whose arguments name its page
        // key, its database and the shared preference store, so alarms added afterwards go to that
        // database.
        Fragment page = new AlarmListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("PAGE_ID", key);
        args.putString("DATA_BASE_NAME", databaseName);
        args.putString("DATA_BASE_INDEX", key);
        args.putString("PREFERENCE_DB_NAME", MainActivity.PREFERENCE_DB_NAME);
        page.setArguments(args);
        app.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        idle();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
