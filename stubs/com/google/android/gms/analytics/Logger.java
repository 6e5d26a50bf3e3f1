// Stand-in for Google Play services' com.google.android.gms.analytics.Logger (not served): the analytics log level.
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }

    private int mLogLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    int getLogLevel() {
        return mLogLevel;
    }
}
