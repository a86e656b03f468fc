/*
 * Checks the company screen opened from the selected car's logo. It shows the first operator's
 * details and toggles maintenance for that device. Setting maintenance goes through a two-field
 * dialog and cancelling through a confirm dialog, and the label of the same button shows which one
 * applies. The second test changes the store behind the app's back so each request is refused. It
 * then checks the screen stays open and the map's status line is unchanged.
 */
package com.lorrono.operator.client.ui;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CorpMessageActivityTest extends AppTestBase {
    @Test
    public void theDevicesCompanyIsShownAndMaintenanceIsSetAndCancelled() {
        MainActivity main = loggedIn("admin");
        tapCar(main, 1);
        click(main.findViewById(R.id.img_url));
        CorpMessageActivity corp = next(main, CorpMessageActivity.class);
        Store.Operator operator = store.operators.get(0);
        // The four fields are compared as one concatenated string, so a failure shows all of them
        // at once.
        assertEquals(operator.company + operator.phone + operator.address + operator.introduction,
                text(corp, R.id.copy_name) + text(corp, R.id.copy_phone) + text(corp, R.id.address) + text(corp, R.id.copy_man));
        assertEquals("设置维护", text(corp, R.id.tv_tranfrom_device));
        click(corp.findViewById(R.id.tv_tranfrom_device));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_login_name)).setText("13700000000");
        ((EditText) dialog.findViewById(R.id.ed_login_password)).setText("不定位");
        click(dialog.findViewById(R.id.tv_ensure));
        // The screen closes only after the server accepts the change, so waiting for it to finish
        // also waits for the reply.
        idleUntil(corp::isFinishing);
        Store.Maintain maintain = Store.find(store.maintains, m -> m.deviceId == 1);
        assertEquals("13700000000 不定位", maintain.mobile + " " + maintain.description);
        click(main.findViewById(R.id.img_url));
        CorpMessageActivity again = next(main, CorpMessageActivity.class);
        assertEquals("取消维护", text(again, R.id.tv_tranfrom_device));
        click(again.findViewById(R.id.tv_tranfrom_device));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil(again::isFinishing);
        // -1 is how the store marks a device with no maintenance, the same value the second test
        // writes.
        assertEquals(-1, store.device(1).maintainId);
    }

    @Test
    public void aRefusedMaintenanceChangeLeavesTheDeviceAsItWas() {
        MainActivity main = loggedIn("admin");
        // Meanwhile device 1 went into maintenance and device 4 came out of it on the server.
        store.device(1).maintainId = store.device(4).maintainId;
        // After the swap, the app's data for both devices is stale. It still offers to set
        // maintenance on device 1 and to cancel it on device 4, which the branches below rely on.
        store.device(4).maintainId = -1;
        for (int id : new int[] {1, 4}) {
            tapCar(main, id);
            String status = text(main, R.id.tv_device_state_time);
            click(main.findViewById(R.id.img_url));
            CorpMessageActivity corp = next(main, CorpMessageActivity.class);
            click(corp.findViewById(R.id.tv_tranfrom_device));
            if (id == 1) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.ed_login_name)).setText("13700000000");
                ((EditText) dialog.findViewById(R.id.ed_login_password)).setText("不定位");
                click(dialog.findViewById(R.id.tv_ensure));
            } else {
                click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            }
            // Lets the refused request finish so the failure toast can be read.
            settle();
            assertEquals(corp.getString(R.string.operation_failed), toast());
            assertFalse(corp.isFinishing());
            // The status line read before the attempt must survive the failure unchanged.
            assertEquals(status, text(main, R.id.tv_device_state_time));
        }
    }
}
