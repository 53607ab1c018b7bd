/*
 * Exposes Google Analytics tracking to the page in the WebView: screen views and click events go
 * to the shared EasyTracker tracker, and Start and Stop pass an activity's lifecycle to
 * EasyTracker so its sessions are measured.
 */
package com.dorratro.dinosaur;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import org.apache.cordova.DroidGap;

public class AnalyticsPlugin extends Activity
{
    private WebView mAppView;
    private DroidGap mGap;

    public AnalyticsPlugin(DroidGap gap, WebView view) 
    {
            mAppView = view;
            mGap = gap;
    }

    @JavascriptInterface
    public void trackView (String ScreenTracked)
    {
        Tracker tracker =  EasyTracker.getTracker();
        tracker.sendView(ScreenTracked);
    }
    
    @JavascriptInterface
    public void onClick (String button, String type)
    {
        Tracker tracker =  EasyTracker.getTracker();
        // The category is always Custom; type becomes the event action, button the label, and no
        // value is sent.
        tracker.sendEvent("Custom", type, button, null);
    }
    
	@JavascriptInterface
	public void Start(DroidGap gap) {
		EasyTracker.getInstance().activityStart(gap);
	}
	@JavascriptInterface
	public void Stop(DroidGap gap) {
		EasyTracker.getInstance().activityStop(gap);
	}
}
