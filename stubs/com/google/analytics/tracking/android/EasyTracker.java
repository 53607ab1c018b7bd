// Stand-in for Google Analytics v2 (an analytics service, not rebuilt): session starts and
// stops go to the Android log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() { return instance; }

    public static Tracker getTracker() { return tracker; }

    /**
     * Only logs, where the library tracks the activity's start for Google Analytics.
     */
    public void activityStart(Activity activity)
    {
        Log.i(Tracker.TAG, "session start: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity)
    {
        Log.i(Tracker.TAG, "session stop: " + activity.getClass().getSimpleName());
    }
}
