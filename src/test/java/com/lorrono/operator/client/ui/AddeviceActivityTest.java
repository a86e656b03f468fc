/*
 * Covers binding a new device. The drawer's last row opens the scanner, and a typed serial is
 * handed back to the add form. The form's type and group are then picked through the chooser
 * screen and saved, after which the store and the drawer are checked. Two more tests check the
 * refusals made before any request, and that the wait popup closes when the type list fails. The
 * static helpers choose and back are reused by DeviceMessageActivityTest. back must only run once
 * the started screen has finished, because it forwards that screen's result code and intent to the
 * starter.
 */
package com.lorrono.operator.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.SPUtil;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddeviceActivityTest extends AppTestBase {

    @Test
    public void aScannedDeviceIsBoundWithItsNameTypeAndGroupAndShowsInTheDrawer() {
        MainActivity main = loggedIn("admin");
        ExpandableListView drawer = main.findViewById(R.id.ex_listView);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) drawer.getAdapter();
        // The add-device entry is in the last row of the header-wrapped adapter, so that row's
        // view is built straight from the adapter rather than found on screen.
        click(rows.getView(rows.getCount() - 1, null, drawer).findViewById(R.id.fragment_addvice));
        CaptureActivity scanner = next(main, CaptureActivity.class);
        // The scanner's form is the first child of the content view: its child 0 is the serial
        // field and child 1 the button that returns the serial.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("861234567890099");
        click(form.getChildAt(1));
        back(main, scanner);
        AddeviceActivity add = next(main, AddeviceActivity.class);
        assertEquals("861234567890099", text(add, R.id.device_code));
        text(add, R.id.device_name, "新车");
        choose(add, R.id.device_type, 1);
        choose(add, R.id.device_group, 2);
        // Row 1 of the type list and row 2 of the group list give these two names; in the store
        // they become type 2 and group 102, as the assert after the save shows.
        assertEquals("货车 其他", text(add, R.id.device_type) + " " + text(add, R.id.device_group));
        click(add.findViewById(R.id.add_addvice));
        idleUntil(add::isFinishing);
        Store.Device device = Store.find(store.devices, d -> "861234567890099".equals(d.imei));
        assertEquals("新车 2 102 1", device.name + " " + device.typeId + " " + device.groupId + " " + device.userId);
        idleUntil(() -> "其他".equals(drawerGroup(main, device.id)));
    }

    @Test
    public void aMissingTypeOrASerialShorterThanTenCharactersIsRefused() {
        SPUtil.put("token", store.user("admin").token);
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), AddeviceActivity.class).putExtra("imei", "861234567890099");
        AddeviceActivity add = Robolectric.buildActivity(AddeviceActivity.class, scanned).setup().get();
        // With no type chosen, the submit is refused with the mode message before the serial is
        // looked at.
        click(add.findViewById(R.id.text_right));
        assertEquals(add.getString(R.string.showModeMsg), toast());
        choose(add, R.id.device_type, 0);
        // Nine characters is one below the ten-to-fifteen range, so once a type is set the length
        // check refuses the serial.
        text(add, R.id.device_code, "123456789");
        click(add.findViewById(R.id.text_right));
        assertEquals("设备串号在10-15位之间", toast());
        assertFalse(add.isFinishing());
        // No save request reaches the server; this is checked by its request line in
        // StandInServer.requests.
        assertFalse(StandInServer.requests.contains("POST /devices/0"));
    }

    @Test
    public void aFailedTypeListClosesTheWaitPopupAndSaysSo() {
        // The token is not one the store's users hold, so the type-list request made from the
        // chooser fails.
        SPUtil.put("token", "ended-session");
        AddeviceActivity add = Robolectric.buildActivity(AddeviceActivity.class).setup().get();
        click(add.findViewById(R.id.device_type));
        next(add, ChooseTypeActivity.class);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The failure has to dismiss the wait dialog shown while the list loads; the toast is read
        // only after that.
        idleUntil(() -> !wait.isShowing());
        assertEquals("网络异常", toast());
    }

    /** Opens the chooser from the given view, taps the given row and hands the choice back. */
    static void choose(Activity from, int view, int row) {
        click(from.findViewById(view));
        ChooseTypeActivity chooser = next(from, ChooseTypeActivity.class);
        ListView list = chooser.findViewById(R.id.ares);
        // The supplier gives null until the list has an adapter, so this waits for the choices to
        // load.
        idleUntil(() -> list.getAdapter());
        // The row view, with its index passed as both position and id, is what the chooser's item
        // listener receives from a real tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        back(from, chooser);
    }

    static void back(Activity from, Activity started) {
        // The started screen must already be finishing, since only then is its result final.
        assertTrue(started.isFinishing());
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to the starter here, and the looper is idled so the starter can react.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }
}
