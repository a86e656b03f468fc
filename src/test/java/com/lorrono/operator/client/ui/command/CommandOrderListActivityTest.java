/*
 * Checks the command-record screen, which is reached from the last entry of a device's command
 * popup. It pages records ten at a time. The store holds two records before the test adds eleven,
 * so pulling up takes the list from ten rows to thirteen and switches the pull mode to start-only.
 * Pulling down then reloads the first page and restores both directions.
 */
package com.lorrono.operator.client.ui.command;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommandOrderListActivityTest extends AppTestBase {
    @Test
    public void listsTheSentCommandsAndPagesOnPull() {
        // Eleven records one day old, all with status 3, sit behind the two newer records already
        // in the store.
        for (int i = 0; i < 11; i++) {
            Store.CommandRecord record = new Store.CommandRecord();
            record.id = 900 + i;
            record.deviceId = 1;
            record.name = "上报间隔";
            record.reqTime = System.currentTimeMillis() - 86400000L - i;
            record.status = 3;
            store.commandRecords.add(record);
        }
        MainActivity main = loggedIn("admin");
        ListView commands = GetDeviceCommedMsgActivityTest.commands(main, 1);
        // The last entry of the command popup is the record list.
        click(GetDeviceCommedMsgActivityTest.row(commands, commands.getAdapter().getCount() - 1));
        CommandOrderListActivity records = next(main, CommandOrderListActivity.class);
        PullToRefreshListView pull = records.findViewById(R.id.lv_command);
        ListAdapter list = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Runs the main looper's queued work for one second before polling, so delayed posts from
        // the screen's start-up have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> list.getCount() == 10);
        // The two records already in the store come first because they are newer than the added
        // ones.
        assertEquals("立即定位 暂无信息 0s 等待响应", row(list, 0));
        assertEquals("上报间隔 OK interval=60 2s 执行成功", row(list, 1));
        assertEquals("上报间隔 暂无信息 0s 执行失败", row(list, 2));
        pull.getRefreshableView().setSelection(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(pull, pull.getWidth() / 2f, pull.getHeight() / 2f, 0, -400);
        idleUntil(() -> list.getCount() == 13);
        // Once all thirteen records are shown, pulling is allowed only from the start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        pull.getRefreshableView().setSelection(0);
        idle();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() / 2f, 0, 400);
        // The refresh from the start reloads only the first ten records.
        idleUntil(() -> list.getCount() == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    /**
     * Builds a row through the adapter, with no parent view, and joins its title, message, time
     * and status texts with spaces.
     */
    private static String row(ListAdapter list, int position) {
        View row = list.getView(position, null, null);
        return text(row, R.id.tv_title) + " " + text(row, R.id.tv_msg) + " " + text(row, R.id.tv_show_time) + " " + text(row, R.id.tv_stuta);
    }
}
