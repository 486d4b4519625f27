/*
 * Drives the alarm page through its UI under Robolectric and checks the results in several places:
 * the rows shown, the alarms stored in DB, what AlarmManager has scheduled, the latest toast and
 * the title of the contextual action bar. Each test fixes the clock with setClock, starts the app
 * and adds alarms with helpers from ScalarmTestSupport, so expected times follow from that fixed
 * clock. Selection mode is entered by a long press, and its state is read back through
 * actionBarTitle.
 */
package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest extends ScalarmTestSupport {

    @Test
    public void startShowsTheEmptyPage() {
        startApp();
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void storedAlarmsShowAsRows() {
        // At Wednesday 10:00, an 11:30 alarm is 1 h 30 min away and a 07:05 alarm rings the next
        // day, 14 h to midnight plus 7 h 05 min, 21 h 05 min away.
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        addAlarm(7, 5, "Work");

        assertEquals(View.GONE, app.get().findViewById(R.id.emptyView).getVisibility());
        // Rows appear in insertion order, Gym before Work, not in time order.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("11:30", text(row(0), R.id.scalarm_tv_item_time));
        assertEquals("Gym", text(row(0), R.id.scalarm_tv_item_label));
        assertEquals("Time remains: 01 h, 30 min", text(row(0), R.id.scalarm_tv_item_next_time));
        assertEquals("07:05", text(row(1), R.id.scalarm_tv_item_time));
        assertEquals("Work", text(row(1), R.id.scalarm_tv_item_label));
        assertEquals("Time remains: 21 h, 05 min", text(row(1), R.id.scalarm_tv_item_next_time));
    }

    @Test
    public void switchTurnsAlarmOffAndOn() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        // Adds through the repeat dialog, choosing custom repeat with only Wednesday ticked and
        // confirming with OK.
        addAlarm(11, 30, "Gym", R.id.scalarm_ll_repeat_button, R.id.scalarm_rb_repeat_once_custom,
                R.id.scalarm_chb_wednesday, R.id.scalarm_btn_dialog_ok);
        long id = storedAlarms(DB).get(0).getId();
        SwitchCompat enabled = row(0).findViewById(R.id.scalarm_sw_item_enabled);

        // The first click turns the alarm off: nothing is left scheduled for its id and the stored
        // row is disabled.
        enabled.performClick();
        assertNull(scheduled(id));
        assertFalse(storedAlarms(DB).get(0).isEnabled());
        assertEquals("Alarm is off", ShadowToast.getTextOfLatestToast());

        enabled.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(id);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The clock is Wednesday 10:00 and Wednesday is the chosen day, so the alarm is due today
        // at 11:30.
        assertAt(today(11, 30).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Gym", shadowOf(alarm.operation).getSavedIntent().getStringExtra("LABEL"));
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("ALARM_TYPE_FLAG", -1));
        assertTrue(storedAlarms(DB).get(0).isEnabled());
        assertEquals("Alarm is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchedOnAfterItsTimeOnAChosenDayRingsOnTheNextChosenDay() {
        // Monday 10:00 with a 9:00 alarm on Monday and Wednesday: today's 9:00 has passed, so the
        // next ring is Wednesday, two days ahead.
        setClock(Calendar.MONDAY, 10, 0);
        startApp();
        long id = addMondayAndWednesdayAlarm(9, 0);
        SwitchCompat enabled = row(0).findViewById(R.id.scalarm_sw_item_enabled);

        // Off and then on again, so the switch-on path has to compute the next ring itself.
        enabled.performClick();
        enabled.performClick();

        Calendar wednesday = today(9, 0);
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        assertAt(wednesday.getTimeInMillis(), scheduled(id).triggerAtTime);
    }

    @Test
    public void selectedRowsAreDeletedOnConfirm() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        addAlarm(12, 0, "Lunch");
        addAlarm(13, 0, "Call");
        // Kept before the delete so the ids of the deleted alarms can still be checked afterwards.
        List<ManageAlarmData> before = storedAlarms(DB);

        // Selects the first and third rows and confirms, so only Lunch should remain, in the
        // table, the list and the schedule.
        deleteSelected(DialogInterface.BUTTON_POSITIVE, 0, 2);

        List<ManageAlarmData> after = storedAlarms(DB);
        assertEquals(1, after.size());
        assertEquals("Lunch", after.get(0).getLabel());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Lunch", text(row(0), R.id.scalarm_tv_item_label));
        assertNull(scheduled(before.get(0).getId()));
        assertNotNull(scheduled(before.get(1).getId()));
        assertNull(scheduled(before.get(2).getId()));
    }

    @Test
    public void cancelKeepsSelectedRows() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        addAlarm(12, 0, "Lunch");

        // The negative button deletes nothing but still ends selection mode, so row 0 is no longer
        // selected and its alarm stays scheduled.
        deleteSelected(DialogInterface.BUTTON_NEGATIVE, 0, 1);

        assertEquals(2, storedAlarms(DB).size());
        assertEquals(2, list().getAdapter().getItemCount());
        assertFalse(row(0).isSelected());
        assertNotNull(scheduled(storedAlarms(DB).get(0).getId()));
    }

    @Test
    public void tapInSelectionModeTogglesTheRow() {
        setClock(Calendar.WEDNESDAY, 10, 0);
        startApp();
        addAlarm(11, 30, "Gym");
        addAlarm(12, 0, "Lunch");

        // Once a long press has started selection mode, a tap selects or unselects a row instead
        // of opening the alarm, so no activity is started.
        row(0).performLongClick();
        row(1).performClick();
        assertEquals("2 selected", actionBarTitle());
        assertTrue(row(1).isSelected());
        assertNull(shadowOf(app.get()).peekNextStartedActivityForResult());

        // Unselecting both rows ends selection mode, so the contextual bar is gone and the title
        // is null.
        row(1).performClick();
        row(0).performClick();
        assertNull(actionBarTitle());
        assertFalse(row(0).isSelected());
    }

    /**
     * Long-presses each given position, checks the count in the title, taps the delete action,
     * presses the given dialog button, and then expects selection mode to be closed.
     */
    private void deleteSelected(int button, int... positions) {
        for (int position : positions) {
            row(position).performLongClick();
        }
        assertEquals(positions.length + " selected", actionBarTitle());
        app.get().findViewById(R.id.scalarm_action_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the work the button click posted before the checks that follow.
        idle();
        assertNull(actionBarTitle());
    }

    /**
     * Idles first so posted UI updates have run; returns null whenever the contextual bar is
     * missing or hidden, which means selection mode is off.
     */
    private CharSequence actionBarTitle() {
        idle();
        ActionBarContextView bar = app.get().findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : bar.getTitle();
    }
}
