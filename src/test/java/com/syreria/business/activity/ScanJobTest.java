package com.syreria.business.activity;

import static com.syreria.business.activity.DashboardJobsTest.dashboard;
import static com.syreria.business.activity.DashboardJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syreria.business.R;
import com.syreria.business.StubServerTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ScanJobTest extends StubServerTest {

    /** An NV21 frame of the camera's preview size showing the QR code of text. */
    private static byte[] frameWithQrCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannedCodeIsWrittenOff() throws Exception {
        MainActivity main = dashboard(PASSWORD);
        click(main, R.id.scan);
        Intent request = started(main, ScanActivity.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        Camera camera = scan.camera;
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, "A00013"));

        assertTrue(scan.isFinishing());
        ShadowActivity shadow = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("A00013", shadow.getResultIntent().getStringExtra("result_string"));
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        waitForToast("10元券核销成功");
        waitFor(() -> text(main, R.id.day).equals("1"));
    }

    @Test
    public void failedScanShowsTheFailureToast() {
        MainActivity main = dashboard(PASSWORD);
        click(main, R.id.scan);
        Intent request = started(main, ScanActivity.class);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        waitForToast("扫描二维码失败");
        assertEquals("0", text(main, R.id.day));
    }
}
