/*
 * Drives the event-list screen end to end: each test logs in, waits for the map to load, opens the
 * list from the map's badge button, then acts on rows and checks both the screen and the server's
 * store. The store starts with four events, three of them unread, which is why the badge reads 3
 * before the list opens. The shared fields are filled by open(), so every helper that reads rows
 * or counts must run after it. Rows are checked by text and background colour; unread and read
 * rows differ only in that colour.
 */
package com.lorrono.operator.client.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.TimeFromUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotifyMessageActivityTest extends AppTestBase {
    /**
     * The map screen, kept so badge() can read the unread count after the list has opened on top
     * of it.
     */
    private MainActivity main;
    private NotifyMessageActivity notify;
    private PullToRefreshListView pull;
    /**
     * The inner list of the pull view; rows and the adapter are read from here rather than from
     * the pull wrapper.
     */
    private ListView list;

    @Test
    public void eventsShowPageByPageAndPullingLoadsMore() {
        // Eight read events one day old are added to the four in the store, making twelve. The
        // first page shows ten, one pull-up adds the last two, and a second pull-up finds nothing
        // more.
        for (int i = 0; i < 8; i++) {
            Store.Event event = new Store.Event();
            event.id = 900 + i;
            event.deviceId = 2;
            event.type = 1;
            event.time = System.currentTimeMillis() - 86400000L - i;
            event.read = true;
            store.events.add(event);
        }
        open();
        assertEquals(10, count());
        // Row 0 is the newest of the original events; its time is compared through the app's own
        // date formatter so the format cannot drift between app and test.
        assertRow(0, "粤B12345", TimeFromUtils.getDateStr(Store.find(store.events, e -> e.id == 804).time), "超速", "#9b58b6");
        assertRow(1, "粤B12345", null, "离开围栏", "#dcdcdc");
        assertEquals("公司", geoName(1));
        assertRow(2, "粤B12345", null, "报警", "#2E9DD5");
        assertEquals("震动报警", geoName(2));
        assertRow(3, "粤B67890", null, "离线", "#e74c3c");
        pullUp();
        idleUntil(() -> count() == 12);
        pullUp();
        // On an empty page the screen shows the no-data toast and keeps the twelve rows it already
        // has.
        idleUntil(() -> notify.getString(R.string.nodata).equals(toast()));
        assertEquals(12, count());
    }

    @Test
    public void pullingDownReloadsTheNewestEvents() {
        open();
        addOnlineEvent(900, 2);
        // Dragging down 400 pixels from near the top triggers the refresh from the start. The
        // event added just before it carries the current time, so it becomes row 0 and the count
        // goes from four to five.
        drag(pull, pull.getWidth() / 2f, 20, 0, 400);
        settle();
        assertEquals(5, count());
        assertRow(0, "粤B67890", null, "在线", "#2ecc71");
    }

    @Test
    public void tappingAnEventMarksItRead() {
        open();
        // Event 801 is the unread alarm at row 2; tapping it marks it read on the server, the
        // badge drops from 3 to 2 and the row turns to the read colour.
        click(row(2));
        idleUntil(() -> badge() == 2);
        assertTrue(Store.find(store.events, e -> e.id == 801).read);
        assertRow(2, "粤B12345", null, "报警", "#dcdcdc");
    }

    @Test
    public void anEventGoneFromTheServerStaysUnread() {
        open();
        // The event is removed from the server before the tap, so the lookup request fails. The
        // row keeps its unread colour and the badge stays at 3.
        store.events.removeIf(e -> e.id == 801);
        click(row(2));
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> !wait.isShowing());
        assertTrue(StandInServer.requests.contains("GET /events/801"));
        assertRow(2, "粤B12345", null, "报警", "#2E9DD5");
        assertEquals(3, badge());
    }

    @Test
    public void theSwipeMenuDeletesAnEvent() {
        open();
        // The delete control sits inside the row; deleting the unread event 801 lowers both the
        // badge and the row count, and the next event moves up into row 2.
        click(row(2).findViewById(R.id.ll_menu));
        idleUntil(() -> badge() == 2);
        assertNull(Store.find(store.events, e -> e.id == 801));
        assertEquals(notify.getString(R.string.deleteStr), toast());
        assertEquals(3, count());
        assertRow(2, "粤B67890", null, "离线", "#e74c3c");
    }

    @Test
    public void theOptionMenuReadsAllThenDeletesAll() {
        open();
        PopupWindow menu = option(R.id.tv_read_all);
        assertFalse(menu.isShowing());
        // After read-all, each of the four rows shows the read colour.
        for (int i = 0; i < 4; i++) assertEquals(Color.parseColor("#dcdcdc"), ((ColorDrawable) row(i).findViewById(R.id.tv_notify_message).getBackground()).getColor());
        option(R.id.tv_del_all);
        assertEquals(0, count());
    }

    @Test
    public void choosingATypeListsOnlyItsEvents() {
        open();
        // The alarm filter leaves one event. The chosen entry turns green, its sibling marker
        // becomes visible and the header shows the filter's name.
        TextView alarm = choose(R.id.tv_ala_msg);
        assertEquals(1, count());
        assertRow(0, "粤B12345", null, "报警", "#2E9DD5");
        assertEquals(notify.getString(R.string.warnMsg), text(notify, R.id.tv_select_type));
        assertEquals(Color.parseColor("#04ce3e"), alarm.getCurrentTextColor());
        assertEquals(View.VISIBLE, ((ViewGroup) alarm.getParent()).getChildAt(1).getVisibility());
        // Choosing a type reloads the list without leaving the pull view in its refreshing state.
        assertFalse(pull.isRefreshing());
        choose(R.id.tv_onLine);
        assertEquals(1, count());
        // The online filter lists the offline event of the second car, so that filter covers both
        // states.
        assertRow(0, "粤B67890", null, "离线", "#e74c3c");
        choose(R.id.tv_fire);
        assertEquals(0, count());
        // An empty filter result shows the no-data text in place of rows.
        assertEquals(notify.getString(R.string.nodata), text(notify, R.id.tv_load));
        choose(R.id.tv_all_msg);
        assertEquals(4, count());
    }

    @Test
    public void anEventOfADeviceAddedSinceTheMapLoadedShowsAndIsReadOnTap() {
        // The device and its event are added only after the map has loaded, so the list meets a
        // device the map never saw; its row shows an empty device name.
        open(() -> {
            Store.Device device = new Store.Device();
            device.id = 7;
            device.userId = 1;
            store.devices.add(device);
            addOnlineEvent(901, 7);
        });
        assertRow(0, "", null, "在线", "#2ecc71");
        click(row(0));
        idleUntil(() -> Store.find(store.events, e -> e.id == 901).read);
    }

    /** Opens the type chooser, taps the row and waits for the reloaded list. */
    private TextView choose(int type) {
        click(notify.findViewById(R.id.ll));
        // The type chooser's popup is held by the first fragment, not by the activity, so the
        // popup is read from the fragment.
        TextView row = popup(notify.getSupportFragmentManager().getFragments().get(0)).getContentView().findViewById(type);
        click(row);
        settle();
        return row;
    }

    /**
     * Opens the option menu, checks that it is showing and taps the given entry; the popup is
     * returned so callers can check whether it closed.
     */
    private PopupWindow option(int entry) {
        click(notify.findViewById(R.id.button_option));
        PopupWindow menu = popup(notify);
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(entry));
        return menu;
    }

    /**
     * Reads the private popupWindow field by reflection, because neither the activity nor the
     * fragment exposes its popup.
     */
    private static PopupWindow popup(Object owner) {
        return ReflectionHelpers.getField(owner, "popupWindow");
    }

    private void open() {
        open(() -> {});
    }

    /** Opens the messages from the map screen; meanwhile runs after the map has loaded. */
    private void open(Runnable meanwhile) {
        main = loggedIn("admin");
        // A badge of 3 shows that the map has loaded the events; the meanwhile step runs only
        // after this.
        idleUntil(() -> badge() == 3);
        meanwhile.run();
        click(main.findViewById(R.id.text_right));
        notify = next(main, NotifyMessageActivity.class);
        pull = notify.findViewById(R.id.notify_list);
        list = pull.getRefreshableView();
        // Waits until the adapter has data and row 0 has been laid out, because the row helpers
        // read on-screen children.
        idleUntil(() -> count() > 0 && row(0) != null);
    }

    /**
     * Returns -1 when no badge view sits beside the map's right button.
     */
    private int badge() {
        ViewGroup parent = (ViewGroup) main.findViewById(R.id.text_right).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) return ((BadgeView) parent.getChildAt(i)).getBadgeCount();
        }
        return -1;
    }

    private int count() {
        // The pull list wraps the app's adapter with header views, so the wrapped adapter gives
        // the count of events alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int position) {
        // Turns an adapter position into a child index: with h header views and first visible
        // position f, position p is child p + h − f. For example, p = 2, h = 1 and f = 0 gives
        // child 3.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private String geoName(int position) {
        return text(row(position), R.id.tv_geoName);
    }

    private void assertRow(int position, String device, String time, String type, String colour) {
        View row = row(position);
        assertEquals(device, text(row, R.id.tv_notify_carNumber));
        // A null time skips the time check, for rows whose time the test does not fix.
        if (time != null) assertEquals(time, text(row, R.id.tv_notify_time));
        TextView message = row.findViewById(R.id.tv_notify_message);
        assertEquals(type, message.getText().toString());
        assertEquals(Color.parseColor(colour), ((ColorDrawable) message.getBackground()).getColor());
    }

    /** Adds a device's online event (type 1) of now to the stand-in's store. */
    private static void addOnlineEvent(int id, int deviceId) {
        Store.Event event = new Store.Event();
        event.id = id;
        event.deviceId = deviceId;
        event.type = 1;
        event.time = System.currentTimeMillis();
        store.events.add(event);
    }

    private void pullUp() {
        // Scrolls to the last row first, because the upward drag only loads more when the list is
        // already at its end.
        list.setSelection(count());
        idle();
        drag(pull, pull.getWidth() / 2f, pull.getHeight() / 2f, 0, -400);
    }
}
