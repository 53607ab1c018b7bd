/*
 * Bridges the page in the WebView to Facebook through SimpleFacebook: logging in, publishing a
 * coloring image with a description, posting an app promo, inviting friends and storing the user's
 * profile. fbInit must run first, since it creates the Preferences store and configures
 * SimpleFacebook; setPromoConfig and loadColoring fill the promo and coloring that later publishes
 * send. The string action carries a pending publish across the login round trip: publishColoring
 * sets it, the login listener publishes when it sees it, and the publish listener resets it or
 * logs in again up to maxTimesTriedPublishing times. After the first login the profile is saved to
 * preferences once and sent to a promotion webservice on a background thread.
 */
package com.dorratro.dinosaur;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This is the facebook connector class
 * 
 */
public class FacebookConnector extends Activity
{
    private WebView mAppView;
    private MainActivity mGap;
    
    // the simplefacebook
    private SimpleFacebook mSimpleFacebook;
    
    // the coloring that has to be published
    Photo coloring;
    // the app promo
    Feed promo;
    private String ColoringFilename; 
    private String publishingStatus;
    AnalyticsPlugin analyticsPlugin;
    
    
    // the preferences plugin 
    Preferences preferencesPlugin;
    
    // defines what action had to be performed
    // in case Facebook is in authentication state, it can start the correct action
    private String action = "none";
    /**
     * Set by onActivityResult and cleared by fbInit and by facebookPublishingInAction when no
     * action is pending.
     */
    private boolean preventResumeToRestart = false;
    
    // retry parameters for publishing
    private int timesTriedPublishing = 0;
    /**
     * Retries allowed when a publish returns post id "0"; publishColoring resets the counter to 0,
     * so up to five retries follow the first attempt.
     */
    private int maxTimesTriedPublishing = 5;
    /**
     * Promo cadence; fbInit replaces it with the fbShowPromoEvery preference when that key is set.
     */
    private int publishPromoEveryXTimes = 15;
    
	/**
	* Profile Request Listener 
	* 
	*/
	SimpleFacebook.OnProfileRequestListener onProfileRequestListener = new SimpleFacebook.OnProfileRequestListener() 
	{
	    @Override
	    public void onFail(String reason) 
	    {
	        // insure that you are logged in before getting the profile
	        mGap.Logger("Facebook: profile failed: " + reason);
	    }
	
	    @Override
	    public void onException(Throwable throwable) {
	    	mGap.Logger("Facebook: profile: Bad thing happened" + throwable);
	    }
	
	    @Override
	    public void onThinking() {
	    	mGap.Logger("Facebook: profile: Thinking...");
	    }
	
	    @Override
	    public void onComplete(Profile profile) 
	    {
	    	mGap.Logger("Facebook: Saving profile information");
	    	// Stores each profile field under a User_ key, then marks fbProfileSaved;
	    	// fbSaveProfile checks only that marker, so once it is written getProfile is not
	    	// requested again, and the push to the webserver runs only from here.
	    	mGap.Logger("Facebook: My profile id = " + profile.getId() + "::" + profile.getName());
	    	// save the profile in preferences
            if (profile.getMiddleName() != null)
            {
            	// A null middle name is stored as "-" so the key always holds a value for the
            	// webservice push.
            	preferencesPlugin.savePrefs("User_middleName", profile.getMiddleName());
            } else {
            	preferencesPlugin.savePrefs("User_middleName","-");
            }
            
	    	preferencesPlugin.savePrefs("User_firstName", profile.getFirstName());
	        preferencesPlugin.savePrefs("User_lastName", profile.getLastName());
            preferencesPlugin.savePrefs("User_email", profile.getEmail());
            preferencesPlugin.savePrefs("User_fullName", profile.getName());
            preferencesPlugin.savePrefs("User_id", profile.getId());
            preferencesPlugin.savePrefs("User_lang", profile.getLocale());
            // indicate that the profile has been saved
            preferencesPlugin.savePrefs("fbProfileSaved","yes");
            
            // push the profile to the webserver!
            pushProfileToWebserver();
            
	    }
    };
	
