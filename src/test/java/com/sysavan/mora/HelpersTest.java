/*
 * Checks the rename favorite dialog's layout and the drag and pinch matrix built by
 * HelperClass.handlTouchEvent. It also checks that ImageUtils keeps its files in one directory and
 * that layouts with custom views inflate. MotionEvents are built by hand, with pointer ids 0 and 1
 * in the order the coordinates are given. One plain Activity per test instance supplies the layout
 * inflater.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.views.MapPopup;
import com.sysavan.mora.xml.ImageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The rename favorite dialog screen and the helpers: pinch/drag matrix, image files, custom views. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest
{
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void renameFavoriteDialogOpensWithItsLayout()
	{
		Activity d = Robolectric.buildActivity(RenameFavoriteDialog.class).setup().get();
		// The first child of the content frame is the inflated layout, with the title text at
		// index 0 and the EditText at index 1.
		ViewGroup l = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(d.getWindow().isFloating() && l.getChildAt(1) instanceof EditText);
		assertEquals(d.getString(R.string.dialogRenameFavoriteTitle), ((TextView) l.getChildAt(0)).getText().toString());
	}

	/** A touch with one or two fingers at x0,y0[,x1,y1]. */
	private static MotionEvent touch(int action, float... xy)
	{
		// Coordinates come in x,y pairs, so a trailing odd value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			(p[i] = new MotionEvent.PointerProperties()).id = i;
			(c[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void dragMovesAndPinchScalesTheMatrix()
	{
		HelperClass.Params p = new HelperClass.Params();
		HelperClass.handlTouchEvent(p, touch(MotionEvent.ACTION_DOWN, 10, 10));
		HelperClass.handlTouchEvent(p, touch(MotionEvent.ACTION_MOVE, 30, 50));
		HelperClass.handlTouchEvent(p, touch(MotionEvent.ACTION_UP, 30, 50));
		float[] v = { 0, 0 };
		p.mMatrix.mapPoints(v);
		// The drag from (10,10) to (30,50) moves by (20,40), so the origin lands there.
		assertArrayEquals(new float[] { 20, 40 }, v, 0.01f);
		// Fingers 50 px apart, then 100: twice the size around their first midpoint (15,20).
		p = new HelperClass.Params();
		// The pointer-down action carries pointer index 1 in its index bits; the fingers at (0,0)
		// and (30,40) are 50 px apart.
		HelperClass.handlTouchEvent(p, touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 30, 40));
		HelperClass.handlTouchEvent(p, touch(MotionEvent.ACTION_MOVE, 0, 0, 60, 80));
		v = new float[] { 0, 0 };
		p.mMatrix.mapPoints(v);
		// Scaling by 2 around (15,20) sends the origin to 15+2×(0−15) = −15 and 20+2×(0−20) = −20.
		assertArrayEquals(new float[] { -15, -20 }, v, 0.01f);
	}

	@Test
	public void imageFilesStayInSnackapp()
	{
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageUtils.deleteAll();
		ImageUtils.saveBitmap("a", b);
		ImageUtils.saveBitmap("../b", b);
		File dir = new File(ImageUtils.getImageUri("a").getPath()).getParentFile();
		// Only a.png may appear; the ../b name must not leave any file in this directory or the
		// one above it.
		assertArrayEquals(new String[] { "a.png" }, dir.list());
		assertTrue(!new File(dir.getParentFile(), "b.png").exists());
		ImageUtils.deleteAll();
		assertEquals(0, dir.list().length);
	}

	@Test
	public void customViewsOfTheLayouts()
	{
		// Inflation throws if a view class named in a layout can't be built.
		for (int l : new int[] { R.layout.highscores_list_row, R.layout.game_screen, R.layout.game_main, R.layout.product_search })
			a.getLayoutInflater().inflate(l, null);
		assertTrue(a.getLayoutInflater().inflate(R.layout.map_popup, null) instanceof MapPopup);
		// The font text views load their font from the assets.
		TextView t = a.getLayoutInflater().inflate(R.layout.howtoplay, null).findViewById(R.id.howtoplay_bullet_1);
		// The font must be set and must differ from the platform default.
		assertTrue(t.getTypeface() != null && t.getTypeface() != Typeface.DEFAULT);
	}
}
