/*
 * Stand-in for the Audience Network SDK, which no registry here serves: hears how a native ad's
 * load ends.
 */
package com.facebook.ads;

public interface NativeAdListener
{
    /**
     * The SDK's callback receives an AdError object, not a message string.
     */
    void onError(NativeAd ad, String errorMessage);

    void onAdLoaded(NativeAd ad);
}
