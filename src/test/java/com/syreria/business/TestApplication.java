package com.syreria.business;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: SoLoader finds no native library folder here, so it runs in test mode.
 */
public class TestApplication extends FeastApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
