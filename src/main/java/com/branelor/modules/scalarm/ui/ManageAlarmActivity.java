/*
 * Runs the screen that creates or edits one alarm: its time, repeat days, ringtone, vibration,
 * delete-after option and label. onCreate reads a database name and a mode from the intent extras.
 * Mode 1 starts a new alarm, and modes 2 and 3 load an existing ManageAlarmData; onCreate then
 * fills the fields and views and wires every listener. Repeat state is held in repeatCustomData
 * and repeatButtonSet. Picker changes, minute ticks and the repeat fragment's callback each
 * recompute the "time remaining" text through updateRemainTime. On OK, fillAlarmData copies the
 * fields into alarmData, AlarmScheduler schedules it, the database stores it and a result intent
 * goes back. onSaveInstanceState and onCreate together carry state across recreation.
 */
package com.branelor.modules.scalarm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.branelor.ActivityRegistry;
import com.branelor.BaseActivity;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.listener.RepeatListener;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.model.RepeatCustomData;
import com.branelor.modules.scalarm.utils.AlarmScheduler;
import com.branelor.modules.scalarm.utils.ThemeUtils;
import com.branelor.modules.scalarm.utils.database.AlarmDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implements RepeatListener so it can take repeat choices back through onRepeatSettingsChanged.
 * Most fields below are shared state that several listeners read and write, so a change in one
 * handler affects the others.
 */
public class ManageAlarmActivity extends BaseActivity implements RepeatListener {
    private static final String TAG = ManageAlarmActivity.class.getSimpleName();
    /**
     * Hold the stored alarm's time in modes 2 and 3. Mode 1 never assigns them, so they stay 0.
     */
    private int originalHour;
    private int originalMinute;
    /**
     * Weekday number in Calendar.DAY_OF_WEEK terms (1 = Sunday … 7 = Saturday), written by
     * updateRemainTime and by mode 1 setup. The repeat button uses it to seed a one-day custom
     * repeat.
     */
    private int selectedDay;

    private AlarmDatabase database;
    /**
     * Comes from the "DATA_BASE_NAME" extra and is passed both to AlarmDatabase and to
     * AlarmScheduler.scheduleAlarm.
     */
    private String dbName;

    private BroadcastReceiver timeTickReceiver;

    private TimePicker timePicker;
    /**
     * Working alarm time. readTime, onTimeChanged and the mode 2/3 load set it, and fillAlarmData
     * copies it into alarmData.
     */
    private int hour;
    private int minute;

    private SwitchCompat deleteAfterSwitch;

    private LinearLayout ringtoneButton;
    private Uri ringtoneUri;
    /**
     * showToast cancels this before showing a new one, so quick repeated messages replace each
     * other instead of queueing. onCreate creates an empty Toast first so the first cancel has an
     * object to act on.
     */
    private Toast toast;

    /**
     * Set only on a mode 1 save: a random UUID whose hashCode becomes the alarm's id for both
     * scheduling and the database row.
     */
    private String alarmUuid = null;
    private Boolean vibrateAlarm = true;
    private Boolean deleteAfter = false;
    private String label;

    /**
     * Sent to the repeat fragment as "DEFAULT_REPEAT_MODE". Modes 2 and 3 set it false, and the
     * fragment's callback overwrites it.
     */
    private Boolean defaultRepeatMode = true;
    /**
     * Set true in onSaveInstanceState before it is written out, and reset to false in
     * onRestoreInstanceState.
     */
    private Boolean orientationChanged = false;
    /**
     * True once a repeat has been chosen through the repeat button, or when a loaded alarm's type
     * is neither Today nor Tomorrow. While false, OK rewrites the repeat to a one-time
     * today/tomorrow alarm, and updateRemainTime takes its "not set" paths.
     */
    private Boolean repeatButtonSet;
    /**
     * Repeat type string plus seven weekday flags. The code compares the type against "Repeat
     * Custom", "Repeat Daily", "Monday to Friday", "Repeat Today" and "Repeat Tomorrow".
     */
    private RepeatCustomData repeatCustomData;

    private TextView repeatTextView;
    private TextView ringtoneTextView;
    private TextView remainTimeTextView;
    /**
     * List position from the "ITEM_POSITION" extra, echoed back in the delete and modify result
     * intents.
     */
    private int itemPosition;
    private ManageAlarmData alarmData;
    /**
     * From the "REQUEST_CODE" extra: 1 creates, and 2 or 3 edit. Only mode 2 reads ITEM_POSITION
     * from the extras. With no extras it stays 0, and no load branch runs.
     */
    private int mode;

    /**
     * Visible for repeating types, where tapping it shows the "only for repeat once" toast. It is
     * gone for Today and Tomorrow, leaving the delete-after switch usable.
     */
    private LinearLayout deleteAfterMask;

