/*
 * Downloads an APK from the url extra into update.apk in the app's external files folder, then
 * opens the system installer on that file. IntentService runs onHandleIntent on a worker thread,
 * one intent at a time, which is why the blocking copy can run here. The failure toast is posted
 * to the main looper because the worker thread has no looper of its own for Toast.
 */
package com.syreria.business.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本并安装
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        File file = new File(getExternalFilesDir(null), "update.apk");
        // A null or malformed url makes new URL throw, and that ends in the same failure toast as
        // a network error.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DownloadService.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
            // Returning skips the install step, so a half-written file is never offered; that file
            // stays on disk until the next download overwrites it.
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because a Service has no activity task to start into.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
