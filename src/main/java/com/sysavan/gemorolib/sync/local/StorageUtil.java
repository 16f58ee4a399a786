/*
 * Picks a cache directory on each call. getExternalCacheDir returns null while shared storage is
 * unavailable, and the internal cache is then used, so the answer can change between calls.
 */
package com.sysavan.gemorolib.sync.local;

import android.content.Context;

import java.io.File;

/**
 * Chooses where downloaded files are cached.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * @return the app's cache directory on external storage when it is available, otherwise the
     * internal one; no trailing slash
     */
    public static String getBestCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
