/*
 * Tests switching the map from the drawer's share list: monitoring the first shared user loads
 * that fleet's devices and sets HttpManager.shareToken to the share token, and the same button
 * switches back to the admin's own fleet and token.
 */
package com.lorrono.operator.client.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class ShareUserAdapterTest extends AppTestBase {
    /** The devices placed on the map, once the push socket of the shown fleet is open. */
    private static String shown(int fleet) {
        // Waits until exactly one push socket is open and it belongs to this fleet before the
        // positions are read.
        idleUntil(() -> StandInServer.sockets.size() == 1 && StandInServer.sockets.get(0).fleet == fleet);
        return DeviceWarpManager.getDeviceWarpManager().getPositionMap().keySet().toString();
    }

    @Test
    public void watchingASharedFleetShowsItsDevicesAndSwitchingBackShowsOnesOwn() {
        MainActivity main = loggedIn("admin");
        View drawer = main.getSupportFragmentManager().findFragmentByTag("left").getView();
        click(drawer.findViewById(R.id.all_share));
        ListView users = drawer.findViewById(R.id.lv_share_user);
        // The list fills only after its request answers, so the first row is awaited.
        View row = idleUntil(() -> users.getChildAt(0));
        assertEquals("demo", text(row, R.id.tv_share_user));
        click(row.findViewById(R.id.tv_cancel_or_ensure));
        assertEquals("[6]", shown(2));
        assertEquals("share-demo-admin", HttpManager.shareToken);
        // The first row is looked up again after the switch instead of reusing the earlier one.
        TextView toggle = idleUntil(() -> users.getChildAt(0)).findViewById(R.id.tv_cancel_or_ensure);
        assertEquals(main.getString(R.string.u_monitor), toggle.getText().toString());
        click(toggle);
        assertEquals("[1, 2, 3, 4]", shown(1));
        assertEquals(store.user("admin").token, HttpManager.shareToken);
    }
}
