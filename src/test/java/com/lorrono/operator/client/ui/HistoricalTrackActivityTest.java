/*
 * Tests track replay. addTrack writes a day of positions into the store, and the day popup on the
 * map picks a day. The main screen starts the track screen only when that day has more than two
 * points, handing the points over through GpsApplication. The replay test builds the track screen
 * from that intent and drives progress, play, pause and speed with touches. It follows the car
 * marker through the map's overlays and info text using the shows, at, marker and texts readers.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.HistoryPlayData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoricalTrackActivityTest extends AppTestBase {
    @Test
    public void aDayWithMoreThanTwoPointsOpensItsTrackOtherwiseTheToastShows() {
        // Two days ago gets three points and yesterday two, so the tv_yes button is refused and
        // the tv_after button opens the earlier day's track.
        List<Long> dayBefore = addTrack(1, 2, 3, 0);
        addTrack(1, 1, 2, 0);
        MainActivity main = loggedIn("admin");
        click(dayPopup(main, 1).findViewById(R.id.tv_yes));
        settle();
        assertEquals(main.getString(R.string.no_trace_data), toast());
        // The history request is still sent for the refused day; the refusal comes from the number
        // of points returned.
        assertTrue(StandInServer.requests.contains("GET /positions/history"));
        assertNull(shadowOf(main).getNextStartedActivity());

        click(dayPopup(main, 1).findViewById(R.id.tv_after));
        Intent intent = idleUntil(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(HistoricalTrackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));
        // The points handed over are exactly the chosen day's, in the order added.
        assertEquals(dayBefore, GpsApplication.gpsApplication.getHistoryPlayDataList().stream().map(HistoryPlayData.DataBean::getTime).collect(Collectors.toList()));
    }

    @Test
    public void theReplayMovesTheCarAlongTheTrackAndFollowsPlayPauseSpeedAndProgress() throws InterruptedException {
        // Twenty points two days ago, with the ten-minute step at index 9, so points 8 and 9 are
        // ten minutes apart.
        addTrack(1, 2, 20, 9);
        MainActivity main = loggedIn("admin");
        click(dayPopup(main, 1).findViewById(R.id.tv_after));
        ActivityController<HistoricalTrackActivity> controller = Robolectric.buildActivity(HistoricalTrackActivity.class, idleUntil(() -> shadowOf(main).getNextStartedActivity())).setup();
        HistoricalTrackActivity track = controller.get();
        List<HistoryPlayData.DataBean> points = new ArrayList<>(GpsApplication.gpsApplication.getHistoryPlayDataList());
        MapView map = track.findViewById(R.id.activity_history_mapView);
        SeekBar progress = track.findViewById(R.id.seek);
        ImageView play = track.findViewById(R.id.image_playstatue);
        // Once loaded, the bar reads 100, with the car on the last point and 00:00 remaining.
        idleUntil(() -> progress.getProgress() == 100);
        Polyline line = (Polyline) map.getMap().getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get();
        assertEquals(points.stream().map(p -> p.getLatitude() + "," + p.getLongitude()).collect(Collectors.toList()),
                line.getPoints().stream().map(p -> p.latitude + "," + p.longitude).collect(Collectors.toList()));
        at(marker(map, R.mipmap.start), points.get(0));
        at(marker(map, R.mipmap.end), points.get(19));
        // The stop marker sits on point 8, the one before the ten-minute gap, and the info text
        // shows that 10-minute stop.
        at(marker(map, R.mipmap.stop), points.get(8));
        assertTrue(texts(map).contains("10" + track.getString(R.string.minuteStr)));
        shows(track, map, points.get(19), "00:00");

        // Seeking to the middle while not playing leaves the bar back at 100.
        drag(progress, 0.5f);
        idleUntil(() -> progress.getProgress() == 100);
        click(play);
        assertEquals(track.getString(R.string.pauseStr), play.getTag());
        View speed = track.findViewById(R.id.spped_seek);
        touch(speed, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, speed.getWidth() / 2f, 0);
        touch(speed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, speed.getWidth() / 2f, 0);
        drag(progress, 0.5f);
        // While playing, the middle of the bar shows point 9 of 0 to 19, with 00:01 remaining.
        shows(track, map, points.get(9), "00:01");
        Thread.sleep(300);
        idle();
        // After 300 ms of real time at the chosen speed, the bar is still at 50.
        assertEquals(50, progress.getProgress());

        click(play);
        assertEquals(track.getString(R.string.playStr), play.getTag());
        // Pausing sends the bar back to 100 and the car back to the last point.
        idleUntil(() -> progress.getProgress() == 100);
        shows(track, map, points.get(19), "00:00");
        // Taking the screen through its lifecycle ends the replay before the next test.
        controller.pause().stop().destroy();
    }

    /** The car marker and its info view at point, and the remaining time. */
    private static void shows(HistoricalTrackActivity track, MapView map, HistoryPlayData.DataBean point, String remaining) {
        idle();
        at(marker(map, R.mipmap.icon_car_1), point);
        String info = texts(map);
        // The whole info text is the failure message, so a failed check shows what was displayed.
        assertTrue(info, info.contains(track.getString(R.string.speedStr) + point.getSpeed() + "km/h"));
        assertTrue(info, info.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(point.getTime())));
        assertEquals(remaining, text(track, R.id.remainder_minute));
    }

    private static void at(Marker marker, HistoryPlayData.DataBean point) {
        // Coordinates are compared as strings, so they must match exactly, with no tolerance.
        assertEquals(point.getLatitude() + "," + point.getLongitude(), marker.getPosition().latitude + "," + marker.getPosition().longitude);
    }

    private static Marker marker(MapView map, int icon) {
        // Markers are told apart by the resource id of their icon; the first match wins, and null
        // means there is none.
        for (Overlay o : map.getMap().getOverlays()) if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == icon) return (Marker) o;
        return null;
    }

    private static String texts(View view) {
        // Joins the text of every TextView under the view, depth first, each followed by a bar,
        // for example 'a|b|'.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * Gives device count fixes from 10:00 daysAgo, a minute apart and ten minutes before fix stopAfter, in place of its
     * others that day (just after midnight the seed's latest fall on yesterday); returns their times.
     */
    private static List<Long> addTrack(int device, int daysAgo, int count, int stopAfter) {
        List<Long> times = new ArrayList<>();
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // Removing that device's existing points for the day keeps the seed's own points out of
        // the counts the tests rely on.
        store.positions.removeIf(p -> p.deviceId == device && Instant.ofEpochMilli(p.time).atZone(ZoneId.systemDefault()).toLocalDate().equals(day));
        long time = day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; i < count; i++) {
            Store.Position p = new Store.Position();
            p.deviceId = device;
            p.latitude = 22.53 + i * 0.001;
            p.longitude = 113.93 + i * 0.001;
            // The step is added before the time is taken: one minute, or ten at i == stopAfter.
            // With stopAfter 9 the points fall at 10:01 to 10:09, then 10:19 and 10:20; with
            // stopAfter 0 they start at 10:10.
            p.time = time += i == stopAfter ? 600000 : 60000;
            // Speeds are 0, 10, 20 and so on, so each point's speed label is distinct.
            p.speed = 10 * i;
            store.positions.add(p);
            times.add(p.time);
        }
        return times;
    }

    private static void drag(SeekBar bar, float fraction) {
        // x is measured inside the padding: a fraction of 0.5 on a 200 px bar with 10 px padding
        // on each side gives 10 + 180 × 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** Taps the car of device on the map screen, then the replay button: the day popup. */
    public static View dayPopup(MainActivity main, int device) {
        tapCar(main, device);
        click(main.findViewById(R.id.fragment_tv_play));
        return popup();
    }
}
