/*
 * Robolectric tests of the update check made after login: a newer release in the store brings up a
 * dialog that downloads the package, and with no newer release no update dialog appears.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.lorrono.operator.client.AppTestBase;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CheckVersionUtlilsTest extends AppTestBase {
    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        Store.Release release = new Store.Release();
        release.version = "1.1";
        release.updateDes = "新版本";
        store.releases.add(release);
        MainActivity main = loggedIn("admin");
        TextView description = idleUntil(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.update_version_tv));
        assertEquals("新版本", description.getText().toString());
        // The target file is deleted first, so a non-empty file afterwards can only come from this
        // download.
        File apk = new File(FileUtils.markApkFile(main));
        apk.delete();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_load_Apk));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes at the end and must read 100%.
        idleUntil(() -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.update_number_tv)).getText().toString());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void theNewestVersionInstalledShowsNothing() {
        loggedIn("admin");
        idleUntil(() -> StandInServer.requests.contains("GET /api/version"));
        // After the version request, one more second of real time passes while idling, so a late
        // dialog would still be seen.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || dialog.findViewById(R.id.update_version_tv) == null);
    }
}
