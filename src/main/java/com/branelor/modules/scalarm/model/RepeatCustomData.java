/*
 * Carries the repeat choice of the repeat dialog as a Parcelable: the repeat type text and one
 * flag per weekday. The days are parcelled as a single seven-element boolean array, Monday at
 * index 0 to Sunday at index 6, and the Parcel constructor unpacks them in that same order.
 * RepeatListener hands this object from the dialog back to its caller, or null when the dialog is
 * cancelled.
 */
package com.branelor.modules.scalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The repeat type text ("Repeat Custom", "Repeat Daily", ...) and the seven weekday flags chosen
 * for an alarm.
 */
public class RepeatCustomData implements Parcelable {

    /**
     * Written to the parcel first, before the day array.
     */
    private String repeatType;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;

    public RepeatCustomData() {
    }

    /**
     * Reads in writeToParcel's order: the type text, then the array.
     */
    protected RepeatCustomData(Parcel in) {
        repeatType = in.readString();
        boolean[] days = new boolean[7];
        // Parcel.readBooleanArray needs an array of the written length, seven here, and fails on
        // any other length.
        in.readBooleanArray(days);
        monday = days[0];
        tuesday = days[1];
        wednesday = days[2];
        thursday = days[3];
        friday = days[4];
        saturday = days[5];
        sunday = days[6];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(repeatType);
        // Index 0 is Monday and 6 is Sunday; a change to this order must also be made in the
        // Parcel constructor or the days get swapped.
        dest.writeBooleanArray(new boolean[]{monday, tuesday, wednesday, thursday, friday, saturday, sunday});
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so 0.
        return 0;
    }

    public static final Creator<RepeatCustomData> CREATOR = new Creator<RepeatCustomData>() {
        @Override
        public RepeatCustomData createFromParcel(Parcel in) {
            return new RepeatCustomData(in);
        }

        @Override
        public RepeatCustomData[] newArray(int size) {
            return new RepeatCustomData[size];
        }
    };

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }
}
