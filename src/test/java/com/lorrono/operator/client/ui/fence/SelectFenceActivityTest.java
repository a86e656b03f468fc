/*
 * Robolectric tests of the fences of the device picked on the map. selected() logs in and taps the
 * device's marker; one test binds and unbinds fences through the settings popup, and the other
 * shows the device's fences on the map and hides them again. The fence list helpers and later come
 * from FenceSetAtivityTest.
 */
package com.lorrono.operator.client.ui.fence;

import android.graphics.Color;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.lorrono.operator.client.ui.fence.FenceSetAtivityTest.checks;
import static com.lorrono.operator.client.ui.fence.FenceSetAtivityTest.later;
import static com.lorrono.operator.client.ui.fence.FenceSetAtivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fences of the device selected on the map: bound in the settings popup, drawn by the fence button. */
public class SelectFenceActivityTest extends AppTestBase {
    @Test
    public void aDevicesFencesAreBoundAndUnbound() {
        MainActivity main = selected(3);
        click(main.findViewById(R.id.fragment_tv_set));
        // The settings button opens a popup window, and its fence entry starts the selection
        // screen.
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(settings.getContentView().findViewById(R.id.tv_dianzi_weilan));
        SelectFenceActivity fences = next(main, SelectFenceActivity.class);
        later(() -> checks(fences).size() == 2);
        // Device 3 starts bound to the second fence only.
        assertEquals(Arrays.asList(false, true), checks(fences));
        click(row(fences, 0));
        // Tapping row 0 binds device 3 to fence 301; tapping row 1 unbinds it from fence 302,
        // which swaps the ticks.
        later(() -> store.fence(301).deviceIds.contains(3));
        click(row(fences, 1));
        later(() -> !store.fence(302).deviceIds.contains(3) && Arrays.asList(true, false).equals(checks(fences)));
    }

    @Test
    public void theFenceButtonDrawsTheDevicesFencesAndClearsThem() {
        MainActivity main = selected(3);
        BaiduMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        TextView button = main.findViewById(R.id.fragment_tv_fence);
        click(button);
        // The button's tag turns to "true" once the fences are drawn, and its text turns green.
        later(() -> "true".equals(button.getTag()));
        assertEquals(Color.GREEN, button.getCurrentTextColor());
        List<Overlay> fences = fences(map);
        assertEquals(2, fences.size());
        Circle circle = (Circle) fences.get(0);
        // Fence 301 is drawn as a 500 m circle and fence 302 as a four-point polygon, each with
        // its own fill colour.
        assertEquals(500, circle.getRadius());
        assertEquals(0x80c0c0c0, circle.getFillColor());
        Polygon polygon = (Polygon) fences.get(1);
        assertEquals(4, polygon.getPoints().size());
        assertEquals(0x8000ff00, polygon.getFillColor());
        click(button);
        // A second press removes both shapes and sets the tag back to "".
        assertTrue(fences(map).isEmpty());
        assertEquals("", button.getTag());
    }

    private static List<Overlay> fences(BaiduMap map) {
        // Only circles and polygons count, so markers and other overlays on the map are ignored.
        return map.getOverlays().stream().filter(o -> o instanceof Circle || o instanceof Polygon).collect(Collectors.toList());
    }

    /** The map screen with the device's marker tapped. */
    private static MainActivity selected(int deviceId) {
        MainActivity main = loggedIn("admin");
        tapCar(main, deviceId);
        // The device options bar being shown means the selection has taken effect.
        later(() -> main.findViewById(R.id.style_option).isShown());
        return main;
    }
}
