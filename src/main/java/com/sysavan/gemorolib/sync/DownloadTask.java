package com.sysavan.gemorolib.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.sysavan.gemorolib.sync.local.DirNotCreatedException;
import com.sysavan.gemorolib.sync.remote.Connectivity;
import com.sysavan.gemorolib.utils.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import roboguice.util.Ln;

/**
 * This is class is responsible for downloading data in separate background thread.<br>
 * <br>
 * <b>Priorities</b>: this class has priority queues to track what to download<br>
 * - <b>HighTail</b>: <i>non-wifi</i>. It will be added at the tail of the queue with <b>high</b> priority. <br>
 * - <b>HighHead</b>: <i>non-wifi</i>. It will be added at the head of the queue with <b>high</b> priority. <br>
 * - <b>LowTail</b>: <i><b>wifi</b></i>. It will be added at the tail of the queue with <b>low</b> priority. <br>
 * - <b>LowHead</b>: <i><b>wifi</b></i>. It will be added at the head of the queue with <b>low</b> priority. <br>
 */
public final class DownloadTask {

    //region Managing
    private static volatile DownloadTask sInstance = null;
    /**
     * Worker started once per instance. It drains the two queues and then waits on lockThread
     * until wakeUp; after stop it waits too, and wakeUp lets it go on.
     */
    private final Thread downloadThread;
    /**
     * Monitor for the wait/notify handshake between callers and the worker. needRefresh and
     * forceStop are set under it.
     */
    private final Object lockThread;

    private Context context;

    private volatile boolean needRefresh = true;
    private volatile boolean forceStop = false;
    private final Intent intent;

    /**
     * Vectors, so each add or remove from caller threads and the worker is synchronized on its
     * own. jobsHigh is always drained before jobsLow.
     */
    private final Vector<Job> jobsLow;
    private final Vector<Job> jobsHigh;

    /**
     * Bounding box for decoding a finished download, and for decoding an existing file when
     * imageMaxSize is not positive.
     */
    private static final int BITMAP_MAX_SIZE = 800;
    private static final int BITMAP_QUALITY = 100;
    private static final int BUFFER_SIZE = 4096;
    /**
     * 8192 bytes of file write buffering.
     */
    private static final int FILE_BUFFER_SIZE = BUFFER_SIZE * 2;
    private static final int SLEEP_INTERVAL = 1000;

    /**
     * errorCount is raised before this check, so a job is attempted at most 4 times: the first try
     * plus 3 re-queues.
     */
    private static final int ERROR_COUNT = 3;

    /**
     * -1 means not set. decode only uses this value when it is greater than 0.
     */
    private int imageMaxSize = -1;
    //endregion

    //region Types
    public static enum Priority {
        /**
         * Head inserts at index 0 of its queue and Tail appends. High jobs download on any
         * network, Low jobs only on Wi-Fi.
         */
        HighHead, HighTail, LowHead, LowTail
    }

    public static enum Type {
        Image, Video, Text, Audio
    }
    //endregion

    //region Constructors

    /**
     * Constructor
     */
    private DownloadTask(Context currentContext) {
        this.context = currentContext;
        this.forceStop = false;

        lockThread = new Object();
        intent = new Intent("com.sysavan.gemorolib.backgroundData");
        jobsLow = new Vector<Job>();
        jobsHigh = new Vector<Job>();

        // The thread starts inside the constructor, so the worker runs from the first getInstance
        // call. As a daemon at minimum priority, it does not keep the process alive.
        downloadThread = new Thread(new DownloadThread(), "DownloadImagesTask");
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.setDaemon(true);
        downloadThread.start();
    }

    /**
     * Gets singleton instance.
     *
     * @param currentContext current context
     * @return singleton instance
     */
    public static DownloadTask getInstance(Context currentContext) {
        // Only the context of the first call is kept. Later calls return the same instance and
        // ignore their argument.
        if (sInstance == null)
            sInstance = new DownloadTask(currentContext);

        return sInstance;
    }

    //endregion

