/*
 * Robolectric tests of the fence screens, checked both on screen and in the test store behind
 * StandInServer: the list and its pull-to-refresh, deleting, adding circle and polygon fences,
 * editing them and binding devices. Each test reaches the list through fences(), drives views with
 * click, drag and tap, and waits with later, which moves the main looper's clock 50 ms on each
 * poll. Saved fence areas are GPS text, and onScreen projects them back to map pixels so they can
 * be compared with the tapped TAPS points. The package-visible helpers list, row, names, checks
 * and later are also used by SelectFenceActivityTest.
 */
package com.lorrono.operator.client.ui.fence;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.SetActivety;
import com.lorrono.operator.client.utils.GPSChangeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FenceSetAtivityTest extends AppTestBase {
    @Before
    public void phoneAt() {
        // Every test starts with the system property location.fix set; the no-fix test clears it
        // itself, and noFix clears it after each test so it cannot carry over.
        System.setProperty("location.fix", "22.5405,113.952,10");
    }

    @After
    public void noFix() {
        System.clearProperty("location.fix");
    }

    @Test
    public void theListShowsTheFencesAndAPullReloadsThem() {
        FenceSetAtivity fences = fences();
        assertEquals(Arrays.asList("公司", "深圳湾"), names(fences));
        // This rename is made only in the store, so the list can show it only after it fetches the
        // fences again.
        store.fence(301).name = "总部";
        // A 380 px downward drag from near the top of the list is the pull gesture that starts the
        // reload.
        drag(fences.findViewById(R.id.lv_fence), 100, 20, 0, 380);
        later(() -> names(fences).contains("总部"));
        // One GET when the list opens and one for the pull make exactly two.
        assertEquals(2, StandInServer.requests.stream().filter("GET /geofences"::equals).count());
    }

    @Test
    public void deleteRemovesTheFenceFromServerAndList() {
        FenceSetAtivity fences = fences();
        // Row 0 is fence 301, the one whose delete button is pressed here.
        click(row(fences, 0).findViewById(R.id.tv_fence_delete));
        later(() -> names(fences).size() == 1);
        assertEquals(fences.getString(R.string.deleteStr), toast());
        assertEquals(Arrays.asList("深圳湾"), names(fences));
        // The deletion must also reach the server: fence 301 is gone from the store.
        assertNull(store.fence(301));
    }

    @Test
    public void aCircleFenceIsTheMapCentreWithTheSliderRadius() {
        FenceSetAtivity fences = fences();
        click(fences.findViewById(R.id.text_right));
        AddFenceActivity add = next(fences, AddFenceActivity.class);
        TextView distance = add.findViewById(R.id.tv_distance);
        // A new circle starts at 200 m; waiting for that text ensures the screen has set it before
        // the presses.
        later(() -> "200m".equals(distance.getText().toString()));
        // Each press adds 50 m, so two presses give 200 → 250 → 300, the radius checked below.
        click(add.findViewById(R.id.img_add_fence));
        click(add.findViewById(R.id.img_add_fence));
        Store.Fence fence = save(add, "仓库");
        assertEquals("circle", fence.type);
        MapView map = add.findViewById(R.id.activity_fence_mapView);
        // area reads "lat lon, radius"; the centre before the comma, projected to the screen, must
        // be the map's centre pixel.
        assertEquals(Arrays.asList(new Point(map.getWidth() / 2, map.getHeight() / 2)), onScreen(map, fence.area.split(",")[0]));
        assertEquals(300, Double.parseDouble(fence.area.split(", ")[1]), 0.01);
        later(() -> names(fences).contains("仓库"));
        // A successful save closes the add screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void withoutAFixAndBeforeTheMapLoadsAFenceIsAddedAndAPolygonOpensForEditing() {
        // Only this test runs with no fix, so the add screen has no location to start from.
        System.clearProperty("location.fix");
        FenceSetAtivity fences = fences();
        click(fences.findViewById(R.id.text_right));
        // The add screen is created, started and resumed but not yet made visible, so the add
        // button is pressed before the map has been shown.
        ActivityController<AddFenceActivity> opening = Robolectric.buildActivity(AddFenceActivity.class, shadowOf(fences).getNextStartedActivity()).create().start().resume();
        click(opening.get().findViewById(R.id.img_add_fence));
        AddFenceActivity add = opening.visible().get();
        // One press here saves a 50 m radius, against 300 m after two presses from 200 m in the
        // circle test.
        assertEquals(50, Double.parseDouble(save(add, "仓库").area.split(", ")[1]), 0.01);
        later(() -> names(fences).contains("仓库"));
        // Row 1 is opened for editing, and its edit screen must come up with the polygon option
        // checked.
        click(row(fences, 1).findViewById(R.id.ll_menu));
        assertTrue(((RadioButton) next(fences, EditFencActivity.class).findViewById(R.id.rb_polygone)).isChecked());
    }

    @Test
    public void aPolygonFenceIsThePointsTappedOnTheMapSinceTheLastReset() {
        FenceSetAtivity fences = fences();
        AddFenceActivity add = polygonOf(fences, 2);
        MapView map = add.findViewById(R.id.activity_fence_mapView);
        // Once points have been tapped the reset control is shown; pressing it clears every
        // overlay, so only later taps make the polygon.
        assertTrue(add.findViewById(R.id.tv_reset_distance).isShown());
        click(add.findViewById(R.id.tv_reset_distance));
        assertTrue(map.getMap().getOverlays().isEmpty());
        tap(map, 3);
        // The three taps after the reset make a three-point polygon overlay.
        assertEquals(3, ((Polygon) map.getMap().getOverlays().stream().filter(o -> o instanceof Polygon).findFirst().get()).getPoints().size());
        Store.Fence fence = save(add, "园区");
        assertEquals("polygon", fence.type);
        // The saved GPS points, projected back, must be exactly the tapped pixels in the order
        // tapped.
        assertEquals(TAPS, onScreen(map, fence.area));
        later(() -> names(fences).contains("园区"));
    }

    @Test
    public void theNameIsRequiredAndARefusedFenceKeepsTheDialogOpen() {
        AddFenceActivity add = polygonOf(fences(), 2);
        click(add.findViewById(R.id.text_right));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty name, confirming only shows a toast and sends no POST.
        click(dialog.findViewById(R.id.tv_ensure));
        assertEquals(add.getString(R.string.fence_name_not_null), toast());
        assertFalse(StandInServer.requests.contains("POST /geofences"));
        ((EditText) dialog.findViewById(R.id.car_code)).setText("线");
        click(dialog.findViewById(R.id.tv_ensure));
        // The latest dialog closing while the name dialog is asserted still showing means the
        // latest one is another dialog, opened after the name dialog.
        later(() -> StandInServer.requests.contains("POST /geofences") && !ShadowDialog.getLatestDialog().isShowing());
        // Once the server has answered, the name dialog is still open and the add screen has not
        // finished.
        assertTrue(dialog.isShowing());
        assertFalse(add.isFinishing());
        assertEquals(3, store.fences.size());
    }

    @Test
    public void editChangesTheShapeAndNameOfAPolygon() {
        FenceSetAtivity fences = fences();
        click(row(fences, 1).findViewById(R.id.ll_menu));
        EditFencActivity edit = next(fences, EditFencActivity.class);
        MapView map = edit.findViewById(R.id.activity_fence_mapView);
        // Two taps, a reset, then two new taps: the first pair is dropped.
        tap(map, 2);
        click(edit.findViewById(R.id.tv_reset_distance));
        tap(map, 2);
        click(edit.findViewById(R.id.text_right));
        // Two points are too few, and saving is refused with the fenceAlart toast.
        assertEquals(edit.getString(R.string.fenceAlart), toast());
        // A zero-length drag at the third TAPS point adds it and completes the triangle.
        drag(map, TAPS.get(2).x, TAPS.get(2).y, 0, 0);
        click(edit.findViewById(R.id.text_right));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.car_code);
        // The name dialog is pre-filled with the fence's current name.
        assertEquals("深圳湾", name.getText().toString());
        name.setText("海湾");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure));
        later(() -> names(fences).contains("海湾"));
        // Fence 302's stored area projects back to the three TAPS points, so the two taps made
        // before the reset left no trace.
        assertEquals(TAPS, onScreen(map, store.fence(302).area));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editFramesTheStoredPolygon() {
        // 2.3 km from corner to corner: the first scale above it is 5 km, zoom 12.
        store.fence(302).area = "22.53 113.94, 22.53 113.944, 22.51 113.944, 22.51 113.94";
        FenceSetAtivity fences = fences();
        click(row(fences, 1).findViewById(R.id.ll_menu));
        EditFencActivity edit = next(fences, EditFencActivity.class);
        assertEquals(12, ((MapView) edit.findViewById(R.id.activity_fence_mapView)).getMap().getMapStatus().zoom, 0);
    }

    @Test
    public void editChangesTheRadiusOfACircle() {
        FenceSetAtivity fences = fences();
        click(row(fences, 0).findViewById(R.id.ll_menu));
        EditFencActivity edit = next(fences, EditFencActivity.class);
        TextView distance = edit.findViewById(R.id.tv_distance);
        // Fence 301 opens with its stored 500 m radius.
        later(() -> "500m".equals(distance.getText().toString()));
        // One press of reduce takes 50 m off: 500 → 450.
        click(edit.findViewById(R.id.img_reduce_distance));
        click(edit.findViewById(R.id.text_right));
        // The dialog is confirmed without a new name, so the name must stay as it was.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure));
        later(edit::isFinishing);
        // Splitting on runs of spaces and commas turns "lat lon, radius" into three fields:
        // latitude, longitude and radius.
        String[] area = store.fence(301).area.split("[ ,]+");
        assertEquals(450, Double.parseDouble(area[2]), 0.01);
        assertEquals(22.5405, Double.parseDouble(area[0]), 1e-6);
        assertEquals(113.952, Double.parseDouble(area[1]), 1e-6);
        assertEquals("公司", store.fence(301).name);
    }

    @Test
    public void aFencesDevicesAreBoundAndUnbound() {
        FenceSetAtivity fences = fences();
        // Tapping row 1 itself, rather than its menu, opens fence 302's device binding list.
        click(row(fences, 1));
        BindDeviceListActivity devices = next(fences, BindDeviceListActivity.class);
        later(() -> names(devices).size() == 5);
        // Of the five devices, rows 0 and 2 start bound to fence 302.
        assertEquals(Arrays.asList(true, false, true, false, false), checks(devices));
        // Tapping unbound row 1 binds device 2 on the server; tapping bound row 0 then unbinds
        // device 1, and the ticks become false, true, true.
        click(row(devices, 1));
        later(() -> store.fence(302).deviceIds.contains(2));
        click(row(devices, 0));
        later(() -> !store.fence(302).deviceIds.contains(1) && Arrays.asList(false, true, true, false, false).equals(checks(devices)));
    }

    private FenceSetAtivity fences() {
        // Logs in as admin and goes from the main screen through settings to the fence list, then
        // waits for at least one row so the list has loaded.
        MainActivity main = loggedIn("admin");
        click(main.findViewById(R.id.left_set));
        SetActivety set = next(main, SetActivety.class);
        click(set.findViewById(R.id.set_fence));
        FenceSetAtivity fences = next(set, FenceSetAtivity.class);
        later(() -> names(fences).size() > 0);
        return fences;
    }

    /**
     * Three screen points, tapped in this order, that the polygon tests draw with and compare
     * saved areas against.
     */
    private static final List<Point> TAPS = Arrays.asList(new Point(80, 150), new Point(240, 150), new Point(160, 300));

    /**
     * Opens the add screen from the list, picks the polygon option and taps the first points of
     * TAPS on the map.
     */
    private static AddFenceActivity polygonOf(FenceSetAtivity fences, int points) {
        click(fences.findViewById(R.id.text_right));
        AddFenceActivity add = next(fences, AddFenceActivity.class);
        click(add.findViewById(R.id.rb_polygone));
        tap(add.findViewById(R.id.activity_fence_mapView), points);
        return add;
    }

    private static void tap(View map, int points) {
        idle();
        // Each tap is a zero-length drag at the next TAPS point, after pending work has been run
        // by idle().
        for (Point point : TAPS.subList(0, points)) drag(map, point.x, point.y, 0, 0);
    }

    /** Where the points of a saved (GPS) area show on the map. */
    private static List<Point> onScreen(MapView map, String area) {
        List<Point> points = new ArrayList<>();
        // Points are separated by ", " and each is "lat lon"; each is turned into the map's
        // coordinates by GPSChangeUtils before projecting, so it can match a tapped pixel.
        for (String point : area.split(", ")) {
            LatLng gps = new LatLng(Double.parseDouble(point.split(" ")[0]), Double.parseDouble(point.split(" ")[1]));
            points.add(map.getMap().getProjection().toScreenLocation(GPSChangeUtils.converGPStoBaidu(gps)));
        }
        return points;
    }

    /** Like idleUntil, but lets the clock run on (delayed posts, scroll animations). */
    static <T> T later(Supplier<T> condition) {
        return idleUntil(() -> {
            // Each poll moves the clock 50 ms before testing, so delayed posts fall due; a false
            // or null result means keep waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.get();
        });
    }

    private static Store.Fence save(Activity screen, String name) {
        // The right-hand title button opens the name dialog, which is filled in and confirmed.
        click(screen.findViewById(R.id.text_right));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_code)).setText(name);
        click(dialog.findViewById(R.id.tv_ensure));
        return later(() -> {
            synchronized (store) { // the server adds the fence meanwhile
                // Gives null until a fence with this name is in the store, which keeps later
                // polling.
                return store.fences.stream().filter(f -> name.equals(f.name)).findFirst().orElse(null);
            }
        });
    }

    static ListView list(Activity screen) {
        // The fence list, the device binding list and the fence selection screen all use the
        // lv_fence id, so these helpers work on all three.
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_fence)).getRefreshableView();
    }

    static View row(Activity screen, int position) {
        ListView list = list(screen);
        // Maps an adapter position to a child index: for example, position 1 with one header and
        // the first visible position 0 gives child 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_fence_msg);
            // Rows with no tv_fence_msg view are skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static List<Boolean> checks(Activity screen) {
        List<Boolean> checks = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView check = list.getChildAt(i).findViewById(R.id.img_check);
            // A row counts as ticked when its image was made from the ic_fence_check resource.
            if (check != null) checks.add(shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.ic_fence_check);
        }
        return checks;
    }
}
