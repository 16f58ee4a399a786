package com.sysavan.gemorolib.sync;

import android.graphics.Bitmap;

/**
 * Callback listener
 */
public interface DownloadListener {

    /**
     * Files are downloaded
     *
     * @param bitmap bitmap if type is image, else null
     * @param path   path to the file, that is being downloaded
     */
    public void onSuccess(Bitmap bitmap, String path);

    /**
     * File could not be downloaded or decoded
     */
    public void failed();
}
