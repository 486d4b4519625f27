/*
 * Adds no behaviour of its own; the two-argument constructor lets layout XML inflate it with its
 * attributes.
 */
package com.branelor.modules.scalarm.utils.customfloatingactionsmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * A button of the alarm page's floating menu.
 */
public class SCAlarmFloatingActionButton extends FloatingActionButton {

    public SCAlarmFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
