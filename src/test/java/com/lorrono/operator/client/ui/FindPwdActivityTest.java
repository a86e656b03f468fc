/*
 * Walks through a password reset started from the login screen. The code request disables the
 * button and starts a countdown, and the code the store recorded for the number is typed back. A
 * new password is then set, and logging in with it must save that user's token.
 */
package com.lorrono.operator.client.ui;

import android.widget.TextView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPwdActivityTest extends AppTestBase {
    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_findpwd));
        FindPwdActivity find = next(login, FindPwdActivity.class);
        text(find, R.id.mobile, "13800000002");
        TextView getCode = find.findViewById(R.id.getCode);
        click(getCode);
        // The button stops taking taps as soon as it is pressed, without waiting for the server's
        // reply.
        assertFalse(getCode.isClickable());
        String wait = find.getString(R.string.waitStr) + " ";
        // Both the countdown text and the store's recorded code must exist before the code can be
        // read back.
        idleUntil(() -> getCode.getText().toString().startsWith(wait) && store.codes.containsKey("1:13800000002"));
        // Just after starting, the countdown shows a number in the fifties, such as the wait text,
        // then 59, then the send text.
        assertTrue(getCode.getText().toString().matches(wait + "5\\d " + find.getString(R.string.sendStr)));
        text(find, R.id.account_userCode, store.codes.get("1:13800000002"));
        click(find.findViewById(R.id.regirst_submit));
        SetPwdActivity set = next(find, SetPwdActivity.class);
        text(set, R.id.pwd, "abc123");
        text(set, R.id.again_pwd, "abc123");
        click(set.findViewById(R.id.regirst_submit));
        idleUntil(() -> shadowOf(set).peekNextStartedActivity());
        LoginActivity again = next(set, LoginActivity.class);
        text(again, R.id.login_userName, "demo");
        text(again, R.id.login_pwd, "abc123");
        click(again.findViewById(R.id.login_submit));
        // The login as demo only succeeds if the reset saved the new password, and the saved token
        // must be the one the store gave that user.
        idleUntil(() -> store.user("demo").token != null && store.user("demo").token.equals(SPUtil.get("token", "")));
    }
}
