package com.branelor.modules.scalarm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each alarm page's database name in SharedPreferences, so that code outside the pages (the
 * reschedule after a reboot or clock change) can reach every page's database.
 */
public class AlarmDbNames {

    public static void saveDatabaseNames(String preferenceDatabaseName, String databaseName, String databaseKey, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceDatabaseName, Context.MODE_PRIVATE);
        // One key per page, so saving under the same key again replaces that page's name. apply
        // writes in the background.
        preferences.edit().putString(databaseKey, databaseName).apply();
    }

    /**
     * Returns the database names saved in the preferences file decorationName that end in
     * decorationExtension.
     */
    public static List<String> getDatabaseNames(String decorationName, String decorationExtension, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(decorationName, Context.MODE_PRIVATE);
        List<String> names = new ArrayList<>();
        // Values of other types, and strings with a different ending, are skipped. An empty
        // preferences file gives an empty list.
        for (Object value : preferences.getAll().values()) {
            if (value instanceof String && ((String) value).endsWith(decorationExtension)) {
                names.add((String) value);
            }
        }
        return names;
    }
}
