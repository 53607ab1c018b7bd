// Stand-in for Google Analytics v2 (an analytics service, not rebuilt): each hit goes to the
// Android log with the values it was given.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker
{
    static final String TAG = "Analytics";

    /**
     * Logs only; the library sends Google Analytics hits.
     */
    public void sendView(String screen)
    {
        Log.i(TAG, "view: " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value)
    {
        Log.i(TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
    }
}
