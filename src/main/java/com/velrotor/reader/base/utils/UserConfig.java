package com.velrotor.reader.base.utils;

import android.text.TextUtils;

import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's choices per kiosk (selected region, saved tab position) and the titles that follow
 * from them. Titles are "customer/folderId" keys: those of the selected region, else the kiosk's.
 */
public final class UserConfig {

    private static final String KEY_CURRENT_KIOSK = "user_config_current_kiosk";
    private static final String KEY_STORED_TITLES = "user_config_titles";
    /**
     * The kiosk id is appended after the dot, so each kiosk keeps its own region and tab position.
     */
    private static final String KEY_REGION = "user_config_region.";
    private static final String KEY_TAB_POSITION = "user_config_tab_position.";

    private UserConfig() {
    }

    /** Makes the kiosk current and stores its titles. */
    public static void load(String kioskId) {
        // The stored titles are computed for this kiosk under its selected region, so
        // getStoredTitles agrees with getTitles for the kiosk just loaded.
        ReaderPreferenceUtilities.putString(KEY_CURRENT_KIOSK, kioskId);
        AppConfig.getInstance().setCurrentKioskId(kioskId);
        ReaderPreferenceUtilities.putString(KEY_STORED_TITLES, TextUtils.join(",", getTitles(kioskId)));
    }

    /** The key of the current kiosk, under which per-kiosk choices are kept. */
    public static String getUserKey() {
        // Until load has stored a kiosk, the id of AppConfig's current kiosk is used.
        return ReaderPreferenceUtilities.getString(KEY_CURRENT_KIOSK, AppConfig.getInstance().getCurrentKiosk().getJson().optString("id"));
    }

    public static JSONObject getCurrentConfig() {
        return getKioskConfig(getUserKey());
    }

    private static JSONObject getKioskConfig(String kioskId) {
        return AppConfig.getInstance().getConfig().getConfigFor(kioskId);
    }

    /** The id of the kiosk's selected region, 0 when none is selected. */
    public static int getSelectedRegionId(String kioskId) {
        // 0 means no region, and findRegion treats any id of 0 or less as none.
        return ReaderPreferenceUtilities.getInt(KEY_REGION + kioskId, 0);
    }

    public static int getRegion(String kioskId) {
        return getSelectedRegionId(kioskId);
    }

    public static int getRegionId(String userKey) {
        return getSelectedRegionId(userKey);
    }

    public static void setSelectedRegionId(int regionId, String kioskId) {
        ReaderPreferenceUtilities.putInt(KEY_REGION + kioskId, regionId);
        // The stored titles are refreshed only when the region of the current kiosk changes.
        // Calling equals on kioskId makes a null id never match.
        if (kioskId != null && kioskId.equals(ReaderPreferenceUtilities.getString(KEY_CURRENT_KIOSK))) {
            ReaderPreferenceUtilities.putString(KEY_STORED_TITLES, TextUtils.join(",", getTitles(kioskId)));
        }
    }

    public static int getTabPosition(String kioskId, int defaultPosition) {
        return ReaderPreferenceUtilities.getInt(KEY_TAB_POSITION + kioskId, defaultPosition);
    }

    public static void setTabPosition(int position, String kioskId) {
        ReaderPreferenceUtilities.putInt(KEY_TAB_POSITION + kioskId, position);
    }

    /** The selected region's titles, else the kiosk's own "titles". */
    public static String[] getTitles(String kioskId) {
        JSONObject config = getKioskConfig(kioskId);
        JSONObject region = findRegion(config, getSelectedRegionId(kioskId));
        // With no selected region, or an id no longer in the config, the kiosk's own titles are
        // used.
        return getIssueAndFolderIds(region != null ? region : config);
    }

    public static String[] getTitles() {
        return getTitles(getUserKey());
    }

    /** The current kiosk's own titles, regardless of region. */
    public static String[] getDefaultTitles() {
        return JSONHelper.toStringArray(getCurrentConfig().optJSONArray("titles"));
    }

    /** The titles of every kiosk, each by its selected region, without repeats. */
    public static List<String> getAllTitles() {
        // A LinkedHashSet drops titles that several kiosks share while keeping their first-seen
        // order.
        Set<String> titles = new LinkedHashSet<>();
        AppConfig.NavDrawerConfig navDrawer = AppConfig.getInstance().getNavDrawerConfig();
        for (int i = 0; i < navDrawer.size(); i++) {
            String id = navDrawer.getItemAt(i).optString("id");
            for (String title : getTitles(id)) {
                titles.add(title);
            }
        }
        return new ArrayList<>(titles);
    }

    /** The titles stored when the current kiosk was loaded, comma separated; null before that. */
    public static String getStoredTitles() {
        return ReaderPreferenceUtilities.getString(KEY_STORED_TITLES);
    }

    /** Comma separated titles as an array; null for no text. */
    public static String[] splitTitles(String titles) {
        // Null or "" gives null, not an empty array.
        if (TextUtils.isEmpty(titles)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        // Entries are trimmed and blank ones are skipped, so " a,,b " gives {"a", "b"}.
        for (String title : titles.split(",")) {
            if (!title.trim().isEmpty()) {
                result.add(title.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    /** The "customer/folderId" titles of a kiosk or region configuration. */
    public static String[] getIssueAndFolderIds(JSONObject config) {
        return JSONHelper.toStringArray(config != null ? config.optJSONArray("titles") : null);
    }

    /** The nav drawer index of the kiosk with this id, -1 when there is none. */
    public static int findKioskIndex(String kioskId) {
        AppConfig.NavDrawerConfig navDrawer = AppConfig.getInstance().getNavDrawerConfig();
        for (int i = 0; i < navDrawer.size(); i++) {
            JSONObject item = navDrawer.getItemAt(i);
            // optString gives "" when there is no id, so such an item never matches a non-empty
            // kioskId.
            if (item.optString("id").equals(kioskId)) {
                // The item's own "index" wins, and its position i is used only when it has none.
                return item.optInt("index", i);
            }
        }
        return -1;
    }

    private static JSONObject findRegion(JSONObject config, int regionId) {
        JSONArray regions = config.optJSONArray("regions");
        if (regionId <= 0 || regions == null) {
            return null;
        }
        for (JSONObject region : JSONHelper.objectIterator(regions)) {
            // optInt gives 0 for a missing id, which never matches, since regionId is above 0
            // here.
            if (region.optInt("id") == regionId) {
                return region;
            }
        }
        return null;
    }
}
