/*
 * Holds one alarm's values and carries them between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR is how
 * Android rebuilds the object, for example from the MANAGE_ALARM_DATA extra that AlarmNotifier
 * puts in its intent. AlarmDatabase.updateAlarm copies every stored field into the matching
 * column; selected and snoozeCount have no column and travel only through the parcel.
 */
package com.branelor.modules.scalarm.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored alarm: a value per column of the alarm table, plus the list's selection state and
 * the snooze count.
 */
public class ManageAlarmData implements Parcelable {

    /**
     * Key of the alarm's row, matched against _id by updateAlarm and deleteAlarm in AlarmDatabase.
     */
    private long id;
    private long createdTime;
    private boolean enabled;
    /**
     * Written to the Time_in_milliseconds column by updateAlarm.
     */
    private long timeInMillis;
    private int firstDay;
    /**
     * With minute, the clock time shown in the list through AlarmScheduler.formatTime.
     */
    private int hour;
    private int minute;
    private String label;
    /**
     * Stored as text in the Days column.
     */
    private String repeatDays;
    /**
     * updateAlarm stores it with String.valueOf, so a null Uri is written as the text "null".
     */
    private Uri ringtoneUri;
    private boolean vibrate;
    private boolean deleteAfter;
    private String repeatType;
    /**
     * UI state of the list's long-press selection; it has no table column, so it is lost once the
     * alarm is reloaded from the database.
     */
    private boolean selected;
    /**
     * Has no table column; it survives only through the parcel.
     */
    private int snoozeCount;

    public ManageAlarmData() {
    }

    /**
     * Must read the same types in the same order as writeToParcel; a mismatch shifts every later
     * field.
     */
    protected ManageAlarmData(Parcel in) {
        id = in.readLong();
        createdTime = in.readLong();
        // Booleans travel as one byte each: any nonzero byte reads as true.
        enabled = in.readByte() != 0;
        timeInMillis = in.readLong();
        firstDay = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        label = in.readString();
        repeatDays = in.readString();
        // A Uri is written with writeParcelable, so it needs a class loader here; a null written
        // there reads back as null.
        ringtoneUri = in.readParcelable(Uri.class.getClassLoader());
        vibrate = in.readByte() != 0;
        deleteAfter = in.readByte() != 0;
        repeatType = in.readString();
        selected = in.readByte() != 0;
        snoozeCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(createdTime);
        // Written as 1 or 0 to match the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeLong(timeInMillis);
        dest.writeInt(firstDay);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(label);
        dest.writeString(repeatDays);
        dest.writeParcelable(ringtoneUri, flags);
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (deleteAfter ? 1 : 0));
        dest.writeString(repeatType);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(snoozeCount);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * Parcelable requires this static field; Android calls it to rebuild the object and to make
     * typed arrays.
     */
    public static final Creator<ManageAlarmData> CREATOR = new Creator<ManageAlarmData>() {
        @Override
        public ManageAlarmData createFromParcel(Parcel in) {
            return new ManageAlarmData(in);
        }

        @Override
        public ManageAlarmData[] newArray(int size) {
            return new ManageAlarmData[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public int getFirstDay() {
        return firstDay;
    }

    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(Uri ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isDeleteAfter() {
        return deleteAfter;
    }

    public void setDeleteAfter(boolean deleteAfter) {
        this.deleteAfter = deleteAfter;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }
}
