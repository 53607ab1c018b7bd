/*
 * Drives the FacebookConnector plug-in against the Simple Facebook stub and a local promotion
 * webservice. Each test starts with a fake signed-out account with two friends, a promo interval
 * of 3 saved before fbInit reads it, and a promo configuration. The tests then check signing in,
 * publishing colorings, promo posts, invitations and the profile upload through the log lines,
 * preferences and webservice fields these leave.
 */
package com.dorratro.dinosaur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import promotionws.PromotionWebservice;

public class FacebookConnectorTest extends AppTest
{
    PromotionWebservice webservice;
    FacebookConnector facebook;
    Preferences preferences;

    @Before
    public void signInPageReady() throws Exception
    {
        webservice = new PromotionWebservice();
        // Set before fbInit, so the connector sends profiles to this local server.
        System.setProperty("promotion.webservice", webservice.url());
        SimpleFacebook.setAccount(new Profile("1001", "Ann", "Mae", "Lee", "ann+1@example.org", "en_US"), Arrays.asList("Bo", "Cy"));
        facebook = plugin("FacebookConnector");
        preferences = plugin("Preferences");
        preferences.savePrefs("fbShowPromoEvery", "3");
        facebook.fbInit();
        facebook.setPromoConfig("Coloring", "Color dinos", "A coloring app", "http://img.example/a.png", "http://app.example");
    }

    @After
    public void stopWebservice()
    {
        webservice.stop();
    }

    long posts(String what)
    {
        // Counts SimpleFacebook log lines starting with "posted " plus what, so posts("") counts
        // every post.
        return log("SimpleFacebook").stream().filter(line -> line.startsWith("posted " + what)).count();
    }

    void awaitWebserviceAnswer() throws InterruptedException
    {
        // Polls up to 250 times 20 ms, about 5 s, until the server holds a profile and the app has
        // logged its answer, running due main-looper tasks each round; on timeout it just returns
        // and the assertions fail.
        for (int i = 0; i < 250 && (webservice.profile == null
                || !log("DroidGap").stream().anyMatch(line -> line.startsWith("Facebook webservice Server Response"))); i++) {
            Thread.sleep(20);
            idleFor(0);
        }
    }

    @Test
    public void initReadsPromoIntervalAndSignsIn()
    {
        assertTrue(log("DroidGap").contains("Facebook publishPromoEveryXTimes: 3"));
        assertFalse(facebook.fbIsLoggedOn());
        facebook.fbLogin();
        assertTrue(facebook.fbIsLoggedOn());
        facebook.fbLogout();
        assertTrue(facebook.fbIsLoggedOn());
    }

