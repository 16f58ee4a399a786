/*
 * Shows an image fetched through the shared DownloadTask and cached at a local file path. Callers
 * set a remote URL and/or local path, optionally a size limit, then call loadImage, which derives
 * a default path when needed, picks a queue priority and enqueues a listener. The listener
 * re-queues on failure up to a limit and, on success, posts the bitmap to the UI thread once.
 * clearImage resets the paths and flag so late results are ignored. The context must be an
 * Activity.
 */
package com.sysavan.gemorolib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sysavan.gemorolib.sync.DownloadListener;
import com.sysavan.gemorolib.sync.DownloadTask;
import com.sysavan.gemorolib.sync.local.StorageUtil;

import java.io.File;

import roboguice.util.Ln;

public class RemoteImageView extends ImageView {

	/**
	 * failedCount rises before the check, so failures 1 to 3 re-queue and the fourth stops: four
	 * attempts in all.
	 */
	private final static int MAX_FAILED_COUNT = 4;

	private String remoteUrl;
	private String localPath;

	private int failedCount = 0;
	/**
	 * Stays -1 until setImageMaxSize is called; each queue call hands it to the shared downloader.
	 */
	private int imageMaxSize = -1;
	private Bitmap imageViewBitmap;
	/**
	 * Lets only the first delivered bitmap be shown until clearImage resets it.
	 */
	private boolean hasImage;

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setRemotePath(String remote) {
		remoteUrl = remote;
	}

	public void setLocalPath(String local) {
		localPath = local;
	}

	public void setImageMaxSize(int imageMaxSize) {
		this.imageMaxSize = imageMaxSize;
	}

	/**
	 * immediate matters only for a cached file (HighHead versus HighTail); a missing file is
	 * always queued HighTail.
	 */
	public void loadImage(boolean immediate) {

		// Only both null throws.
		if (remoteUrl == null && localPath == null) {
			throw new IllegalArgumentException("You must set the remote and local paths!");
		}

		// If there is no local path set then we are going to use a default path
		if (localPath == null) {
			// remoteUrl is non-null here because localPath is null; e.g. the URL "a" has hash 97
			// and maps to cache path plus /temp/97.jpg.
			localPath = StorageUtil.getBestCachePath(getContext()) + "/temp/" + remoteUrl.hashCode() + ".jpg";
		}

		File local = new File(localPath);
		if (local.exists()) {
			Ln.d("Image found on local storage : ["+localPath+"]");
			if (immediate) {
				queue(DownloadTask.Priority.HighHead);
			} else {
				queue(DownloadTask.Priority.HighTail);
			}
		}
		else {
			// Creates the folder chain so the download has a place to write the file.
			local.getParentFile().mkdirs();
			Ln.i("Image not found on local storage. Start download!");
			queue(DownloadTask.Priority.HighTail);
		}
	}

	@Override
	public void finalize() {
	}

	/**
	 * The listener captures priority, so each retry keeps the priority of the first request.
	 */
	private void queue(final DownloadTask.Priority priority) {
		DownloadTask downloader = DownloadTask.getInstance(getContext());
		downloader.setImageMaxSize(imageMaxSize);
		downloader.enqueue(remoteUrl, localPath, new DownloadListener() {
			@Override
			public void failed() {
				failedCount ++;
				if (failedCount < MAX_FAILED_COUNT) {
					queue(priority);
				}
			}

			@Override
			public void onSuccess(Bitmap bmp, String local) {
				// Drops results for a path that clearImage or setLocalPath has since replaced.
				if (localPath != null && localPath.equals(local)) {
					setFromLocal(bmp);
				}
			}
		}, DownloadTask.Type.Image, priority);
	}

	/**
	 * The bitmap may arrive off the UI thread, so it is posted there; the fields are set at once,
	 * before the post runs.
	 */
	private void setFromLocal(final Bitmap bitmap) {
		if (!hasImage && bitmap != null) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A clearImage that ran after this was posted has recycled the bitmap.
					if (!bitmap.isRecycled())
						RemoteImageView.this.setImageBitmap(bitmap);

				}
			});
			imageViewBitmap = bitmap;
			hasImage = true;
		}
	}

	/**
	 * Calls setImageBitmap directly, so it belongs on the UI thread; the bitmap is detached before
	 * it is recycled.
	 */
	public void clearImage() {
		remoteUrl = null;
		localPath = null;
		setImageBitmap(null);
		if (imageViewBitmap != null) {
			imageViewBitmap.recycle();
		}
		hasImage = false;
	}
}
