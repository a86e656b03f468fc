package com.lorrono.operator.client.ui.command;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.google.gson.JsonArray;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.CmdUtils;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GetDeviceCommedMsgActivityTest extends AppTestBase {
    @Before
    public void loggedInWithPassword() {
        SPUtil.put("pwd", "123456");
    }

    @Test
    public void theMapListsTheCommandsOfTheDeviceType() {
        ListView list = commands(loggedIn("admin"), 1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((TextView) row(list, i)).getText().toString());
        assertEquals("[立即定位, 上报间隔, 断油断电, SOS号码, 命令记录]", rows.toString());
    }

    @Test
    public void sendsTheChosenOptionAndTimeWithThePassword() {
        GetDeviceCommedMsgActivity form = open(3, "工作模式");
        assertEquals("工作模式", text(form, R.id.text_title));
        assertEquals("切换设备的工作模式。", text(form, R.id.tv_desc));
        ListView rows = form.findViewById(R.id.lv_device_msg);
        click(row(rows, 1));
        click(row(rows, 2));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> hourMinute = new ArrayList<>();
        find(picker.getWindow().getDecorView(), hourMinute);
        hourMinute.get(0).setValue(7);
        hourMinute.get(1).setValue(30);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("07:30", text(row(rows, 2), R.id.tv_param_value));
        send(form, "123456");
        assertEquals(form.getString(R.string.wait_for), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("OK workMode=2 timer=07:30", sent(3).res);
        idleUntil(() -> form.getString(R.string.setsuccessfully).equals(toast()));
    }

    @Test
    public void anOptionFromTheListScreenIsSent() {
        GetDeviceCommedMsgActivity form = open(1, "上报间隔");
        ListView rows = form.findViewById(R.id.lv_device_msg);
        assertEquals("60秒", text(row(rows, 0), R.id.tv_param_value));
        click(row(rows, 0));
        ItemListDeviceCommandActivity options = next(form, ItemListDeviceCommandActivity.class);
        shadowOf((ListView) options.findViewById(R.id.lv_device)).performItemClick(2);
        assertTrue(options.isFinishing());
        shadowOf(form).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertEquals("5分钟", text(row(rows, 0), R.id.tv_param_value));
        send(form, "123456");
        assertEquals("OK interval=300", sent(1).res);
    }

    @Test
    public void anOptionChosenOnAListRestoredAfterTheProcessDiedReachesTheForm() {
        GetDeviceCommedMsgActivity form = open(1, "上报间隔");
        click(row(form.findViewById(R.id.lv_device_msg), 0));
        Intent list = shadowOf(form).getNextStartedActivity();
        AppManager.getInstance().finishAllActivity();
        ItemListDeviceCommandActivity options = Robolectric.buildActivity(ItemListDeviceCommandActivity.class, list).setup().get();
        shadowOf((ListView) options.findViewById(R.id.lv_device)).performItemClick(2);
        GetDeviceCommedMsgActivity again = Robolectric.buildActivity(GetDeviceCommedMsgActivity.class, form.getIntent()).setup().get();
        shadowOf(again).receiveResult(list, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertEquals("5分钟", text(row(again.findViewById(R.id.lv_device_msg), 0), R.id.tv_param_value));
    }

    @Test
    public void aCommandWithoutFieldsOpensAndSends() {
        Store.CommandView restart = new Store.CommandView();
        restart.id = 406;
        restart.name = "重启";
        restart.view = new JsonArray();
        store.commandViews.add(restart);
        store.commandIdsByType.put("1", "401,402,403,404,406");
        send(open(1, "重启"), "123456");
        assertEquals("OK", sent(1).res);
    }

    @Test
    public void typedTextIsSentAndAWrongPasswordSendsNothing() {
        GetDeviceCommedMsgActivity form = open(1, "SOS号码");
        ListView rows = form.findViewById(R.id.lv_device_msg);
        ((EditText) row(rows, 0).findViewById(R.id.ed_phone)).setText("13812345678");
        send(form, "");
        assertEquals(form.getString(R.string.pwdnotnull), toast());
        send(form, "654321");
        assertEquals("密码不正确", toast());
        assertFalse(StandInServer.requests.contains("POST /command/send"));
        send(form, "123456");
        assertEquals("OK sos=13812345678", sent(1).res);
    }

    @Test
    public void aButtonCommandHasNoSendTextAndSendsAtOnce() {
        GetDeviceCommedMsgActivity form = open(2, "立即定位");
        assertEquals(0, ((TextView) form.findViewById(R.id.text_right)).getTextSize(), 0);
        ListView rows = form.findViewById(R.id.lv_device_msg);
        click(row(rows, 0).findViewById(R.id.tv_param));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_code)).setText("123456");
        click(dialog.findViewById(R.id.tv_ensure));
        assertEquals("设备离线", sent(2).res);
    }

    private static Store.CommandRecord sent(int deviceId) {
        idleUntil(() -> store.commandRecords.size() == 3);
        Store.CommandRecord record = store.commandRecords.get(2);
        assertEquals(deviceId, record.deviceId);
        return record;
    }

    private static void send(GetDeviceCommedMsgActivity form, String password) {
        click(form.findViewById(R.id.text_right));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_code)).setText(password);
        click(dialog.findViewById(R.id.tv_ensure));
    }

    private static GetDeviceCommedMsgActivity open(int deviceId, String command) {
        MainActivity main = loggedIn("admin");
        ListView list = commands(main, deviceId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (command.equals(((TextView) row).getText().toString())) click(row);
        }
        return next(main, GetDeviceCommedMsgActivity.class);
    }

    /** Taps the device's marker, then the settings button and its send-command entry: the command popup's list. */
    static ListView commands(MainActivity main, int deviceId) {
        settle();
        idleUntil(() -> CmdUtils.getInstanceCMD().getTypeCMDView("1") != null);
        tapCar(main, deviceId);
        click(main.findViewById(R.id.fragment_tv_set));
        click(popup().findViewById(R.id.tv_order_send));
        return popup().findViewById(R.id.commend_list);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }


    private static void find(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
    }
}
