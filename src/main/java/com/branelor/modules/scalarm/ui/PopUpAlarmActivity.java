/*
 * Shows a full-screen alarm pop-up over the lock screen in one of two modes, chosen by the
 * "ALARM_IS_MISSED" intent extra. A missed alarm arrives as a parcelled record and is only
 * displayed, with an OK button that goes back. A live alarm is read by id from the named alarm
 * database and displayed, then rung with sound, vibration or both. For alarm types 0, 4 and 5 it
 * is then rescheduled, switched off or deleted. Ringing stops on dismiss, when the window loses
 * focus, or when a 60 s countdown presses dismiss itself; onNewIntent redisplays a missed alarm in
 * the open window.
 */
package com.branelor.modules.scalarm.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageButton;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelor.BaseActivity;
import com.branelor.ActivityRegistry;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmScheduler;
import com.branelor.modules.scalarm.utils.database.AlarmDatabase;

import java.util.List;

public class PopUpAlarmActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the wake lock's tag.
     */
    private final static String tag = PopUpAlarmActivity.class.getSimpleName();
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Comes from the intent extra for a missed alarm and from the database for a live one; in the
     * live path a null here makes onCreate finish at once.
     */
    private ManageAlarmData alarmData;
    private AppCompatImageButton dismissButton;
    /**
     * Created only on the live-alarm path, so it stays null for a missed alarm; onDestroy checks
     * for that before closing it.
     */
    private AlarmDatabase dbHelper;
    private String dataBaseName;
    // 0 = vibration only, 1 = sound only, 2 = sound and vibration
    private int vibrationSoundFlag;
    /**
     * Read from "ALARM_TYPE_FLAG" with default -1; only 0, 4 and 5 lead to rescheduleNext.
     */
    private int alarmType;
    /**
     * The weekday that just fired, looked up in the list from parseDays to find the next one.
     */
    private int dayOfWeek;
    private long alarmId;
    private AppCompatImageButton goToUpButton;
    /**
     * Created and acquired for 60 s in onCreate only when the power service is available, and
     * released in onPause if still held.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean isMissed;

    /**
     * Set only by startCountdown, which runs only after sound has started, so it stays null for
     * vibration-only and missed alarms.
     */
    private CountDownTimer countdownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the registry holds this activity even if onCreate
        // later finishes early.
        ActivityRegistry.getInstance().register(this);

        super.onCreate(savedInstanceState);
        // The wake lock is created and acquired here for at most the 60 s an alarm rings, so a
        // pop-up that closes before it is resumed does not keep it. onPause releases it only if it
        // is held.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
            wakeLock.acquire(60 * 1000L);
        }

        // The mask repeats the four flags so that exactly these bits are set; they must be on the
        // window before setContentView so the pop-up can appear over the keyguard and wake the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.scalarm_activity_pop_up);
        RelativeLayout dismissLayout = findViewById(R.id.scalarm_rl_dismiss);
        RelativeLayout okLayout = findViewById(R.id.scalarm_rl_ok);
        TextView time = findViewById(R.id.scalarm_tv_show_time_pop_up_page);
        TextView am_pm = findViewById(R.id.scalarm_tv_am_pm_pop_up_page);
        TextView label = findViewById(R.id.scalarm_tv_label_pop_up_page);
        // Lets a label longer than the view scroll inside it.
        label.setMovementMethod(new ScrollingMovementMethod());
        String formatTime;
        dismissButton = findViewById(R.id.scalarm_btn_dismiss_pop_up_page);
        goToUpButton = findViewById(R.id.scalarm_btn_go_to_up_pop_up_page);
        isMissed = getIntent().getBooleanExtra("ALARM_IS_MISSED", false);
        if (isMissed) {
            dismissLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.VISIBLE);
            AppCompatImageButton okButton = findViewById(R.id.scalarm_btn_ok_pop_up_page);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK behaves like back and closes the pop-up without touching the database or
                    // any sound.
                    onBackPressed();
                }
            });
            // The record comes parcelled in the intent, so a missed alarm needs no database and
            // plays nothing.
            alarmData = getIntent().getParcelableExtra("MANAGE_ALARM_DATA");
            int hour = alarmData.getHour();
            int minute = alarmData.getMinute();
            String alarmLabel = alarmData.getLabel();
            Boolean is24HoursFormat = DateFormat.is24HourFormat(this);
            formatTime = AlarmScheduler.formatTime(is24HoursFormat, hour, minute, false);
            // In 24-hour format the AM/PM view is hidden; otherwise it shows the marker from
            // getAmPm.
            if (is24HoursFormat) {
                am_pm.setVisibility(View.GONE);
            } else {
                am_pm.setText(AlarmScheduler.getAmPm(alarmData));
            }
            label.setText(alarmLabel);
            time.setText(formatTime);
        } else {
            dismissLayout.setVisibility(View.VISIBLE);
            okLayout.setVisibility(View.GONE);
            dataBaseName = getIntent().getStringExtra("DATA_BASE_NAME");
            // With no extra, the flag defaults to 0, which rings by vibration only.
            vibrationSoundFlag = getIntent().getIntExtra("VIBRATION_SOUND_FLAG", 0);
            alarmType = getIntent().getIntExtra("ALARM_TYPE_FLAG", -1);
            dayOfWeek = getIntent().getIntExtra("SET_DAY_OF_WEEK", -1);
            // With no extra, the id is -1, and the query below is then run for -1.
            alarmId = getIntent().getLongExtra("ALARM_MANAGER_ID", -1);
            // get alarm from database
            dbHelper = new AlarmDatabase(this, dataBaseName);

            Cursor mCursor = dbHelper.queryAlarm(alarmId);
            if (mCursor.getCount() > 0) {
                // If the query returns no rows, for example for an alarm deleted after it rang,
                // alarmData stays null and the pop-up closes below.
                alarmData = loadAlarmData(mCursor);
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
                if (alarmData == null) {
                    Log.e(tag, "mManageAlarmData is null!");
                }
            }
            // Covers the path where the query returned no rows; after the earlier close, isClosed
            // skips a second close.
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
            // Finishing and returning here means no sound, no vibration and no rescheduling for a
            // record that could not be read.
            if (alarmData == null) {
                finish();
                return;
            }
            int hour = alarmData.getHour();
            int minute = alarmData.getMinute();
            String alarmLabel = alarmData.getLabel();
            Boolean is24HoursFormat = DateFormat.is24HourFormat(this);
            formatTime = AlarmScheduler.formatTime(is24HoursFormat, hour, minute, false);
            if (is24HoursFormat) {
                am_pm.setVisibility(View.GONE);
            } else {
                am_pm.setText(AlarmScheduler.getAmPm(alarmData));
            }
            label.setText(alarmLabel);
            time.setText(formatTime);
            // Ringing starts before rescheduling, so a failure in scheduling does not stop the
            // alert already playing.
            startAlert(vibrationSoundFlag);
            // Schedule the next occurrence for these alarm types
            switch (alarmType) {
                case 0:
                case 4:
                case 5:
                    rescheduleNext();
                    break;
            }
        }
    }

    private ManageAlarmData loadAlarmData(Cursor mCursor) {
        return AlarmScheduler.readAlarm(mCursor);
    }

    private void startAlert(int vibrationSoundFlag) {

        // Playing Sound
        if (vibrationSoundFlag == 1 || vibrationSoundFlag == 2) {
            try {
                // MediaPlayer.create returns null when the stored ringtone cannot be played; the
                // code then falls back to the system default alarm sound and writes that URI back,
                // so the next ring uses it directly.
                mediaPlayer = MediaPlayer.create(this, alarmData.getRingtoneUri());
                if (mediaPlayer == null) {
                    Uri alertSound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                    mediaPlayer = MediaPlayer.create(this, alertSound);
                    alarmData.setRingtoneUri(alertSound);
                    dbHelper.updateAlarm(alarmData);
                }
                // Looping keeps the sound going until dismiss, focus loss or the countdown stops
                // it.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                // The 60 s limit starts only once sound plays; if create still returns null, the
                // exception is caught below and neither sound nor countdown starts.
                startCountdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Vibrate device
        if (vibrationSoundFlag == 0 || vibrationSoundFlag == 2) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The pattern alternates off and on times in ms (off 100, on 10, off 100, on 600),
                // and repeat index 0 restarts it from the beginning until cancel is called.
                vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);
            }
        }

        // Listen for Dismiss button.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vibrationSoundFlag == 1 || vibrationSoundFlag == 2) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        // Releasing and nulling the player lets onWindowFocusChanged and a later
                        // countdown skip it.
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // Stop vibration
                if (vibrationSoundFlag == 0 || vibrationSoundFlag == 2) {
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                }
                // Cancelling first keeps the timer from calling dismiss again after the activity
                // has finished.
                cancelCountdown();
                finish();
            }
        });
    }

    /**
     * With more than one active day, the alarm is scheduled for the entry after the day that just
     * fired, in the order parseDays returns. With exactly one active day, a delete-after alarm is
     * deleted and any other alarm is switched off and saved again.
     */
    private void rescheduleNext() {
        List<Integer> activeDays = AlarmScheduler.parseDays(alarmData.getRepeatDays());
        // Example: active days [2, 4, 6] with day 4 firing gives index 1, so the next entry is 6.
        int firedDayIndex = activeDays.indexOf(dayOfWeek);
        if (activeDays.size() > 1) {
            int nextDay = activeDays.get(firedDayIndex + 1);
            // getVibrate maps to flag 2 (sound and vibration), otherwise to flag 1 (sound only).
            // Vibration alone is never passed on.
            AlarmScheduler.scheduleAlarm(this, alarmType, alarmData.getHour(), alarmData.getMinute(), alarmId, nextDay, -1, alarmData.getLabel(),
                    alarmData.getVibrate() ? 2 : 1, dataBaseName);
        } else if (activeDays.size() == 1) {
            // One active day means a one-shot alarm: it is either removed or kept but disabled.
            if (alarmData.isDeleteAfter()) {
                dbHelper.deleteAlarm(alarmId);
            } else {
                alarmData.setEnabled(false);
                dbHelper.updateAlarm(alarmData);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its onFinish cannot press dismiss on a destroyed activity.
        cancelCountdown();
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RelativeLayout dismissLayout = findViewById(R.id.scalarm_rl_dismiss);
        RelativeLayout okLayout = findViewById(R.id.scalarm_rl_ok);
        TextView time = findViewById(R.id.scalarm_tv_show_time_pop_up_page);
        TextView am_pm = findViewById(R.id.scalarm_tv_am_pm_pop_up_page);
        TextView label = findViewById(R.id.scalarm_tv_label_pop_up_page);
        String formatTime;
        isMissed = intent.getBooleanExtra("ALARM_IS_MISSED", false);
        if (isMissed) {
            dismissLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.VISIBLE);
            AppCompatImageButton okButton = findViewById(R.id.scalarm_btn_ok_pop_up_page);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            alarmData = intent.getParcelableExtra("MANAGE_ALARM_DATA");
            int hour = alarmData.getHour();
            int minute = alarmData.getMinute();
            String alarmLabel = alarmData.getLabel();
            Boolean is24HoursFormat = DateFormat.is24HourFormat(this);
            formatTime = AlarmScheduler.formatTime(is24HoursFormat, hour, minute, false);
            if (is24HoursFormat) {
                am_pm.setVisibility(View.GONE);
            } else {
                am_pm.setText(AlarmScheduler.getAmPm(alarmData));
            }
            label.setText(alarmLabel);
            time.setText(formatTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (vibrationSoundFlag == 1 || vibrationSoundFlag == 2) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            // Stop vibration
            if (vibrationSoundFlag == 0 || vibrationSoundFlag == 2) {
                if (vibrator != null) {
                    vibrator.cancel();
                }
            }
        }
    }

    void startCountdown() {
        // 60 s in 1 s ticks matches the wake lock's 60 s hold; only onFinish does any work.
        countdownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing to do here
            }

            @Override
            public void onFinish() {
                if (dismissButton != null) {
                    // callOnClick runs the dismiss listener from startAlert, which stops sound and
                    // vibration and finishes the activity.
                    dismissButton.callOnClick();
                }
            }
        };

        countdownTimer.start();
    }

    void cancelCountdown() {
        // The null check covers pop-ups where startCountdown never ran.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