    /**
     * Enqueues job without size.
     *
     * @see DownloadTask#enqueue(String, String, DownloadListener, Type, Priority, ImageMaxSize)
     */
    public void enqueue(String url, String local, DownloadListener listener, Type type, Priority priority) {
        // A null size makes an Image download decode with BitmapFactory at full resolution.
        enqueue(url, local, listener, type, priority, null);
    }

    /**
     * Enqueues job.
     *
     * @param url      remote url (or link)
     * @param local    local path
     * @param listener listener
     * @param type     type of data
     * @param priority priority
     * @param size     required size (only work for type of - {@link DownloadTask.Type#Image})
     */
    public void enqueue(String url, String local, DownloadListener listener, Type type, Priority priority, ImageMaxSize size) {
        // The queues do not check Job.equals. Enqueuing the same URL twice adds two jobs. The
        // second finds the file already present and is only decoded.
        Job job = new Job(url, local, type, size, listener);

        switch (priority) {
            case HighHead:
                jobsHigh.add(0, job);
                break;
            case HighTail:
                jobsHigh.add(job);
                break;
            case LowHead:
                jobsLow.add(0, job);
                break;
            case LowTail:
                jobsLow.add(job);
                break;
        }

        // Wakes the worker if it is waiting, so the new job is picked up.
        wakeUp();
    }

    /**
     * Call this method to start downloading data.
     */
    public void wakeUp() {
        forceStop = false;
        synchronized (lockThread) {
            needRefresh = true;
            lockThread.notify();
        }
    }

    /**
     * Forces the download thread to exit from queue.
     */
    public void stop() {
        synchronized (lockThread) {
            forceStop = true;
            // notifyAll wakes a waiting worker so it sees forceStop, leaves the queue and waits for
            // the next wakeUp. A download in progress still runs to the end first.
            lockThread.notifyAll();
        }
    }

    /**
     * Sets max image size (equal for all sides)
     */
    public void setImageMaxSize(int size) {
        // Applies only to files that already exist locally. Values of 0 or less fall back to
        // BITMAP_MAX_SIZE.
        imageMaxSize = size;
    }

    //region Inner logic

    /**
     * Starts new looper
     */
    private class DownloadThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                // forceStop is checked only between jobs, never during a download.
                while (!forceStop && ((jobsLow.size() + jobsHigh.size()) > 0)) {

                    Job job = null;

                    boolean wasHigh = false;
                    // takes first from High priority
                    if (jobsHigh.size() > 0) {
                        job = jobsHigh.remove(0);
                        wasHigh = true;

                        Ln.d("Take [%s] from HIGH!", job.getType().toString());
                    }

                    // if High queue is empty, then take from Low
                    if (job == null) {
                        job = jobsLow.remove(0);

                        Ln.d("Take [%s] from LOW!", job.getType().toString());
                    }

                    if (job != null) {
                        File localFile = new File(job.getLocalPath());
                        boolean success = false;
                        // An existing local file counts as success with no network access, so the
                        // job is not retried even if decoding it then calls failed().
                        if (localFile.exists()) {
                            if (job.getType() == Type.Image)
                                decode(job);
                            else {
                                if (job.getListener() != null)
                                    job.getListener().onSuccess(null, localFile.getPath());
                            }

                            success = true;
                        }
                        // if job is from LOW(queue), then should check if connected via wi-fi
                        // if job is from HIGH (queue), then does not check
                        else if (wasHigh || Connectivity.isConnectedViaWifi(context)) {

                            // The same Intent instance is reused, with IS_DOWNLOADING overwritten
                            // before each broadcast.
                            intent.putExtra("IS_DOWNLOADING", true);
                            context.sendBroadcast(intent);

                            success = download(job);

                            intent.putExtra("IS_DOWNLOADING", false);
                            context.sendBroadcast(intent);
                        } else {
                            Ln.i("Device is not connected via WiFi. We will download only High Priority data!");
                            // Not a failure: the job keeps its place and waits for the next wakeUp.
                            jobsLow.add(0, job);
                            break;
                        }

                        // A failed job goes back to the tail of the queue it came from, whatever
                        // Head/Tail priority it was enqueued with.
                        if (!success) {
                            job.setErrorCount(job.getErrorCount() + 1);
                            if (job.getErrorCount() <= ERROR_COUNT) {
                                if (wasHigh)
                                    jobsHigh.add(job);
                                else
                                    jobsLow.add(job);
                            }
                        }
                    }
                }

