/*
 * Frame layout that keeps the loaded custom-template ad and the name of the asset on show, so
 * clicks and impressions go to that ad. performClick and recordImpression do nothing until
 * setNativeAd supplies an ad.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class NativeCustomKioskAdView extends FrameLayout {
    public void performClick(String key) {
        if(nativeAd != null) {
        	nativeAd.performClick(key);
        }
    }

    public void recordImpression() {
        if(nativeAd != null) {
        	nativeAd.recordImpression();
        }
    }

    /**
     * Set by the load callback to the chosen image asset name, "html_url" or "html"; it is passed
     * to the ad on click.
     */
    private String assetName;
    private NativeCustomTemplateAd nativeAd;

    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
