/*
 * Keeps a process-wide reference to the application, sets up one shared cookie store plus Fresco
 * and xUtils at startup, and records activities so that exit can finish them all at once.
 * getInstance returns null until onCreate has run.
 */
package com.syreria.business;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class FeastApplication extends Application {
    private static FeastApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static FeastApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 服务器的登录状态在cookie里，所有请求共用
        CookieHandler.setDefault(new CookieManager());
        Fresco.initialize(this);
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有界面
     */
    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Activities are never removed one by one, so the list grows until exit clears it;
        // clearing drops the references to the finished screens.
        activities.clear();
    }
}