    /**
     * setCurrentHour/setCurrentMinute were replaced by setHour/setMinute in API 23, so the branch
     * picks the call by SDK_INT. onCreate calls this before the time-changed listener is attached,
     * so those calls do not trigger updateRemainTime.
     */
    private void setTime(int hour, int minute) {
        if (Build.VERSION.SDK_INT < 23) {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        } else {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
    }

    /**
     * Empty text stores "" rather than null, so later label.equals calls have a value to work on.
     * Non-empty text also hides the soft keyboard.
     */
    private void saveLabel(EditText labelEditText) {
        if (labelEditText.getText().length() > 0) {
            label = labelEditText.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(labelEditText.getWindowToken(), 0);
        }
        else label = "";
    }

    /**
     * Copies the picker's current values into the hour and minute fields, with the same API 23
     * split as setTime.
     */
    private void readTime(TimePicker tp) {
        if (Build.VERSION.SDK_INT < 23) {
            hour = tp.getCurrentHour();
            minute = tp.getCurrentMinute();
        } else {
            hour = tp.getHour();
            minute = tp.getMinute();
        }
    }

    /**
     * Adds the fragment over the whole content view under a fixed tag and puts it on the back
     * stack, so Back pops the fragment instead of finishing the activity.
     */
    private void showRepeatFragment(RepeatSettingsFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, fragment, "RepeatSettingsFragment");
        transaction.addToBackStack("RepeatSettingsFragment");
        transaction.commit();
    }

    /**
     * Mode 1 inserts a new row under idx, the UUID hash, storing booleans as 1/0 and the ringtone
     * URI as a string. Mode 2 updates the existing row from alarmData. Any other mode writes
     * nothing.
     */
    private void saveToDatabase(AlarmDatabase database, long idx) {
        if (mode == 1) {
            database.insertAlarm(idx, alarmData.getRepeatType(), alarmData.getRepeatDays(), alarmData.getFirstDay(),
                    alarmData.getTimeInMillis(), alarmData.getHour(), alarmData.getMinute(),
                    alarmData.getRingtoneUri().toString(), alarmData.getVibrate() ? 1 : 0,
                    alarmData.isDeleteAfter() ? 1 : 0, alarmData.getLabel(), alarmData.getCreatedTime(),
                    alarmData.isEnabled() ? 1 : 0);
        }
        else if (mode == 2) {
            database.updateAlarm(alarmData);
        }
    }

