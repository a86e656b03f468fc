/*
 * Drives the command form end to end: logging in, tapping a device on the map, opening its command
 * popup and picking a command opens a form built from that command's field list. Helpers change
 * the field lists in the server's store before the form opens, then fill rows, enter the password
 * in the send dialog and read the record the server stored. The store holds two records before a
 * send, so each send is checked as the third record. The @Before step saves the login name and a
 * password hash, which the tests' dialogs are checked against.
 */
package com.lorrono.operator.client.ui.command;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonParser;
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

import okio.ByteString;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GetDeviceCommedMsgActivityTest extends AppTestBase {
    @Before
    public void loggedInWithPassword() {
        SPUtil.put("userName1", "admin");
        // The saved hash is the SHA-256 hex of the name, a colon and the password; 123456 is
        // accepted and 654321 is refused with no send request, as the tests below expect.
        SPUtil.put("pwd", ByteString.encodeUtf8("admin:123456").sha256().hex());
    }

    @Test
    public void theMapListsTheCommandsOfTheDeviceType() {
        // 499 is listed for the type, but the server has no view for it.
        store.commandIdsByType.put("1", store.commandIdsByType.get("1") + ",499");
        ListView list = commands(loggedIn("admin"), 1);
        List<String> rows = new ArrayList<>();
        // Each row of the command list is a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((TextView) row(list, i)).getText().toString());
        assertEquals("[立即定位, 上报间隔, 断油断电, SOS号码, 命令记录]", rows.toString());
    }

    @Test
    public void sendsTheChosenOptionAndTimeWithThePassword() {
        GetDeviceCommedMsgActivity form = open(3, "工作模式");
        assertEquals("工作模式", text(form, R.id.text_title));
        assertEquals("切换设备的工作模式。", text(form, R.id.tv_desc));
        ListView rows = form.findViewById(R.id.lv_device_msg);
        // Row 1 takes a choice on click; row 2 opens a time picker dialog.
        click(row(rows, 1));
        click(row(rows, 2));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> hourMinute = new ArrayList<>();
        find(picker.getWindow().getDecorView(), hourMinute);
        // The picker's first NumberPicker in view order is the hour and the second the minute, so
        // 7 and 30 show as "07:30".
        hourMinute.get(0).setValue(7);
        hourMinute.get(1).setValue(30);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("07:30", text(row(rows, 2), R.id.tv_param_value));
        send(form, "123456");
        // While the send is in progress, a progress dialog shows the wait message.
        assertEquals(form.getString(R.string.wait_for), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("OK workMode=2 timer=07:30", sent(3).res);
        idleUntil(() -> form.getString(R.string.setsuccessfully).equals(toast()));
    }

    @Test
    public void anOptionFromTheListScreenIsSent() {
        GetDeviceCommedMsgActivity form = open(1, "上报间隔");
        ListView rows = form.findViewById(R.id.lv_device_msg);
        // The option field starts at its stored value of 60 seconds; choosing item 2 on the list
        // screen gives 5 minutes, sent as interval=300.
        assertEquals("60秒", text(row(rows, 0), R.id.tv_param_value));
        click(row(rows, 0));
        ItemListDeviceCommandActivity options = next(form, ItemListDeviceCommandActivity.class);
        shadowOf((ListView) options.findViewById(R.id.lv_device)).performItemClick(2);
        assertTrue(options.isFinishing());
        // The list's result is passed back to the form by hand, with the list's start intent and
        // its result.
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
        // Every activity is finished, and both screens are rebuilt from their intents alone, so
        // the form must recover its fields and accept the result with none of the old instances
        // left.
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
        // An empty field array gives a form with no rows; the send carries only the password, and
        // the server answers a bare OK.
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
        // An empty password shows the must-not-be-empty toast and a wrong one is refused; the
        // request log then shows that neither reached the send endpoint.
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
        // A zero text size hides the send text in the title bar; this command sends from its row
        // button instead.
        assertEquals(0, ((TextView) form.findViewById(R.id.text_right)).getTextSize(), 0);
        ListView rows = form.findViewById(R.id.lv_device_msg);
        click(row(rows, 0).findViewById(R.id.tv_param));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_code)).setText("123456");
        click(dialog.findViewById(R.id.tv_ensure));
        // The server answers this device's command with an offline reply, and that reply is stored
        // as the result.
        assertEquals("设备离线", sent(2).res);
    }

    @Test
    public void checkboxOptionsMatchWholeCodes() {
        sosView("[{label:'提醒日',name:'days',type:'checkbox',value:'12',options:[{label:'1号',value:'1'},{label:'2号',value:'2'},{label:'12号',value:'12'}]}]");
        ListView rows = open(1, "SOS号码").findViewById(R.id.lv_device_msg);
        // The stored value '12' must not check option '1' even though it contains that digit, so
        // the first row starts unchecked.
        assertEquals(R.mipmap.ic_uncheck, shadowOf(((ImageView) row(rows, 0).findViewById(R.id.img_radio)).getDrawable()).getCreatedFromResId());
        click(row(rows, 0));
        send((GetDeviceCommedMsgActivity) rows.getContext(), "123456");
        // Checking option 1 adds it after the existing 12, giving days=12,1.
        assertEquals("OK days=12,1", sent(1).res);
    }

    @Test
    public void aScrolledInputRowShowsAndTakesOnlyItsOwnValue() {
        StringBuilder view = new StringBuilder("[{label:'',name:'p0',type:'input',value:'13800000000'}");
        // Six input fields, where only p0 has a value, make the list taller than the screen.
        for (int i = 1; i < 6; i++) view.append(",{label:'号码").append(i).append("',name:'p").append(i).append("',type:'input',value:''}");
        sosView(view.append("]").toString());
        GetDeviceCommedMsgActivity form = open(1, "SOS号码");
        ListView rows = form.findViewById(R.id.lv_device_msg);
        View first = rows.getChildAt(0);
        // Scrolling one pixel past the first row's height moves it off screen, so the last child
        // is a row laid out after the scroll; here that row is p4.
        rows.scrollListBy(first.getHeight() + 1);
        idle();
        View entered = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("", text(entered, R.id.ed_phone));
        assertEquals(View.VISIBLE, entered.findViewById(R.id.tv_mode_value).getVisibility());
        ((EditText) entered.findViewById(R.id.ed_phone)).setText("139");
        send(form, "123456");
        // The typed text goes only to p4, and p0 keeps its stored value.
        assertEquals("OK p0=13800000000 p1= p2= p3= p4=139 p5=", sent(1).res);
    }

    @Test
    public void aFieldOfAnotherTypeIsSentAsGiven() {
        sosView("[{label:'SOS号码',name:'sos',type:'input-number',value:''},{label:'',name:'slot',type:'hidden',value:'2'}]");
        GetDeviceCommedMsgActivity form = open(1, "SOS号码");
        ((EditText) row(form.findViewById(R.id.lv_device_msg), 0).findViewById(R.id.ed_phone)).setText("13812345678");
        send(form, "123456");
        // Both the number input and the hidden field are sent by name with their values.
        assertEquals("OK sos=13812345678 slot=2", sent(1).res);
    }

    private static void sosView(String view) {
        // Replaces the field list of command 404, the SOS number command.
        Store.find(store.commandViews, v -> v.id == 404).view = JsonParser.parseString(view).getAsJsonArray();
    }

    private static Store.CommandRecord sent(int deviceId) {
        // Waits for the third record, which the server adds for the send, and checks that it
        // belongs to the expected device.
        idleUntil(() -> store.commandRecords.size() == 3);
        Store.CommandRecord record = store.commandRecords.get(2);
        assertEquals(deviceId, record.deviceId);
        return record;
    }

    private static void send(GetDeviceCommedMsgActivity form, String password) {
        // The title bar's right button opens the password dialog.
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
            // Each row whose text equals the command name is clicked.
            if (command.equals(((TextView) row).getText().toString())) click(row);
        }
        return next(main, GetDeviceCommedMsgActivity.class);
    }

    /** Taps the device's marker, then the settings button and its send-command entry: the command popup's list. */
    static ListView commands(MainActivity main, int deviceId) {
        settle();
        // Waits for the command views of type "1" to load, because the popup's list is built from
        // them.
        idleUntil(() -> CmdUtils.getInstanceCMD().getTypeCMDView("1") != null);
        tapCar(main, deviceId);
        click(main.findViewById(R.id.fragment_tv_set));
        click(popup().findViewById(R.id.tv_order_send));
        return popup().findViewById(R.id.commend_list);
    }

    static View row(ListView list, int position) {
        // Builds a new row view from the adapter's current data, so it shows the model rather than
        // what is drawn on screen; click listeners attached in getView still act on that data.
        return list.getAdapter().getView(position, null, list);
    }


    /**
     * Collects NumberPickers depth first, in child order, so the order follows the layout.
     */
    private static void find(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
    }
}
