package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.exception.InvalidConfigurationException;
import com.velrotor.reader.base.model.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app configuration, shipped as res/raw/app_config.json. The nav drawer ("menu", grouped by
 * item type; kiosks under "kiosk") holds the kiosk items with their settings, "regions" and
 * "tabs"; the start kiosk is item 0. Global keys: consent_groups, consent_links, category_colors,
 * audio, audio_universe.
 */
public class AppConfig {

    private static AppConfig instance;
    private static Context instanceContext;

    private final JSONObject json;
    private String currentKioskId;

    public AppConfig(JSONObject json) {
        this.json = json;
    }

    public static synchronized AppConfig getInstance() {
        Context context = Application.getAppContext();
        // Reloaded when the app context differs from the one it was loaded with; otherwise the
        // JSON is parsed only once. Synchronized so two threads cannot load at the same time.
        if (instance == null || instanceContext != context) {
            instance = new AppConfig(load(context));
            instanceContext = context;
        }
        return instance;
    }

    /**
     * A missing file or invalid JSON throws InvalidConfigurationException, which is unchecked
     * since this method declares no exceptions.
     */
    private static JSONObject load(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are read, so a UTF-8 character split across two buffers
            // stays whole.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new InvalidConfigurationException("Cannot read the app configuration: " + e.getMessage());
        }
    }

    /** The whole configuration. */
    public JSONObject getJson() {
        return json;
    }

    public String toJsonString(int indentSpaces) {
        try {
            // JSONObject.toString(int) declares JSONException; in that case the compact form is
            // returned instead.
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    public MenuConfig getMenuConfig() {
        // A missing "menu" gives an empty menu rather than an exception.
        return new MenuConfig(json.optJSONObject("menu"));
    }

    public NavDrawerConfig getNavDrawerConfig() {
        return new NavDrawerConfig(getMenuConfig().getAllItems());
    }

    /** Makes the kiosk with this nav drawer id the current one (UserConfig.load does it). */
    public void setCurrentKioskId(String kioskId) {
        currentKioskId = kioskId;
    }

    /** The current kiosk's configuration; the global one while no kiosk is loaded. */
    public KioskConfig getCurrentKiosk() {
        // An unknown kiosk id falls back to nav item 0, the start kiosk. Only a null id, or an
        // empty menu, gives the global configuration.
        JSONObject item = currentKioskId != null ? getNavDrawerConfig().getItemById(currentKioskId) : null;
        return new KioskConfig(item != null ? item : json);
    }

    public KioskConfig getConfig() {
        return getCurrentKiosk();
    }

    public KioskConfig getNavigationItem() {
        return getCurrentKiosk();
    }

    /** The nav drawer menu: item groups by type, e.g. "kiosk". */
    public static class MenuConfig {
        private final JSONObject menu;

        MenuConfig(JSONObject menu) {
            this.menu = menu != null ? menu : new JSONObject();
        }

        public List<JSONObject> getMenuItems(String type) {
            return JSONHelper.objectIterator(menu.optJSONArray(type));
        }

        List<JSONObject> getAllItems() {
            List<JSONObject> items = new ArrayList<>();
            // Groups follow the order of menu.names(), and items keep their array order within
            // each group. Item 0 is the first item of the first group. names() is null for an
            // empty menu.
            JSONArray types = menu.names();
            for (int i = 0; types != null && i < types.length(); i++) {
                items.addAll(getMenuItems(types.optString(i)));
            }
            return items;
        }
    }

    /** The nav drawer items in menu order. */
    public static class NavDrawerConfig {
        private final List<JSONObject> items;

        NavDrawerConfig(List<JSONObject> items) {
            this.items = items;
        }

        public int size() {
            return items.size();
        }

        public JSONObject getItemAt(int position) {
            // An out-of-range position, including any position in an empty menu, gives null.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        /** The item with this id; an unknown or missing id gives the start item. */
        public JSONObject getItemById(String id) {
            for (JSONObject item : items) {
                if (item.optString("id").equals(id)) {
                    return item;
                }
            }
            // An unknown id returns the start item, not null. The result is null only when the
            // menu is empty.
            return getItemAt(0);
        }
    }

    /** One kiosk's configuration. */
    public class KioskConfig {
        /**
         * KioskConfig is an inner class, so getConfigFor can reach its AppConfig's nav drawer.
         */
        private final JSONObject config;

        KioskConfig(JSONObject config) {
            this.config = config;
        }

        public JSONObject getJson() {
            return config;
        }

        public JSONObject getJsonConfig() {
            return config;
        }

        /** The configuration of the kiosk that the user key (a kiosk id) names, else this one. */
        public JSONObject getConfigFor(String userKey) {
            // Rebuilds the nav drawer list on every call. Unlike getItemById, an unknown key falls
            // back to this kiosk, not to item 0.
            for (JSONObject item : getNavDrawerConfig().items) {
                if (item.optString("id").equals(userKey)) {
                    return item;
                }
            }
            return config;
        }
    }
}
