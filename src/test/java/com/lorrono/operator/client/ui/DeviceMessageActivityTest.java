/*
 * Exercises the device detail screen, reached from the map's settings popup. Each row opens an
 * edit, chooser or speed screen whose result is handed back, after which the detail reloads from
 * the server. The store, the detail's labels, the drawer and DeviceWarpManager's device map are
 * checked after edits, a delete and a transfer. The helpers note the request count before acting
 * and then wait for a GET /groups after that count. The reload ends with that request, so waiting
 * for anything earlier would read labels before they are refreshed.
 */
package com.lorrono.operator.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceMessageActivityTest extends AppTestBase {

    @Test
    public void detailShowsTheServersFieldsAndTheOperatorsTypeAlias() {
        DeviceMessageActivity detail = detail(loggedIn("admin"), 1);
        // The six labels are compared as one space-joined string; the type label shows the
        // operator's alias for the type.
        assertEquals("粤B12345 861234567890001 13900000001 小汽车 车队 80",
                text(detail, R.id.device_name, R.id.device_code, R.id.device_phone, R.id.device_type, R.id.device_group, R.id.tv_speed));
    }

    @Test
    public void editedFieldsAreSavedAndShown() {
        MainActivity main = loggedIn("admin");
        DeviceMessageActivity detail = detail(main, 1);
        edit(detail, R.id.name, "粤B00001");
        edit(detail, R.id.code, "861234567899999");
        edit(detail, R.id.sim, "13911112222");
        edit(detail, R.id.remark, "司机张三");
        Store.Device device = store.device(1);
        assertEquals("粤B00001 861234567899999 13911112222 司机张三", device.name + " " + device.imei + " " + device.sim + " " + device.remarks);
        assertEquals("粤B00001 861234567899999 13911112222 司机张三", text(detail, R.id.device_name, R.id.device_code, R.id.device_phone, R.id.tv_remarks));
        // The manager's map is keyed by the device id as a string, and must carry the new name
        // too.
        assertEquals("粤B00001", DeviceWarpManager.getDeviceWarpManager().getDeviceMap().get("1").getName());
    }

    @Test
    public void theChosenTypeAndGroupAreSavedAndTheDrawerShowsTheMove() {
        MainActivity main = loggedIn("admin");
        DeviceMessageActivity detail = detail(main, 2);
        // Row 2 of the type list saves type 3, shown under its name.
        choose(detail, R.id.device_type, 2);
        assertEquals(3, store.device(2).typeId);
        assertEquals("宠物", text(detail, R.id.device_type));
        choose(detail, R.id.device_group, 2);
        assertEquals(102, store.device(2).groupId);
        idleUntil(() -> "其他".equals(drawerGroup(main, 2)));
        assertEquals("其他", text(detail, R.id.device_group));
        // Row 0 of the group list saves group 0, shown as Ungrouped; the drawer then lists the
        // device under no group, so drawerGroup returns null.
        choose(detail, R.id.device_group, 0);
        assertEquals(0, store.device(2).groupId);
        assertEquals("Ungrouped", text(detail, R.id.device_group));
        idleUntil(() -> drawerGroup(main, 2) == null);
    }

    @Test
    public void eachSaveKeepsTheEarlierOnes() {
        // Four saves in a row. The final store check shows that no later save overwrote an earlier
        // field with the values the detail held before it.
        DeviceMessageActivity detail = detail(loggedIn("admin"), 1);
        choose(detail, R.id.device_type, 1);
        choose(detail, R.id.device_group, 2);
        edit(detail, R.id.name, "粤B00001");
        speedLimit(detail, "60");
        Store.Device device = store.device(1);
        assertEquals("2 102 粤B00001 60", device.typeId + " " + device.groupId + " " + device.name + " " + device.speedLimit);
        assertEquals("60", text(detail, R.id.tv_speed));
    }

    @Test
    public void aConfirmedDeleteRemovesTheDeviceFromServerAndMap() {
        MainActivity main = loggedIn("admin");
        DeviceMessageActivity detail = detail(main, 2);
        click(detail.findViewById(R.id.tv_delete_device));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil(detail::isFinishing);
        assertNull(store.device(2));
        // Marker 1 showing again means the map has been redrawn after the delete; only then does
        // the missing marker 2 prove anything.
        idleUntil(() -> markerShown(main, 1));
        assertFalse(markerShown(main, 2));
        assertFalse(DeviceWarpManager.getDeviceWarpManager().getDeviceMap().containsKey("2"));
    }

    @Test
    public void transferMovesTheDeviceToTheOtherAccount() {
        MainActivity main = loggedIn("admin");
        DeviceMessageActivity detail = detail(main, 1);
        Dialog dialog = transfer(detail, "guest", "123456");
        idleUntil(detail::isFinishing);
        assertFalse(dialog.isShowing());
        // The device now belongs to user 3, and the admin's map drops from five devices to four.
        assertEquals(3, store.device(1).userId);
        idleUntil(() -> DeviceWarpManager.getDeviceWarpManager().getDeviceMap().size() == 4);
        assertFalse(DeviceWarpManager.getDeviceWarpManager().getDeviceMap().containsKey("1"));
    }

    @Test
    public void transferWithTheWrongPasswordKeepsTheDevice() {
        DeviceMessageActivity detail = detail(loggedIn("admin"), 1);
        Dialog dialog = transfer(detail, "guest", "wrong1");
        // Waiting for the transfer request to be answered lets the refusal arrive before the test
        // checks that nothing changed.
        answered(0, "PUT /devices/transfer/1");
        assertEquals(1, store.device(1).userId);
        assertTrue(dialog.isShowing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aSessionEndedWhileTheNamesLoadClosesTheWaitPopupAndSaysSo() throws InterruptedException {
        SPUtil.put("token", store.user("admin").token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMessageActivity.class).putExtra("deviceId", "1");
        synchronized (store) { // the server answers the detail once the screen is up
            Robolectric.buildActivity(DeviceMessageActivity.class, intent).setup();
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        // Polls up to 500 times, 20 ms apart (about ten seconds), until the main looper has work
        // waiting, meaning the detail reply has been posted.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        store.user("admin").token = null; // the detail has come, the type and group names are asked for after it
        idleUntil(() -> !wait.isShowing());
        assertEquals("网络异常", toast());
    }

    /** Taps the device's marker, then the map's settings button and the popup's device entry. */
    private static DeviceMessageActivity detail(MainActivity main, int deviceId) {
        tapCar(main, deviceId);
        click(main.findViewById(R.id.fragment_tv_set));
        click(popup().findViewById(R.id.tv_device_message));
        DeviceMessageActivity detail = next(main, DeviceMessageActivity.class);
        // An empty group label means the detail has not been filled yet; waiting for it keeps the
        // callers from reading blank fields.
        idleUntil(() -> !text(detail, R.id.device_group).isEmpty());
        return detail;
    }

    private static boolean markerShown(MainActivity main, int deviceId) {
        // The lookup gives null once the device has no marker, so null is checked before
        // visibility.
        return marker(main, deviceId) != null && marker(main, deviceId).isVisible();
    }

    private static void edit(DeviceMessageActivity detail, int row, String value) {
        // The count taken first lets answered ignore a GET /groups left over from an earlier
        // reload.
        int before = StandInServer.requests.size();
        click(detail.findViewById(row));
        UpdataDeviceMessageActivity edit = next(detail, UpdataDeviceMessageActivity.class);
        ((EditText) edit.findViewById(R.id.name)).setText(value);
        click(edit.findViewById(R.id.sumbit));
        // The edit screen finishes only after its save succeeds; only then is its result
        // forwarded.
        idleUntil(edit::isFinishing);
        AddeviceActivityTest.back(detail, edit);
        answered(before, "GET /groups");
    }

    private static void speedLimit(DeviceMessageActivity detail, String value) {
        int before = StandInServer.requests.size();
        click(detail.findViewById(R.id.ll_set_device));
        UpDataLimitSpeedActivity speed = next(detail, UpDataLimitSpeedActivity.class);
        ((EditText) speed.findViewById(R.id.tv_speed_Limt)).setText(value);
        click(speed.findViewById(R.id.text_right));
        // The speed screen is expected to have finished on the tap, since back asserts it is
        // finishing.
        AddeviceActivityTest.back(detail, speed);
        answered(before, "GET /groups");
    }

    /** Opens the chooser from the given view, taps the given row and hands the choice back. */
    private static void choose(DeviceMessageActivity from, int view, int row) {
        int before = StandInServer.requests.size();
        AddeviceActivityTest.choose(from, view, row);
        // Adds the wait for the reload that the detail screen starts after a new choice.
        answered(before, "GET /groups");
    }

    /** Waits until the request was answered since the given count and the app's OkHttp calls are done (a reload's last step asks for the groups). */
    private static void answered(int before, String request) {
        // lastIndexOf gives the latest match, so with before at 12, a GET /groups only at index 9
        // does not count, but one at 14 does.
        idleUntil(() -> StandInServer.requests.lastIndexOf(request) >= before);
        settle();
    }

    /**
     * Returns the dialog without checking it; each caller decides whether it should close
     * (accepted) or stay open (wrong password).
     */
    private static Dialog transfer(DeviceMessageActivity detail, String account, String password) {
        click(detail.findViewById(R.id.tv_tranfrom_device));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_login_name)).setText(account);
        ((EditText) dialog.findViewById(R.id.ed_login_password)).setText(password);
        click(dialog.findViewById(R.id.tv_ensure));
        return dialog;
    }
}
