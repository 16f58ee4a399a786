/*
 * Stores product bitmaps as PNG files in one fixed folder on external storage, builds file URIs
 * for them by name, and empties that folder. All three methods build the same folder path
 * independently, so a name saved by saveBitmap maps to the URI from getImageUri.
 */
package com.sysavan.mora.xml;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.util.Ln;

public class ImageUtils
{
	public static void saveBitmap(String name, Bitmap bmp)
	{
		try
		{
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File dir = new File(extStorageDirectory + "/snackapp/");
			dir.mkdir();

			File file = new File(dir, name + ".png");
			// The trailing separator makes the prefix test reject names that resolve outside the
			// folder, e.g. "../x" resolves beside it and is skipped with a warning.
			String dirPath = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(dirPath))
			{
				Ln.w("Invalid bitmap name: " + name);
				return;
			}
			Ln.d("Saving bitmap: " + name);

			// The finally closes the stream even when compress or flush throws.
			FileOutputStream outStream = new FileOutputStream(file);
			try
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 90, outStream);
				outStream.flush();
			}
			finally
			{
				outStream.close();
			}
		}
		catch (Exception e)
		{
			// Every failure, including a rejected path's I/O, is only printed; callers get no
			// signal.
			e.printStackTrace();
		}
	}

	public static Uri getImageUri(String name)
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File root = new File(extStorageDirectory + "/snackapp/");
		// Builds the path only, without creating the folder or checking that the file exists.
		return Uri.fromFile(new File(root, name + ".png"));
	}

	public static void deleteAll()
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File dir = new File(extStorageDirectory + "/snackapp/");
		dir.mkdirs();
		// listFiles gives null when the folder cannot be read; only direct entries are deleted,
		// and File.delete fails on a non-empty subfolder.
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}
}
