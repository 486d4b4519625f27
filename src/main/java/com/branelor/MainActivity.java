package com.branelor;

import android.os.Bundle;

import com.branelor.modules.scalarm.ui.AlarmListFragment;

/**
 * The launcher: shows the alarm page. Its database name is saved under DATA_BASE_INDEX in the
 * preferences file PREFERENCE_DB_NAME, where the reschedule after a reboot finds it.
 */
public class MainActivity extends BaseActivity {

    public static final String PREFERENCE_DB_NAME = "scalarm_databases";
    public static final String DATABASE_EXTENSION = ".db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After a recreate the fragment manager restores the page itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("PAGE_ID", "alarms");
            // The name ends in DATABASE_EXTENSION, which getDatabaseNames requires when it lists
            // the saved names.
            args.putString("DATA_BASE_NAME", "scalarm_alarms" + DATABASE_EXTENSION);
            args.putString("DATA_BASE_INDEX", "alarms");
            args.putString("PREFERENCE_DB_NAME", PREFERENCE_DB_NAME);
            AlarmListFragment fragment = new AlarmListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, AlarmListFragment.TAG).commit();
        }
    }
}
