/*
 * Tests the about screen: opened from settings it shows version 1.0, and tapping the remark opens
 * the market page for this package only after some activity is registered to handle it.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {
    @Test
    public void aboutShowsTheAppVersion() {
        SetActivety set = Robolectric.buildActivity(SetActivety.class).setup().get();
        click(set.findViewById(R.id.set_about));
        AboutActivity about = next(set, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.version));
    }

    @Test
    public void theRemarkOpensTheStorePageOnlyWhenAStoreAppIsInstalled() {
        // With activity checking on, Robolectric refuses intents that no registered activity
        // resolves, so the first tap starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about.findViewById(R.id.remark));
        assertNull(shadowOf(about).getNextStartedActivity());
        // The market page URI for this package is what the second tap is expected to open.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + about.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "market.app";
        store.activityInfo.name = "market.app.Details";
        // Registers an activity for that intent, so the same tap now resolves and starts it.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(page, store);
        click(about.findViewById(R.id.remark));
        assertEquals(page.getData(), shadowOf(about).getNextStartedActivity().getData());
    }
}
