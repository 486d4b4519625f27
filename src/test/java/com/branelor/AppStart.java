package com.branelor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (Robolectric stands in for the device) and prints the text
 * the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // setupActivity runs create, start and resume, so the launcher's fragment is on screen
        // before its text is read.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        StringBuilder screen = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), screen);
        System.out.println("--- screen ---\n" + screen + "--------------");
    }

    private static void collectText(View view, StringBuilder screen) {
        // Skips hidden or fully transparent views together with all their children, so only text
        // that can be seen is printed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        // Text views print in depth-first tree order, one per line; empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
