// Stand-in for Google Play services' com.google.android.gms.analytics.ExceptionReporter (not served): hands an uncaught exception to the tracker as a fatal exception hit, then to the handler before it.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private StandardExceptionParser mExceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
        mExceptionParser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(StandardExceptionParser exceptionParser) {
        mExceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(mExceptionParser.getDescription(thread.getName(), t))
                .setFatal(true)
                .build());
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, t);
        }
    }
}
