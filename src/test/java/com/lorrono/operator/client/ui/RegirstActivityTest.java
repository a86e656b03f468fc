/*
 * Walks through registration from the login screen. The test checks the phone and password rules
 * on the device, then gets a code from the server, registers, and logs in with the new account. A
 * successful login stores the same token that the server holds for the user.
 */
package com.lorrono.operator.client.ui;


import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RegirstActivityTest extends AppTestBase {
    private static final String PHONE = "13900000009";

    @Test
    public void aNewUserRegistersWithAnSmsCodeAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_regirst));
        RegirstActivity register = next(login, RegirstActivity.class);
        // Ten digits fail the phone format check, and no code request is sent.
        text(register, R.id.mobile, "1390000000");
        click(register.findViewById(R.id.getCode));
        assertEquals("手机号格式不对", toast());
        text(register, R.id.mobile, PHONE);
        click(register.findViewById(R.id.getCode));
        idleUntil(() -> "验证码获取成功".equals(toast()));
        // After a code is sent, the get-code button stops taking clicks.
        assertFalse(register.findViewById(R.id.getCode).isClickable());
        // The code is read from the server's store, where codes are kept under the key "0:" plus
        // the phone number.
        text(register, R.id.account_userCode, store.codes.get("0:" + PHONE));
        text(register, R.id.regirst_pwd, "65432");
        click(register.findViewById(R.id.regirst_submit));
        assertEquals("密码长度不小于6位", toast());
        // The request log holds only the code request, so both rejected steps above were stopped
        // before any network call.
        assertEquals("[POST /api/sendcode]", StandInServer.requests.toString());
        text(register, R.id.regirst_pwd, "654321");
        click(register.findViewById(R.id.regirst_submit));
        idleUntil(() -> register.getString(R.string.register_successful).equals(toast()));
        LoginActivity again = next(register, LoginActivity.class);
        text(again, R.id.login_userName, PHONE);
        text(again, R.id.login_pwd, "654321");
        click(again.findViewById(R.id.login_submit));
        // The login is finished when the server's token for the new user matches the one saved in
        // shared preferences.
        idleUntil(() -> store.user(PHONE).token != null && store.user(PHONE).token.equals(SPUtil.get("token", "")));
    }
}
