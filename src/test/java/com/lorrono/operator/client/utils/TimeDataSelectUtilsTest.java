/*
 * Robolectric tests of the custom time range dialog used for track history. The first test checks
 * that both ends are required, sets the ends with the date wheels and checks that only positions
 * inside the range reach HistoricalTrackActivity. The second checks that the day wheel follows the
 * chosen month. scrollBack turns a wheel back by rows with a slow drag.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.HistoryPlayData;
import com.lorrono.operator.client.ui.HistoricalTrackActivity;
import com.lorrono.operator.client.ui.HistoricalTrackActivityTest;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimeDataSelectUtilsTest extends AppTestBase {
    @Test
    public void aRangeNeedsBothEndsAndAnEndBeforeTheStartSnapsBackToIt() {
        LocalDate yearAgo = LocalDate.now().minusYears(1);
        List<Long> thatDay = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Store.Position p = new Store.Position();
            p.deviceId = 1;
            p.latitude = 22.53 + i * 0.001;
            p.longitude = 113.93;
            // i / 3 puts points 0 to 2 on the day a year ago at 10:00, 10:01 and 10:02, and points
            // 3 to 5 on the next day at 10:03 to 10:05.
            p.time = yearAgo.plusDays(i / 3).atTime(10, i).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            store.positions.add(p);
            // Only the first three times fall inside the range chosen below.
            if (i < 3) thatDay.add(p.time);
        }
        MainActivity main = loggedIn("admin");
        click(HistoricalTrackActivityTest.dayPopup(main, 1).findViewById(R.id.tv_custom));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView start = dialog.findViewById(R.id.startTime), end = dialog.findViewById(R.id.endTime);
        // Confirming with neither end set gives the timeToast toast.
        click(dialog.findViewById(R.id.tv_ensure));
        assertEquals(main.getString(R.string.timeToast), toast());

        // Setting only the end, to today's 23:59:59, is still refused, and no history request is
        // sent.
        click(end);
        click(popup().findViewById(R.id.set));
        assertEquals(LocalDate.now() + " 23:59:59", end.getText().toString());
        click(dialog.findViewById(R.id.tv_ensure));
        assertEquals(main.getString(R.string.timeToast), toast());
        assertFalse(StandInServer.requests.contains("GET /positions/history"));

        click(start);
        View picker = popup();
        // One row back on the year wheel moves the start to the same date a year ago at 00:00:00,
        // and the dialog stays open.
        scrollBack(picker.findViewById(R.id.year), 1);
        click(picker.findViewById(R.id.set));
        assertEquals(yearAgo + " 00:00:00", start.getText().toString());
        assertTrue(dialog.isShowing());
        click(end);
        picker = popup();
        scrollBack(picker.findViewById(R.id.year), 1);
        click(picker.findViewById(R.id.set));
        // The end gets the same year change, 23:59:59 on the day a year ago, which leaves the next
        // day's three points outside.
        assertEquals(yearAgo + " 23:59:59", end.getText().toString());

        click(dialog.findViewById(R.id.tv_ensure));
        Intent intent = idleUntil(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(HistoricalTrackActivity.class.getName(), intent.getComponent().getClassName());
        // The history handed on holds exactly the three times of that day, in order.
        assertEquals(thatDay, GpsApplication.gpsApplication.getHistoryPlayDataList().stream().map(HistoryPlayData.DataBean::getTime).collect(Collectors.toList()));
    }

    @Test
    public void theDayWheelHasTheDaysOfTheMonthOnTheWheels() {
        MainActivity main = loggedIn("admin");
        click(HistoricalTrackActivityTest.dayPopup(main, 1).findViewById(R.id.tv_custom));
        TextView start = ShadowDialog.getLatestDialog().findViewById(R.id.startTime);
        click(start);
        View picker = popup();
        // From today to a year ago, to February (March when today is in February), then to the day before the 1st.
        LocalDate today = LocalDate.now(), month = today.minusYears(1).withDayOfMonth(1).withMonth(today.getMonthValue() == 2 ? 3 : 2);
        scrollBack(picker.findViewById(R.id.year), 1);
        // Months back to the target, wrapping round the year: from April to February is (4 − 2 +
        // 12) % 12 = 2.
        scrollBack(picker.findViewById(R.id.month), (today.getMonthValue() - month.getMonthValue() + 12) % 12);
        // Going back as many rows as the current day (never more than the month's length) lands
        // one before the 1st; from the 15th, 15 rows back.
        scrollBack(picker.findViewById(R.id.day), Math.min(today.getDayOfMonth(), month.lengthOfMonth()));
        click(picker.findViewById(R.id.set));
        // That lands on the month's own last day, such as the 28th of a 28-day February, so the
        // wheel must hold exactly that month's days.
        assertEquals(month.withDayOfMonth(month.lengthOfMonth()) + " 00:00:00", start.getText().toString());
    }

    /** Drags the wheel down by rows, slowly, to the value that many before, and lets it settle. */
    private static void scrollBack(View wheel, int rows) {
        // A row is taken as a seventh of the wheel's height; the gesture starts at the wheel's
        // centre.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, x, y);
        // The finger reaches the target within 50 ms and then holds still until 1000 ms before
        // lifting, so the lift carries no speed to fling on.
        touch(wheel, t + 50, MotionEvent.ACTION_MOVE, x, y + rows * row);
        touch(wheel, t + 1000, MotionEvent.ACTION_MOVE, x, y + rows * row);
        touch(wheel, t + 1000, MotionEvent.ACTION_UP, x, y + rows * row);
        // One second of clock lets the wheel settle on its row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

}
