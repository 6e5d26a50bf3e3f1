// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (not served): makes trackers from their settings file; no hit is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GAv4";

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final Logger mLogger = new Logger();
    private int mLocalDispatchPeriod = 1800;
    private boolean mDryRun;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    /**
     * The period is only kept here, while the library sends its queued hits at this interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void enableAutoActivityReports(Application application) {
        // No screen views are reported: nothing is sent anywhere.
    }

    /**
     * Reads the tracker's settings, the <string>/<bool>/<integer> entries of an xml resource
     * (ga_trackingId, ga_autoActivityTracking, ...).
     */
    public Tracker newTracker(int configResId) {
        Map<String, String> settings = new HashMap<String, String>();
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
                if (name != null) {
                    settings.put(name, parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Tracker settings could not be read.", e);
        } finally {
            parser.close();
        }
        // Only ga_trackingId reaches the tracker; other settings such as ga_autoActivityTracking
        // are read but dropped, whereas the library applies them to the tracker.
        return new Tracker(settings.get("ga_trackingId"), mLogger);
    }
}
