/*
 * Tests the main map screen after login. It covers the fleet's markers, labels and icons, the info
 * panel shown on a marker tap, and live updates pushed through StandInServer.report. It also
 * covers the car-and-me line, the panorama and navigation launches, the unread badge, and exiting
 * on a second back press. The helper baidu converts a device's latest stored position from GPS to
 * the map's coordinates, so markers can be compared by distance. The noFix teardown clears the
 * location.fix property that carAndMeDrawsTheLineToThePhone sets.
 */
package com.lorrono.operator.client.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jauker.widget.BadgeView;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.GPSChangeUtils;
import com.lorrono.operator.client.utils.TimeFomatUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    @After
    public void noFix() {
        System.clearProperty("location.fix");
    }

    @Test
    public void theFleetIsOnTheMap() {
        MainActivity main = loggedIn("admin");
        // All four requests must have been made during login; containsAll ignores their order.
        assertTrue(StandInServer.requests.containsAll(Arrays.asList("GET /usershares/users", "GET /devices/tree", "GET /positions", "GET /devices")));
        // Only four of the five devices get a marker, and device 5 has none.
        assertEquals(4, mapView(main).getMap().getOverlays().stream().filter(overlay -> overlay instanceof Marker).count());
        assertNull(marker(main, 5));
        for (int id = 1; id <= 4; id++) {
            // Each marker must lie within 0.01 m of its converted latest position.
            assertEquals(0, DistanceUtil.getDistance(baidu(id), marker(main, id).getPosition()), 0.01);
            // Status 1 gives icon_car_1, and any other status gives icon_car_0.
            assertEquals(store.device(id).status == 1 ? R.mipmap.icon_car_1 : R.mipmap.icon_car_0, marker(main, id).getIcon().getResourceId());
            assertTrue(labels(main).contains(store.device(id).name));
        }
    }

    @Test
    public void aMarkerTapShowsTheDevicesInformation() {
        // This report comes before login, so the position carrying the alarm, voltage, trip and
        // battery attributes is already device 1's latest when the map loads.
        StandInServer.report(json("{deviceId:1,lat:22.5403,lon:113.9518,speed:36,attributes:{alarm:'vibration',defense:true,battery:85,voltage:12.6,rssi:4,sat:9,todaytrip:12,trip:3560.2}}"));
        MainActivity main = loggedIn("admin");
        TextView address = main.findViewById(R.id.fragment_car_address);
        tapCar(main, 2);
        ImageView logo = main.findViewById(R.id.img_url);
        // The logo loads in the background; a bitmap with a positive width means it has arrived.
        idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("粤B67890", text(main, R.id.tv_device_name));
        assertEquals("Status: 停车(2时)", text(main, R.id.tv_device_state_time));
        assertEquals(View.GONE, main.findViewById(R.id.tv_desn_value).getVisibility());
        idleUntil(() -> address.getText().toString().startsWith("广东省深圳市福田区益田路福田站附近"));
        tapCar(main, 1);
        assertEquals("粤B12345", text(main, R.id.tv_device_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_desn_value).getVisibility());
        // The reported speed 36 shows as '36.0 km/h', and todaytrip 12 with trip 3560.2 shows as
        // '12.0/3560.2km'.
        assertEquals("Status: 36.0 km/h", text(main, R.id.tv_device_state_time));
        assertEquals("[震动报警]", text(main, R.id.tv_device_alarm));
        assertEquals("12.6v", text(main, R.id.tv_voltage_value));
        assertEquals("Mileage: 12.0/3560.2km", text(main, R.id.tv_device_trip));
        assertEquals(R.mipmap.dianliang_4, icon(main, R.id.img_device_sign));
        assertEquals(R.mipmap.ic_dian_3, icon(main, R.id.tv_inform_power));
        idleUntil(() -> address.getText().toString().startsWith("广东省深圳市南山区科苑路科技园附近"));
        assertTrue(StandInServer.requests.contains("GET /geocoder/v2"));
        // Tapping a car zooms the map to 18.
        assertEquals(18, mapView(main).getMap().getMapStatus().zoom, 0.01);
        tapCar(main, 4);
        assertEquals("", text(main, R.id.tv_device_alarm));
        assertEquals("Status: Under maintenance", text(main, R.id.tv_device_state_time));
    }

    @Test
    public void pushedPositionsStatusesAndHeartsUpdateTheMap() {
        MainActivity main = loggedIn("admin");
        tapCar(main, 1);
        StandInServer.report(json("{deviceId:2,lat:22.541,lon:114.056}"));
        StandInServer.report(json("{deviceId:1,lat:22.5405,lon:113.952,speed:40}"));
        // Device 2's marker must match its converted position within 0.01 m, and device 1's within
        // 10 m.
        idleUntil(() -> DistanceUtil.getDistance(baidu(2), marker(main, 2).getPosition()) < 0.01);
        idleUntil(() -> DistanceUtil.getDistance(baidu(1), marker(main, 1).getPosition()) < 10);
        // The panel, still on device 1, shows the newly pushed speed and the time of the store's
        // latest position.
        assertEquals("Status: 40.0 km/h", text(main, R.id.tv_device_state_time));
        assertEquals(main.getString(R.string.timeStr) + TimeFomatUtils.getDateStr(store.latest(1).time), text(main, R.id.tv_device_last_time));
        // A push with a status and no position still changes the icon and the heartbeat line.
        StandInServer.report(json("{deviceId:1,status:0}"));
        idleUntil(() -> marker(main, 1).getIcon().getResourceId() == R.mipmap.icon_car_0);
        idleUntil(() -> text(main, R.id.tv_header_time).equals("Heartbeat: " + TimeFomatUtils.getDateStr(store.device(1).heartTime)));
        StandInServer.report(json("{deviceId:5,lat:22.53,lon:113.95}"));
        // Device 5 has no marker, but the manager's tree still marks it with status 1 once a
        // position arrives for it.
        idleUntil(() -> DeviceWarpManager.getDeviceWarpManager().getMapDeviceTreeBean().get("5").getStatue() == 1);

        // Resetting the server drops the socket. The app reports that it is reconnecting, and
        // after 3 s of looper time it has one socket again and reports success.
        StandInServer.reset();
        idleUntil(() -> "正在重连".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> StandInServer.sockets.size() == 1 && "重连成功".equals(toast()));
    }

    @Test
    public void theSelectedCarDrivesDueEast() {
        MainActivity main = loggedIn("admin");
        tapCar(main, 1);
        LatLng from = marker(main, 1).getPosition(), to = new LatLng(from.latitude, from.longitude + 0.0003);
        // The fix's GPS latitude is the one whose map latitude is exactly the car's.
        LatLng gps = GPSChangeUtils.convertBaiduToGPS(to);
        double lat = gps.latitude;
        while (GPSChangeUtils.converGPStoBaidu(new LatLng(lat, gps.longitude)).latitude < to.latitude) lat = Math.nextUp(lat);
        assertEquals(to.latitude, GPSChangeUtils.converGPStoBaidu(new LatLng(lat, gps.longitude)).latitude, 0);
        StandInServer.report(json("{deviceId:1,lat:" + lat + ",lon:" + gps.longitude + "}"));
        // The marker must end within 10 m of the point due east of where it started.
        idleUntil(() -> DistanceUtil.getDistance(to, marker(main, 1).getPosition()) < 10);
    }

    @Test
    public void carAndMeDrawsTheLineToThePhone() {
        MainActivity main = loggedIn("admin");
        tapCar(main, 1);
        TextView car = main.findViewById(R.id.fragment_tv_car);
        click(car);
        // Without a phone position, the first tap only shows this toast.
        assertEquals("Your location is not available yet", toast());
        click(car);
        // The property holds latitude, longitude and accuracy; the 30 shows up below as the
        // circle's radius, and two seconds of looper time let the app pick it up.
        System.setProperty("location.fix", "22.55,113.96,30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(car);
        LatLng me = new LatLng(22.55, 113.96);
        Polyline line = overlay(main, Polyline.class);
        assertEquals(0, DistanceUtil.getDistance(marker(main, 1).getPosition(), line.getPoints().get(0)), 0.01);
        assertEquals(0, DistanceUtil.getDistance(me, line.getPoints().get(1)), 0.01);
        assertEquals(30, overlay(main, Circle.class).getRadius());
        // The label is the distance in km to two places, for example 1234 m shows as 1.23km.
        assertEquals(String.format("%.2fkm", DistanceUtil.getDistance(baidu(1), me) / 1000), text(main, R.id.distance));
        // While the line is shown, the other cars' markers are hidden.
        assertFalse(marker(main, 2).isVisible());
        // A map tap leaves the line in place; only another tap on the button removes it, drops the
        // distance view and shows the other markers again.
        tapMap(main, me);
        assertNotNull(overlay(main, Polyline.class));
        click(car);
        assertNull(overlay(main, Polyline.class));
        assertNull(main.findViewById(R.id.distance));
        assertTrue(marker(main, 2).isVisible());
    }

    @Test
    public void panoramaAndNavigation() {
        MainActivity main = loggedIn("admin");
        tapCar(main, 1);
        LatLng car = marker(main, 1).getPosition();
        click(main.findViewById(R.id.fragment_tv_tree));
        PanMapActivity pan = next(main, PanMapActivity.class);
        // The panorama screen's first content view shows the marker's coordinates as 'lat, lon'.
        assertEquals(car.latitude + ", " + car.longitude, ((TextView) ((ViewGroup) pan.findViewById(R.id.layout_content)).getChildAt(0)).getText().toString());

        click(main.findViewById(R.id.fragment_tv_nav));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        click(sheet.findViewById(R.id.tv_baidu));
        String baidu = shadowOf(main).getNextStartedActivity().getDataString();
        // The tv_baidu entry gets the marker's map coordinates as lat,lon in its destination, and
        // opening it closes the sheet.
        assertTrue(baidu, baidu.contains("destination=" + car.latitude + "," + car.longitude));
        assertFalse(sheet.isShowing());
        click(main.findViewById(R.id.fragment_tv_nav));
        click(sheet.findViewById(R.id.tv_gaode));
        // The tv_gaode entry gets the stored GPS position instead, in lon,lat order, in its to
        // parameter.
        String[] to = shadowOf(main).getNextStartedActivity().getData().getQueryParameter("to").split(",");
        assertEquals(store.latest(1).longitude, Double.parseDouble(to[0]), 1e-6);
        assertEquals(store.latest(1).latitude, Double.parseDouble(to[1]), 1e-6);
        click(main.findViewById(R.id.fragment_tv_nav));
        click(sheet.findViewById(R.id.tv_cance_map));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theEnvelopeShowsTheUnreadCountAndOpensTheMessages() {
        MainActivity main = loggedIn("admin");
        TextView envelope = main.findViewById(R.id.text_right);
        // Counts events not yet read on devices owned by user id 1.
        long unread = store.events.stream().filter(e -> !e.read && store.device(e.deviceId).userId == 1).count();
        // The badge wraps the envelope in a FrameLayout and is its second child; until that
        // happens the supplier gives null and the wait continues.
        BadgeView badge = idleUntil(() -> envelope.getParent() instanceof FrameLayout ? (BadgeView) ((ViewGroup) envelope.getParent()).getChildAt(1) : null);
        assertEquals(unread, badge.getBadgeCount());
        assertEquals(unread + "", badge.getText().toString());
        click(envelope);
        assertEquals(NotifyMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = loggedIn("admin");
        back(main);
        assertEquals("Press back again to exit", toast());
        int[] status = {-1};
        // This manager turns System.exit into a SecurityException and records the exit code, so
        // the test JVM keeps running. checkPermission allows everything else, including removing
        // the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            back(main);
        } catch (SecurityException exit) {
        } finally {
            System.setSecurityManager(null);
        }
        // The second back asked to exit with code 0.
        assertEquals(0, status[0]);
    }

    private static void back(MainActivity main) {
        // Only the key-down event is sent, and that is enough for the screen to react.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static MapView mapView(MainActivity main) {
        return main.findViewById(R.id.mapView);
    }

    private static <T> T overlay(MainActivity main, Class<T> type) {
        // Returns the first overlay of the type, or null if there is none.
        for (Overlay overlay : mapView(main).getMap().getOverlays()) if (type.isInstance(overlay)) return type.cast(overlay);
        return null;
    }

    /** The names on the map's device labels. */
    private static List<String> labels(MainActivity main) {
        List<String> names = new ArrayList<>();
        MapView map = mapView(main);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Device labels are child views of the MapView with this id.
            if (map.getChildAt(i).getId() == R.id.map_device_name) names.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static int icon(MainActivity main, int id) {
        // Gives the resource id the image's drawable was created from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static LatLng baidu(int deviceId) {
        Store.Position position = store.latest(deviceId);
        // Converts the store's latest GPS position to the map's coordinates, for comparison with
        // markers.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(position.latitude, position.longitude)).convert();
    }
}
