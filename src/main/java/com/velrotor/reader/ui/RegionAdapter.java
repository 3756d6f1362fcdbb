/*
 * Feeds a region picker list built from the per-user config's regions array, with an optional
 * section of recently used regions on top. With recent regions, the rows are a recent header, the
 * recent entries newest first, an all-regions header, then every region. Without them, only the
 * regions appear, with no headers. getItemViewType, getItemCount and getRegionAt share this
 * position arithmetic and must change together. Tapping a row reports the choice through the
 * callback and records a new region with the current time in per-user preferences.
 */
package com.velrotor.reader.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.config.Region;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DebugPrefsUtil;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder> {

    private static final String TAG = RegionAdapter.class.getSimpleName();
    private final VolatileResources resources;
    private final RegionPickerFragment.RegionPickerCallBack callback;
    private final boolean isColorDark;
    private final String userKey;
    private final JSONObject config;
    /**
     * The user key is appended to this prefix, so each user keeps a separate recent list.
     */
    private final String recentRegionsPrefKey = "com.velrotor.reader.recent_used_regions";
    /**
     * The maximum number of recent entries kept, read from config with a resource default.
     */
    private final int recentCount;
    /**
     * Each entry holds only an id and a time; getRegionAt maps it back to the full entry in
     * regions by id.
     */
    private ArrayList<Region> recentRegions = new ArrayList<>();
    private ArrayList<Region> regions = new ArrayList<>();

    public class RegionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowContainer;
        ImageView iconView;
        TextView nameText;
        TextView headerText;

        public RegionViewHolder(View item) {
            super(item);
            iconView = (ImageView) item.findViewById(R.id.H3);
            nameText = (TextView) item.findViewById(R.id.I3);
            rowContainer = (LinearLayout) item.findViewById(R.id.J3);
            headerText = (TextView) item.findViewById(R.id.G3);
        }

    }

    /**
     * Orders newest first. For times 100 and 200, diff is 100, so the 100 entry sorts after the
     * 200 entry. A null on either side compares equal.
     */
    public static class RegionTimeComparator implements Comparator<Region> {
        @Override
        public int compare(Region r1, Region r2) {
            if (r1 == null || r2 == null) {
                return 0;
            }
            long time1 = r1.getTime();
            long time2 = r2.getTime();
            long diff = time2 - time1;
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public RegionAdapter(RegionPickerFragment.RegionPickerCallBack cb) {
        resources = Application.getVR();
        callback = cb;
        isColorDark = UIHelper.isDarkColor(resources.getColor(R.color.B));
        userKey = UserConfig.getUserKey();
        config = AppConfig.getInstance().getConfig().getConfigFor(userKey);
        recentCount = config.optInt("region_picker_show_recent_used_count", resources.getInteger(R.integer.y));

        // A non-empty debug region name renames a trailing entry with id 9999 or appends one; with
        // no name, such a trailing entry is dropped. optJSONArray returns the array held by the
        // config object, so these edits change that shared config.
        JSONArray regionsJSONArray = config.optJSONArray("regions");
        if (regionsJSONArray != null) {
            String newRegionName = DebugPrefsUtil.getDebugRegionName();
            try {
                if (!TextUtils.isEmpty(newRegionName)) {
                    JSONObject obj = regionsJSONArray.getJSONObject(regionsJSONArray.length() - 1);
                    if (obj.optInt("id", 0) == 9999) {
                        obj.put("title", newRegionName);
                        obj.put("titles", new JSONArray().put(newRegionName));
                    } else {
                        obj = new JSONObject();
                        obj.put("id", 9999);
                        obj.put("title", newRegionName);
                        obj.put("titles", new JSONArray().put(newRegionName));
                        regionsJSONArray.put(obj);
                    }
                } else if (regionsJSONArray.getJSONObject(regionsJSONArray.length() - 1).optInt("id", 0) == 9999) {
                    regionsJSONArray.remove(regionsJSONArray.length() - 1);
                }

            } catch (JSONException ex) {
                // An empty regions array makes the last-entry lookup throw JSONException, which is
                // logged here; the loop below then adds nothing.
                L.i(TAG, ex.getMessage(), ex);
            }
            for (int i = 0; i < regionsJSONArray.length(); ++i) {
                JSONObject regionObj = regionsJSONArray.optJSONObject(i);
                if (regionObj != null) {
                    // Missing fields fall back to optInt's 0 and optString's empty string, and
                    // entries that are not objects are skipped.
                    Region region = new Region(regionObj.optInt("id"), regionObj.optString("title"), regionObj.optString("image_url"));
                    regions.add(region);
                }
            }
        }
        loadRecentRegions();
    }

    /**
     * Recent rows start at position 1, so their index is position - 1. Normal rows skip both
     * headers and all recent rows: with 3 recent, position 6 maps to regions[6 - 2 - 3] =
     * regions[1]. A recent id no longer in regions returns null.
     */
    private Region getRegionAt(int position) {
        if (getItemViewType(position) == 1) {  // Recent region
            position = position - 1;
            Region recentRegion = recentRegions.get(position);
            for (Region r : regions) {
                if (r.getId() == recentRegion.getId()) {
                    return r;
                }
            }
            return null;
        } else {                              // Normal region
            if (recentRegions.size() > 0) {
                position = position - 2 - recentRegions.size();
                return regions.get(position);
            } else {
                return regions.get(position);
            }
        }
    }

    /**
     * Appends the entry. When the list exceeds recentCount, it sorts newest first and removes the
     * last, oldest entry, one per call. The whole list is then written as a JSON object keyed by
     * region id, so two entries with the same id keep only the later one written.
     */
    private void saveRecentRegion(Region region) {
        // Only save recent region if recent regions should be shown
        if (config.optBoolean("region_picker_show_recent_used", resources.getBoolean(R.bool.W))) {
            recentRegions.remove(region);
            recentRegions.add(region);

            // Drop the oldest region when over the max number of recent regions
            if (recentRegions.size() > recentCount) {
                Collections.sort(recentRegions, new RegionTimeComparator());
                recentRegions.remove(recentRegions.size() - 1);
            }

            JSONObject json = new JSONObject();
            for (Region r : recentRegions) {
                try {
                    JSONObject regionObject = new JSONObject();
                    regionObject.put("id", r.getId());
                    regionObject.put("time", r.getTime());
                    json.put("" + r.getId(), regionObject);
                } catch (JSONException e) {
                    L.i(TAG, e.getMessage(), e);
                }
            }
            ReaderPreferenceUtilities.putString(recentRegionsPrefKey + "." + userKey, json.toString());
            L.d(TAG, "Saved recent regions: " + json.toString());
        }
    }

    /**
     * Returns the current region's index only when there is no recent section. With one, it
     * returns 0, the recent header at the top. It also returns 0 when the current id is not found.
     */
    public int getSelectedPosition() {
        if (recentRegions.size() == 0) {
            int size = regions.size();
            for (int i = 0; size > i; i++){
                if (regions.get(i).getId() == getCurrentRegionId()){
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The two headers are added only with a recent section: 10 regions and 3 recent gives 15
        // rows.
        int pos = recentRegions.size();
        if (pos > 0) {
            return regions.size() + pos + 2;
        } else {
            return regions.size();
        }
    }

    /**
     * Reads the JSON object written by saveRecentRegion. A bad entry is logged and skipped, while
     * unparsable JSON as a whole leaves the list as it was. Entries are appended to what is
     * already loaded and then sorted newest first, matching the recent rows' order.
     */
    protected void loadRecentRegions() {
        // Only load recent regions if recent regions should be shown
        if (config.optBoolean("region_picker_show_recent_used", resources.getBoolean(R.bool.W))) {
            String json = "{}";
            json = ReaderPreferenceUtilities.getString(recentRegionsPrefKey + "." + userKey, json);

            try {
                JSONObject jsonObj = new JSONObject(json);
                Iterator<String> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        JSONObject value = jsonObj.getJSONObject(key);
                        recentRegions.add(new Region(value.getInt("id"), value.getLong("time")));
                    } catch (JSONException e) {
                        L.i(TAG, e.getMessage(), e);
                    }
                }
                Collections.sort(recentRegions, new RegionTimeComparator());
            } catch (JSONException e) {
                L.i(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBindViewHolder(RegionViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {  // Header
            // Position 0 is the recent header; the only other header sits at recent count + 1.
            if (position == 0) {
                holder.headerText.setText(R.string.Q2); // Recent header
            } else {
                holder.headerText.setText(R.string.b);  // All regions header
            }
        } else {
            final Region region = getRegionAt(position);
            if (region == null) {
                // a recent id no longer configured: the recycled row shows and selects nothing
                holder.iconView.setVisibility(View.GONE);
                holder.nameText.setText(null);
                holder.rowContainer.setBackgroundResource(R.drawable.S);
                holder.rowContainer.setOnClickListener(null);
                return;
            }
            // An image URL shows the icon in place of the name; otherwise the trimmed title is
            // shown.
            if (!TextUtils.isEmpty(region.getImageUrl())) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                Glide.with(Application.getAppContext()).load(region.getImageUrl()).into(holder.iconView);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                String name = region.getTitle().trim();
                holder.nameText.setText(name);
            }

            // With a recent section, the current region is highlighted only among the recent rows,
            // not again in the full list. Without one, it is highlighted in the plain list. The
            // else branch resets colours a recycled row may still carry.
            if (region.getId() == getCurrentRegionId() &&
                    (recentRegions.size() == 0 || getItemViewType(position) == 1)) {
                holder.rowContainer.setBackgroundColor(resources.getColor(R.color.B));
                holder.nameText.setTextColor(isColorDark ? Color.WHITE : Color.BLACK);
            } else {
                holder.rowContainer.setBackgroundResource(R.drawable.S);
                holder.nameText.setTextColor(resources.getColor(R.color.g));
            }

            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A different region notifies the callback and is saved as recent with the
                    // current time. Choosing the current region only calls sameRegionSelected.
                    if ((callback != null)) {
                        if (region.getId() != getCurrentRegionId()) {
                            callback.newRegionSelected(region.getId(), region.getTitle());
                            long now = System.currentTimeMillis();
                            Region r = new Region(region.getId(), now);
                            saveRecentRegion(r);
                        } else {
                            callback.sameRegionSelected();
                        }
                    }
                }
            });
        }
    }

    @Override
    public RegionAdapter.RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gets the header layout; recent and normal rows (types 1 and 2) share the row
        // layout.
        if (viewType == 0) {
            item = inflater.inflate(R.layout.V1, parent, false);
        } else {
            item = inflater.inflate(R.layout.W1, parent, false);
        }

        return new RegionViewHolder(item);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 recent entries, positions 0 and 4 are headers, 1 to 3 are recent rows, and 5
        // onward are normal rows. With none, every position is a normal row.
        int pos = recentRegions.size();
        if (pos > 0 && (position == 0 || position == pos + 1)) {
            return 0; // Header
        } else if (pos > 0 && position > 0 && position < pos + 1) {
            return 1; // Recent item
        } else {
            return 2; // Normal item
        }
    }

    /**
     * Read on each call rather than cached, so bind and click compare against the region id stored
     * at that moment.
     */
    protected int getCurrentRegionId() {
        return UserConfig.getRegionId(userKey);
    }

}
