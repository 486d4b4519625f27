package com.branelor.modules.scalarm.utils.customfloatingactionsmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * The alarm page's floating menu, which holds the add button.
 */
public class CustomFloatingActionsMenu extends FloatingActionsMenu {

    /**
     * Layout inflation calls this two-argument constructor for a menu declared in XML.
     */
    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
