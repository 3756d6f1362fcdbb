/*
 * Loads a custom-template native ad into a kiosk list cell and shows it as an image or in a
 * WebView. loadAd builds the listener that shows or hides the ad card, picks an ad unit id from
 * resources and screen type, then calls loadNativeAd. That method wires the cell's
 * NativeCustomKioskAdView, builds the AdLoader and a request carrying targeting and consent
 * extras, and fires it. When the ad arrives, the callback picks the best image asset or falls back
 * to HTML, then reports success or failure to the cell listener. configureWebView and openLink
 * send links followed inside the WebView out through an ACTION_VIEW intent.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DfpKioskHelper {

    private static final String TAG = DfpKioskHelper.class.getSimpleName();
    /**
     * Boxed flag read in the loaded callback; only when it is true on a tablet does the ad cell
     * span the whole grid row.
     */
    private Boolean enabled;

    private BaseActivity activity;
    /**
     * Taken from Application.getVR() once, at construction; it supplies the template id, the ad
     * unit ids and the flags that gate targeting and the choice of ad unit.
     */
    private VolatileResources volatileResources;

    public DfpKioskHelper(BaseActivity activity, Boolean enabled) {
        this.activity = activity;
        this.volatileResources = Application.getVR();
        this.enabled = enabled;
    }

    /**
     * contextView must contain the NativeCustomKioskAdView under R.id.e1, and that view must hold
     * the image, WebView and headline children; adListener may be null, and each use of it is
     * guarded.
     */
    private void loadNativeAd(Context context, String adId, final AdListener adListener, final View contextView) {
        final NativeCustomKioskAdView adView = (NativeCustomKioskAdView) contextView.findViewById(R.id.e1);
        final ImageView imageView = (ImageView) adView.findViewById(R.id.v1);
        final WebView webView = (WebView) adView.findViewById(R.id.g5);
        // The WebView is set up before any content can arrive, so script settings and link
        // interception already apply when an HTML fallback loads.
        configureWebView(webView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Forwards the click under the asset name chosen at load time; before the ad
            	// arrives the view holds no ad, so that call does nothing, but the listener is
            	// still told.
            	adView.performClick(adView.getAssetName());
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });

        final TextView headlineView = (TextView) adView.findViewById(R.id.F4);

        String templateId = volatileResources.getString(R.string.g1);

        AdLoader adLoader = new AdLoader.Builder(context, adId)
            .forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                @Override
                public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                    L.debug(TAG, "Native custom template ad loaded");
                    adView.setNativeAd(ad);
                    Uri resultImageUri = null;

                    // Screen size and orientation are read when the ad arrives, not when it was
                    // requested.
                    boolean tablet = Screen.isTablet();
                    boolean portrait = !Screen.isLandscape();
                    String tabletString = tablet ? "tablet" : "phone";
                    String portraitString = portrait ? "portrait" : "landscape";

                    // Image assets are tried from the most specific to the most generic
                    List<String> imageAssetNames = new ArrayList<>(3);
                    imageAssetNames.add(portraitString + "_" + tabletString);
                    imageAssetNames.add("any_" + tabletString);
                    imageAssetNames.add("any");
                    // The first asset with both an image and a URI wins, and its name is stored
                    // for later clicks. For example, a phone in portrait tries portrait_phone,
                    // then any_phone, then any.
                    for(String assetName : imageAssetNames) {
                        NativeAd.Image image = ad.getImage(assetName);
                        if (image != null && image.getUri() != null) {
                            adView.setAssetName(assetName);
                            resultImageUri = image.getUri();
                            break;
                        }
                    }

                    // Either text may be missing from the template, so each is null then.
                    CharSequence urlData = ad.getText("html_url");
                    CharSequence htmlData = ad.getText("html");

                    // Priority is image, then html_url, then inline html. Only the two web paths
                    // hide the image and headline; the image path hides the WebView and keeps the
                    // headline for the check below.
                    if(resultImageUri != null) {
                        webView.setVisibility(View.GONE);
                        Glide.with(Application.getAppContext())
                                .load(resultImageUri)
                                .apply(new RequestOptions()
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .error(R.drawable.p))
                                .into(imageView);
                    }else if (!TextUtils.isEmpty(urlData)) {
                        imageView.setVisibility(View.GONE);
                        headlineView.setVisibility(View.GONE);
                        adView.setAssetName("html_url");
                        webView.loadUrl(urlData.toString());
                    } else if (!TextUtils.isEmpty(htmlData)) {
                        imageView.setVisibility(View.GONE);
                        headlineView.setVisibility(View.GONE);
                        adView.setAssetName("html");
                        webView.loadData(htmlData.toString(), "text/html", "UTF-8");
                    }else{
                        // With no image and no HTML there is nothing to show. The listener gets
                        // code 0 and the method returns before the tag and onAdLoaded, so the cell
                        // listener hides the card.
                        L.debug(TAG, "No image matching orientation and size");
                        if (adListener != null) {
                            adListener.onAdFailedToLoad(0);
                        }
                        return;
                    }

                    // In the web paths the headline was already hidden, so setting its text there
                    // does not make it visible again.
                    if (!TextUtils.isEmpty(ad.getText("Headline"))) {
                        headlineView.setText(ad.getText("Headline"));
                    } else {
                        headlineView.setVisibility(View.GONE);
                    }

                    // The tag is set only on this success path; no failure branch sets it.
                    adView.setTag("SUCCESS");
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            }, null)
            .withAdListener(createAdListener())
            .withNativeAdOptions(
                    new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(true)
                            .build())
            .build();

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        //set key-value pair for targeting (issue and folderid)
        if(volatileResources.getBoolean(R.bool.Q0)){
            // Only the first entry is used, split at its first slash. For example, "12/34" gives
            // issue "12" and folderid "34". Without a slash, neither key is added.
            String issueAndfolderId = UserConfig.getIssueAndFolderIds(UserConfig.getCurrentConfig())[0];
            int index = issueAndfolderId.indexOf("/");
            if (index >= 0) {
                String issue = issueAndfolderId.substring(0,index);
                String folderid = issueAndfolderId.substring(index + 1);
                adRequestBuilder.addCustomTargeting("issue", issue);
                adRequestBuilder.addCustomTargeting("folderid", folderid);
            }
        }

        // If user has not given consent for personalized ads, serve non personalized ads
        boolean personalizedAdsEnabled = AppPrefs.Companion.getInstance().isPersonalizedAdsEnabled();
        boolean personalTargetingAllowed = ConsentPreferences.Companion.getInstance().hasConsent("targeting");

        // Non-personalized ads, marked by npa set to "1", are requested if either the app setting
        // is off or there is no "targeting" consent.
        if (!personalizedAdsEnabled || !personalTargetingAllowed) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // The request runs asynchronously; results come back through the template callback and the
        // listener from createAdListener.
        adLoader.loadAd(adRequestBuilder.build());

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Scripts are enabled for ad HTML, while file and content access are turned off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(view.getContext(), url);
                // Returning true stops the WebView from navigating itself; every intercepted link
                // goes to openLink.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        if(L.isLoggingEnabled()) {
            // This client replaces the plain one set above, so console messages reach L.debug only
            // while L.isLoggingEnabled() is true.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    L.debug(TAG, consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return true;
                }
            });
        }

        // This static setting applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(L.isLoggingEnabled());
    }

    private static void openLink(Context context, String url) {
        if ((url != null) && !url.contains("://")) url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.prepareUrl(url)));
        context.startActivity(intent);
    }

    public void loadAd(final ViewHolder viewHolder) {

        // The listener is bound to this ViewHolder, so each cell's ad shows or hides only its own
        // card.
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (enabled && Screen.isTablet()) {
                    setFullSpan(viewHolder);
                }
                CardView adCardView = (CardView) viewHolder.mView.findViewById(R.id.d1);
                if (adCardView != null) {
                    adCardView.setVisibility(View.VISIBLE);
                }

                NativeCustomKioskAdView contentAdView = (NativeCustomKioskAdView) viewHolder.mView.findViewById(R.id.e1);
                // The impression is recorded after the card is made visible; without the ad view
                // it returns quietly.
                if (contentAdView == null) return;
                contentAdView.recordImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the whole card is hidden, so the cell shows no empty ad space.
                View adCardView = viewHolder.mView.findViewById(R.id.d1);
                if (adCardView != null) {
                    adCardView.setVisibility(View.GONE);
                }
            }
        };
        String dfpWideId;
        // The R.bool.F flag together with a tablet screen selects R.string.h1; every other case
        // uses R.string.i1.
        if (volatileResources.getBoolean(R.bool.F)) {
            if (Screen.isTablet()) {
                dfpWideId = volatileResources.getString(R.string.h1);
            } else {
                dfpWideId = volatileResources.getString(R.string.i1);
            }
        } else {
            dfpWideId = volatileResources.getString(R.string.i1);
        }

        loadNativeAd(activity, dfpWideId, listener, viewHolder.mView);
    }

    protected void setFullSpan(ViewHolder viewHolder) {
        // The cast requires the RecyclerView to use StaggeredGridLayoutManager; any other layout
        // params throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        params.setFullSpan(true);
    }

    /**
     * This request-level listener only passes messages to L.debug and L.warn; it changes no views
     * and does not call the cell listener.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                L.debug(TAG, "Dfp ad closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                L.debug(TAG, "DFP interstitial couldn't load");
                // Each known AdRequest error code gets its own message, and an unknown code is
                // reported with its number.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    L.warn(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.warn(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.warn(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.warn(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.warn(TAG, "Error. Reason: " + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                L.debug(TAG, "Dfp ad left app");
            }

            @Override
            public void onAdOpened() {
                L.debug(TAG, "Dfp ad opened");
            }

            @Override
            public void onAdLoaded() {
                L.debug(TAG, "Dfp ad loaded");
            }
        };
    }
}
