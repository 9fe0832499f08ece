/*
 * Stores the running Application in a static field at onCreate, so static callers can read a
 * manifest meta-data string by name.
 */
package com.ads.ad;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The application: answers its manifest meta-data to the classes that read it.
 */
public class APP extends Application {
    private static APP app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * Needs onCreate to have run, since app is null before it; an absent key gives null.
     */
    public static String getMetaDataValue(String name) {
        try {
            return app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
