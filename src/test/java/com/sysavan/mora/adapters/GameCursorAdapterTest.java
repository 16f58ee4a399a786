package com.sysavan.mora.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class GameCursorAdapterTest {
	static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void showsTheStoredBlobElseDownloadsTheUrl() throws Exception {
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "ProductId", "ImageData", "ImageURL"});
		c.addRow(new Object[] {1, "102", Files.readAllBytes(new File("stubs/data/feed.example/images/kroket.png").toPath()), ""});
		c.addRow(new Object[] {2, "101", null, "http%3A%2F%2Ffeed.example%2Fimages%2Ffrikandel.png"});
		c.addRow(new Object[] {3, "103", new byte[0], ""});
		GameCursorAdapter a = new GameCursorAdapter(RuntimeEnvironment.getApplication(), null, R.layout.product_grid_item, c, new String[] {}, new int[] {});
		ImageView[] v = new ImageView[3];
		for (int n = 0; n < 3; n++)
			v[n] = a.getView(n, null, null).findViewById(R.id.itemProductImageView);
		assertNotNull(shown(v[0]));
		assertNull(shown(v[1]));
		for (int n = 0; shown(v[1]) == null && n < 200; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown(v[0]).getWidth(), shown(v[1]).getWidth());
		assertNull(shown(v[2]));
	}
}
