/*
 * Checks the login screen's start-up and submit paths against the store. A saved name is filled in
 * but a saved password is not, and an empty name is refused on the phone. The seed account logs in
 * and opens the map with its devices. A wrong password keeps the screen open with the server's
 * message, and a stored token skips straight to the map. An empty StandInServer.requests shows
 * that no request was sent.
 */
package com.lorrono.operator.client.ui;

import android.widget.EditText;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void startShowsTheSavedNameButNoPasswordAndRefusesAnEmptyName() {
        // The application must be the app's own class, whose static instance other tests read, for
        // example for replay points.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GpsApplication);
        SPUtil.put("userName1", "admin");
        SPUtil.put("pwd", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_userName);
        assertEquals("admin", name.getText().toString());
        // The value saved under pwd is not filled back into the password field.
        assertEquals("", text(login, R.id.login_pwd));
        name.setText("");
        click(login.findViewById(R.id.login_submit));
        assertEquals("用户名不能为空", toast());
        assertTrue(StandInServer.requests.isEmpty());
    }

    @Test
    public void theSeedUserLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_userName)).setText("admin");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        click(login.findViewById(R.id.login_submit));
        // The token is saved after the login reply arrives, so the test waits for it.
        idleUntil(() -> !SPUtil.get("token", "").toString().isEmpty());
        assertEquals(store.user("admin").token, SPUtil.get("token", ""));
        // Whatever is kept under pwd after login does not contain the typed password.
        assertFalse(SPUtil.get("pwd", "").toString().contains("123456"));
        MainActivity main = next(login, MainActivity.class);
        // Five devices in the manager's map show the map screen has loaded the account's fleet.
        idleUntil(() -> DeviceWarpManager.getDeviceWarpManager().getDeviceMap().size() == 5);
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_userName)).setText("admin");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("wrong1");
        click(login.findViewById(R.id.login_submit));
        // Waits until any toast has been shown.
        idleUntil(() -> toast());
        assertTrue(toast(), toast().contains("密码"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtil.get("token", ""));
    }

    @Test
    public void aStoredTokenOpensTheMapAtOnce() {
        SPUtil.put("token", store.user("admin").token);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a token, the login screen finishes during setup and starts the map without sending
        // any request.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StandInServer.requests.isEmpty());
    }
}
