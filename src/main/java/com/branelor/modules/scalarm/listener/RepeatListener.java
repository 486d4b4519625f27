package com.branelor.modules.scalarm.listener;

import com.branelor.modules.scalarm.model.RepeatCustomData;

/**
 * Receives the repeat dialog's result: the chosen data (null on Cancel), whether no day was
 * ticked, the default-mode flag and whether at least one day is selected.
 */
public interface RepeatListener {

    /**
     * repeatCustomData is null on Cancel, so check it before reading any of its days.
     */
    void onRepeatSettingsChanged(RepeatCustomData repeatCustomData, Boolean isChanged, Boolean repeatMode, Boolean isAtLeastOneDaySelected);
}
