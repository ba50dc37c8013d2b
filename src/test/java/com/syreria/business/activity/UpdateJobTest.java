package com.syreria.business.activity;

import static com.syreria.business.activity.DashboardJobsTest.dashboard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syreria.business.R;
import com.syreria.business.StubServerTest;
import com.syreria.business.service.DownloadService;
import com.syreria.business.view.DownloadDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateJobTest extends StubServerTest {

    private static DownloadDialog shownDownloadDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DownloadDialog && dialog.isShowing()) {
                return (DownloadDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        MainActivity main = dashboard(PASSWORD);
        waitFor(() -> shownDownloadDialog() != null);
        DownloadDialog dialog = shownDownloadDialog();
        assertEquals("检测到新版本(V1.1)", ((TextView) dialog.findViewById(R.id.download_title)).getText().toString());
        assertEquals("修复了已知问题，优化了核销速度", dialog.getTextView().getText().toString());
        dialog.findViewById(R.id.download_ok).performClick();
        assertFalse(dialog.isShowing());

        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port() + "/files/update.apk", start.getStringExtra("url"));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/update.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void versionNotNewerShowsNoDialog() {
        server.latestVersion = 1;
        dashboard(PASSWORD);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(shownDownloadDialog() == null);
    }
}
