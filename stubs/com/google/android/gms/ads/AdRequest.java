// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): an ad request.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder
    {
        /**
         * Drops the id, which the SDK keeps as a test device.
         */
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
