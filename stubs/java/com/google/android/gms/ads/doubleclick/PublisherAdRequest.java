/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x is not served; 20+ lacks these
 * classes). Only the members the kiosk ad card calls; it serves no ads: every load ends in
 * "no fill", so the ad card stays hidden.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** An ad request with its custom targeting and network extras. */
public final class PublisherAdRequest {

    private final Map<String, String> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.networkExtras = builder.networkExtras;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
