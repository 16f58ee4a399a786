package com.sysavan.gemorolib.sync;

import com.sysavan.gemorolib.utils.BitmapUtils;

import java.util.Locale;

/**
 * This class represents job, that should be downloaded from remote source and stored in local storage
 */
public class Job {
    private final String remoteUrl;
    private final String localPath;
    private final DownloadListener listener;
    private final DownloadTask.Type type;
    /**
     * Null means an Image is decoded at full resolution.
     */
    private final ImageMaxSize imageMaxSize;

    /**
     * Number of failed attempts, changed only by the worker through setErrorCount.
     */
    private int errorCount = 0;

    /**
     * Constructor
     * <br>
     * @param url url
     * @param local local path of file
     * @param taskType type
     * @param imageMaxSize required size
     * @param downloadListener listener
     */
    public Job(String url, String local, DownloadTask.Type taskType, ImageMaxSize imageMaxSize, DownloadListener downloadListener) {
        remoteUrl = url;
        listener = downloadListener;
        localPath = local;
        type = taskType;
        this.imageMaxSize = imageMaxSize;
    }

    /**
     * Equality uses only the remote URL, compared ignoring case. Local path, type, size and
     * listener are ignored.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            Job newJob = (Job) o;
            result = remoteUrl.equalsIgnoreCase(newJob.getRemote());
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Lower case, as equals ignores case.
        return remoteUrl.toLowerCase(Locale.US).hashCode();
    }

    public final String getRemote() {
        return remoteUrl;
    }

    /**
     * @return local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @return listener
     */
    public DownloadListener getListener() {
        return listener;
    }

    /**
     * @return job type
     */
    public DownloadTask.Type getType() {
        return type;
    }

    /**
     * @return how much errors occur
     */
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Sets count of errors
     *
     * @param error error
     */
    public void setErrorCount(int error) {
        this.errorCount = error;
    }

    /**
     * @return image max size
     */
    public ImageMaxSize getImageMaxSize() {
        return imageMaxSize;
    }

    /**
     * @return extension from local path
     */
    public String getExtension() {
        // download uses this extension to choose between PNG and JPEG when saving images.
        return BitmapUtils.extractExtensionFromFile(localPath);
    }
}
