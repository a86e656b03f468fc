/*
 * Checks the settings screen's three actions: password change, log-out and the WeChat share. Both
 * session-ending actions must clear the saved token and finish the screens behind them, leaving a
 * login screen open. The share test sets the activity up by itself and reads what the share
 * library last received.
 */
package com.lorrono.operator.client.ui;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetActivetyTest extends AppTestBase {
    /**
     * Opens settings from the entry in the fragment tagged "left" on the map screen.
     */
    private static SetActivety settings(MainActivity main) {
        click(main.getSupportFragmentManager().findFragmentByTag("left").getView().findViewById(R.id.left_set));
        return next(main, SetActivety.class);
    }

    @Test
    public void aChangedPasswordIsStoredAndTheLoginScreenOpens() {
        MainActivity main = loggedIn("admin");
        SetActivety set = settings(main);
        click(set.findViewById(R.id.updataPassword));
        UpdatePwdActivity update = next(set, UpdatePwdActivity.class);
        ((EditText) update.findViewById(R.id.pwd)).setText("newpw1");
        ((EditText) update.findViewById(R.id.again_pwd)).setText("newpw1");
        click(update.findViewById(R.id.regirst_submit));
        // Waits until the update screen has queued its next activity, which happens only after the
        // server has accepted the new password.
        idleUntil(() -> shadowOf(update).peekNextStartedActivity());
        assertEquals("newpw1", store.user("admin").password);
        assertEquals("", SPUtil.get("token", ""));
        assertFalse(next(update, LoginActivity.class).isFinishing());
        // The map, settings and update screens all finish, so back navigation cannot return into
        // the ended session.
        assertTrue(main.isFinishing() && set.isFinishing() && update.isFinishing());
    }

    @Test
    public void logOutReturnsToTheLoginScreenWithNothingOfTheSessionLeft() {
        MainActivity main = loggedIn("admin");
        SetActivety set = settings(main);
        click(set.findViewById(R.id.exit_button));
        LoginActivity login = next(set, LoginActivity.class);
        assertEquals("", SPUtil.get("token", ""));
        assertFalse(login.isFinishing());
        // The app's activity registry is empty besides, so no screen from the session remains
        // tracked.
        assertTrue(main.isFinishing() && set.isFinishing() && AppManager.getInstance().getAll().isEmpty());
    }

    @Test
    public void theWechatShareCarriesTextTitleImageAndLink() {
        SetActivety set = Robolectric.buildActivity(SetActivety.class).setup().get();
        click(set.findViewById(R.id.set_share));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.tv_wx));
        Platform.ShareParams share = Platform.lastShare;
        // The platform name and five share fields are joined into one string, so a single failed
        // assertion shows every field at once.
        assertEquals("Wechat GPS/" + set.getString(R.string.sysmsgStr) + " " + set.getString(R.string.titleStr)
                + " http://www.app-vendor.example/webview/img/app_logo.png http://appurl.me/YOUR_APP_ID 4",
                Platform.lastPlatformName + " " + share.text + " " + share.title + " " + share.imageUrl + " " + share.url + " " + share.shareType);
    }
}
