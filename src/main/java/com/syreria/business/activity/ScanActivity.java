/*
 * Scans a QR code from the camera preview and hands it back to the caller in an Intent as
 * result_type and result_string. The camera is opened in onResume and released in onPause, while
 * the preview surface arrives separately through the SurfaceHolder callbacks. Preview starts from
 * whichever of onResume or surfaceCreated finds the other half already there. ZXing's QRCodeReader
 * tries each preview frame, and the first frame that decodes finishes the activity.
 */
package com.syreria.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syreria.business.FeastApplication;
import com.syreria.business.R;

import java.io.IOException;

/**
 * 扫描二维码：result_type 1 成功（result_string 为内容），2 相机打不开
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null while paused; surfaceCreated checks it before starting the preview.
     */
    Camera camera;
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        FeastApplication.getInstance().addActivity(this);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera is busy or missing, and that is
        // reported as type 2 with an empty string.
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // On the first resume the surface usually does not exist yet, so preview waits for
            // surfaceCreated; on later resumes the surface is still alive and preview starts here.
            if (holder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            finishWith(2, "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finishWith(2, "");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames use the default NV21 layout, whose first width*height bytes are the
        // luminance plane read here; the crop covers the whole frame, so a 640x480 preview reads
        // 307200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // A frame with no QR code throws NotFoundException, which is a ReaderException, so
            // scanning simply goes on with the next frame.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            finishWith(1, text);
        } catch (ReaderException e) {
            //这一帧没有二维码，等下一帧
        }
    }

    /**
     * The result code is RESULT_OK for both success and failure, so callers tell them apart by
     * result_type; finish leads to onPause, which releases the camera.
     */
    private void finishWith(int type, String text) {
        Intent data = new Intent();
        data.putExtra("result_type", type);
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps onResume from starting a preview on a surface that is gone.
        this.holder = null;
    }
}
