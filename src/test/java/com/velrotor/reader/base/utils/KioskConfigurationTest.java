/*
 * Checks how the shipped configuration is read and how per-kiosk user choices turn into title
 * lists. AppConfig's nav drawer config lists the kiosks: item 0 is the start kiosk, and
 * getItemById falls back to it for unknown ids. UserConfig stores a selected region and a tab
 * position per kiosk id, and getTitles, getStoredTitles and getAllTitles derive their lists from
 * the config and from those choices. The last test checks that the server base URL setting reaches
 * every route the app uses to read R.string.server_base_url.
 */
package com.velrotor.reader.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The shipped configuration as the kiosk reads it, the per-kiosk user choices, the server address. */
@RunWith(RobolectricTestRunner.class)
public class KioskConfigurationTest {

    /**
     * Ids of the start kiosk and the regions kiosk in the shipped nav drawer config.
     */
    private static final String START = "nav_drawer_item_start";
    private static final String REGIONS = "nav_drawer_item_regions";

    @Test
    public void startKioskIsNavDrawerItemZeroAndUnknownIdsFallBackToIt() {
        AppConfig config = AppConfig.getInstance();
        JSONObject start = config.getNavDrawerConfig().getItemAt(0);
        assertEquals(START, start.optString("id"));
        assertEquals(start, config.getNavDrawerConfig().getItemById("no_such_item"));
        assertEquals(2, config.getNavDrawerConfig().getItemById(REGIONS).optJSONArray("regions").length());
        // findKioskIndex gives the item's position in the drawer config and -1 for an unknown id,
        // unlike getItemById, which falls back to item 0.
        assertEquals(0, UserConfig.findKioskIndex(START));
        assertEquals(-1, UserConfig.findKioskIndex("no_such_item"));
    }

    @Test
    public void selectedRegionDecidesTitlesPerKiosk() {
        // load runs first, so with no region chosen getTitles gives all three of the regions
        // kiosk's own titles.
        UserConfig.load(REGIONS);
        assertArrayEquals(new String[] {"northpost/1", "valleytimes/1", "freesheet/1"}, UserConfig.getTitles(REGIONS));

        // Choosing region 2 narrows the titles to one, and splitTitles shows that getStoredTitles
        // holds that same narrowed list.
        UserConfig.setSelectedRegionId(2, REGIONS);
        assertEquals(2, UserConfig.getSelectedRegionId(REGIONS));
        assertArrayEquals(new String[] {"valleytimes/1"}, UserConfig.getTitles(REGIONS));
        assertArrayEquals(new String[] {"valleytimes/1"}, UserConfig.splitTitles(UserConfig.getStoredTitles()));
        // The kiosk's own titles stay the default, whatever the region.
        assertEquals("northpost/1", UserConfig.getDefaultTitles()[0]);

        // Another kiosk keeps its own choice; an unknown region falls back to the kiosk's titles.
        assertEquals(0, UserConfig.getSelectedRegionId("other_kiosk"));
        // 99 is not a region in the config, so getTitles gives the kiosk's three titles again.
        UserConfig.setSelectedRegionId(99, REGIONS);
        assertEquals(3, UserConfig.getTitles(REGIONS).length);
    }

    @Test
    public void tabPositionIsKeptPerKiosk() {
        // The second argument is the value returned when nothing is stored for that kiosk.
        assertEquals(1, UserConfig.getTabPosition(START, 1));
        UserConfig.setTabPosition(3, START);
        assertEquals(3, UserConfig.getTabPosition(START, 1));
        assertEquals(1, UserConfig.getTabPosition("other_kiosk", 1));
    }

    @Test
    public void allTitlesJoinEveryKioskWithoutRepeats() {
        UserConfig.setSelectedRegionId(1, REGIONS);
        // The start and titles kiosks' titles, then the regions kiosk's by its region less repeats.
        assertEquals(Arrays.asList("northpost/1", "valleytimes/1", "freesheet/1", "northpost/2"), UserConfig.getAllTitles());
        // An empty stored string gives null, not an empty array.
        assertNull(UserConfig.splitTitles(""));
    }

    @Test
    public void serverUrlsFollowTheServerBaseSetting() {
        VolatileResources vr = Application.getVR();
        // With nothing set, the string resolves to the default base URL kept on VolatileResources.
        assertEquals(VolatileResources.DEFAULT_SERVER_BASE_URL, vr.getString(R.string.server_base_url));

        // After the setting changes, VolatileResources, the ContextHolder's resources and
        // Replace.fromResource all give the new base, so any of these routes follows the setting.
        DebugPrefsUtil.setServerBaseUrl(Application.getAppContext(), "http://127.0.0.1:4321");
        assertEquals("http://127.0.0.1:4321", vr.getString(R.string.server_base_url));
        assertEquals("http://127.0.0.1:4321", ContextHolder.Companion.getInstance().appResources.getString(R.string.server_base_url));
        assertEquals("http://127.0.0.1:4321/x", Replace.fromResource(R.string.server_base_url).build() + "/x");
        // Text that isn't a server URL is left alone.
        assertEquals("Wype", vr.getString(R.string.app_name));
    }
}