    @Test
    public void publishColoringSignsInPostsCountsAndPromotesWhenDue() throws Exception
    {
        // A 4 by 4 PNG under external storage, at the relative path that loadColoring is given.
        File png = new File(Environment.getExternalStorageDirectory(), "colorings/rex.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        facebook.loadColoring("colorings/rex.png");
        facebook.setColoringDescription("My green dino");
        // Not signed in yet, so this publish also signs in before posting.
        facebook.publishColoring();

        assertTrue(log("SimpleFacebook").contains("posted photo: My green dino"));
        assertEquals("Published on Facebook", ShadowToast.getTextOfLatestToast());
        assertEquals(1, facebook.getTimesColoringPublished());
        assertTrue(log("Analytics").contains("event: Custom/Facebook/Coloring published/null"));
        // With an interval of 3, the first publish posts the promo feed and the next three post
        // one more.
        assertEquals(1, posts("feed: Coloring http://app.example"));
        assertFalse(facebook.facebookPublishingInAction());

        // post id "0" as read from an answer: a failed post, retried by signing in again
        facebook.onPublishListener.onComplete(new String("0"));
        facebook.onPromoListener.onComplete(new String("0"));
        assertTrue(log("DroidGap").contains("Facebook: publish:  Published failed.  timesTriedPublishing= 1"));
        assertTrue(log("DroidGap").contains("Facebook: publish:  Published promo failed."));
        // The failed answers leave the published count at 1.
        assertEquals(1, facebook.getTimesColoringPublished());

        facebook.publishColoring();
        facebook.publishColoring();
        facebook.publishColoring();
        assertEquals(4, facebook.getTimesColoringPublished());
        assertEquals(2, posts("feed"));
    }

    @Test
    public void appPromoPostsOnlyWhenDueUnlessForced()
    {
        facebook.fbLogin();
        // Sets the count the connector reads: 2 is not due for a promo, 6 is.
        preferences.saveIntPrefs("fbTimesColoringPublished", 2);
        facebook.doAppPromo();
        assertEquals(0, posts("feed"));
        // Posts even though the count is not due.
        facebook.doForceAppPromo();
        assertEquals(1, posts("feed"));
        preferences.saveIntPrefs("fbTimesColoringPublished", 6);
        facebook.doAppPromo();
        assertEquals(2, posts("feed"));
    }

    @Test
    public void notSignedInNothingIsPostedOrSent()
    {
        facebook.doForceAppPromo();
        facebook.fbInviteFriends("Come and color");
        SimpleFacebook.setAccount(null, null);
        facebook.publishColoring();

        // Without sign-in nothing is posted and no profile is saved, and publishing stays pending,
        // which keeps MainActivity from reloading the page on return.
        assertEquals(0, posts(""));
        assertTrue(log("DroidGap").contains("Facebook: publish: Bad thing happened: not logged on: Publishing promo failednot logged in"));
        assertTrue(log("DroidGap").contains("not logged in"));
        assertNull(preferences.loadPrefs("fbProfileSaved"));
        assertTrue(facebook.facebookPublishingInAction());
    }

    @Test
    public void profileIsSavedOnceAndSentToWebservice() throws Exception
    {
        // Stored before sign-in, so the upload carries 4 as CCOU.
        preferences.saveIntPrefs("fbTimesColoringPublished", 4);
        facebook.fbLogin();
        awaitWebserviceAnswer();

        assertEquals("yes", preferences.loadPrefs("fbProfileSaved"));
        assertEquals("Mae", preferences.loadPrefs("User_middleName"));
        // The full name is first and last name; the middle name is kept on its own.
        assertEquals("Ann Lee", preferences.loadPrefs("User_fullName"));
        // The server decodes the Base64 fields, so the plus in the address arrived unchanged.
        assertEquals("ann+1@example.org", webservice.profile.get("UEMA"));
        assertEquals("en_US", webservice.profile.get("ULAN"));
        assertTrue(log("DroidGap").contains("Facebook webservice Server Response: profile 1001 kept: Ann Mae Lee <ann+1@example.org> 4 colorings in com.dorratro.dinosaur"));

        facebook.fbLogin();
        // The second sign-in saves nothing, because fbProfileSaved is already yes.
        assertEquals(1, log("DroidGap").stream().filter("Facebook: Saving profile information"::equals).count());
    }

    @Test
    public void missingMiddleNameIsSavedAndSentAsDash() throws Exception
    {
        SimpleFacebook.setAccount(new Profile("1002", "Bo", null, "Ray", "bo@example.org", "nl_NL"), Arrays.asList());
        facebook.fbLogin();
        awaitWebserviceAnswer();

        // A null middle name is stored and sent as a dash.
        assertEquals("-", preferences.loadPrefs("User_middleName"));
        assertEquals("-", webservice.profile.get("UMID"));
    }

    @Test
    public void inviteFriendsOfSignedInUser()
    {
        facebook.fbLogin();
        facebook.fbInviteFriends("Come and color");
        // Both friends of the account, Bo and Cy, are invited.
        assertTrue(log("DroidGap").contains("Invitation was sent to 2 users"));
    }

    @Test
    public void cancelledSignInEndsPendingPublishingAndResultReachesFacebook()
    {
        SimpleFacebook.setAccount(null, null);
        facebook.publishColoring();
        // -1 is Activity.RESULT_OK and leaves publishing pending; 0, RESULT_CANCELED, ends it.
        activity.onActivityResult(64206, -1, null);
        assertTrue(facebook.facebookPublishingInAction());
        activity.onActivityResult(64206, 0, null);
        assertFalse(facebook.facebookPublishingInAction());
        // Both results reach SimpleFacebook whatever their code.
        assertEquals(Arrays.asList("activity result 64206/-1", "activity result 64206/0"), log("SimpleFacebook"));
    }
}
