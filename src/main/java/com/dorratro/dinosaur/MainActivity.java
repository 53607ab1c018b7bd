/*
 * Hosts the app's web page. onCreate builds the WebView, wraps it in the ad, Facebook, analytics
 * and preferences plug-ins, exposes each to the page's JavaScript and loads the start page.
 * onStart and onStop drive the analytics session, and activity results go on to the Facebook
 * plug-in. onRestart reloads the start page unless preventRestart or a pending Facebook publish
 * keeps the current one.
 */
package com.dorratro.dinosaur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap
{
    public static final String START_PAGE = "file:///android_asset/www/index.html";
    /**
     * Null until the first onCreate fills it.
     */
    public static String PACKAGE_NAME;
    public static boolean DEBUGjava = BuildConfig.DEBUG;

    private AdmobHandler admobHandler;
    private FacebookConnector facebookConnector;
    private AnalyticsPlugin analyticsPlugin;
    private Preferences preferences;

    // set when an ad was shown: coming back to the app does not start the page over
    private boolean preventRestart = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // Creates appView, so it must run before the plug-ins, which are all handed appView.
        super.init();

        admobHandler = new AdmobHandler(this, appView);
        admobHandler.init();
        facebookConnector = new FacebookConnector(this, appView);
        analyticsPlugin = new AnalyticsPlugin(this, appView);
        preferences = new Preferences(this, appView);

        appView.addJavascriptInterface(admobHandler, "AdmobHandler");
        appView.addJavascriptInterface(facebookConnector, "FacebookConnector");
        appView.addJavascriptInterface(analyticsPlugin, "AnalyticsPlugin");
        appView.addJavascriptInterface(preferences, "Preferences");

        // Loaded after the interfaces are added, so the first page already sees them.
        super.loadUrl(START_PAGE);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        analyticsPlugin.Start(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        analyticsPlugin.Stop(this);
    }

    /**
     * Coming back to the app starts the page over, unless an ad was shown
     * or a Facebook publishing action is pending
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        if (preventRestart || facebookConnector.facebookPublishingInAction())
        {
            Logger("Restart prevented");
        } else {
            Logger("Restart: loading the start page");
            super.loadUrl(START_PAGE);
        }
        // Cleared on every restart, so a shown ad keeps the page only once.
        preventRestart = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        facebookConnector.onActivityResult(requestCode, resultCode, data);
    }

    public void setPreventRestart(boolean setting)
    {
        preventRestart = setting;
    }

    public void Logger(String message)
    {
        // Logs at info level under DroidGap's TAG.
        Log.i(TAG, message);
    }
}