    private void showToast(String text) {
        toast.cancel();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Rebuilds the weekday flags from a stored day list by case-insensitive substring match. For
     * example, "MON,FRI," sets Monday and Friday. Order does not matter, and an empty string sets
     * no flag.
     */
    private void applyRepeatDays(String repeatDays, String repeatType) {
        repeatCustomData = new RepeatCustomData();
        repeatCustomData.setRepeatType(repeatType);

        if (repeatDays.toLowerCase().contains("SUN".toLowerCase()))
            repeatCustomData.setSunday(true);
        if (repeatDays.toLowerCase().contains("MON".toLowerCase()))
            repeatCustomData.setMonday(true);
        if (repeatDays.toLowerCase().contains("TUE".toLowerCase()))
            repeatCustomData.setTuesday(true);
        if (repeatDays.toLowerCase().contains("WED".toLowerCase()))
            repeatCustomData.setWednesday(true);
        if (repeatDays.toLowerCase().contains("THU".toLowerCase()))
            repeatCustomData.setThursday(true);
        if (repeatDays.toLowerCase().contains("FRI".toLowerCase()))
            repeatCustomData.setFriday(true);
        if (repeatDays.toLowerCase().contains("SAT".toLowerCase()))
            repeatCustomData.setSaturday(true);
    }

    /**
     * Opens the system ringtone picker for alarm sounds, preselected with the current URI or the
     * default alarm sound, and offering both silent and default entries. Request code 0 is matched
     * in onActivityResult.
     */
    private void pickRingtone() {
        Intent pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                (ringtoneUri == null) ? defaultRingtoneUri() : ringtoneUri);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                getResources().getString(R.string.scalarm_select_ringtone));
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(pickIntent, 0);
    }

    /**
     * Builds a fresh one-day repeat. With day -1 the day comes from today: offset 0 gives "Repeat
     * Today", 1 gives "Repeat Tomorrow", and any other offset gives "Repeat Custom" on tomorrow's
     * weekday. Any other day value gives "Repeat Custom" on that weekday.
     */
    private void setRepeatFromDay(int day, int offset) { //Offset = 0 - today, 1 - tomorrow
        repeatCustomData = new RepeatCustomData();

        if (day == -1) {
            if (offset == 0) {
                repeatCustomData.setRepeatType("Repeat Today");
            } else if (offset == 1) {
                repeatCustomData.setRepeatType("Repeat Tomorrow");
            } else {
                repeatCustomData.setRepeatType("Repeat Custom");
            }
        } else {
            repeatCustomData.setRepeatType("Repeat Custom");
        }

        Calendar calendar = Calendar.getInstance();
        int chosenDay;
        // Every offset except 0 moves one day ahead, so offset -1 also lands on tomorrow.
        if (day == -1) {
            chosenDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (offset != 0) {
                chosenDay++;
            }
            // Wraps Saturday into the next week. For example, Saturday is 7, and with offset 1
            // that becomes 8, which turns into 1 (Sunday).
            if (chosenDay == 8)
                chosenDay = 1;
        }
        else {
            chosenDay = day;
        }

        // Maps Calendar weekday numbers to flags. A value outside 1–7 sets no flag.
        switch (chosenDay) {
            case 1: repeatCustomData.setSunday(true);
                break;
            case 2: repeatCustomData.setMonday(true);
                break;
            case 3: repeatCustomData.setTuesday(true);
                break;
            case 4: repeatCustomData.setWednesday(true);
                break;
            case 5: repeatCustomData.setThursday(true);
                break;
            case 6: repeatCustomData.setFriday(true);
                break;
            case 7: repeatCustomData.setSaturday(true);
                break;
        }
    }

    private Uri defaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
    }

    /**
     * Changes only the label text, not repeatCustomData's type. A time strictly later than now
     * counts as today, and an equal minute counts as tomorrow. At 08:30, picking 08:30 shows
     * Tomorrow and 08:31 shows Today.
     */
    private void updateRepeatLabel(int hour, int minute) {
        Calendar rightNow = Calendar.getInstance();
        if ((hour > rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE)))) {
            repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_today));
        }
        else
            repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_tomorrow));
    }

    /**
     * Lists set days Monday first, each followed by a comma. Monday plus Sunday gives "MON,SUN,",
     * and no flags gives "". This is the form stored as repeat days and passed to
     * AlarmScheduler.parseDays.
     */
    private String buildRepeatDaysString() {
        String buildRepeatDays = "";
        if (repeatCustomData.isMonday()) {
            buildRepeatDays += "MON,";
        }
        if (repeatCustomData.isTuesday()) {
            buildRepeatDays += "TUE,";
        }
        if (repeatCustomData.isWednesday()) {
            buildRepeatDays += "WED,";
        }
        if (repeatCustomData.isThursday()) {
            buildRepeatDays += "THU,";
        }
        if (repeatCustomData.isFriday()) {
            buildRepeatDays += "FRI,";
        }
        if (repeatCustomData.isSaturday()) {
            buildRepeatDays += "SAT,";
        }
        if (repeatCustomData.isSunday()) {
            buildRepeatDays += "SUN,";
        }
        return buildRepeatDays;
    }

    /**
     * Picks the weekday number of the next ring, stores it in selectedDay and shows
     * AlarmScheduler.formatNextAlarmTime's text for it. The choice depends on whether the first
     * listed day is today, whether the picked time is still ahead, the repeat type and
     * repeatButtonSet.
     */
    private void updateRemainTime(int hour, int minute) {
        Calendar rightNow = Calendar.getInstance();
        // Every path reads element 0, so at least one weekday flag must be set before this runs.
        List<Integer> alarmDays = AlarmScheduler.parseDays(buildRepeatDaysString());
        int result = alarmDays.get(0);

        if (alarmDays.get(0) == rightNow.get(Calendar.DAY_OF_WEEK)) {
            // Compares only the hour here. A later hour today rings today, while the same hour
            // falls through to the type switch below, which checks minutes.
            if (hour > rightNow.get(Calendar.HOUR_OF_DAY)) {
                result = rightNow.get(Calendar.DAY_OF_WEEK);
            }
            else {
                String repeatMode = repeatCustomData.getRepeatType();     /// Custom, Daily, Today...
                switch (repeatMode) {
                    case "Repeat Custom":
                        // For a single custom day: if the repeat was never set it moves one day
                        // on. The same hour with a later minute keeps today.
                        if (alarmDays.size() == 1) {
                            if (!repeatButtonSet) {
                                result = alarmDays.get(0) + 1;
                            } else if ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE))) {
                                result = alarmDays.get(0);
                            } else if (!repeatButtonSet) {
                                result = alarmDays.get(0) + 7;
                            }
                        } else {
                            if ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE))) {
                                result = alarmDays.get(0);
                            } else {
                                result = alarmDays.get(1);
                            }
                        }
                        break;
                    case "Repeat Daily":
                        if ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE))) {
                            result = alarmDays.get(0);
                        } else {
                            result = alarmDays.get(1);
                        }
                        break;
                    case "Monday to Friday":
                        if ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE))) {
                            result = alarmDays.get(0);
                        } else {
                            if (alarmDays.get(0) == Calendar.FRIDAY) {
                                result = alarmDays.get(0) + 3;      /// Monday after Friday
                            } else {
                                result = alarmDays.get(1);          /// Mon-Thu
                            }
                        }
                        break;
                    // A time already passed, or equal to now, rolls to tomorrow and flips the type
                    // to "Repeat Tomorrow", so later ticks and the label follow the new day.
                    case "Repeat Today":
                        if ((hour < rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute <= rightNow.get(Calendar.MINUTE)))) {
                            // Adding to DAY_OF_WEEK moves the date, so the weekday wraps. Saturday
                            // plus one reads back as 1 (Sunday).
                            rightNow.add(Calendar.DAY_OF_WEEK, 1);
                            result = rightNow.get(Calendar.DAY_OF_WEEK);
                            repeatCustomData.setRepeatType("Repeat Tomorrow");
                        } else {
                            result = rightNow.get(Calendar.DAY_OF_WEEK);
                        }
                        break;
                    // The mirror case: if the time is still ahead today, the type flips to "Repeat
                    // Today".
                    case "Repeat Tomorrow":
                        if ((hour > rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE)))) {
                            result = rightNow.get(Calendar.DAY_OF_WEEK);
                            repeatCustomData.setRepeatType("Repeat Today");
                        } else {
                            rightNow.add(Calendar.DAY_OF_WEEK, 1);
                            result = rightNow.get(Calendar.DAY_OF_WEEK);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else if (alarmDays.get(0) == rightNow.get(Calendar.DAY_OF_WEEK) || repeatButtonSet) {
            // With the first test of this condition always true here, only the "Repeat Tomorrow"
            // type takes this path. It rings today if the time is still ahead, else tomorrow.
            // Other types use the first listed day.
            if (alarmDays.get(0) != rightNow.get(Calendar.DAY_OF_WEEK) && repeatCustomData.getRepeatType().equals("Repeat Tomorrow")) {
                if (hour > rightNow.get(Calendar.HOUR_OF_DAY) || (hour == rightNow.get(Calendar.HOUR_OF_DAY) && (minute > rightNow.get(Calendar.MINUTE)))) {

                } else {
                    rightNow.add(Calendar.DAY_OF_WEEK, 1);
                }
                result = rightNow.get(Calendar.DAY_OF_WEEK);
            }
            else {
                result = alarmDays.get(0);
            }
        }
        else {
            if (hour > rightNow.get(Calendar.HOUR_OF_DAY) ||
                    (hour == rightNow.get(Calendar.HOUR_OF_DAY) && (minute > rightNow.get(Calendar.MINUTE)))) {
                result = rightNow.get(Calendar.DAY_OF_WEEK);
            }
            else {
                result = alarmDays.get(0);
            }
        }
        selectedDay = result;
        String text = AlarmScheduler.formatNextAlarmTime(this, result, hour, minute);
        remainTimeTextView.setText(text);
    }

    /**
     * Builds localized short weekday names for the set flags, Monday first and joined by ", ".
     * Setting DAY_OF_WEEK on a current calendar only yields a date with that weekday for the "EEE"
     * formatter.
     */
    private String buildRepeatDayNames() {
        String buildRepeatDays = "";
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.getDefault());

        if (repeatCustomData.isMonday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 2);
            buildRepeatDays += formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isTuesday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 3);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isWednesday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 4);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isThursday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 5);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isFriday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 6);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isSaturday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 7);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        if (repeatCustomData.isSunday()) {
            rightNow.set(Calendar.DAY_OF_WEEK, 1);
            buildRepeatDays += ", " + formatter.format(new Date(rightNow.getTimeInMillis()));
        }
        // Every name except Monday is prefixed with ", ". Without Monday the string starts with a
        // comma, and the first two characters are removed. Tue plus Sat gives ", Tue, Sat", which
        // becomes "Tue, Sat". charAt(0) needs at least one flag set.
        if (buildRepeatDays.charAt(0) == ',') {
            StringBuilder sb = new StringBuilder(buildRepeatDays);
            sb.delete(0, 2);
            buildRepeatDays = sb.toString();
        }
        return buildRepeatDays;
    }

    /**
     * Mode 1 starts a new object. Modes 2 and 3 overwrite the loaded one, keeping its id. Each
     * call forces enabled to true and resets the created time to now. The first day and trigger
     * time are set later by the OK handler.
     */
    private void fillAlarmData() {
        if (mode == 1)
            alarmData = new ManageAlarmData();

        alarmData.setRepeatType(repeatCustomData.getRepeatType());
        alarmData.setRepeatDays(buildRepeatDaysString());
        alarmData.setRingtoneUri(ringtoneUri);

        alarmData.setVibrate(vibrateAlarm);
        alarmData.setDeleteAfter(deleteAfter);
        alarmData.setLabel(label);

        alarmData.setHour(hour);
        alarmData.setMinute(minute);

        alarmData.setEnabled(true);
        Date date = Calendar.getInstance().getTime();
        long timeInMillis = date.getTime();
        alarmData.setCreatedTime(timeInMillis);
    }

    /**
     * Sets the repeat text and mask for the type. Daily and Monday-to-Friday also uncheck
     * delete-after, and the switch listener then sets deleteAfter to false. An unknown type
     * changes nothing.
     */
    private void updateRepeatView() {
        switch (repeatCustomData.getRepeatType()) {
            case "Repeat Custom":
                deleteAfterMask.setVisibility(View.VISIBLE);
                repeatTextView.setText(buildRepeatDayNames());
                break;
            case "Repeat Daily":
                deleteAfterSwitch.setChecked(false);
                deleteAfterMask.setVisibility(View.VISIBLE);
                repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_daily));
                break;
            case "Monday to Friday":
                deleteAfterSwitch.setChecked(false);
                deleteAfterMask.setVisibility(View.VISIBLE);
                repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_monday_to_friday));
                break;
            case "Repeat Today":
                deleteAfterMask.setVisibility(View.GONE);
                repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_today));
                break;
            case "Repeat Tomorrow":
                deleteAfterMask.setVisibility(View.GONE);
                repeatTextView.setText(getResources().getString(R.string.scalarm_repeat_tomorrow));
                break;
        }
    }

    /**
     * MediaPlayer.create returns null when the URI cannot be played. In that case the field itself
     * falls back to the default alarm ringtone, so the saved alarm uses the fallback too. A player
     * it does make only tests the URI and is released at once.
     */
    private void updateRingtoneTitle() {
        Uri ring;
        MediaPlayer testPlayer = MediaPlayer.create(this, ringtoneUri);
        if (testPlayer == null) {
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            ring = ringtoneUri;
        }
        else {
            testPlayer.release();
            ring = ringtoneUri;
        }
        // ring is the URI left after the fallback above, so the title shown always matches the URI
        // that will be saved.
        Ringtone ringtone = RingtoneManager.getRingtone(this, ring);
        String title = ringtone.getTitle(this);
        ringtoneTextView.setText(title);
    }

    @Override
    public void onRepeatSettingsChanged(RepeatCustomData repeatCustomData, Boolean isChanged, Boolean repeatMode, Boolean isAtLeastOneDaySelected) {
        if (repeatCustomData != null) {
            defaultRepeatMode = repeatMode;
            if (isChanged) {
                repeatButtonSet = false;
            }
            this.repeatCustomData = repeatCustomData;
            readTime(timePicker);
            updateRemainTime(hour, minute);
            if (isChanged) {
                Calendar now = Calendar.getInstance();
                if ((hour > now.get(Calendar.HOUR_OF_DAY)) || ((hour == now.get(Calendar.HOUR_OF_DAY)) && (minute > now.get(Calendar.MINUTE)))) {
                    this.repeatCustomData.setRepeatType("Repeat Today");
                }
                else
                    this.repeatCustomData.setRepeatType("Repeat Tomorrow");
            } else {
                if (this.repeatCustomData.getRepeatType().equals("Repeat Custom")) {
                    repeatTextView.setText(buildRepeatDayNames());
                }
            }
            updateRepeatView();
        } else {
            repeatButtonSet = isAtLeastOneDaySelected;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 belongs to pickRingtone. A cancelled picker leaves the current URI as it
        // is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            updateRingtoneTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with ActivityRegistry before super.onCreate runs.
        ActivityRegistry.getInstance().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scalarm_activity_manage_alarm);

        toast = new Toast(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.scalarm_back_button);
        ImageButton deleteButton = (ImageButton) findViewById(R.id.scalarm_manage_alarm_delete_button);
        ImageButton okButton = (ImageButton) findViewById(R.id.scalarm_ok_button);
        LinearLayout repeatButton = (LinearLayout) findViewById(R.id.scalarm_ll_repeat_button);
        ringtoneButton = (LinearLayout) findViewById(R.id.scalarm_ll_ringtone_button);
        repeatTextView = (TextView) findViewById(R.id.scalarm_tv_setting_repeat);
        ringtoneTextView = (TextView) findViewById(R.id.scalarm_tv_setting_ringtone);
        remainTimeTextView = (TextView) findViewById(R.id.scalarm_tv_time_remain);
        deleteAfterSwitch = (SwitchCompat) findViewById(R.id.scalarm_sw_delete_after);
        deleteAfterMask = (LinearLayout) findViewById(R.id.scalarm_ll_mask_delete_after);
        SwitchCompat vibrateAlarmSwitch = (SwitchCompat) findViewById(R.id.scalarm_sw_vibrate_alarm_sounds);
        timePicker = (TimePicker) findViewById(R.id.scalarm_time_picker);
        // Matches the picker to the system 12/24-hour setting. onResume repeats this.
        if (DateFormat.is24HourFormat(this)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        final EditText labelEditText = (EditText) findViewById(R.id.scalarm_et_label);
        labelEditText.setMovementMethod(new ScrollingMovementMethod());
        ThemeUtils.tintEditText(getResources().getColor(R.color.scalarm_blue), labelEditText, false, TAG);
        ThemeUtils.tintSwitch(deleteAfterSwitch, false, TAG);
        ThemeUtils.tintSwitch(vibrateAlarmSwitch, false, TAG);

        // Without extras, mode stays 0 and dbName stays null. No load branch runs, so
        // repeatCustomData stays null, which the tick receiver and time listener check for.
        Bundle incomeData = getIntent().getExtras();
        if (incomeData != null) {
            dbName = incomeData.getString("DATA_BASE_NAME");
            mode = incomeData.getInt("REQUEST_CODE");
        }
        database = new AlarmDatabase(this, dbName);

        if (mode == 1) {
            Calendar rightNow = Calendar.getInstance();
            deleteButton.setVisibility(View.GONE);
            vibrateAlarmSwitch.setChecked(vibrateAlarm);
            deleteAfterSwitch.setChecked(deleteAfter);

            // Restoring mode 1 state relies on the keys written by onSaveInstanceState. The URI
            // was stored with String.valueOf, so Uri.parse recovers it.
            if (savedInstanceState != null) {
                selectedDay = savedInstanceState.getInt("SELECT_DAY");
                repeatCustomData = savedInstanceState.getParcelable("REPEAT_CUSTOM_DATA");

                repeatButtonSet = savedInstanceState.getBoolean("REPEAT_BTN_HAS_BEEN_SET");
                ringtoneUri = Uri.parse(savedInstanceState.getString("URI_RING_TONE"));
                vibrateAlarm = savedInstanceState.getBoolean("VIBRATE_ALARM");
                deleteAfter = savedInstanceState.getBoolean("DELETE_AFTER");
                defaultRepeatMode = savedInstanceState.getBoolean("DEFAULT_REPEAT_MODE");
                orientationChanged = savedInstanceState.getBoolean("DEVICE_ORIENTATION_CHANGED");

                readTime(timePicker);
                updateRepeatView();
                updateRemainTime(hour, minute);
            } else {
                // On a fresh start the default selected day is tomorrow's weekday.
                rightNow.add(Calendar.DAY_OF_WEEK, 1);
                selectedDay = rightNow.get(Calendar.DAY_OF_WEEK);
                repeatButtonSet = false;

                deleteAfterMask.setVisibility(View.GONE);

                ringtoneUri = defaultRingtoneUri();
                // The picker is set to the current time and read back, so the test below is false
                // and the repeat becomes Tomorrow. For example, at 14:05 the picker shows 14:05,
                // which is not later than now.
                setTime(rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE));  ///tp has been initialized in onCreate
                readTime(timePicker);

                if ((hour > rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE)))) {
                    setRepeatFromDay(-1, 0);
                }
                else
                    setRepeatFromDay(-1, 1);

                updateRemainTime(rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE));
                if (originalHour == 0 && originalMinute == 0)
                    readTime(timePicker);
                updateRepeatView();
            }
            updateRingtoneTitle();
        } else if (mode == 2 || mode == 3) {
            deleteButton.setVisibility(View.VISIBLE);
            defaultRepeatMode = false;

            if (savedInstanceState != null) {
                // Restored alarmData already carries the in-progress edits that
                // onSaveInstanceState wrote through fillAlarmData.
                alarmData = savedInstanceState.getParcelable("MANAGE_ALARM_DATA");
                itemPosition = savedInstanceState.getInt("ITEM_POSITION");
                orientationChanged = savedInstanceState.getBoolean("DEVICE_ORIENTATION_CHANGED");
            } else {
                if (incomeData != null) {
                    alarmData = incomeData.getParcelable("MANAGE_ALARM_DATA");
                    if (mode == 2)
                        itemPosition = incomeData.getInt("ITEM_POSITION");
                }
            }

            // Returning here skips the tick receiver and every listener below, so timeTickReceiver
            // stays null, which onDestroy checks.
            if (alarmData == null) {
                Log.d(TAG, "ManageAlarmData is null!");
                return;
            }
            // Any stored type other than Today or Tomorrow counts as an explicitly chosen repeat.
            repeatButtonSet = !(alarmData.getRepeatType().equals("Repeat Today") || alarmData.getRepeatType().equals("Repeat Tomorrow"));  ///to know that it is not default repeat mode

            applyRepeatDays(alarmData.getRepeatDays(), alarmData.getRepeatType());
            updateRepeatView();

            originalHour = alarmData.getHour();
            originalMinute = alarmData.getMinute();

            vibrateAlarm = alarmData.getVibrate();
            deleteAfter = alarmData.isDeleteAfter();
            label = alarmData.getLabel();

            hour = originalHour;
            minute = originalMinute;
            ringtoneUri = alarmData.getRingtoneUri();
            updateRingtoneTitle();

            vibrateAlarmSwitch.setChecked(vibrateAlarm);
            deleteAfterSwitch.setChecked(deleteAfter);
            if (!label.equals(""))
                labelEditText.setText(label);

            // setTime runs before the time-changed listener exists, so it does not call
            // updateRemainTime a second time.
            updateRemainTime(hour, minute);
            setTime(hour, minute);
            // Stored Today/Tomorrow types are re-judged against the current time, since the alarm
            // may have been saved on another day. Only the type changes, and the stored day flag
            // stays. A "Repeat Tomorrow" alarm for 07:00 opened at 06:00 becomes Today.
            if (alarmData.getRepeatType().equals("Repeat Today") || alarmData.getRepeatType().equals("Repeat Tomorrow")) {
                Calendar calendar = Calendar.getInstance();
                if ((hour > calendar.get(Calendar.HOUR_OF_DAY)) || ((hour == calendar.get(Calendar.HOUR_OF_DAY)) && (minute > calendar.get(Calendar.MINUTE)))) {
                    repeatCustomData.setRepeatType("Repeat Today");
                }
                else
                    repeatCustomData.setRepeatType("Repeat Tomorrow");
                updateRepeatView();
            }
        }

        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code. It
        // keeps the remaining-time text current while the screen is open. Custom labels do not
        // depend on the time, so they are left alone. Without a mode there is no repeat data, and
        // ticks are ignored.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0 && repeatCustomData != null) {
                    readTime(timePicker);
                    updateRemainTime(hour, minute);
                    if (!repeatCustomData.getRepeatType().equals("Repeat Custom"))
                        updateRepeatView();
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action does not touch the database or scheduler. It returns
                // RESULT_OK with the delete flag, list position and alarm id, then goes back.
                new AlertDialog.Builder(ManageAlarmActivity.this)
                        .setTitle(getResources().getString(R.string.scalarm_deletion_alert_dialog_title))
                        .setMessage(getResources().getString(R.string.scalarm_deletion_alert_dialog_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("DELETE_THIS_ALARM", true);
                                returnIntent.putExtra("DELETE_ITEM_POSITION", itemPosition);
                                returnIntent.putExtra("ALARM_DB_ID", alarmData.getId());
                                setResult(RESULT_OK, returnIntent);

                                onBackPressed();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }})
                        .show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a mode (no extras) nothing was loaded, so OK only returns.
                if (mode != 1 && mode != 2 && mode != 3) return;
                Calendar rightNow = Calendar.getInstance();
                // If no repeat was chosen, the alarm is fixed to a single day, today or tomorrow,
                // depending on whether the picked time is still ahead.
                if (!repeatButtonSet) {
                    if ((hour > rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE)))) {
                        setRepeatFromDay(-1, 0);  ///today
                    } else
                        setRepeatFromDay(-1, 1);  ///tomorrow
                }

                saveLabel(labelEditText);
                // Fallback when no repeat data exists: a custom repeat on tomorrow's weekday.
                if (repeatCustomData == null) {
                    setRepeatFromDay(-1, -1);
                }
                fillAlarmData();

                if (mode == 2 || mode == 3) {
                    // The old schedule is cancelled under the stored id, cast to int, before being
                    // rescheduled below.
                    AlarmScheduler.cancelAlarm(ManageAlarmActivity.this, (int) alarmData.getId());
                    // For edited one-time alarms the day flag is re-derived as today or tomorrow,
                    // replacing the stored day, and alarmData is refilled.
                    if (alarmData.getRepeatType().equals("Repeat Today") || alarmData.getRepeatType().equals("Repeat Tomorrow")) {
                        if ((hour > rightNow.get(Calendar.HOUR_OF_DAY)) || ((hour == rightNow.get(Calendar.HOUR_OF_DAY)) && (minute > rightNow.get(Calendar.MINUTE)))) {
                            setRepeatFromDay(-1, 0);  ///today
                        }
                        else
                            setRepeatFromDay(-1, 1);  ///tomorrow
                        fillAlarmData();
                    }
                }

                List<Integer> alarmDays = AlarmScheduler.parseDays(alarmData.getRepeatDays());
                alarmData.setFirstDay(alarmDays.get(0));

                // Builds the trigger time on a UTC calendar. advanceDays gets today's day of
                // month, today's weekday and the target weekday, and its result becomes the day of
                // month. If that day passes the month's end, the lenient Calendar rolls into the
                // next month. Seconds are set to 0.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                int result = AlarmScheduler.advanceDays(now.get(Calendar.DATE), now.get(Calendar.DAY_OF_WEEK), alarmDays.get(0));
                now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), result, alarmData.getHour(), alarmData.getMinute(), 0);
                alarmData.setTimeInMillis(now.getTimeInMillis());

                int secondDay = -1;
                int calculateHash;

                // A second day is passed only when the repeat code is 0 and more than one day is
                // listed; otherwise it stays -1.
                int typeFlag = AlarmScheduler.getRepeatCode(alarmData.getRepeatType(), alarmDays.size(), alarmData.isDeleteAfter());
                if (typeFlag == 0 && alarmDays.size() > 1)
                    secondDay = alarmDays.get(1);

                if (mode == 1) {
                    // The hash is an int and may be negative. It serves as the alarm id for the
                    // schedule, the database row and later cancels.
                    alarmUuid = UUID.randomUUID().toString();
                    calculateHash = alarmUuid.hashCode();
                    // Vibration is encoded as 2 for on and 1 for off.
                    long scheduleResult = AlarmScheduler.scheduleAlarm(ManageAlarmActivity.this, typeFlag, alarmData.getHour(), alarmData.getMinute(), calculateHash, alarmDays.get(0),
                            secondDay, alarmData.getLabel(), alarmData.getVibrate() ? 2 : 1, dbName);

                    // -1 means scheduling failed. A toast is shown and the screen stays open, with
                    // nothing saved or returned.
                    if (scheduleResult == -1) {
                        String s = getString(R.string.scalarm_toast_alarm_is_not_saved);
                        showToast(s);
                        return;
                    }

                    String s = AlarmScheduler.formatTimeRemaining(ManageAlarmActivity.this, scheduleResult);
                    showToast(s);

                    // The database write happens only after scheduling succeeded.
                    saveToDatabase(database, calculateHash);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MODIFY_THIS_ALARM", true);
                    returnIntent.putExtra("MODIFY_ITEM_POSITION", itemPosition);
                    returnIntent.putExtra("MANAGE_ALARM_DATA", alarmData);
                    // Result code 1 equals Activity.RESULT_FIRST_USER, which is distinct from the
                    // RESULT_OK used for deletion.
                    setResult(1, returnIntent);
                } else if (mode == 2 || mode == 3) {
                    // Edits reuse the stored id, so the new schedule replaces the one cancelled
                    // above.
                    long scheduleResult = AlarmScheduler.scheduleAlarm(ManageAlarmActivity.this, typeFlag, alarmData.getHour(), alarmData.getMinute(), alarmData.getId(), alarmDays.get(0),
                            secondDay, alarmData.getLabel(), alarmData.getVibrate() ? 2 : 1, dbName);

                    if (scheduleResult == -1) {
                        String s = getString(R.string.scalarm_toast_alarm_is_not_saved);
                        showToast(s);
                        return;
                    }

                    String s = AlarmScheduler.formatTimeRemaining(ManageAlarmActivity.this, scheduleResult);
                    showToast(s);

                    saveToDatabase(database, alarmData.getId());

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MODIFY_THIS_ALARM", true);
                    returnIntent.putExtra("MODIFY_ITEM_POSITION", itemPosition);
                    returnIntent.putExtra("MANAGE_ALARM_DATA", alarmData);
                    setResult(1, returnIntent);
                } else {
                    return;
                }
                onBackPressed();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first press, an existing "Repeat Custom" is narrowed to selectedDay.
                // Today/Tomorrow data is sent to the fragment unchanged.
                if (!repeatButtonSet) {
                    if (repeatCustomData.getRepeatType().equals("Repeat Custom")) {
                        setRepeatFromDay(selectedDay, -1);  ///selected day
                    }
                }
                repeatButtonSet = true;

                Bundle args = new Bundle();
                if (repeatCustomData != null) {
                    args.putParcelable("REPEAT_CUSTOM_DATA", repeatCustomData);
                    args.putBoolean("DEFAULT_REPEAT_MODE", defaultRepeatMode);
                } else if (repeatCustomData == null) {
                    RepeatCustomData repeat = new RepeatCustomData();
                    repeat.setRepeatType("Repeat Custom");
                    args.putParcelable("REPEAT_CUSTOM_DATA", repeat);
                    args.putBoolean("DEFAULT_REPEAT_MODE", defaultRepeatMode);
                }

                RepeatSettingsFragment fragment = new RepeatSettingsFragment();
                fragment.setArguments(args);
                showRepeatFragment(fragment);

                // Hides the keyboard and clears focus so the label field does not keep input while
                // the fragment covers it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
            }
        });

        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading external storage is needed before the picker is opened. Request code 5
                // is matched in onRequestPermissionsResult, which retries this click once
                // permission is granted.
                if (ActivityCompat.checkSelfPermission(ManageAlarmActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    pickRingtone();
                } else {
                    ActivityCompat.requestPermissions(ManageAlarmActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                }
            }
        });

        vibrateAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibrateAlarm = isChecked;
                if (isChecked) {
                    // Gives a 100 ms buzz as feedback when vibration is switched on.
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                }
            }
        });

        deleteAfterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deleteAfter = isChecked;
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Without a mode there is no repeat data to update.
                if (repeatCustomData == null) return;
                // The parameter minute hides the field, so the field is written through
                // ManageAlarmActivity.this below.
                if (repeatCustomData.getRepeatType().equals("Repeat Today") || repeatCustomData.getRepeatType().equals("Repeat Tomorrow"))
                    updateRepeatLabel(hourOfDay, minute);

                hour = hourOfDay;
                ManageAlarmActivity.this.minute = minute;

                updateRemainTime(hour, ManageAlarmActivity.this.minute);
            }
        });

        deleteAfterMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = getString(R.string.scalarm_toast_functionality_only_for_repeat_once);
                showToast(s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is null when onCreate returned early. The database is closed after
        // super.onDestroy.
        if (timeTickReceiver != null) unregisterReceiver(timeTickReceiver);
        super.onDestroy();

        database.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 5) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Replays the ringtone button click, which now passes the permission check and
                // opens the picker.
                ringtoneButton.callOnClick();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        orientationChanged = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-creates the database helper only if none exists, using the same dbName as onCreate.
        if(database == null)
            database = new AlarmDatabase(this, dbName);

        // Re-applied on every resume so the picker follows a 12/24-hour setting changed while the
        // screen was away.
        if (DateFormat.is24HourFormat(ManageAlarmActivity.this)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before being saved, so the stored "DEVICE_ORIENTATION_CHANGED" value is true.
        orientationChanged = true;
        if (mode == 1) {
            // Mode 1 saves the loose fields under the keys that onCreate's mode 1 restore reads.
            outState.putInt("SELECT_DAY", selectedDay);

            outState.putParcelable("REPEAT_CUSTOM_DATA", repeatCustomData);

            outState.putBoolean("REPEAT_BTN_HAS_BEEN_SET", repeatButtonSet);

            outState.putBoolean("VIBRATE_ALARM", vibrateAlarm);
            outState.putBoolean("DELETE_AFTER", deleteAfter);
            outState.putBoolean("DEFAULT_REPEAT_MODE", defaultRepeatMode);
            outState.putBoolean("DEVICE_ORIENTATION_CHANGED", orientationChanged);

            outState.putString("URI_RING_TONE", String.valueOf(ringtoneUri));
        } else if (mode == 2 || mode == 3) {
            // Modes 2 and 3 save the in-progress edits through fillAlarmData, so they survive
            // recreation as "MANAGE_ALARM_DATA".
            fillAlarmData();
            outState.putParcelable("MANAGE_ALARM_DATA", alarmData);

            // The list position is kept so a recreated screen still returns the right position in
            // its result.
            outState.putInt("ITEM_POSITION", itemPosition);
        }
        super.onSaveInstanceState(outState);
    }
}
