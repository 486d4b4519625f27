/*
 * Lets the user pick a repeat mode (custom days, daily, or Monday to Friday) plus weekday check
 * boxes, and hands the result to the hosting activity through RepeatListener. It starts from a
 * RepeatCustomData and a default-mode flag taken from the fragment arguments. Checking a radio
 * button recolours the three labels, shows or hides a mask view and presets the boxes through
 * applyRepeatMode. initRadioSelection checks the saved mode's radio after that listener is
 * installed, so the preset also runs on open. OK copies the radio and boxes into repeatData,
 * falling back to today when no box is checked, and reports it; Cancel reports only nulls and a
 * flag.
 */
package com.branelor.modules.scalarm.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelor.BaseFragment;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.listener.RepeatListener;
import com.branelor.modules.scalarm.model.RepeatCustomData;
import com.branelor.modules.scalarm.utils.ThemeUtils;

import java.util.Calendar;

public class RepeatSettingsFragment extends BaseFragment {

    private RadioGroup radioGroup;
    private AppCompatRadioButton dailyRadio;
    private AppCompatRadioButton mondayToFridayRadio;
    private AppCompatRadioButton onceCustomRadio;
    private AppCompatCheckBox mondayBox;
    private AppCompatCheckBox tuesdayBox;
    private AppCompatCheckBox wednesdayBox;
    private AppCompatCheckBox thursdayBox;
    private AppCompatCheckBox fridayBox;
    private AppCompatCheckBox saturdayBox;
    private AppCompatCheckBox sundayBox;
    private TextView onceCustomLabel;
    private TextView dailyLabel;
    private TextView monToFriLabel;
    /**
     * Replaced by the "REPEAT_CUSTOM_DATA" parcel whenever arguments exist; the fresh instance is
     * kept only when there are none.
     */
    private RepeatCustomData repeatData;
    /**
     * Assigned only when the hosting activity implements RepeatListener.
     */
    private RepeatListener listener;
    /**
     * Kept from onAttach for the colour lookups in the radio listener.
     */
    private Context context;
    /**
     * Starts false; only saveSelection changes it, and only to true, when no box was checked.
     */
    private Boolean noDaysSelected = false;
    /**
     * When true, opening in custom mode leaves the boxes cleared instead of restoring the saved
     * days; OK overwrites it with noDaysSelected.
     */
    private Boolean defaultRepeatMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scalarm_fragment_repeat_settings, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.scalarm_rl_default_view);
        relativeLayout.requestLayout();
        relativeLayout.requestFocus();
        // Must run before tinting and everything below, which use the bound fields.
        bindViews(rootView);

        ThemeUtils.tintWidget(onceCustomRadio);
        ThemeUtils.tintWidget(dailyRadio);
        ThemeUtils.tintWidget(mondayToFridayRadio);
        ThemeUtils.tintWidget(mondayBox);
        ThemeUtils.tintWidget(tuesdayBox);
        ThemeUtils.tintWidget(wednesdayBox);
        ThemeUtils.tintWidget(thursdayBox);
        ThemeUtils.tintWidget(fridayBox);
        ThemeUtils.tintWidget(saturdayBox);
        ThemeUtils.tintWidget(sundayBox);

        radioGroup.setFocusable(true);
        radioGroup.setFocusableInTouchMode(true);

        // Fallback for a fragment created without arguments.
        repeatData = new RepeatCustomData();
        Bundle args = getArguments();
        if (args != null) {
            repeatData = args.getParcelable("REPEAT_CUSTOM_DATA");
            // getBoolean returns false when the key is missing, so saved days are then restored in
            // custom mode.
            defaultRepeatMode = args.getBoolean("DEFAULT_REPEAT_MODE");
        }

        // Final so the radio listener can use it; hidden only for custom mode and shown for daily
        // and Monday to Friday.
        final LinearLayout mask = (LinearLayout) rootView.findViewById(R.id.scalarm_ll_mask);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int repeatMode;

                // The mode numbers here are the ones applyRepeatMode understands: 4 clears all
                // boxes, 2 checks all, 3 checks Monday to Friday.
                if (checkedId == R.id.scalarm_rb_repeat_once_custom) {
                    repeatMode = 4;
                    onceCustomLabel.setTextColor(context.getResources().getColor(R.color.scalarm_white));
                    dailyLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    monToFriLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    mask.setVisibility(View.GONE);
                } else if (checkedId == R.id.scalarm_rb_repeat_daily) {
                    repeatMode = 2;
                    onceCustomLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    dailyLabel.setTextColor(context.getResources().getColor(R.color.scalarm_white));
                    monToFriLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    mask.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.scalarm_rb_repeat_monday_to_friday) {
                    repeatMode = 3;
                    onceCustomLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    dailyLabel.setTextColor(context.getResources().getColor(R.color.scalarm_black));
                    monToFriLabel.setTextColor(context.getResources().getColor(R.color.scalarm_white));
                    mask.setVisibility(View.VISIBLE);
                } else {
                    // Any other id, such as -1 when the group is cleared, changes nothing.
                    return;
                }
                // Example: picking Monday to Friday gives 3, which checks five boxes and unchecks
                // Saturday and Sunday.
                applyRepeatMode(repeatMode);
            }
        });

        // Must run after the listener is set and repeatData is read, so that checking the saved
        // radio also presets the boxes.
        initRadioSelection();

        AppCompatButton btnOk = rootView.findViewById(R.id.scalarm_btn_dialog_ok);
        btnOk.getBackground().setColorFilter(getResources().getColor(R.color.scalarm_blue), PorterDuff.Mode.MULTIPLY);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveSelection must run first, because it is what sets noDaysSelected, which the
                // next two lines pass on.
                saveSelection();
                // Becomes true exactly when no box was checked and today's day was filled in
                // instead.
                defaultRepeatMode = noDaysSelected;
                listener.onRepeatSettingsChanged(repeatData, noDaysSelected, defaultRepeatMode, true);
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        AppCompatButton btnCancel = rootView.findViewById(R.id.scalarm_btn_dialog_cancel);
        btnCancel.getBackground().setColorFilter(getResources().getColor(R.color.scalarm_fragment_repeat_color_1), PorterDuff.Mode.MULTIPLY);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument is false only if an earlier OK in this fragment found no box
                // checked; no repeat data is passed either way.
                if (noDaysSelected) {
                    listener.onRepeatSettingsChanged(null, null, null, false);
                } else {
                    listener.onRepeatSettingsChanged(null, null, null, true);
                }
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Because the radios share one group, at most one of the three type strings is written; if
     * none is checked, the old type stays. These strings must match the cases in
     * initRadioSelection.
     */
    public void saveSelection() {
        if (dailyRadio.isChecked()) {
            repeatData.setRepeatType("Repeat Daily");
        }
        if (mondayToFridayRadio.isChecked()) {
            repeatData.setRepeatType("Monday to Friday");
        }
        if (onceCustomRadio.isChecked()) {
            repeatData.setRepeatType("Repeat Custom");
        }
        // With no box checked, all seven flags are reset to today only; otherwise all seven are
        // copied, overwriting any earlier flags.
        if (!mondayBox.isChecked() && !tuesdayBox.isChecked() && !wednesdayBox.isChecked() &&
                !thursdayBox.isChecked() && !fridayBox.isChecked() && !saturdayBox.isChecked() && !sundayBox.isChecked()) {
            setDaysForToday();
            noDaysSelected = true;
        } else {
            repeatData.setMonday(mondayBox.isChecked());
            repeatData.setTuesday(tuesdayBox.isChecked());
            repeatData.setWednesday(wednesdayBox.isChecked());
            repeatData.setThursday(thursdayBox.isChecked());
            repeatData.setFriday(fridayBox.isChecked());
            repeatData.setSaturday(saturdayBox.isChecked());
            repeatData.setSunday(sundayBox.isChecked());
        }
    }

    /**
     * Only ever checks boxes, never unchecks them, so it relies on applyRepeatMode(4) having
     * cleared them through the radio listener just before.
     */
    private void checkSavedDays() {
        if (repeatData.isMonday()) {
            mondayBox.setChecked(true);
        }
        if (repeatData.isTuesday()) {
            tuesdayBox.setChecked(true);
        }
        if (repeatData.isWednesday()) {
            wednesdayBox.setChecked(true);
        }
        if (repeatData.isThursday()) {
            thursdayBox.setChecked(true);
        }
        if (repeatData.isFriday()) {
            fridayBox.setChecked(true);
        }
        if (repeatData.isSaturday()) {
            saturdayBox.setChecked(true);
        }
        if (repeatData.isSunday()) {
            sundayBox.setChecked(true);
        }
    }

    /**
     * Leaves exactly one weekday flag true: today's. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to
     * 7 (Saturday).
     */
    private void setDaysForToday() {
        // Calendar.getInstance uses the device's default time zone, so "today" is the local day
        // when OK is pressed; example: on a Wednesday, day is 4 and only Wednesday stays true.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case 1:
                repeatData.setMonday(false);
                repeatData.setTuesday(false);
                repeatData.setWednesday(false);
                repeatData.setThursday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(false);
                repeatData.setSunday(true);
                break;
            case 2:
                repeatData.setSunday(false);
                repeatData.setTuesday(false);
                repeatData.setWednesday(false);
                repeatData.setThursday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(false);
                repeatData.setMonday(true);
                break;
            case 3:
                repeatData.setSunday(false);
                repeatData.setMonday(false);
                repeatData.setWednesday(false);
                repeatData.setThursday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(false);
                repeatData.setTuesday(true);
                break;
            case 4:
                repeatData.setSunday(false);
                repeatData.setMonday(false);
                repeatData.setTuesday(false);
                repeatData.setThursday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(false);
                repeatData.setWednesday(true);
                break;
            case 5:
                repeatData.setSunday(false);
                repeatData.setMonday(false);
                repeatData.setTuesday(false);
                repeatData.setWednesday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(false);
                repeatData.setThursday(true);
                break;
            case 6:
                repeatData.setSunday(false);
                repeatData.setMonday(false);
                repeatData.setTuesday(false);
                repeatData.setWednesday(false);
                repeatData.setThursday(false);
                repeatData.setSaturday(false);
                repeatData.setFriday(true);
                break;
            case 7:
                repeatData.setSunday(false);
                repeatData.setMonday(false);
                repeatData.setTuesday(false);
                repeatData.setWednesday(false);
                repeatData.setThursday(false);
                repeatData.setFriday(false);
                repeatData.setSaturday(true);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getActivity() instanceof RepeatListener) {
            listener = (RepeatListener) getActivity();
        }
    }

    /**
     * Example: type "Repeat Custom", defaultRepeatMode false and saved Tuesday and Thursday:
     * checking the radio fires the listener, applyRepeatMode(4) clears all boxes, then
     * checkSavedDays ticks Tuesday and Thursday. An unrecognised type also checks the custom radio
     * but skips the saved-day restore.
     */
    void initRadioSelection() {
        String repeatMode = repeatData.getRepeatType();

        AppCompatRadioButton button;
        switch (repeatMode) {
            case "Repeat Custom":
                onceCustomRadio.setChecked(true);
                if (!defaultRepeatMode) {
                    checkSavedDays();
                }
                return;
            case "Repeat Daily":
                button = dailyRadio;
                break;
            case "Monday to Friday":
                button = mondayToFridayRadio;
                break;
            default:
                button = onceCustomRadio;
                break;
        }
        button.setChecked(true);
    }

    /**
     * Binds every view field the other methods use, so it must be called on the inflated root
     * before any of them.
     */
    public void bindViews(View v) {
        radioGroup = (RadioGroup) v.findViewById(R.id.scalarm_fragment_repeat_settings_radio_group);
        dailyRadio = (AppCompatRadioButton) v.findViewById(R.id.scalarm_rb_repeat_daily);
        mondayToFridayRadio = (AppCompatRadioButton) v.findViewById(R.id.scalarm_rb_repeat_monday_to_friday);
        onceCustomRadio = (AppCompatRadioButton) v.findViewById(R.id.scalarm_rb_repeat_once_custom);
        mondayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_monday);
        tuesdayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_tuesday);
        wednesdayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_wednesday);
        thursdayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_thursday);
        fridayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_friday);
        saturdayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_saturday);
        sundayBox = (AppCompatCheckBox) v.findViewById(R.id.scalarm_chb_sunday);
        onceCustomLabel = (TextView) v.findViewById(R.id.scalarm_tv_repeat_once_custom);
        dailyLabel = (TextView) v.findViewById(R.id.scalarm_tv_repeat_daily);
        monToFriLabel = (TextView) v.findViewById(R.id.scalarm_tv_repeat_mon_to_fri);
    }

    // 2 = every day, 3 = Monday to Friday, 1 and 4 = no day preselected
    public void applyRepeatMode(int mode) {
        // Boxes are set in code here, so any mode other than 1 to 4 leaves them as they are.
        switch (mode) {
            case 1:
            case 4:
                mondayBox.setChecked(false);
                tuesdayBox.setChecked(false);
                wednesdayBox.setChecked(false);
                thursdayBox.setChecked(false);
                fridayBox.setChecked(false);
                saturdayBox.setChecked(false);
                sundayBox.setChecked(false);
                break;
            case 3:
                mondayBox.setChecked(true);
                tuesdayBox.setChecked(true);
                wednesdayBox.setChecked(true);
                thursdayBox.setChecked(true);
                fridayBox.setChecked(true);
                saturdayBox.setChecked(false);
                sundayBox.setChecked(false);
                break;
            case 2:
                mondayBox.setChecked(true);
                tuesdayBox.setChecked(true);
                wednesdayBox.setChecked(true);
                thursdayBox.setChecked(true);
                fridayBox.setChecked(true);
                saturdayBox.setChecked(true);
                sundayBox.setChecked(true);
                break;
        }
    }
}