    /**
	 * Facebook invite listener
	 */
	SimpleFacebook.OnInviteListener onInviteListener = new SimpleFacebook.OnInviteListener() {
	    /*
	     * If user canceled the dialog
	     */
	    @Override
	    public void onCancel() {
	      mGap.Logger("Canceled the dialog");
	    }
	
	    @Override
	    public void onComplete(List<String> invitedFriends) {
	      mGap.Logger("Invitation was sent to " + invitedFriends.size() + " users");
	    }
	
	    @Override
	    public void onException(Throwable throwable) {
	      mGap.Logger("Facebook: Bad thing happened: " + throwable);
	    }
	
	    @Override
	    public void onFail(String reason) {
	      mGap.Logger(reason);
	    }
    };

    /**
    * Login listener
    */
    SimpleFacebook.OnLoginListener onLoginListener = new SimpleFacebook.OnLoginListener() {
	    @Override
	    public void onException(Throwable throwable) {
	    	mGap.Logger("Facebook logging in: Bad thing happened" + throwable);
	    }
	
	    @Override
	    public void onFail(String reason) {
	       	mGap.Logger("Facebook login mislukt: " + reason);
	    }
	
	    @Override
	    public void onLogin() {
	      // change the state of the login status: loggedin
	      mGap.Logger("Facebook Logged in");
	      // start pending action
	      if (true==action.equalsIgnoreCase("publishColoring"))
	      {
	    	  // A pending publishColoring is carried out right after login with the coloring set
	    	  // by loadColoring; action stays set until the publish listener resets it.
	    	  mGap.Logger("Facebook login success: Start publishing Coloring");
	    	  mSimpleFacebook.publish(coloring, onPublishListener);
	      }
	      // save facebook profile
	      fbSaveProfile();
	    }

	    @Override
	    public void onNotAcceptingPermissions() {
	    	// Declined permissions end the pending publish, so a later login will not post the
	    	// coloring.
	    	mGap.Logger("Facebook logging in: User didn't accept read permissions");
	    	// publishing action is ended
	    	setAction("none");
	    }

	    @Override
	    public void onThinking() {
	    	mGap.Logger("Facebook logging in: In progress");
	    }
    };

    /**
    * Publish to user's own wall Listener
    */
    SimpleFacebook.OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener()
    {
	    @Override
	    public void onComplete(String postId) {
	      // insure that post was published
	      if (!"0".equals(postId))
	      {
	    	  mGap.Logger("Facebook: publish:  Published successfully. The new post id = " + postId);
	    	  // publish is done
	    	  setAction("none");
	      	  Toast.makeText(mGap.getApplicationContext(), "Published on Facebook", Toast.LENGTH_LONG).show();
	      	  // doAppPromo runs before the counter is raised, so it tests the count of earlier
	      	  // publishes: with the default cadence of 15, the first publish (count 0) and the
	      	  // sixteenth (count 15) post the promo.
	      	  doAppPromo();
	      	  increaseTimesColoringPublished();
	      	  // Records the publish as a Custom analytics event with action Facebook and label
	      	  // Coloring published.
	      	  analyticsPlugin.onClick("Coloring published", "Facebook");
	      } else {
	    	  // try publishing again... 
	    	  timesTriedPublishing++;
	    	  // action is still publishColoring here, so each new login republishes through
	    	  // onLogin; after the first attempt plus five retries, the sixth failure raises the
	    	  // counter to 6 and the loop stops with action still set.
	    	  mGap.Logger("Facebook: publish:  Published failed.  timesTriedPublishing= " + timesTriedPublishing);
	    	  // use the counter and try the login again...
	    	  if (timesTriedPublishing <= maxTimesTriedPublishing)
	    	  {
	    		  // logout and login again
	    		  fbLogout();
	    	      fbLogin();
	    	  }
	      }
	    }
	
	    @Override
	    public void onException(Throwable throwable) {
	      // do something when bad thing happened
	      mGap.Logger("Facebook: publish:  Bad thing happened");
	    }
	
	    @Override
	    public void onFail(String reason) {
	      // Only this failure path records fbAuthStatus as failed; onException just logs and
	      // leaves action as it was.
	      mGap.Logger("Facebook: publish: Bad thing happened: not logged on: Publishing failed" + reason);
	      // indicate that publishing failed			
	      preferencesPlugin.savePrefs("fbAuthStatus","failed");
	    }
	
	    @Override
	    public void onThinking() {
	      // make some indication that the publishing is in progress
	      mGap.Logger("Facebook: publish:  Publishing In progress");
	    }
    };

