/*
 * Both decoders make two passes over the same data. The first pass only reads the image's
 * dimensions into the Options, sampleSize turns them into a power-of-two divisor, and the second
 * pass decodes the pixels at that reduced size. The divisor is never below 1, so a small image is
 * never enlarged.
 */
package com.sysavan.gemorolib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than a given box, by sub-sampling (inSampleSize) from the image bounds.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Reads the whole stream (it can be read only once) and decodes it to fit within width x height.
	 * The stream is not closed.
	 *
	 * @return the bitmap, or null if the data cannot be decoded
	 */
	public static Bitmap decodeStream(InputStream stream, int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = stream.read(buffer)) != -1) {
			bytes.write(buffer, 0, length);
		}
		byte[] data = bytes.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this mode no pixels are allocated and the call returns null, but outWidth and
		// outHeight are filled in.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		// This must be reset, or the second call would also return only the bounds.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes the file to fit within width x height.
	 *
	 * @return the bitmap, or null if the file is missing or cannot be decoded
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The extension with its dot, as written, e.g. "/a/b.png" gives ".png"; "" when the file name has none.
	 */
	public static String extractExtensionFromFile(String path) {
		int dot = path.lastIndexOf('.');
		// Covers a dot in a directory name: "/a.b/c" has its last dot before its last slash, so it
		// gives "". A name with no dot compares -1 with -1 and also gives "".
		if (dot <= path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot);
	}

	/**
	 * Smallest power of two that brings the bounds read into options within width x height.
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// A 1000x600 image into 300x300: at 2 the width is still 500 > 300; at 4 it is 250x150, so
		// the result is 4. The test is strict, so 600/2 = 300 fits exactly.
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		return sample;
	}
}
