/*
 * Drives an AdMob interstitial for the page in the WebView. init builds the ad with the unit id
 * from resources, attaches a listener and schedules the first load five seconds later. From then
 * on the listener reloads after each close and, after a failed load, retries 30 seconds later. The
 * page calls showInterstitial, which shows the ad only when one is loaded and tells MainActivity
 * to prevent a restart; the listener clears that flag when the user leaves the app through the ad.
 * init must run before loadAd or showInterstitial, since both use the interstitial it creates.
 */
package com.dorratro.dinosaur;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHandler extends Activity
{
    private WebView mAppView;
    private MainActivity mGap;

    InterstitialAd interstitial;

    public AdmobHandler(MainActivity gap, WebView view) {
        mAppView = view;
        mGap = gap;
    }

    public void init() {

        // The ad is built with MainActivity as its context; this object only keeps references to
        // it and to the WebView.
        interstitial = new InterstitialAd(mGap);

        interstitial.setAdUnitId(mGap.getResources().getString(R.string.AdMob_Interstitial_Unit));
        mGap.Logger("Admob UNIT ID INTERSITIAL: " + mGap.getResources().getString(R.string.AdMob_Interstitial_Unit));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mGap.Logger("Admob Recieve Ad");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mGap.Logger("Admob Failed Recieve Ad");
                // try it again over 30 seconds
                Handler handler = new Handler();
                // new Handler() binds to the looper of the thread running this callback, so the
                // retry runs there; every failure schedules one more attempt, with no limit on how
                // many.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 30000);
            }

            @Override
            public void onAdOpened() {
                mGap.Logger("Admob onPresentScreen");
            }

            @Override
            public void onAdClosed() {
                mGap.Logger("Admob onDismissScreen");

                // after closing load the next ad
                loadAd();
            }

            @Override
            public void onAdLeftApplication() {
                // Clears the flag that showInterstitial set, once the ad sends the user out of the
                // app.
                mGap.setPreventRestart(false);
            }
        };

        interstitial.setAdListener(adListener);

        // load add after 5 seconds from beginning
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 5000);
    }


    public void loadAd () {

        mGap.Logger("Admob loadAd method");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // Emulator
                .addTestDevice("E01E1ABFD70149BED5ED686A1985D3A3")
                .addTestDevice("0DE5BF3FF773DDAE12B10C21E6AB046C")
                .addTestDevice("4C5D8E33A59722A8B30619AF02D4853B")
                .addTestDevice("4BEF6EE10A6046D5EB78038BCA12F32C")
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        mGap.Logger("Admob loadAd ready");

    }

    @JavascriptInterface
    public void showInterstitial() {


        mGap.Logger("Admob: try to show interstitial");
        final Runnable r = new Runnable(){
            public void run(){


                // An ad that has not finished loading is skipped without a trace beyond the log
                // line above; nothing is queued to show later.
                if (interstitial.isLoaded()) {
                    mGap.Logger("Admob: start Showing interstitial");
                    interstitial.show();
                    mGap.setPreventRestart(true);
                }
            }
        };

        this.runOnUiThread(r);

    }

}