    /**
     * Publish app promo to user's own wall Listener
     */
    SimpleFacebook.OnPublishListener onPromoListener = new SimpleFacebook.OnPublishListener()
    {
 	    @Override
 	    public void onComplete(String postId) {
 	      // insure that post was published
 	      if (!"0".equals(postId))
 	      {
 	    	  // Promo results are only logged; they change neither action nor the publish
 	    	  // counters.
 	    	  mGap.Logger("Facebook: publish:  Published promo successfully. The new post id = " + postId);
 	      } else {
 	    	  mGap.Logger("Facebook: publish:  Published promo failed.");
 	      }
 	    }
 	
 	    @Override
 	    public void onException(Throwable throwable) {
 	      // do something when bad thing happened
 	      mGap.Logger("Facebook: publish promo:  Bad thing happened");
 	    }
 	
 	    @Override
 	    public void onFail(String reason) {
 	      mGap.Logger("Facebook: publish: Bad thing happened: not logged on: Publishing promo failed" + reason);
 	    }
 	
 	    @Override
 	    public void onThinking() {
 	      // make some indication that the publishing is in progress
 	      mGap.Logger("Facebook: publish:  Publishing promo  In progress");
 	    }
    };

    
    public FacebookConnector(MainActivity gap, WebView view) 
    {
            mAppView = view;
            mGap = gap;
            // The analytics helper shares this connector's activity and view; preferencesPlugin
            // and mSimpleFacebook stay null until fbInit.
            analyticsPlugin = new AnalyticsPlugin(mGap,mAppView);
    }

    @JavascriptInterface
    public int getTimesColoringPublished()
    {
    	mGap.Logger("Facebook getTimesColoringPublished: " + preferencesPlugin.loadIntPrefs("fbTimesColoringPublished"));
    	// Depends on preferencesPlugin, so fbInit must have run; the value is read twice, once for
    	// the log and once to return.
    	return preferencesPlugin.loadIntPrefs("fbTimesColoringPublished");
    }

    public void increaseTimesColoringPublished()
    {
    	// Read-modify-write on the stored count, done once per successful coloring publish.
    	preferencesPlugin.saveIntPrefs("fbTimesColoringPublished", preferencesPlugin.loadIntPrefs("fbTimesColoringPublished")+1);
    }

    public boolean timeToPublishPromo()
    {
    	mGap.Logger("Facebook timeToPublishPromo: " + getTimesColoringPublished()%publishPromoEveryXTimes);
    	// True when the count is a multiple of publishPromoEveryXTimes: with 15, counts 0, 15 and
    	// 30 qualify, 7 does not.
    	return (getTimesColoringPublished()%publishPromoEveryXTimes == 0);
    }

    
    @JavascriptInterface
    public void doAppPromo()
    {
    	mGap.Logger("Facebook doAppPromo");
        if (timeToPublishPromo() == true)
        {
        	// Posts the promo built by setPromoConfig; its outcome goes only to onPromoListener.
        	mSimpleFacebook.publish(promo, onPromoListener);
        }
    }

    
    @JavascriptInterface
    public void doForceAppPromo()
    {
    	mGap.Logger("Facebook doForceAppPromo");
    	// Skips the cadence check and posts the promo on every call.
    	mSimpleFacebook.publish(promo, onPromoListener);
    }

