/*
 * Checks MainActivity and the plug-ins around it end to end under Robolectric. It covers the start
 * page and exposed interfaces, the ad timing and its effect on coming back, and the restart rule
 * while a Facebook publish is pending. It also covers the alarm reminder path through
 * AlarmReceiver and NotificationService, analytics hits, and the answers of the preferences
 * plug-in.
 */
package com.dorratro.dinosaur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class MainActivityTest extends AppTest
{
    @Test
    public void startLoadsPageExposesPluginsStartsSessionAndSchedulesAd()
    {
        // setup ran onCreate, so the start page is the last URL loaded.
        assertEquals("file:///android_asset/www/index.html", shadowOf(page()).getLastLoadedUrl());
        assertTrue(plugin("AdmobHandler") instanceof AdmobHandler);
        assertTrue(plugin("FacebookConnector") instanceof FacebookConnector);
        assertTrue(plugin("AnalyticsPlugin") instanceof AnalyticsPlugin);
        assertTrue(plugin("Preferences") instanceof Preferences);
        assertTrue(log("Analytics").contains("session start: MainActivity"));

        // The first ad loads 5 s after start: not by 4.9 s, but by 5 s.
        idleFor(4900);
        assertFalse(log("DroidGap").contains("Admob Recieve Ad"));
        idleFor(100);
        assertTrue(log("DroidGap").contains("Admob Recieve Ad"));
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedThenNextLoadsAndReturnDoesNotStartOver()
    {
        AdmobHandler ads = plugin("AdmobHandler");
        // Before that load there is nothing to show, so no showing is logged.
        ads.showInterstitial();
        idleFor(0);
        assertFalse(log("DroidGap").contains("Admob: start Showing interstitial"));

        idleFor(5000);
        // Now an ad is loaded: the stub ad opens and closes at once, and a second ad has been
        // received.
        ads.showInterstitial();
        idleFor(0);
        assertTrue(log("DroidGap").contains("Admob onDismissScreen"));
        assertEquals(2, log("DroidGap").stream().filter("Admob Recieve Ad"::equals).count());

        page().loadUrl("file:///android_asset/www/other.html");
        // The first return after the ad keeps other.html; onRestart then clears preventRestart, so
        // the second return reloads the start page.
        comeBack();
        assertEquals("file:///android_asset/www/other.html", shadowOf(page()).getLastLoadedUrl());
        comeBack();
        assertEquals(MainActivity.START_PAGE, shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void comingBackStartsOverUnlessPublishingIsPending()
    {
        FacebookConnector facebook = plugin("FacebookConnector");
        page().loadUrl("file:///android_asset/www/other.html");
        // This action makes facebookPublishingInAction true, so coming back keeps the page; "none"
        // lets it start over.
        facebook.setAction("publishColoring");
        comeBack();
        assertEquals("file:///android_asset/www/other.html", shadowOf(page()).getLastLoadedUrl());

        facebook.setAction("none");
        comeBack();
        assertEquals(MainActivity.START_PAGE, shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void alarmPostsItsTimersNotification()
    {
        Application app = RuntimeEnvironment.getApplication();
        // AlarmReceiver starts NotificationService with the same timerID; Robolectric only records
        // that start, so the service is built and run by hand.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("timerID", 7));
        idleFor(0);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started);
        service.create().startCommand(0, 1);

        // The notification is posted under the timer id, 7.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        // Title and text come from the app_name and reminder_text strings.
        assertEquals("Coloring App", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Without a timerID the receiver still passes -1 on, not the test's default of 0.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idleFor(0);
        assertEquals(-1, shadowOf(app).getNextStartedService().getIntExtra("timerID", 0));
    }

    @Test
    public void pageHitsAndSessionReachAnalytics()
    {
        AnalyticsPlugin analytics = plugin("AnalyticsPlugin");
        analytics.trackView("Gallery");
        analytics.onClick("Save", "Button");
        // stop runs onStop, which ends the analytics session.
        controller.pause().stop();

        assertTrue(log("Analytics").contains("view: Gallery"));
        // onClick logs category Custom, its second argument as action and its first as label, with
        // no value.
        assertTrue(log("Analytics").contains("event: Custom/Button/Save/null"));
        assertTrue(log("Analytics").contains("session stop: MainActivity"));
    }

    @Test
    public void preferencesKeepTextNumbersAndBase64AndAnswerUnsetKeys()
    {
        Preferences preferences = plugin("Preferences");
        // Unset keys answer null, 0 and empty text.
        assertNull(preferences.loadPrefs("name"));
        assertEquals(0, preferences.loadIntPrefs("count"));
        assertEquals("", preferences.loadPrefsBase64("name"));

        preferences.savePrefs("name", "Rex the T-Rex, 100% ready?");
        preferences.saveIntPrefs("count", 3);
        assertEquals("Rex the T-Rex, 100% ready?", preferences.loadPrefs("name"));
        assertEquals(3, preferences.loadIntPrefs("count"));
        // Java's basic encoder writes no line breaks either, so it matches Android's NO_WRAP
        // output.
        assertEquals(Base64.getEncoder().encodeToString("Rex the T-Rex, 100% ready?".getBytes(StandardCharsets.UTF_8)),
                preferences.loadPrefsBase64("name"));
    }
}
