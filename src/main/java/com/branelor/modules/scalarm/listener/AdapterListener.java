package com.branelor.modules.scalarm.listener;

import com.branelor.modules.scalarm.model.ManageAlarmData;

import java.util.List;

/**
 * What a row of the alarm list reports to its page: a tap, a switch toggle, and a change of the
 * rows selected by long press.
 */
public interface AdapterListener {

    /**
     * listSize and selectedCount are counted after the toggle, and isChecked is the long-pressed
     * row's new state.
     */
    void onSelectionChanged(int position, int listSize, int selectedCount, boolean isChecked, List<ManageAlarmData> alarms);

    void onAlarmClick(ManageAlarmData alarmData, int position);

    void onAlarmSwitched(ManageAlarmData alarmData, boolean mode, int position);
}