    public void setPreventResumeToRestart(boolean setting)
    {
    	preventResumeToRestart = setting;
    }
    
    public void setAction(String actionStatus)
    {
    	action = actionStatus;
    }

    public boolean facebookPublishingInAction()
    {
    	boolean result = false;
        // Any action other than none, compared ignoring case, counts as a publish in progress; the
        // idle case also clears preventResumeToRestart.
        if (true==action.equalsIgnoreCase("none"))
        {
        	mGap.Logger("Facebook publishing in action: none");
        	setPreventResumeToRestart(false);
        } else {
        	mGap.Logger("Facebook publishing in action: yes!");
        	result = true;
        }
        return result;
    }
    
	/**
	* Initiate facebook objects
	* 
	*/
    @JavascriptInterface
    public void fbInit()
    {
    	preferencesPlugin = new Preferences(mGap, mAppView);
    	
        mGap.Logger("Initialising Facebook objects...");
        mSimpleFacebook = SimpleFacebook.getInstance(mGap);

        // setup permissions
        Permissions[] permissions = new Permissions[] { Permissions.BASIC_INFO,Permissions.EMAIL,Permissions.PUBLISH_ACTION,Permissions.PUBLISH_STREAM 
                                                    };
 
        // Basic info and email feed the stored profile, and the two publish rights let coloring
        // and promo posts go to the user's wall.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                                                            .setAppId(mGap.getResources().getString(R.string.app_id))  
                                                            .setNamespace(MainActivity.PACKAGE_NAME)
                                                            .setPermissions(permissions)
                                                            .build();

        SimpleFacebook.setConfiguration(configuration);
        // Fetched again after setConfiguration, so the instance kept is taken with the app id,
        // namespace and permissions in place.
        mSimpleFacebook = SimpleFacebook.getInstance(mGap);
        // initiate
        setAction("none");
        setPreventResumeToRestart(false);
        
        // get parameter 
        // how many times coloring download has to be done before app promo is published
        if (preferencesPlugin.loadPrefs("fbShowPromoEvery") != null)
        {
        	// The preference is stored as text; a value that is not a whole number makes parseInt
        	// throw, and without the key the default of 15 stays.
        	publishPromoEveryXTimes = Integer.parseInt(preferencesPlugin.loadPrefs("fbShowPromoEvery"));
        	mGap.Logger("Facebook publishPromoEveryXTimes: " + publishPromoEveryXTimes);
        }
        
    }
    
	/**
	* Sets up the app promo feed
	* 
	* @param	appName	The app name
	* @param	caption	The app caption
	* @param	description	The app description
	* @param	imgUrl	The URL to a image showing int the promo
	* @param	linkUrl	The url to the app to download
	*/    
    @JavascriptInterface
    public void setPromoConfig(String appName,String caption,String description,String imgUrl,String linkUrl)
    {
    	// make the promo
		promo = new Feed.Builder()
        .setName(appName)
        .setCaption(caption)
        .setDescription(description)
        .setPicture(imgUrl)
        .setLink(linkUrl)
        .build();
    }

