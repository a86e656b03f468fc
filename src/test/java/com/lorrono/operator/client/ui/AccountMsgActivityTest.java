/*
 * Drives the account screen opened from the left drawer's user image. It waits until the profile
 * and the single existing share have loaded, then shares the account with the demo user through
 * the share dialog. Finally it swipes the first share row to reveal its delete button and taps it,
 * checking both the list and the server store after each step.
 */
package com.lorrono.operator.client.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountMsgActivityTest extends AppTestBase {
    @Test
    public void myInformationSharesWithAnotherUserAndASwipeDeletesAShare() {
        MainActivity main = loggedIn("admin");
        click(main.getSupportFragmentManager().findFragmentByTag("left").getView().findViewById(R.id.user_image));
        AccountMsgActivity account = next(main, AccountMsgActivity.class);
        View content = account.findViewById(android.R.id.content);
        ListView list = account.findViewById(R.id.mylist);
        // Waiting for both the one share row and the user name ensures the profile reply and the
        // share list reply have each arrived before any field is read.
        idleUntil(() -> list.getChildCount() == 1 && "admin".equals(text(content, R.id.account_userName)));
        assertEquals("13800000001", text(content, R.id.account_phone));
        assertEquals("13800000003", text(list.getChildAt(0), R.id.tv_fence_msg));
        click(account.findViewById(R.id.tv_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_login_name)).setText("demo");
        click(dialog.findViewById(R.id.tv_ensure));
        // The new share appears as a second row, after the existing one.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("13800000002", text(list.getChildAt(1), R.id.tv_fence_msg));
        assertTrue(store.shares.stream().anyMatch(s -> s.ownerId == 1 && s.userId == 2));
        View row = list.getChildAt(0);
        // The drag starts 10 px inside the row's right edge and moves 300 px left, which is the
        // swipe that makes the hidden delete button visible, as the next assert checks.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, -300, 0);
        assertTrue(row.findViewById(R.id.tv_fence_delete).isShown());
        click(row.findViewById(R.id.tv_fence_delete));
        idleUntil(() -> list.getChildCount() == 1);
        assertTrue(store.shares.stream().noneMatch(s -> s.id == 602));
    }
}
