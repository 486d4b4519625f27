package com.branelor;

import android.app.Application;

/**
 * The host application. appInfo carries the host's settings that its modules read.
 */
public class App extends Application {

    /**
     * Starts as navigation style 0; the field is public, static and not final, so any module may
     * replace it.
     */
    public static AppInfo appInfo = new AppInfo(0);

    public static class AppInfo {
        private final int navigationStyle;

        public AppInfo(int navigationStyle) {
            this.navigationStyle = navigationStyle;
        }

        public int getNavigationStyle() {
            return navigationStyle;
        }
    }
}
