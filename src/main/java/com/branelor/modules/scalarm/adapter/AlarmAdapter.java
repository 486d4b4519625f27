/*
 * Binds a list of ManageAlarmData to rows and turns row events into AdapterListener calls. Each
 * bind fills the row from the alarm, using AlarmScheduler for the time, AM/PM and time-left texts,
 * then attaches fresh listeners for the switch, tap and long press. Selection lives on the alarm
 * objects themselves: a long press flips one alarm's selected flag and then counts the selected
 * alarms across the whole list. The adapter keeps and changes the caller's list object itself, so
 * removals made here are seen by whoever holds that list.
 */
package com.branelor.modules.scalarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.listener.AdapterListener;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alarm list: time, label, time to the next ring and an on/off switch. A tap opens
 * the alarm, the switch turns it on or off, and a long press selects or unselects the row.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

    /**
     * The caller's list itself, not a copy; removeAlarm and removeAlarms change it in place.
     */
    private List<ManageAlarmData> alarms;
    /**
     * May be null; every callback checks for it before calling, so rows still draw and select
     * without a listener.
     */
    private AdapterListener adapterListener;

    /**
     * Starts with an empty list, so getItemCount is 0 until setAlarms is called.
     */
    public AlarmAdapter() {
        this(new ArrayList<ManageAlarmData>());
    }

    public AlarmAdapter(List<ManageAlarmData> alarms) {
        this.alarms = alarms;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Replaces the whole list and redraws every row, since nothing says which rows changed.
     */
    public void setAlarms(List<ManageAlarmData> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    public ManageAlarmData getAlarm(int position) {
        return alarms.get(position);
    }

    /**
     * Rows after the removed one move up by one; notifyItemRemoved lets RecyclerView animate just
     * that change.
     */
    public void removeAlarm(int position) {
        alarms.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * ManageAlarmData defines no equals, so removeAll removes only these same objects, not equal
     * copies.
     */
    public void removeAlarms(List<ManageAlarmData> list) {
        alarms.removeAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws one row after its alarm was changed in place, for example when it was switched off.
     */
    public void refreshAlarm(int position) {
        notifyItemChanged(position);
    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scalarm_item_alarm, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlarmViewHolder holder, int position) {
        final ManageAlarmData alarmData = alarms.get(position);
        Context context = holder.itemView.getContext();
        // Read on every bind, so a change of the device's 24-hour setting shows on the next
        // redraw; in 24-hour mode the AM/PM text is hidden.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        holder.time.setText(AlarmScheduler.formatTime(is24HourFormat, alarmData.getHour(), alarmData.getMinute(), false));
        holder.amPm.setText(AlarmScheduler.getAmPm(alarmData));
        holder.amPm.setVisibility(is24HourFormat ? View.GONE : View.VISIBLE);
        holder.label.setText(alarmData.getLabel());
        holder.nextTime.setText(AlarmScheduler.getNextTimeLabel(alarmData, context));
        holder.itemView.setSelected(alarmData.isSelected());

        // A recycled holder still has the listener of the alarm it showed before; clearing it
        // first keeps setChecked from reporting a switch for the wrong alarm.
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(alarmData.isEnabled());
        holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapterListener != null) {
                    // The position is read at event time, not taken from the bind, because rows
                    // can shift after removeAlarm without being bound again; it is -1 while the
                    // row is being removed.
                    adapterListener.onAlarmSwitched(alarmData, isChecked, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    adapterListener.onAlarmClick(alarmData, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Taken before the toggle and passed on so the page knows which row changed.
                int adapterPosition = holder.getAdapterPosition();
                // The flag is kept on the alarm, so a rebind (see the setSelected call above)
                // shows the same state.
                alarmData.setSelected(!alarmData.isSelected());
                holder.itemView.setSelected(alarmData.isSelected());
                // Counts over the whole list, not only visible rows: with three alarms of which
                // two are selected, the listener gets listSize 3 and selectedCount 2.
                int selectedCount = 0;
                for (ManageAlarmData alarm : alarms) {
                    if (alarm.isSelected()) {
                        selectedCount++;
                    }
                }
                if (adapterListener != null) {
                    adapterListener.onSelectionChanged(adapterPosition, alarms.size(), selectedCount,
                            alarmData.isSelected(), alarms);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binds do no findViewById.
     */
    static class AlarmViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView amPm;
        final TextView label;
        final TextView nextTime;
        final SwitchCompat enabled;

        AlarmViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.scalarm_tv_item_time);
            amPm = (TextView) itemView.findViewById(R.id.scalarm_tv_item_am_pm);
            label = (TextView) itemView.findViewById(R.id.scalarm_tv_item_label);
            nextTime = (TextView) itemView.findViewById(R.id.scalarm_tv_item_next_time);
            enabled = (SwitchCompat) itemView.findViewById(R.id.scalarm_sw_item_enabled);
        }
    }
}
