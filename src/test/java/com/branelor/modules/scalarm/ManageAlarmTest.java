/*
 * Covers the alarm app's edit screen under Robolectric. Tests set the wall clock and open the
 * screen from the list page's add button or a row. They then set time, label, repeat, ringtone or
 * delete through its views and press OK or delete. Checks cover the screen's text, toasts, alarms
 * stored in the page database, the entry AlarmManager holds under the alarm id, and the list rows
 * once the result is handed back. Helpers at the end open a new alarm and drive the repeat dialog,
 * idling the main looper after opening it and before its views are tapped.
 */
package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.ui.ManageAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageAlarmTest extends ScalarmTestSupport {

    @Test
    public void newAlarmIsScheduledStoredAndListed() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        ActivityController<ManageAlarmActivity> edit = openEditScreen(app.get().findViewById(R.id.scalarm_action_add));
        TimePicker picker = edit.get().findViewById(R.id.scalarm_time_picker);
        // A new alarm starts at the current time, 10:00, which is not later than now, so it counts
        // as tomorrow, a full day away.
        assertEquals(10, picker.getHour());
        assertEquals(0, picker.getMinute());
        assertEquals("Tomorrow", text(edit.get(), R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 01 d", text(edit.get(), R.id.scalarm_tv_time_remain));

        // 11:30 is still ahead today: 1 h 30 min remaining.
        setTime(edit.get(), 11, 30);
        assertEquals("Today", text(edit.get(), R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 01 h, 30 min", text(edit.get(), R.id.scalarm_tv_time_remain));
        setLabel(edit.get(), "Gym");
        edit.get().findViewById(R.id.scalarm_ok_button).performClick();
        // Saving also shows the remaining time as a toast.
        assertEquals("Time remains: 01 h, 30 min", ShadowToast.getTextOfLatestToast());
        returnToList(edit);

        List<ManageAlarmData> stored = storedAlarms(DB);
        assertEquals(1, stored.size());
        ManageAlarmData alarm = stored.get(0);
        assertEquals("Gym", alarm.getLabel());
        assertEquals(11, alarm.getHour());
        assertEquals(30, alarm.getMinute());
        // The stored repeat type reads "Repeat Today", and the ringtone defaults to the device
        // alarm sound.
        assertEquals("Repeat Today", alarm.getRepeatType());
        assertEquals(ALARM_SOUND, alarm.getRingtoneUri());
        assertTrue(alarm.isEnabled());
        // AlarmManager holds the alarm under a pending intent whose request code is the alarm id,
        // as RTC_WAKEUP at today 11:30.
        ShadowAlarmManager.ScheduledAlarm scheduled = scheduled(alarm.getId());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertAt(today(11, 30).getTimeInMillis(), scheduled.triggerAtTime);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void editedAlarmIsRescheduledAndReplacedInPlace() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        addAlarm(12, 0, "Lunch");
        long id = storedAlarms(DB).get(0).getId();

        // Tapping a row opens the screen filled with that alarm's time and label.
        ActivityController<ManageAlarmActivity> edit = openEditScreen(row(0));
        TimePicker picker = edit.get().findViewById(R.id.scalarm_time_picker);
        assertEquals(11, picker.getHour());
        assertEquals(30, picker.getMinute());
        assertEquals("Gym", ((EditText) edit.get().findViewById(R.id.scalarm_et_label)).getText().toString());
        setTime(edit.get(), 12, 15);
        setLabel(edit.get(), "Swim");
        edit.get().findViewById(R.id.scalarm_ok_button).performClick();
        returnToList(edit);

        // Editing keeps the id and the row's position: the first row now shows Swim at 12:15, and
        // Lunch stays second.
        List<ManageAlarmData> stored = storedAlarms(DB);
        assertEquals(2, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("Swim", stored.get(0).getLabel());
        assertEquals(15, stored.get(0).getMinute());
        assertAt(today(12, 15).getTimeInMillis(), scheduled(id).triggerAtTime);
        assertEquals("Swim", text(row(0), R.id.scalarm_tv_item_label));
        assertEquals("12:15", text(row(0), R.id.scalarm_tv_item_time));
        assertEquals("Lunch", text(row(1), R.id.scalarm_tv_item_label));
    }

    @Test
    public void editScreenOfModeThreeKeepsItsEditsWhenTurned() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        ManageAlarmData alarm = storedAlarms(DB).get(0);
        // Builds the edit screen directly with the extras the list page passes for mode 3: the
        // request code, the alarm itself and the database name.
        Intent open = new Intent(context, ManageAlarmActivity.class).putExtra("REQUEST_CODE", 3)
                .putExtra("MANAGE_ALARM_DATA", alarm).putExtra("DATA_BASE_NAME", DB);
        ActivityController<ManageAlarmActivity> edit = Robolectric.buildActivity(ManageAlarmActivity.class, open).setup();
        setTime(edit.get(), 12, 15);

        // Recreating, as on a rotation, keeps the 12:15 set before it; OK then reschedules the
        // alarm and closes the screen.
        edit.recreate();
        edit.get().findViewById(R.id.scalarm_ok_button).performClick();

        assertAt(today(12, 15).getTimeInMillis(), scheduled(alarm.getId()).triggerAtTime);
        assertTrue(edit.get().isFinishing());
    }

    @Test
    public void editScreenOpenedWithoutExtrasIgnoresTimeChangesTicksAndOk() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        // No extras, so no alarm, database or request code reach the screen.
        ManageAlarmActivity edit = Robolectric.buildActivity(ManageAlarmActivity.class).setup().get();

        // A time change, a clock tick and OK all leave AlarmManager empty and the screen open.
        setTime(edit, 11, 30);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        edit.findViewById(R.id.scalarm_ok_button).performClick();

        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void alarmDeletedOnItsScreenLeavesListDatabaseAndAlarmManager() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        long id = storedAlarms(DB).get(0).getId();

        ActivityController<ManageAlarmActivity> edit = openEditScreen(row(0));
        // Delete asks for confirmation, and the dialog's positive button gives it.
        edit.get().findViewById(R.id.scalarm_manage_alarm_delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        returnToList(edit);

        // The alarm leaves the database and AlarmManager, and the list shows its empty view.
        assertEquals(0, storedAlarms(DB).size());
        assertNull(scheduled(id));
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void dailyRepeatMasksDeleteAfterAndCancelKeepsIt() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        // At 10:00 on Wednesday, 09:30 has already passed today.
        ManageAlarmActivity edit = openNewAlarm(9, 30);

        // With Daily, the next ring is tomorrow 09:30, 23 h 30 min away.
        chooseRepeat(edit, R.id.scalarm_rb_repeat_daily, R.id.scalarm_btn_dialog_ok);
        assertEquals("Daily", text(edit, R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 23 h, 30 min", text(edit, R.id.scalarm_tv_time_remain));
        // For a repeating alarm a mask covers the delete-after switch; tapping the mask only shows
        // a toast saying why the switch is unavailable.
        View mask = edit.findViewById(R.id.scalarm_ll_mask_delete_after);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals("Only for alarms that ring once", ShadowToast.getTextOfLatestToast());

        // Cancel drops the Monday-to-Friday choice and keeps Daily.
        chooseRepeat(edit, R.id.scalarm_rb_repeat_monday_to_friday, R.id.scalarm_btn_dialog_cancel);
        assertEquals("Daily", text(edit, R.id.scalarm_tv_setting_repeat));

        edit.findViewById(R.id.scalarm_ok_button).performClick();
        ManageAlarmData stored = storedAlarms(DB).get(0);
        assertEquals("Repeat Daily", stored.getRepeatType());
        Calendar tomorrow = today(9, 30);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertAt(tomorrow.getTimeInMillis(), scheduled(stored.getId()).triggerAtTime);
    }

    @Test
    public void weekdayRepeatSkipsTheWeekend() {
        setClock(Calendar.FRIDAY, 10, 0);
        ManageAlarmActivity edit = openNewAlarm(9, 30);
        // From Friday 10:00, 09:30 next falls on Monday: 2 d 23 h 30 min away, three calendar days
        // on.
        chooseRepeat(edit, R.id.scalarm_rb_repeat_monday_to_friday, R.id.scalarm_btn_dialog_ok);
        assertEquals("Monday to Friday", text(edit, R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 02 d, 23 h, 30 min", text(edit, R.id.scalarm_tv_time_remain));
        edit.findViewById(R.id.scalarm_ok_button).performClick();
        Calendar monday = today(9, 30);
        monday.add(Calendar.DAY_OF_MONTH, 3);
        assertAt(monday.getTimeInMillis(), scheduled(storedAlarms(DB).get(0).getId()).triggerAtTime);

        // From Saturday 10:00, Monday 11:00 is 2 d 1 h away. openNewAlarm starts the app again,
        // and the new alarm is the second one stored.
        setClock(Calendar.SATURDAY, 10, 0);
        edit = openNewAlarm(11, 0);
        chooseRepeat(edit, R.id.scalarm_rb_repeat_monday_to_friday, R.id.scalarm_btn_dialog_ok);
        assertEquals("Time remains: 02 d, 01 h", text(edit, R.id.scalarm_tv_time_remain));
        edit.findViewById(R.id.scalarm_ok_button).performClick();
        monday = today(11, 0);
        monday.add(Calendar.DAY_OF_MONTH, 2);
        assertAt(monday.getTimeInMillis(), scheduled(storedAlarms(DB).get(1).getId()).triggerAtTime);
    }

    @Test
    public void customDaysRingOnTheNextChosenDay() {
        setClock(Calendar.MONDAY, 10, 0);
        ManageAlarmActivity edit = openNewAlarm(9, 0);

        // On Monday at 10:00, 09:00 has passed, so the next chosen day is Wednesday, 1 d 23 h
        // away.
        chooseDays(edit, R.id.scalarm_chb_monday, R.id.scalarm_chb_wednesday);
        assertEquals("Mon, Wed", text(edit, R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 01 d, 23 h", text(edit, R.id.scalarm_tv_time_remain));

        edit.findViewById(R.id.scalarm_ok_button).performClick();
        ManageAlarmData stored = storedAlarms(DB).get(0);
        // Chosen days are stored as upper-case short names, each followed by a comma.
        assertEquals("MON,WED,", stored.getRepeatDays());
        Calendar wednesday = today(9, 0);
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        assertAt(wednesday.getTimeInMillis(), scheduled(stored.getId()).triggerAtTime);
    }

    @Test
    public void noDayTickedCountsFromToday() {
        setClock(Calendar.SATURDAY, 10, 0);
        ManageAlarmActivity edit = openNewAlarm(9, 0);
        chooseDays(edit, R.id.scalarm_chb_monday, R.id.scalarm_chb_wednesday);
        assertEquals("Mon, Wed", text(edit, R.id.scalarm_tv_setting_repeat));

        // The second pass taps the same boxes again, which clears them.
        chooseDays(edit, R.id.scalarm_chb_monday, R.id.scalarm_chb_wednesday);
        // With no day ticked the alarm counts from today like a one-off: 09:00 has passed on
        // Saturday, so it rings tomorrow, 23 h away, and the delete-after mask is gone.
        assertEquals("Tomorrow", text(edit, R.id.scalarm_tv_setting_repeat));
        assertEquals("Time remains: 23 h", text(edit, R.id.scalarm_tv_time_remain));
        assertEquals(View.GONE, edit.findViewById(R.id.scalarm_ll_mask_delete_after).getVisibility());
    }

    @Test
    public void pickedRingtoneIsShownAndStored() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        Uri picked = Uri.parse("content://media/internal/audio/media/9");
        // The picked sound gets media info, and read-storage permission is granted up front, so
        // the button opens the picker directly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, picked), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ManageAlarmActivity edit = openNewAlarm(11, 0);

        edit.findViewById(R.id.scalarm_ll_ringtone_button).performClick();
        // The picker is asked for alarm sounds, and its result is delivered back with the picked
        // URI.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, pick.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // The screen shows the picked sound's title, and OK stores its URI.
        assertEquals(RingtoneManager.getRingtone(context, picked).getTitle(context), text(edit, R.id.scalarm_tv_setting_ringtone));

        edit.findViewById(R.id.scalarm_ok_button).performClick();
        assertEquals(picked, storedAlarms(DB).get(0).getRingtoneUri());
    }

    @Test
    public void ringtoneButtonAsksToReadStorageAndOpensThePickerOnceGranted() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        ManageAlarmActivity edit = openNewAlarm(11, 0);

        // Without the permission, the button first requests it.
        edit.findViewById(R.id.scalarm_ll_ringtone_button).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        // Grants what was asked and delivers the result as the system would after the user
        // accepts; the picker then opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Starts the app, opens the add screen and sets its time. Only the activity is returned, so
     * the result is never handed back to the list page, yet OK still stores and schedules the
     * alarm.
     */
    private ManageAlarmActivity openNewAlarm(int hour, int minute) {
        startApp();
        ManageAlarmActivity edit = openEditScreen(app.get().findViewById(R.id.scalarm_action_add)).get();
        setTime(edit, hour, minute);
        return edit;
    }

    private static void openRepeat(ManageAlarmActivity edit) {
        edit.findViewById(R.id.scalarm_ll_repeat_button).performClick();
        idle();
    }

    /**
     * Opens the repeat dialog, taps one option, then the given dialog button, OK or cancel, and
     * idles.
     */
    private static void chooseRepeat(ManageAlarmActivity edit, int radio, int button) {
        openRepeat(edit);
        edit.findViewById(radio).performClick();
        edit.findViewById(button).performClick();
        idle();
    }

    /** In the repeat dialog: custom days, a tap on each box given, OK. */
    private static void chooseDays(ManageAlarmActivity edit, int... boxes) {
        // Custom days needs its radio chosen first; a box tapped a second time is unticked again.
        openRepeat(edit);
        edit.findViewById(R.id.scalarm_rb_repeat_once_custom).performClick();
        for (int box : boxes) {
            edit.findViewById(box).performClick();
        }
        edit.findViewById(R.id.scalarm_btn_dialog_ok).performClick();
        idle();
    }
}
