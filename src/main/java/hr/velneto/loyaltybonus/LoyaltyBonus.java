/*
 * Application subclass that keeps a static handle to itself and prepares process-wide services
 * once at startup. On creation it applies the language settings from Common, swaps in bundled font
 * assets by writing private Typeface fields through reflection, and configures the shared
 * ImageLoader singleton. Later, getTracker lazily builds Google Analytics trackers per TrackerName
 * and caches them in a map. Each first build also chains an exception reporter in front of the
 * current default uncaught-exception handler. The static instance is set in the constructor, so
 * getInstance returns null only before Android has built the application object.
 */
package hr.velneto.loyaltybonus;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Constants;

import java.lang.reflect.Field;
import java.util.HashMap;

public class LoyaltyBonus extends Application {
    /**
     * Set by the constructor, which Android runs once per process before any activity is created,
     * so later callers of getInstance see the live application.
     */
    private static LoyaltyBonus instance;
    /**
     * Holds one tracker per TrackerName. All reads and writes go through the synchronized
     * getTracker, so a tracker and its exception reporter are created at most once per id.
     */
    HashMap<Constants.TrackerName, Tracker> mTrackers = new HashMap<Constants.TrackerName, Tracker>();

    public LoyaltyBonus() {
        instance = this;
    }

    public static LoyaltyBonus getInstance() {
        return instance;
    }

    // INSTANCE METHODS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        // Language and fonts are applied before the image loader is configured, and all of it
        // completes before any activity is created, because Android calls Application.onCreate
        // first.
        setApplicationSettings();
        initImageLoader(getApplicationContext());
    }

    /**
     * Re-runs the same Common.setLanguage call used at startup on every configuration change, so
     * whatever it applies is restored each time Android delivers a new Configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset language and global values
        Common.setLanguage();
    }

    // PRIVATE METHODS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void setApplicationSettings() {
        // Set Default Language and Global values
        Common.setLanguage();

        // Set Default Font
        setDefaultFont();
    }

    /**
     * Loads four styles of a font from assets/fonts, then replaces the static Typeface.MONOSPACE
     * and the framework style cache by reflection. Every exception is caught and dropped,
     * including one from a missing asset or an absent private field, so startup continues with
     * fonts in whatever state the failure left them.
     */
    private void setDefaultFont() {
        try {

            Typeface newTfBold = Typeface.createFromAsset(getAssets(), "fonts/Exo-Bold.ttf");
            Typeface newTfItalic = Typeface.createFromAsset(getAssets(), "fonts/Exo-Italic.ttf");
            Typeface newTfBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Exo-BoldItalic.ttf");

            Typeface newTfRegular = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");

            // Reflectively replace the MONOSPACE typeface and the cached styles with the Exo fonts.
            Field staticField = Typeface.class.getDeclaredField("MONOSPACE");

            // setAccessible lets the reflective set write the field even though it is declared
            // final.
            staticField.setAccessible(true);

            // The target object is null because the field is static.
            staticField.set(null, newTfRegular);

            // Registers the four styles under cache key 3, so style lookups through that key
            // resolve to the loaded faces.
            setTypeFaceDefaults(newTfRegular, newTfBold, newTfBoldItalic, newTfItalic, 3);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable e) {
        }
    }

    /**
     * Writes a newly built two-level SparseArray into the static sTypefaceCache field. The outer
     * key is pTypefaceIndex, and the inner map goes from Typeface style constants to the given
     * faces. When stored, the new array holds only this one outer entry. Reflection exceptions
     * propagate to setDefaultFont.
     */
    private void setTypeFaceDefaults(Typeface pTfRegular, Typeface pTfBold, Typeface pTfBoldItalic, Typeface pTfItalic, int pTypefaceIndex) throws NoSuchFieldException,
            IllegalAccessException {

        Field sTypeFacesField =
                Typeface.class.getDeclaredField("sTypefaceCache");
        sTypeFacesField.setAccessible(true);

        SparseArray<SparseArray<Typeface>> sTypefaceCacheLocal = new SparseArray<SparseArray<Typeface>>(3);

        sTypeFacesField.get(sTypefaceCacheLocal);

        SparseArray<Typeface> components = new SparseArray<Typeface>(4);
        components.put(Typeface.NORMAL, pTfRegular);
        components.put(Typeface.BOLD, pTfBold);
        components.put(Typeface.BOLD_ITALIC, pTfBoldItalic);
        components.put(Typeface.ITALIC, pTfItalic);

        sTypefaceCacheLocal.put(pTypefaceIndex, components);

        sTypeFacesField.set(null, sTypefaceCacheLocal);
    }

    /**
     * Static, so it can be called with any Context. It must run before ImageLoader.getInstance()
     * is used to load images, and onCreate ensures this at startup. Thread priority is
     * Thread.MIN_PRIORITY + 2, that is 1 + 2 = 3. The disk cache allows 100 * 1024 * 1024 =
     * 104,857,600 bytes, with files named by the MD5 hash of the image URI, and queued tasks run
     * first-in first-out.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    // PUBLIC METHODS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker(Constants.TrackerName trackerId) {
        // The first request for an id configures the shared GoogleAnalytics instance, builds the
        // tracker and installs the crash reporter. Later requests go straight to the cached
        // return.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // Hits are dispatched every 1 second and dry run is off, so data is actually sent.
            // Library logging is set to verbose.
            analytics.setLocalDispatchPeriod(1);
            analytics.setDryRun(false);

            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            analytics.enableAutoActivityReports(this);
            Tracker tracker;

            if (trackerId == Constants.TrackerName.LOYALTY_BONUS_TRACKER) {
                tracker = analytics.newTracker(R.xml.analytics_loyalty_bonus_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.analytics_loyalty_bonus_tracker);
            }
            mTrackers.put(trackerId, tracker);

            // Provide unhandled exceptions reports. Do that first after creating the tracker
            ExceptionReporter myHandler = new ExceptionReporter(
                    tracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    this);

            // Create the custom StandardExceptionParser
            StandardExceptionParser exceptionParser = new StandardExceptionParser(getApplicationContext(), null) {
                // The description is the thread name in braces followed by the full stack trace.
                // For example, a crash on the main thread gives {main}
                // java.lang.NullPointerException followed by its frames.
                @Override
                public String getDescription(String threadName, Throwable t) {
                    return "{" + threadName + "} " + Log.getStackTraceString(t);
                }
            };
            // Add ThreadName to the exception description.
            myHandler.setExceptionParser(exceptionParser);

            // The reporter wraps whatever default handler was installed before it, so it reports
            // the crash and then hands it on. A tracker created for a second TrackerName wraps
            // this reporter again, giving one report per created tracker.
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
        return mTrackers.get(trackerId);
    }
}
