/*
 * Thread holding a context, an id and an ImageView; its constructor is private, and run only
 * lowers the thread's priority.
 */
package com.sysavan.mora.service;

import android.content.Context;
import android.os.Process;
import android.widget.ImageView;

public class ImageDownloadThread extends Thread {

	private Context mContext;
	private ImageView mImageView;
	private Long mId;

	private ImageDownloadThread(Context aContext, long aId, ImageView aImageView) {
		mContext = aContext;
		mId = aId;
		mImageView = aImageView;
	}

	@Override
	public void run() {

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

	}

}