	/**
	* Sets the coloring
	* 
	* @param	encodedFilename	image filename relative to the external storage directory
	*/    
    @JavascriptInterface
    public void loadColoring(String encodedFilename)
    {

    	// Builds the absolute path from the external storage root; BitmapFactory.decodeFile
    	// returns null when the file is missing or cannot be decoded, and that null goes into the
    	// Photo.
    	Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+ "/" + encodedFilename);
    	coloring = new Photo(bmp);
    	publishingStatus = "init";
    	// Loading a new coloring clears any pending publish, so an earlier publishColoring cannot
    	// post it during a later login.
    	setAction("none");
    	mGap.Logger("Facebook: canvasData length: " + encodedFilename.length());
    }

	/**
	* Sets the coloring description
	* 
	* @param	coloringDescription	decription
	*/    
    @JavascriptInterface
    public void setColoringDescription(String coloringDescription)
    {
		// add the nessesary data
		coloring.addDescription(coloringDescription);
		// Needs loadColoring first, since it adds to the Photo that call created; it too clears
		// the pending action.
		setAction("none");
    }

    
	/**
	* Publish coloring to facebook
	* asks user to login and then publishes the coloring
	*/    
	@JavascriptInterface
	public void publishColoring()
	{
		// Marks the publish as pending and resets the retry counter before logging in; the publish
		// itself happens in onLoginListener.onLogin.
		action = "publishColoring";
		timesTriedPublishing=0;
		fbLogin();
	}
	
    @JavascriptInterface
	public boolean fbIsLoggedOn()
	{
		// Reports SimpleFacebook's current session state without starting a login.
		return mSimpleFacebook.isLogin();
	}
	
	/**
	 *  save the facebookid and name
	 */
	@JavascriptInterface
	public void fbSaveProfile()
	{
		
		mGap.Logger("Facebook profile saved: " + preferencesPlugin.loadPrefs("fbProfileSaved"));
		// Only a missing fbProfileSaved key triggers a profile request; the listener's onComplete
		// writes the key and pushes the profile.
		if (preferencesPlugin.loadPrefs("fbProfileSaved") == null)
		{
			mSimpleFacebook.getProfile(onProfileRequestListener);
		} 
		
	}
	
	public String encodeString(String str) {
	    String encoded = null;
	    try {

	        // UTF-8 is a charset every Java platform must support, so the catch branch, which
	        // would leave null, is not reached in practice.
	        encoded = URLEncoder.encode(str, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return encoded;
	}	
	
	/**
	 *  push user profile to the promotion webservice
	 */
	public void pushProfileToWebserver()
	{
		
		mGap.Logger("Facebook profile saving via webservice: ");
		String URL = "";
		// The debug flag selects the devel endpoint; both paths share a base taken from the
		// promotion.webservice system property, with a built-in default.
		if (MainActivity.DEBUGjava == true)
		{
			URL += System.getProperty("promotion.webservice", "https://promotion-ws.example") + "/devel/getinfo.php";
		} else {
			URL += System.getProperty("promotion.webservice", "https://promotion-ws.example") + "/getinfo.php";
		}
		
		URL += "?packagename="+MainActivity.PACKAGE_NAME;

		// Name and email fields are read back Base64-encoded and then URL-encoded, since Base64
		// text may contain +, / and = characters that a query string would misread.
		URL += "&UFIR=" +encodeString(preferencesPlugin.loadPrefsBase64("User_firstName"));
		// An empty middle-name value is sent as a literal "-" instead of an encoded string.
		if (false==preferencesPlugin.loadPrefsBase64("User_middleName").equalsIgnoreCase(""))
		{
			URL += "&UMID="+encodeString(preferencesPlugin.loadPrefsBase64("User_middleName"));
		} else {
			URL += "&UMID="+"-";
		}
	
		URL += "&ULAS=" +encodeString(preferencesPlugin.loadPrefsBase64("User_lastName"));
		// User id and language are appended as loaded, without URL encoding.
		URL += "&UID=" + preferencesPlugin.loadPrefs("User_id");
		URL += "&UEMA=" +encodeString(preferencesPlugin.loadPrefsBase64("User_email"));
		
		URL += "&ULAN=" + preferencesPlugin.loadPrefs("User_lang");
		// CCOU carries the publish count and TIME the current epoch milliseconds.
		URL += "&CCOU=" + Integer.toString(getTimesColoringPublished());
		URL += "&TIME=" +  Long.toString(new Date().getTime());
		
		mGap.Logger("Facebook profile webservice url: " + URL);
		// just to send we need a new variable that is final
		final String URLStr = URL;
		
		Thread background = new Thread(new Runnable()
		{

			private final HttpClient Client = new DefaultHttpClient();
			private String URL = URLStr;

			// The Handler is a field of the runnable, so it is created when the runnable is
			// constructed, on the thread that called pushProfileToWebserver, and handleMessage
			// runs on that thread's looper rather than on the background thread.
			private final Handler handler =  new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{

			  		// extract string
			  		String aResponse = msg.getData().getString("message");
			  		if (null != aResponse)
			  		{
			  			mGap.Logger("Facebook webservice Server Response: " + aResponse);
			  		} else {
			  			mGap.Logger("Facebook webservice NO Server Response: ");
			  		}
				}
			};

			@Override
			public void run()
			{

			    try 
			    { 
			    	//main body
			        HttpGet httpget = new HttpGet(URL);
			        ResponseHandler<String> responseHandler = new BasicResponseHandler();
			        // BasicResponseHandler returns the body as a string and throws for status
			        // codes of 300 and above; that and any network error land in the catch below
			        // and are only logged.
			        String SetServerString = Client.execute(httpget, responseHandler);
			        threadMsg(SetServerString);
			    } 
			    catch(Throwable t)
			    {
			      Log.i("Facebook","Thread  exception " + t);
			    }
			}

			private void threadMsg(String msg) {


				// Only a non-empty response is forwarded, so an empty body produces no log line at
				// all.
				if (!msg.equals(null) && !msg.equals("")) 
				{
					// The response travels in a Bundle under the key message, which handleMessage
					// reads back.
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}
		});

		background.start();
 
	}
	
	/**
	 *  login to facebook and save the profile if succesfull
	 */
	@JavascriptInterface
	public void fbLogin() 
  	{
	    mGap.Logger("Try to login to facebook...");
        mSimpleFacebook = SimpleFacebook.getInstance(mGap);
        // The result arrives in onLoginListener; when the login opens a Facebook screen,
        // onActivityResult must pass the result back to SimpleFacebook.
        mSimpleFacebook.login(onLoginListener);
	}
	
	/**
	 *  logout from facebook; only logs the attempt, the session is kept
	 */
	@JavascriptInterface
	public void fbLogout() 
	{
		Log.i(DroidGap.TAG,"Try to logout from facebook...");
	}

	/**
	 * Inviting the user's friends
	 * @param inviteMsg
	 */
	@JavascriptInterface
	public void fbInviteFriends(String inviteMsg)
	{
		// Build the invite dialog
		mSimpleFacebook.invite(inviteMsg, onInviteListener);
	}
	
	/**
	* Catch the onActivityResult of the app and
	* send it to facebook
	* 
	* @param requestCode
    *          The integer request code originally supplied to startActivityForResult(),
    *          allowing you to identify who this result came from.
    * @param resultCode
    *          The integer result code returned by the child activity through its
    *          setResult().
    * @param data
    *          An Intent, which can return result data to the caller (various data can be
    *          attached to Intent "extras").
	*/  
	@Override
	@JavascriptInterface
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		mGap.Logger("Facebook onActivityResult in FacebookConnector");
        // Only when a publish is pending does the result touch action and the restart flag: a
        // cancel ends the pending publish, and either way preventResumeToRestart is set.
        if (false==action.equalsIgnoreCase("none"))
        {
        	if (resultCode == RESULT_CANCELED)
        	{
                mGap.Logger("Facebook onActivityResult user stopped authentication process");
                // publishing action is ended
                setAction("none");
        		setPreventResumeToRestart(true);
        	} else {
        		mGap.Logger("Facebook onActivityResult user accetped authentication");
        		setPreventResumeToRestart(true);
        	}
        }
        // Forwarded whatever action is, so SimpleFacebook can complete its login or dialog flow
        // and call the listeners.
        mSimpleFacebook.onActivityResult(mGap, requestCode, resultCode, data);
    }
    
}
