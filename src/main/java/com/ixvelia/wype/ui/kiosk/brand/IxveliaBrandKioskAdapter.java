/*
 * Card list adapter for the brand kiosk: it decides the order of card types shown for one
 * provisional and binds the podcast card itself. The constructor appends a customer short code to
 * the first web view URL, using a map built once from the app's language resource.
 * buildPositionTypeMap places fixed cards first (cover or front page, demo, podcast, ad,
 * appendix). It then interleaves web view, YouTube, RSS and teaser cards, gated by priority
 * resources. onBindViewHolder handles the podcast card and passes every other card to the base
 * binding.
 */
package com.ixvelia.wype.ui.kiosk.brand;

import com.ixvelia.wype.R;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IxveliaBrandKioskAdapter extends KioskContentAdapter {
    /**
     * Built once when the class is initialised, from the language resource at that moment, so
     * Application.getVR() must be usable by then.
     */
    private static final HashMap<String, String> customerShorteningMap = CreateCustomerShorteningMap();

    public IxveliaBrandKioskAdapter(
            BaseActivity activity,
            ProvisionalKt.ProvisionalItem provisional,
            List<Teaser> teasers,
            List<YoutubeContentItem> listOfYoutubeItems,
            List<FullRSS> listOfRssItems,
            boolean isFirstKioskTab,
            ProvisionalKt.ProvisionalItem demoProvisional,
            boolean isSectionsUnderCoverCard,
            OnListCollapsedListener onListCollapsedListener
    ) {
        super(activity, provisional, teasers, listOfYoutubeItems, listOfRssItems, isFirstKioskTab, demoProvisional, isSectionsUnderCoverCard, onListCollapsedListener);
        // Append the customer's short code to the first web view URL
        if (this.mWebViewUrls != null && this.mWebViewUrls.length > 0) {
            // A customer missing from the map has no short code, so nothing is appended.
            this.mWebViewUrls[0] = this.mWebViewUrls[0] + (customerShorteningMap.containsKey(mProvisional.getCustomer()) ? customerShorteningMap.get(mProvisional.getCustomer()) : "");
        }
    }

    private static HashMap<String, String> CreateCustomerShorteningMap() {
        HashMap<String, String> _map = new HashMap<>();
        // The map depends only on the app language, and da, fi, sv and nb each get their own
        // customer codes. Entries mapped to an empty string append nothing, the same as a customer
        // missing from the map. For example, in Danish the customer bobedredk gets BOB appended to
        // the first web view URL.
        switch (Application.getVR().getString(R.string.languages)) {
            case "da":
                _map.put("aktivtraeningdk", "ATR");
                _map.put("altomhistoriedk", "AHI");
                _map.put("bilmagasinetdk", "BIL");
                _map.put("bobedredk", "BOB");
                _map.put("boligmagasinet", "BOM");
                _map.put("costumedk", "COS");
                _map.put("costumeliving", "");
                _map.put("digitalfotodk", "DIF");
                _map.put("goerdetselvdk", "GDS");
                _map.put("historiedk", "HIS");
                _map.put("iformdk", "IFO");
                _map.put("illustreretvidenskabdk", "ILL");
                _map.put("komputerforalledk", "KOM");
                _map.put("magasinetliv", "LIV");
                _map.put("nordicliving", "");
                _map.put("woman", "");
                break;
            case "fi":
                _map.put("digikuva", "DIF");
                _map.put("kotimikro", "KOM");
                _map.put("kuntoplus", "IFO");
                _map.put("maailmanhistoria", "AHI");
                _map.put("teeitse", "GDS");
                _map.put("tieteenkuvalehti", "ILL");
                _map.put("tieteenkuvalehtihistoria", "HIS");
                break;
            case "sv":
                _map.put("aktivtraeningse", "ATR");
                _map.put("alltihemmetse", "AIH");
                _map.put("alltommatse", "AOM");
                _map.put("alltomresorse", "BAR");
                _map.put("alltomtraedgaardse", "AOT");
                _map.put("ameliase", "AME");
                _map.put("damernasvaerldse", "DAV");
                _map.put("digitalfotose", "DIF");
                _map.put("familyliving", "FAM");
                _map.put("godsochgaardarse", "GOD");
                _map.put("goerdetsjaelv", "GDS");
                _map.put("gaardochtorpse", "GOT");
                _map.put("hemochantikse", "HOA");
                _map.put("hembakatse", "BAK");
                _map.put("iformswe", "IFO");
                _map.put("illustreretvetenskabse", "ILL");
                _map.put("lantlivse", "LAV");
                _map.put("levaochbose", "BLR");
                _map.put("mmagasinse", "MMA");
                _map.put("mamase", "MAM");
                _map.put("militaerhistoria", "MHI");
                _map.put("pctidningen", "KOM");
                _map.put("polulaerhistoria", "PHI");
                _map.put("skoenahemse", "SKH");
                _map.put("slaekthistoria", "SHI");
                _map.put("soendagse", "BMR");
                _map.put("tarase", "TAR");
                _map.put("teknikensvaerldse", "TEK");
                _map.put("tvfjortonse", "BVR");
                _map.put("veckorevyn", "VRN");
                _map.put("vaerldenshistoria", "HIS");
                break;
            case "nb":
                _map.put("aktivtraeningno", "ATR");
                _map.put("allverdenshistorie", "AHI");
                _map.put("bobedreno", "BOB");
                _map.put("boligpluss", "BOL");
                _map.put("costumeno", "COS");
                _map.put("digitalfotono", "DIF");
                _map.put("gjoerdetselvno", "GDS");
                _map.put("historieno", "HIS");
                _map.put("iformnorway", "IFO");
                _map.put("illustrertvitenskabno", "ILL");
                _map.put("komputerforalleno", "KOM");
                _map.put("tarano", "TARA");
                break;
            // Any other language leaves the map empty, so no URL gets a short code.
            default:
                break;
        }

        return _map;
    }
    @Override
    protected List<KioskItem> buildPositionTypeMap() {
        VolatileResources resources = mResources;
        int webViewCardPriority = resources.getInteger(R.integer.card_priority_webview);
        int youtubeCardPriority = resources.getInteger(R.integer.card_priority_youtube);
        int rssCardPriority = resources.getInteger(R.integer.card_priority_rss);
        int articleTeaserPriority = resources.getInteger(R.integer.card_priority_article_teaser);
        // In the mobile edition, categories and RSS categories are counted in place of teasers and
        // RSS items, and each becomes one list card below.
        int youtubeVideoCount = mListOfYoutubeItems != null ? mListOfYoutubeItems.size() : 0;
        int teaserCount = Application.isMobileEdition()? (mCategories != null ? mCategories.size() : 0) : (mTeasers != null ? mTeasers.size() : 0);
        int rssCount = Application.isMobileEdition() ? (mRssCategories != null ? mRssCategories.size() : 0) : (mRssItems != null ? mRssItems.size() : 0);
        int webViewCount = mWebViewUrls != null ? mWebViewUrls.length : 0;
        List<KioskItem> result = new ArrayList<>();

        if (mProvisional != null && mProvisional.getTopStory() != null) {
            // Portrait is chosen only when height exceeds 1.2 times width. A 1000 by 1300 top
            // story is portrait since 1300 > 1200, while 1000 by 1100 is landscape.
            if (mProvisional.getTopStory().getHeight() > mProvisional.getTopStory().getWidth() * 1.2f) {
                // portrait cover card
                result.add(new KioskItem(COVER_PORTRAIT, 0));
            } else {
                // landscape cover card
                result.add(new KioskItem(COVER_LANDSCAPE, 0));
            }
        } else if (mProvisional != null) {
            // Without a top story, the mobile edition always uses the plain FRONT_PAGE card;
            // otherwise getFrontPageType() decides.
            boolean isCardWithoutMascot;
            if (Application.isMobileEdition()) {
                isCardWithoutMascot = true;
            } else {
                isCardWithoutMascot = false;
            }

            int cardType = isCardWithoutMascot ? FRONT_PAGE : getFrontPageType();
            result.add(new KioskItem(cardType, -1, false));
        }

        // add demo catalog if possible
        boolean isDemoCatalogEnabled = mDemoProvisional != null
                && !ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded", false);
        // The demo card appears only in the first tab, and only while a demo provisional exists
        // and the demo catalog has not been downloaded.
        if (mIsFirstKioskTab && isDemoCatalogEnabled) {
            result.add(new KioskItem(DEMO, -1, false));
        }

        // podcast module
        result.add(new KioskItem(PODCAST_MODULE));

        // The podcast card above is added for every list, even with no provisional. The ad card
        // follows only on the first tab and only when a DFP template is configured.
        if (mIsFirstKioskTab && !mResources.getString(R.string.kiosk_dfp_template).equals("")) {
            result.add(new KioskItem(AD, -1, false));
        }

        // One appendix card per entry, carrying its index.
        if (mIsFirstKioskTab && mAppendixCards != null && mAppendixCards.length() > 0) {
            for (int i = 0; i < mAppendixCards.length(); i++) {
                result.add(new KioskItem(APPENDIX, i, false));
            }
        }



        // When web view cards are limited to the first tab, other tabs still advance the web view
        // position so the loop can finish.
        boolean showWebViewCards = !mResources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) || mIsFirstKioskTab;
        int currentWebViewPosition = 0;
        int currentYoutubePosition = 0;
        int currentRssPosition = 0;
        int currentTeaserPosition = 0;
        // i is a counter that rises as slots are used, and a card type becomes eligible once i
        // reaches its priority. With priorities web view 1, YouTube 2, RSS 3 and teaser 4, the
        // first pass adds one of each in that order and i ends at 5. After that, every pass adds
        // one card of each type that still has items.
        int i = 1;

        while (currentWebViewPosition < webViewCount
                || currentYoutubePosition < youtubeVideoCount
                || currentRssPosition < rssCount
                || currentTeaserPosition < teaserCount) {
            // The web view, YouTube and teaser steps raise i whenever they are eligible, even when
            // their items are used up; the RSS step raises it only when it adds a card.
            if (i >= webViewCardPriority) {
                if (currentWebViewPosition < webViewCount) {
                    if (showWebViewCards) {
                        // addWebViewCard, addRssCard and addTeaserCard return the position to
                        // continue from, which the loop uses in place of a plain increment.
                        currentWebViewPosition = addWebViewCard(currentWebViewPosition, result);
                    } else {
                        currentWebViewPosition++;
                    }
                }
                i++;
            }
            if (i >= youtubeCardPriority) {
                if (currentYoutubePosition < youtubeVideoCount) {
                    result.add(new KioskItem(YOUTUBE, currentYoutubePosition));
                    currentYoutubePosition++;
                }
                i++;
            }
            if (i >= rssCardPriority && currentRssPosition < rssCount) {
                if (Application.isMobileEdition()) {
                    result.add(new KioskItem(RSS_CATEGORY_LIST, currentRssPosition));
                    currentRssPosition++;
                } else {
                    currentRssPosition = addRssCard(currentRssPosition, result);
                }
                i++;
            }
            if (i >= articleTeaserPriority) {
                if (currentTeaserPosition < teaserCount) {
                    if (Application.isMobileEdition()) {
                        boolean networkCard = false;
                        // mCategories is non-null here because teaserCount came from its size and
                        // is above the current position. Exactly one category marks the card as a
                        // network card.
                        if (mCategories.size() == 1) {
                            networkCard = true;
                        }
                        addCategoryListCard(currentTeaserPosition, result, networkCard);
                        currentTeaserPosition++;
                    } else {
                        currentTeaserPosition = addTeaserCard(currentTeaserPosition, result);
                    }
                }
                i++;
            }
        }
        return result;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Looks up by the passed position, as the base binding does.
        KioskItem item = mPositionTypeList.get(position);
        if (item.type == PODCAST_MODULE) {
            try {
                // The view model key joins the selected region's id, or the activity's mId when no
                // region is selected, with the item's position, so each key gets its own podcast
                // view model. The host activity must be a KioskActivity for these casts.
                JSONObject selectedRegion = ((KioskActivity) mActivity).getSelectedRegion();
                String id = selectedRegion != null
                        ? selectedRegion.getString("id") + item.position
                        : ((KioskActivity) mActivity).mId + item.position;
                mActivity.getUniqueViewModel(PodcastModuleViewModel.class, id)
                        .setupPodcastModule(
                                ReaderPreferenceUtilities.getStoredString("SELECTED_CUSTOMER"),
                                "bonnierpublications",
                                null,
                                (PodcastModuleViewHolder) viewHolder);
            } catch (JSONException e) {
                // A region without an id is logged and the card stays unbound; either way the
                // podcast card returns before the base binding.
                e.printStackTrace();
            }

            return;
        }
        // Every other card type binds through the base adapter.
        super.onBindViewHolder(viewHolder, position);
    }
}
