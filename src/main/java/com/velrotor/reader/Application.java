/*
 * Keeps the running Application and its VolatileResources in statics, set in onCreate, and hands
 * both to ContextHolder before starting logging and LeakCanary. The static getters then serve the
 * rest of the app, and each of them needs onCreate to have run first, because until then instance
 * and volatileResources are null. The version name and code are read from the package manager and
 * fall back to "" and 0.
 */
package com.velrotor.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The framework's Application: holds the application context and the resource access that the
 * screens reach through its statics. The Dagger graphs are built lazily by their wrappers.
 */
public class Application extends android.app.Application {

    private static Application instance;
    private static VolatileResources volatileResources;
    /**
     * Starts as the disabled watcher, so getRefWatcher returns a non-null value even before
     * onCreate installs LeakCanary.
     */
    private static RefWatcher refWatcher = RefWatcher.DISABLED;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built before the next line, because AppResources is constructed from it.
        volatileResources = new VolatileResources(this);
        ContextHolder.Companion.init(this, new AppResources(this, volatileResources));
        L.init(this);
        refWatcher = LeakCanary.install(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static VolatileResources getVR() {
        return volatileResources;
    }

    public static RefWatcher getRefWatcher(Context context) {
        return refWatcher;
    }

    public static boolean isMobileEdition() {
        return getVR().getBoolean(R.bool.is_mobile_edition);
    }

    public static boolean isDebug() {
        // Reads the debuggable flag of the installed application's info, so the result follows how
        // the package was built.
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // A missing package info gives 0.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package returns null, which the two version getters
            // turn into "" and 0.
            return null;
        }
    }
}
