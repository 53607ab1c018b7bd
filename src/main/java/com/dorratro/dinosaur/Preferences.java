/*
 * Lets the page keep text and numbers across runs in a private SharedPreferences file named
 * Preferences, reached through the DroidGap activity rather than this class's own Activity side.
 * Every call reopens the file, and writes use commit, so a load right after a save already sees
 * the value.
 */
package com.dorratro.dinosaur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.DroidGap;

import java.nio.charset.StandardCharsets;

/**
 * The preferences plugin: keys and values kept in the app's SharedPreferences
 */
public class Preferences extends Activity
{
    private WebView mAppView;
    private DroidGap mGap;

    public Preferences(DroidGap gap, WebView view)
    {
        mAppView = view;
        mGap = gap;
    }

    private SharedPreferences prefs()
    {
        return mGap.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void savePrefs(String key, String value)
    {
        prefs().edit().putString(key, value).commit();
    }

    /** @return the saved text, null for a key never saved */
    @JavascriptInterface
    public String loadPrefs(String key)
    {
        // A key saved by saveIntPrefs makes getString throw ClassCastException; loadIntPrefs fails
        // the same way on text.
        return prefs().getString(key, null);
    }

    @JavascriptInterface
    public void saveIntPrefs(String key, int value)
    {
        prefs().edit().putInt(key, value).commit();
    }

    /** @return the saved number, 0 for a key never saved */
    @JavascriptInterface
    public int loadIntPrefs(String key)
    {
        return prefs().getInt(key, 0);
    }

    /** @return the saved text Base64-encoded on one line, "" for a key never saved */
    @JavascriptInterface
    public String loadPrefsBase64(String key)
    {
        String value = loadPrefs(key);
        if (value == null)
        {
            return "";
        }
        // UTF-8 bytes without line breaks: "Rex" gives "UmV4".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
