/*
 * Base of the Robolectric tests: before each test it builds MainActivity through create, start and
 * resume. Its helpers reach the WebView, fetch a plug-in by its JavaScript name, read the log
 * messages of a tag, run due main-looper tasks, and leave the app and come back to it.
 */
package com.dorratro.dinosaur;

import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as Android does, and reaches the plug-ins it exposed to the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    WebView page()
    {
        // appView is the content view's only child, since DroidGap.init set it as content.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    <T> T plugin(String name)
    {
        return (T) shadowOf(page()).getJavascriptInterface(name);
    }

    static List<String> log(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(toList());
    }

    static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void comeBack()
    {
        // restart is what makes MainActivity.onRestart run.
        controller.pause().stop().restart().resume();
    }
}
