/*
 * Stand-in for the update service's SDK, which no registry serves and whose server can't be
 * reached. It holds only the members SCP calls. Every check answers on the main thread that there
 * is no newer version; only a test's own call to reportNewerVersion makes it report one, and
 * uiUpdateActions lets a test see how often the update UI was asked for.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {
    private static AppUpdateInfo newerVersion;
    public static int uiUpdateActions;

    private BDAutoUpdateSDK() {
    }

    /** For tests only: the next checks report this version as newer; null means none. */
    public static void reportNewerVersion(AppUpdateInfo info) {
        newerVersion = info;
    }

    /** Checks in the background; the callback gets null and null when there is no newer version. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo info = newerVersion;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(info, info == null ? null : new AppUpdateInfoForInstall());
            }
        });
    }

    /** The SDK's own update UI: with no server to fetch from, it completes at once. */
    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        uiUpdateActions++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
