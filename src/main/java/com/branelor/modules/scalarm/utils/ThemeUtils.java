package com.branelor.modules.scalarm.utils;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.branelor.modules.scalarm.R;

/**
 * Tints widgets in the app's colour: checked or focused parts take it, the rest stay grey.
 */
public class ThemeUtils {

    private static final int GREY = 0xFF9E9E9E;

    /**
     * States match top down. Checked comes first and takes the colour, and the empty state set
     * matches everything else, so it must stay last.
     */
    private static ColorStateList checkedColours(int colour) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{colour, GREY});
    }

    private static int appColour(CompoundButton button) {
        return ContextCompat.getColor(button.getContext(), R.color.scalarm_blue);
    }

    public static void tintWidget(CompoundButton button) {
        CompoundButtonCompat.setButtonTintList(button, checkedColours(appColour(button)));
    }

    /**
     * Tints the line under the field, and its text too when tintText is set.
     */
    public static void tintEditText(int colour, EditText editText, boolean tintText, String tag) {
        // The field's background draws the underline; it takes one colour in every state.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(colour));
        if (tintText) {
            editText.setTextColor(colour);
        }
        Log.d(tag, "label field tinted");
    }

    /**
     * Tints the thumb and track, and the switch's text too when tintText is set.
     */
    public static void tintSwitch(SwitchCompat switchCompat, boolean tintText, String tag) {
        // Thumb and track share one state list, so both take the app colour together when checked
        // and go grey together when not.
        int colour = appColour(switchCompat);
        switchCompat.setThumbTintList(checkedColours(colour));
        switchCompat.setTrackTintList(checkedColours(colour));
        if (tintText) {
            switchCompat.setTextColor(colour);
        }
        Log.d(tag, "switch tinted");
    }
}
