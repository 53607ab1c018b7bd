// Stand-in for Cordova's DroidGap (not served by any registry here): an Activity that
// makes its WebView (appView), shows it, and loads a URL into it.
package org.apache.cordova;

import android.app.Activity;
import android.webkit.WebView;

public class DroidGap extends Activity
{
    public static final String TAG = "DroidGap";

    protected WebView appView;

    public void init()
    {
        // A plain WebView, where Cordova builds a CordovaWebView.
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        setContentView(appView);
    }

    public void loadUrl(String url)
    {
        if (appView == null) init();
        appView.loadUrl(url);
    }
}
