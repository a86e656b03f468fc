/*
 * Robolectric tests of the device drawer on the map screen. The first test opens the drawer,
 * selects devices from the ungrouped list and the group tree, follows a pushed position onto the
 * map, opens a device's details and searches by name. The second scrolls the tree and checks that
 * a status push recolours the row now at the top. settle() advances the clock and draws frames so
 * the drawer can animate, and texts() reads the names of the visible tree rows in order.
 */
package com.lorrono.operator.client.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonParser;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.ui.DeviceMessageActivity;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListFragmentTest extends AppTestBase {
    @Test
    public void theDrawerListsTheFleetSelectsAndSearches() {
        // A parked fleet: no row icon spins (Robolectric would step the endless spin frame by frame).
        for (Store.Position position : store.positions) position.time -= 600000;
        MainActivity main = loggedIn("admin");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.lv_device_list);
        // The back button in the title opens the drawer.
        click(main.findViewById(R.id.button_backward));
        settle(main);
        assertTrue(drawer.isDrawerOpen(left));
        ViewGroup ungrouped = main.findViewById(R.id.ungroup_listview);
        // Choosing an ungrouped device closes the drawer and shows its name in the map's info
        // window.
        click(ungrouped.getChildAt(0));
        settle(main);
        assertFalse(drawer.isDrawerOpen(left));
        assertEquals("电动车", shownName(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.style_option).getVisibility());

        // Showing all devices hides the single-device options bar.
        click(main.findViewById(R.id.all_device));
        assertEquals(View.GONE, main.findViewById(R.id.style_option).getVisibility());
        // A position for device 4, ten minutes old, pushed through the server.
        StandInServer.report(JsonParser.parseString("{deviceId:4,lat:22.53,lon:113.945,status:0,time:" + (System.currentTimeMillis() - 600000) + "}").getAsJsonObject());
        // The pushed GPS point is converted to the map's coordinates the way the map converts it,
        // so the marker can be found within 0.01 m.
        LatLng moved = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.53, 113.945)).convert();
        MapView map = main.findViewById(R.id.mapView);
        idleUntil(() -> map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker && DistanceUtil.getDistance(moved, ((Marker) o).getPosition()) < 0.01));

        ExpandableListView tree = main.findViewById(R.id.ex_listView);
        // Expanding group 0 adds its devices under the group row, in the order listed.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        settle(main);
        assertEquals(Arrays.asList("All devices", "车队", "粤B12345", "粤B67890", "其他", "电动车(维护中)", "新设备"), texts(tree));
        // Picking child 1 of group 0 selects that device on the map.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        idle();
        assertEquals("粤B67890", shownName(main));

        // The second ungrouped row opens DeviceMessageActivity with its device id passed as the
        // string "5".
        click(ungrouped.getChildAt(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("deviceId"));

        ((EditText) main.findViewById(R.id.ed_search_car)).setText("粤B");
        settle(main);
        assertEquals(View.GONE, tree.getVisibility());
        assertEquals(Arrays.asList("粤B12345", "粤B67890"), texts(main.findViewById(R.id.lv_search_car)));
    }

    @Test
    public void aStatusPushRecoloursTheRowsOfAScrolledDrawer() {
        for (Store.Position position : store.positions) position.time -= 600000;
        // Eight extra stopped devices, ids 11 to 18, in the same group, so the expanded group is
        // long enough to scroll.
        for (int id = 11; id <= 18; id++) {
            Store.Device device = new Store.Device();
            device.id = id;
            device.userId = 1;
            device.groupId = 101;
            device.name = "车" + id;
            device.status = 0;
            store.devices.add(device);
        }
        MainActivity main = loggedIn("admin");
        click(main.findViewById(R.id.button_backward));
        ExpandableListView tree = main.findViewById(R.id.ex_listView);
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        // Scrolls so that child 4 of group 0 is at the top, then settles so the rows are laid out.
        tree.setSelection(tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4)));
        settle(main);
        View top = tree.getChildAt(0);
        // The top row's name view carries the device id as its tag; a status of 1 is pushed for
        // that device.
        StandInServer.report(JsonParser.parseString("{deviceId:" + top.findViewById(R.id.deviceName).getTag() + ",status:1}").getAsJsonObject());
        // The pushed status must recolour the status text of that very row.
        idleUntil(() -> ((TextView) top.findViewById(R.id.textFontType)).getCurrentTextColor() == Color.parseColor("#31c571"));
    }

    /** The name in the info window shown on the map. */
    private static String shownName(MainActivity main) {
        MapView map = main.findViewById(R.id.mapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            View name = map.getChildAt(i).findViewById(R.id.tv_device_name);
            if (name != null && map.getChildAt(i).getVisibility() == View.VISIBLE) return ((TextView) name).getText().toString();
        }
        return null;
    }

    /** Lets the drawer animate: time passes and frames are drawn. */
    private static void settle(MainActivity main) {
        // Three rounds of 300 ms, 900 ms in all, each followed by drawing the whole window into a
        // 1×1 bitmap.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Walks the tree depth first and collects group and device names in screen order.
        if (view.getId() == R.id.deviceName || view.getId() == R.id.groupName) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
