package com.lorrono.operator.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.RouteManager;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.websocket1.WSManager;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each job against the stand-in server, with the app's static state cleared between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Store store = StandInServer.store;
    private static AtomicInteger rxPending;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void resetServer() {
        StandInServer.reset();
        // The device list's one-minute refresh gets a clock that never runs, so no test's refresh fires into a later test.
        RxJavaHooks.setOnComputationScheduler(scheduler -> Schedulers.test());
        // Counts the app's Rx work (its Retrofit calls) until it has run, so that settle waits for it.
        AtomicInteger pending = rxPending = new AtomicInteger();
        RxJavaHooks.setOnScheduleAction(action -> {
            pending.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    pending.decrementAndGet();
                }
            };
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    @After
    public void clearApp() {
        settle();
        // A push socket still connecting (the map reconnects after each device reload) ignores disconnect, and its
        // connect toast would run in a later test: it is let open first.
        try {
            Field ws = WSManager.class.getDeclaredField("ws");
            ws.setAccessible(true);
            WebSocket socket = (WebSocket) ws.get(WSManager.getInstanceWSManager());
            idleUntil(() -> socket == null || !EnumSet.of(WebSocketState.CREATED, WebSocketState.CONNECTING).contains(socket.getState()));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        WSManager.isOut = true;
        WSManager.getInstanceWSManager().disconnect();
        WSManager.getInstanceWSManager().resetWSManager();
        // The system destroys finished screens, Robolectric does not: every screen the test left is destroyed, so that
        // its background threads stop and post nothing into a later test.
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        AppManager.getInstance().finishAllActivity();
        DeviceWarpManager.getDeviceWarpManager().clearAllDevice();
        HttpManager.shareToken = "";
        RouteManager.getRouteManagerInstance().isPlaying = false;
        StandInServer.reset();
    }

    /** Idles the main looper until the condition gives a value other than null or false (at most about 10 s). */
    protected static <T> T idleUntil(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
        return null;
    }

    /** Idles until every call of the app's OkHttpHelper and its Rx work have been answered and their callbacks have run. */
    protected static void settle() {
        try {
            Field client = OkHttpHelper.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
            idleUntil(() -> dispatcher.runningCallsCount() == 0 && rxPending.get() == 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The next activity that from started, of the given class, created and resumed. */
    protected static <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The map screen of a user who logged in earlier (its token stored), once its devices have loaded and its push socket's connect toast has shown. */
    protected static MainActivity loggedIn(String account) {
        SPUtil.put("token", store.user(account).token);
        SPUtil.put("account", account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !DeviceWarpManager.getDeviceWarpManager().getDeviceMap().isEmpty() && StandInServer.sockets.size() > 0
                && "重连成功".equals(toast()));
        return main;
    }

    /** The car marker of the device on the map screen, or null. */
    protected static Marker marker(MainActivity main, int deviceId) {
        for (Overlay overlay : ((MapView) main.findViewById(R.id.mapView)).getMap().getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
                    && ((DevicePositionBean.DataBean) ((Marker) overlay).getExtraInfo().getSerializable("data")).getDeviceId() == deviceId) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    /** Taps the device's car on the map screen as a user does. */
    protected static void tapCar(MainActivity main, int deviceId) {
        tapMap(main, idleUntil(() -> marker(main, deviceId)).getPosition());
    }

    protected static void tapMap(MainActivity main, com.baidu.mapapi.model.LatLng position) {
        MapView map = main.findViewById(R.id.mapView);
        Point at = map.getMap().getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        touch(map, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5);
        touch(map, now, MotionEvent.ACTION_UP, at.x, at.y - 5);
    }

    /** A finger down at (x, y), moved by (dx, dy) in ten steps of 10 ms, then lifted. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Types the text into the activity's edit field. */
    protected static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the TextViews with the ids in the view, joined by spaces. */
    protected static String text(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) view.findViewById(id)).getText().toString());
        return String.join(" ", texts);
    }

    protected static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    /** The name of the drawer group that lists the device, null if none does. */
    protected static String drawerGroup(MainActivity main, int deviceId) {
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.ex_listView)).getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (((DeviceTreeBean.DataBean) adapter.getChild(group, child)).getId() == deviceId) {
                    return ((DeviceTreeBean.DataBean) adapter.getGroup(group)).getName();
                }
            }
        }
        return null;
    }

    /** Dispatches one touch event of the given time to the view. */
    protected static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
