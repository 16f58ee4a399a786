/*
 * Checks that GameCursorAdapter shows a row's stored ImageData blob. A one-row MatrixCursor
 * carries a PNG from the stubs data folder and an empty ImageURL. The image view of that row must
 * end up holding a bitmap.
 */
package com.sysavan.mora.adapters;

import static org.junit.Assert.*;

import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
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
	/** A stored blob is shown as it is; the download path for a row without one runs in GameTest. */
	@Test
	public void showsTheStoredBlob() throws Exception {
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "ProductId", "ImageData", "ImageURL"});
		c.addRow(new Object[] {1, "102", Files.readAllBytes(new File("stubs/data/feed.example/images/kroket.png").toPath()), ""});
		GameCursorAdapter a = new GameCursorAdapter(RuntimeEnvironment.getApplication(), null, R.layout.product_grid_item, c, new String[] {}, new int[] {});
		// Position 0 is the only row, and no old view is offered for reuse.
		ImageView v = a.getView(0, null, null).findViewById(R.id.itemProductImageView);
		assertNotNull(((BitmapDrawable) v.getDrawable()).getBitmap());
	}
}
