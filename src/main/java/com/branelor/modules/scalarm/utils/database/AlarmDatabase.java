/*
 * Opens one named SQLite database per alarm page and reads and writes its single Alarms table.
 * onCreate builds the table the first time the database is opened, and each single-alarm query,
 * update and delete matches on the caller's _id. getAlarmsCursor orders rows by SQLite's rowid, so
 * a list built from it keeps insertion order and list positions line up with cursor positions.
 */
package com.branelor.modules.scalarm.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branelor.modules.scalarm.model.ManageAlarmData;

/**
 * One SQLite database per alarm page, holding one table of alarms. Rows are keyed by the id the
 * caller gives and listed in the order they were inserted, so list positions match cursor
 * positions.
 */
public class AlarmDatabase extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * existing databases.
     */
    private static final int VERSION = 1;
    private static final String TABLE = "Alarms";

    public AlarmDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is UNIQUE but not INTEGER PRIMARY KEY, so each row also has SQLite's own rowid,
        // which is what getAlarmsCursor sorts on; inserting an _id that already exists fails.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER NOT NULL UNIQUE, "
                + "Create_Date INTEGER, "
                + "Enabled INTEGER, "
                + "Time_in_milliseconds INTEGER, "
                + "First_day INTEGER, "
                + "Hour INTEGER, "
                + "Minutes INTEGER, "
                + "Label TEXT, "
                + "Days TEXT, "
                + "Ringtone TEXT, "
                + "Vibrate_alarm_sounds INTEGER, "
                + "Delete_after INTEGER, "
                + "Repeat_state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getAlarmsCursor() {
        // A new rowid is always above those of the rows still present, so ordering by it lists
        // alarms in insertion order even after deletes.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
    }

    /**
     * Returns the alarm's row with the cursor already on it (an empty cursor when there is none).
     */
    public Cursor queryAlarm(long id) {
        // The id goes in as a bound string argument; SQLite compares it to the INTEGER column as a
        // number.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // The result of moveToFirst is not checked: with no matching row the cursor has count 0
        // and stays before the first row, so callers must check getCount.
        cursor.moveToFirst();
        return cursor;
    }

    public long insertAlarm(long id, String repeatState, String days, int firstDay, long timeInMillis,
                            int hour, int minutes, String ringtone, int vibrate, int deleteAfter,
                            String label, long createDate, int enabled) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("Repeat_state", repeatState);
        values.put("Days", days);
        values.put("First_day", firstDay);
        values.put("Time_in_milliseconds", timeInMillis);
        values.put("Hour", hour);
        values.put("Minutes", minutes);
        values.put("Ringtone", ringtone);
        values.put("Vibrate_alarm_sounds", vibrate);
        values.put("Delete_after", deleteAfter);
        values.put("Label", label);
        values.put("Create_Date", createDate);
        values.put("Enabled", enabled);
        // SQLiteDatabase.insert returns the new row's rowid, not the _id given, or -1 when the
        // insert fails, for example on a duplicate _id.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Rewrites every column except _id and returns the number of rows changed, 0 when no row has
     * this id.
     */
    public int updateAlarm(ManageAlarmData alarmData) {
        ContentValues values = new ContentValues();
        values.put("Repeat_state", alarmData.getRepeatType());
        values.put("Days", alarmData.getRepeatDays());
        values.put("First_day", alarmData.getFirstDay());
        values.put("Time_in_milliseconds", alarmData.getTimeInMillis());
        values.put("Hour", alarmData.getHour());
        values.put("Minutes", alarmData.getMinute());
        // String.valueOf turns a null Uri into the text "null".
        values.put("Ringtone", String.valueOf(alarmData.getRingtoneUri()));
        // Booleans are stored as 1 or 0 in INTEGER columns.
        values.put("Vibrate_alarm_sounds", alarmData.getVibrate() ? 1 : 0);
        values.put("Delete_after", alarmData.isDeleteAfter() ? 1 : 0);
        values.put("Label", alarmData.getLabel());
        values.put("Create_Date", alarmData.getCreatedTime());
        values.put("Enabled", alarmData.isEnabled() ? 1 : 0);
        return getWritableDatabase().update(TABLE, values, "_id = ?",
                new String[]{String.valueOf(alarmData.getId())});
    }

    public int deleteAlarm(long id) {
        // Returns the number of rows deleted, 0 when the id is not present.
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
