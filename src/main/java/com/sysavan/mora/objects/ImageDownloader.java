/*
 * download first checks the cache when caching is on; otherwise it starts a DownloadAsyncTask that
 * remembers the view's tag at that moment. When the task ends, it caches the result and then sets
 * it, only if the tag still matches when view checking is on. AsyncTask requires execute on the
 * main thread, so download and onPostExecute both run there and the plain HashMap is never touched
 * from two threads.
 */
package com.sysavan.mora.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.sysavan.mora.adapters.DbAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an image in the background and shows it in an ImageView. The bitmap is decoded off the
 * UI thread and set on it in onPostExecute.
 */
public class ImageDownloader
{
	private boolean				mUseCache;
	private boolean				mCheckView;

	// Bitmaps by the id passed to download(), kept when mUseCache is set.
	private Map<String, Bitmap>	mCache	= new HashMap<String, Bitmap>();

	/**
	 * @param useCache keep downloaded bitmaps by id, so a rebound row needs no second download.
	 * @param checkView set the bitmap only if the view still carries the tag it had when the
	 *            download began; a recycled row view then keeps its new content.
	 * The context, the DbAdapter and the placeholder id (0, none) are not needed here.
	 */
	public ImageDownloader(Context context, DbAdapter aDbAdapter, boolean useCache, boolean checkView, int placeholderId)
	{
		mUseCache = useCache;
		mCheckView = checkView;
	}

	public void download(String url, String id, ImageView imageView)
	{
		if (mUseCache)
		{
			Bitmap bmp = mCache.get(id);
			if (bmp != null)
			{
				imageView.setImageBitmap(bmp);
				return;
			}
		}
		// Two calls for the same id before the first one finishes start two downloads, and the
		// later result overwrites the cache entry.
		new DownloadAsyncTask(id, imageView).execute(url);
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, Bitmap>
	{
		private String		mId;
		private ImageView	mImageView;
		private Object		mTag;

		public DownloadAsyncTask(String id, ImageView imageView)
		{
			mId = id;
			mImageView = imageView;
			// The tag is captured now, on the calling thread, so it reflects what the view showed
			// when this download was requested.
			mTag = imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Bitmap bmp = null;
			InputStream is = null;
			try
			{
				is = new URL(params[0]).openStream();
				// Null when the data is not an image.
				bmp = BitmapFactory.decodeStream(is);
			}
			catch (Exception e)
			{
				// A failed download leaves bmp null, so onPostExecute neither caches nor sets
				// anything and the view keeps its current image.
				Log.w("ImageDownloader", "Error while retrieving bitmap from " + params[0], e);
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (Exception e)
				{
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result != null)
			{
				if (mUseCache)
				{
					mCache.put(mId, result);
				}
				Object tag = mImageView.getTag();
				// With checking on, a row tagged "a" and then rebound to "b" rejects the bitmap
				// for "a", while the cache still keeps it. Two null tags also count as a match.
				if (!mCheckView || (mTag == null ? tag == null : mTag.equals(tag)))
				{
					mImageView.setImageBitmap(result);
				}
			}
			super.onPostExecute(result);
		}
	}
}
