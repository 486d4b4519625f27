package com.branelor;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's list of its running activities, held weakly so that a finished activity is not kept.
 */
public class ActivityRegistry {

    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    /**
     * Each entry holds its activity weakly, so this list never keeps a finished activity from
     * being collected.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
