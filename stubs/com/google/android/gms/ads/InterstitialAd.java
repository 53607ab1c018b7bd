// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): an interstitial that
// loads a blank ad, or fails when no ad unit id is set, and shows a loaded ad once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded = false;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Calls back within this call; the SDK loads over the network and calls back later.
     */
    public void loadAd(AdRequest request)
    {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() { return loaded; }

    public void show()
    {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "showing a blank interstitial of " + adUnitId);
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
