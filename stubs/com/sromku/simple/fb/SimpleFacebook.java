// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt).
// Once configured, login signs in the account that the caller put on this device with
// setAccount; there is none by default. Posts and invitations go to the Android log.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public class SimpleFacebook
{
    public interface OnLoginListener
    {
        void onLogin();
        void onNotAcceptingPermissions();
        void onThinking();
        void onException(Throwable throwable);
        void onFail(String reason);
    }

    public interface OnPublishListener
    {
        void onComplete(String postId);
        void onThinking();
        void onException(Throwable throwable);
        void onFail(String reason);
    }

    public interface OnProfileRequestListener
    {
        void onComplete(Profile profile);
        void onThinking();
        void onException(Throwable throwable);
        void onFail(String reason);
    }

    public interface OnInviteListener
    {
        void onComplete(List<String> invitedFriends);
        void onCancel();
        void onException(Throwable throwable);
        void onFail(String reason);
    }

    private static final String TAG = "SimpleFacebook";
    private static final SimpleFacebook instance = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration;
    private static Profile account;
    private static List<String> friends;

    private boolean loggedIn = false;
    private int lastPostId = 0;

    public static SimpleFacebook getInstance(Activity activity) { return instance; }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration)
    {
        configuration = simpleFacebookConfiguration;
    }

    /** Puts an account (null for none) and its friends on this device, signed out. */
    public static void setAccount(Profile profile, List<String> friendsOfProfile)
    {
        account = profile;
        friends = friendsOfProfile;
        instance.loggedIn = false;
    }

    /**
     * Signs in at once without a screen; the library shows Facebook's sign-in and answers later.
     */
    public void login(OnLoginListener listener)
    {
        if (configuration == null) {
            listener.onFail("not configured");
        } else if (account == null) {
            listener.onFail("no Facebook account on this device");
        } else {
            loggedIn = true;
            Log.i(TAG, account.getName() + " signed in to app " + configuration.appId);
            listener.onLogin();
        }
    }

    public boolean isLogin() { return loggedIn; }

    public void publish(Photo photo, OnPublishListener listener)
    {
        if (signedIn(listener)) post("photo: " + photo.getDescription(), listener);
    }

    public void publish(Feed feed, OnPublishListener listener)
    {
        if (signedIn(listener)) post("feed: " + feed.getName() + " " + feed.getLink(), listener);
    }

    public void getProfile(OnProfileRequestListener listener)
    {
        if (loggedIn) listener.onComplete(account); else listener.onFail("not logged in");
    }

    /**
     * Invites every friend with no picker, where the library's dialog lets the user choose.
     */
    public void invite(String message, OnInviteListener listener)
    {
        if (!loggedIn) {
            listener.onFail("not logged in");
            return;
        }
        Log.i(TAG, "invited " + friends + ": " + message);
        listener.onComplete(friends);
    }

    /**
     * Only logs; the library passes the result on to Facebook's session.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "activity result " + requestCode + "/" + resultCode);
    }

    private boolean signedIn(OnPublishListener listener)
    {
        if (!loggedIn) listener.onFail("not logged in");
        return loggedIn;
    }

    private void post(String what, OnPublishListener listener)
    {
        Log.i(TAG, "posted " + what);
        // Post ids count up from 1 here; Facebook returns the real post's id.
        listener.onComplete(String.valueOf(++lastPostId));
    }
}
