// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (not served): a hit is only written to the log (at the VERBOSE log level), never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final Logger mLogger;

    Tracker(String trackingId, Logger logger) {
        mTrackingId = trackingId;
        mLogger = logger;
    }

    public void send(Map<String, String> params) {
        if (mLogger.getLogLevel() <= Logger.LogLevel.VERBOSE) {
            Log.v(GoogleAnalytics.TAG, "Hit for " + mTrackingId + ": " + params);
        }
    }
}