                // The worker waits while needRefresh is false or a stop is pending.
                synchronized (lockThread) {
                    if (forceStop || !needRefresh) {
                        try {
                            Ln.i("Refresh end! Waiting...");
                            lockThread.wait();
                        } catch (InterruptedException e) {
                            Ln.w(e);
                        }
                    }
                    // Taken, so the next pass waits unless wakeUp comes again.
                    needRefresh = false;
                }
            }
        }
    }

    /**
     * Downloads file from remote source. Support following types:
     * <br>
     * <ul>
     * <li>Image: decoded using {@link android.graphics.BitmapFactory} or {@link BitmapUtils}</li>
     * <li>Audio:</li>
     * <li>Video: thumbnail created using {@link android.media.ThumbnailUtils}</li>
     * <li>Text:</li>
     * </ul>
     *
     * @param job job
     * @return true - if success, false otherwise
     */
    private boolean download(Job job) {
        boolean hasError = false;
        boolean success = false;
        try {
            URL url = new URL(job.getRemote());
            // If getContent returns an object that is not an InputStream, the cast throws. The
            // catch-all below turns that into false.
            InputStream stream = (InputStream) url.getContent();

            if (job.getLocalPath() == null)
                return false;

            // This loop repeats, SLEEP_INTERVAL ms apart, only when the directory can't be created
            // or the file can't be opened, at most ERROR_COUNT times and not after stop. Every other
            // outcome leaves the loop on its first pass.
            int tries = 0;
            do {
                hasError = false;

                try {
                    File file = new File(job.getLocalPath());
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        Ln.e("Dir [%s] not exists. Create!", file.getParent());
                        boolean isCreated = file.getParentFile().mkdirs();
                        if (!isCreated)
                            throw new DirNotCreatedException();
                    }

                    // Truncates any existing file. FileOutputStream throws FileNotFoundException
                    // if the path can't be opened, which leads to the sleep-and-retry.
                    BufferedOutputStream outstreamLocal = new BufferedOutputStream(new FileOutputStream(job.getLocalPath()), FILE_BUFFER_SIZE);

                    try {
                        Ln.d("Downloading [%s] from [%s] into [%s]", job.getType().toString(), job.getRemote(), job.getLocalPath());

                        if (job.getType() == Type.Image) {
                            if (job.getImageMaxSize() != null) {
                                Bitmap bmp = BitmapUtils.decodeStream(stream, job.getImageMaxSize().getWidth(), job.getImageMaxSize().getHeight());

                                if (bmp != null) {
                                    // Only an exact, case-sensitive ".png" extension gives PNG.
                                    // Everything else is written as JPEG.
                                    if (job.getExtension().equals(".png"))
                                        bmp.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, outstreamLocal);
                                    else
                                        bmp.compress(Bitmap.CompressFormat.JPEG, BITMAP_QUALITY, outstreamLocal);
                                    success = true;
                                }
                            } else {
                                Bitmap bmp = BitmapFactory.decodeStream(stream);

                                if (bmp != null) {
                                    if (job.getExtension().equals(".png"))
                                        bmp.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, outstreamLocal);
                                    else
                                        bmp.compress(Bitmap.CompressFormat.JPEG, BITMAP_QUALITY, outstreamLocal);
                                    success = true;
                                }
                            }
                        } else if (job.getType() == Type.Text) {
                            read(stream, outstreamLocal);

                            success = true;
                        } else if (job.getType() == Type.Audio) {
                            read(stream, outstreamLocal);

                            success = true;
                        } else if (job.getType() == Type.Video) {
                            read(stream, outstreamLocal);

                            // ThumbnailUtils exists only from API level 8.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                Bitmap bmp = VersionHelper.getThumb(job);

                                if (bmp != null) {
                                    // The thumbnail sits next to the video with its extension
                                    // replaced, e.g. "/a/clip.mp4" gives "/a/clip.png".
                                    int index = job.getLocalPath().lastIndexOf(".");
                                    String thumbnailPath = job.getLocalPath().substring(0, index) + ".png";
                                    BufferedOutputStream newFile = new BufferedOutputStream(new FileOutputStream(thumbnailPath), FILE_BUFFER_SIZE);

                                    try {
                                        bmp.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, newFile);
                                    } finally {
                                        newFile.flush();
                                        newFile.close();
                                    }
                                }
                            }

                            success = true;
                        }
                    } catch (FileNotFoundException e) {
                        // rethrown so that the retry handler below takes it
                        throw e;
                    } catch (IOException e) {
                        // Other I/O errors, a broken copy among them, are only logged. success keeps
                        // its current value and the loop exits, since hasError is false.
                        Ln.e(e);
                    } finally {
                        stream.close();

                        outstreamLocal.flush();
                        outstreamLocal.close();
                    }

                    // The image is decoded again from disk with BITMAP_MAX_SIZE bounds, not with
                    // imageMaxSize.
                    if (success) {
                        Bitmap bitmap = null;
                        if (job.getType() == Type.Image)
                            bitmap = BitmapUtils.decodeFile(job.getLocalPath(), BITMAP_MAX_SIZE, BITMAP_MAX_SIZE);

                        if (job.getListener() != null)
                            job.getListener().onSuccess(bitmap, job.getLocalPath());

                        return true;
                    }

                    // failed() is called on each failed attempt. A job re-queued by the worker can
                    // report failed() more than once. The partial or empty file goes, so the retry
                    // downloads again.
                    new File(job.getLocalPath()).delete();
                    if (job.getListener() != null)
                        job.getListener().failed();
                } catch (DirNotCreatedException dnce) {
                    Ln.e(dnce);
                    hasError = true;

                    try {
                        Ln.e("Directory could not be created! Sleep for 1 sec!");
                        Thread.sleep(SLEEP_INTERVAL);
                    } catch (InterruptedException e) {
                        Ln.w(dnce);
                    }
                } catch (FileNotFoundException e) {
                    Ln.e(e);
                    hasError = true;

                    try {
                        Ln.e("File not found! Sleep for 1 sec!");
                        Thread.sleep(SLEEP_INTERVAL);
                    } catch (InterruptedException e1) {
                        Ln.w(e1);
                    }
                }
            } while (hasError && !forceStop && ++tries < ERROR_COUNT);
            stream.close();

        } catch (MalformedURLException e) {
            Ln.e(e);
            return false;
        } catch (IOException e) {
            Ln.e(e);
            return false;
        } catch (Exception ee) {
            Ln.e(ee);
            return false;
        }

        return false;
    }

    /**
     * Copies in BUFFER_SIZE chunks until end of stream and closes neither stream; download closes
     * both. An IOException is logged here and passed to the caller.
     */
    private void read(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length = 0;
        try {
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Ln.e(e);
            throw e;
        }
    }

    /**
     * Does nothing unless the job is an Image with a listener. A null decode result is reported
     * through failed().
     */
    private void decode(Job job) {
        if (job.getType() == Type.Image && job.getListener() != null) {
            Ln.d("Decode file [%s]", job.getLocalPath());
            Bitmap bitmap = null;

            if (imageMaxSize > 0)
                bitmap = BitmapUtils.decodeFile(job.getLocalPath(), imageMaxSize, imageMaxSize);
            else
                bitmap = BitmapUtils.decodeFile(job.getLocalPath(), BITMAP_MAX_SIZE, BITMAP_MAX_SIZE);

            if (bitmap != null)
                job.getListener().onSuccess(bitmap, job.getLocalPath());
            else
                job.getListener().failed();
        }
    }

    /**
     * SDK version helper. Now used only to support create thumbnail if android is Froyo or above.
     */
    static class VersionHelper {

        static Bitmap getThumb(Job job) {
            // The result may be null, in which case download writes no thumbnail.
            return ThumbnailUtils.createVideoThumbnail(job.getLocalPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        }
    }
    //endregion

}
