/*
 * Walks the app from the language screen to game main, then into the memory game, how to play, the
 * save score screen and the product grid. It clicks views and builds each next activity from the
 * intent the last one started. gameMain primes the database, runs each started SyncService by hand
 * and can wait for DownloadThread.DONE; game() starts at once and waits for the deal dialog to
 * close. Because the game's clock follows the looper, idling for set durations checks the preview
 * length, the clock, penalties and pauses exactly. Tiles are compared by Bitmap identity.
 */
package com.sysavan.mora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.service.DownloadThread;
import com.sysavan.mora.service.SyncService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Game main, the memory game, how to play, saving a score and the game image grid, from the first start. The game's clock (System.currentTimeMillis) follows the looper's time. */
@RunWith(HostRunner.class)
@Config(instrumentedPackages = "com.sysavan.mora")
public class GameTest {
	/**
	 * Builds the class named in the last started intent, with that intent, and runs setup; if
	 * nothing was started the intent is null and this fails.
	 */
	static Activity next(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return next(a);
	}

	static void idle(long ms) {
		// idleFor advances the looper's clock and runs everything due by then, so idle(0) runs
		// only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Launcher (database from an earlier run): Nederland, the sync starts, home, game main. */
	static Activity gameMain(boolean waitForSync) throws Exception {
		new DbAdapter(RuntimeEnvironment.getApplication()).open().close();
		Activity home = tap(Robolectric.buildActivity(SelectLanguageActivity.class).setup().get(), R.id.btnNederland);
		// Robolectric doesn't run started services itself, so each queued intent is given to a
		// SyncService built here, with start id 1.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			Robolectric.buildService(SyncService.class, i).create().startCommand(0, 1);
		// Waits up to 600 × 50 ms = 30 s for the static DONE flag.
		for (int n = 0; waitForSync && !DownloadThread.DONE && n < 600; n++)
			Thread.sleep(50);
		return tap(home, R.id.btnHomeGame);
	}

	/** Start game at once: the game waits for the sync, then deals. */
	static GameActivity game() throws Exception {
		GameActivity g = (GameActivity) tap(gameMain(false), R.id.btnStartGame);
		dealt();
		return g;
	}

	static void dealt() throws InterruptedException {
		// Sleeping lets the sync's threads go on, and idle(0) delivers what they posted; this
		// gives up after 30 s.
		for (int n = 0; ShadowDialog.getLatestDialog().isShowing() && n < 600; n++) {
			Thread.sleep(50);
			idle(0);
		}
	}

	static ImageView tile(Activity g, int n) {
		// Index n maps to row n/4+1 and column n%4+1, so tile 6 is imageView23.
		return (ImageView) g.findViewById(g.getResources().getIdentifier("imageView" + (n / 4 + 1) + (n % 4 + 1), "id", g.getPackageName()));
	}

	static Bitmap shown(Activity g, int n) {
		return ((BitmapDrawable) tile(g, n).getDrawable()).getBitmap();
	}

	/** The preview a person memorises: eight images, each on two tiles. */
	static Bitmap[] preview(Activity g) {
		Bitmap[] b = new Bitmap[16];
		List<Bitmap> l = new ArrayList<>();
		for (int n = 0; n < 16; n++)
			l.add(b[n] = shown(g, n));
		// The set and the counts rely on the same Bitmap object being shown on both tiles of a
		// pair.
		assertEquals(8, new HashSet<>(l).size());
		for (Bitmap x : l)
			assertEquals(2, l.stream().filter(y -> y == x).count());
		return b;
	}

	/**
	 * Returns the other tile that shows the same Bitmap, or -1; after preview() has passed, every
	 * tile has one.
	 */
	static int partner(Bitmap[] b, int n) {
		for (int m = 0; m < 16; m++)
			if (m != n && b[m] == b[n])
				return m;
		return -1;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent tapIntent(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void gameMainShowsTheTop5AndOpensTheGameAndHowToPlay() throws Exception {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		// Six scores go in and only five rows show, highest first, so 1 is dropped and the last
		// row holds 3.
		for (int p : new int[] {3, 9, 5, 1, 7, 8})
			db.insertScore("P" + p, p);
		Activity main = gameMain(true);
		ListView list = main.findViewById(R.id.listViewHighScores);
		assertEquals(5, list.getCount());
		// The ListView creates row views only when laid out, and 1000 px leaves room for all five
		// rows.
		list.layout(0, 0, 320, 1000);
		assertEquals("1. P9", text(list.getChildAt(0), R.id.itemTextViewScoreName));
		assertEquals("3", text(list.getChildAt(4), R.id.itemTextViewScorePoints));
		assertEquals(HowToPlayActivity.class.getName(), tapIntent(main, R.id.btnHowToPLayGame).getComponent().getClassName());
		assertEquals(GameActivity.class.getName(), tapIntent(main, R.id.btnStartGame).getComponent().getClassName());
	}

	@Test
	public void howToPlayShowsFourBulletedLines() throws Exception {
		Activity h = tap(gameMain(true), R.id.btnHowToPLayGame);
		for (int n = 1; n <= 4; n++) {
			CharSequence t = ((TextView) h.findViewById(h.getResources().getIdentifier("howtoplay_bullet_" + n, "id", h.getPackageName()))).getText();
			assertEquals(h.getString(h.getResources().getIdentifier("gameExplanation_bullet_" + n, "string", h.getPackageName())), t.toString());
			// Exactly one BulletSpan must cover each line.
			assertEquals(1, ((Spanned) t).getSpans(0, t.length(), BulletSpan.class).length);
		}
	}

	@Test
	public void memoryGameShowsThenHidesTheSyncedImagesAndOrders() throws Exception {
		GameActivity g = game();
		Bitmap[] b = preview(g);
		// After the 5 s preview, tiles show something other than their image.
		idle(5000);
		assertNotSame(b[0], shown(g, 0));
		int m = partner(b, 0);
		tile(g, 0).performClick();
		tile(g, m).performClick();
		assertSame(b[0], shown(g, 0));
		assertSame(b[0], shown(g, m));
		// The order button opens the main screen on tab 1.
		Intent order = tapIntent(g, R.id.btnBestellen);
		assertEquals(MainScreenActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(1, order.getIntExtra(MainScreenActivity.SET_CURRENT_TAB, 0));
		// Back only opens a confirm dialog; the game finishes, and goes to the save score screen,
		// once the positive button is clicked.
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(g.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(g.isFinishing());
		assertEquals(DialogSaveScoreActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPairCosts10sAndAllPairsStartAShorterLevel() throws Exception {
		GameActivity g = game();
		Bitmap[] b = preview(g);
		// The level 1 preview must end between 4.9 s and 5.1 s.
		idle(4900);
		assertSame(b[0], shown(g, 0));
		idle(200);
		assertNotSame(b[0], shown(g, 0));
		// other is 1, or 2 when 1 is tile 0's partner, so it never matches tile 0; third is 3 or
		// 4, chosen the same way, and stays closed while the wrong pair shows.
		int other = b[1] == b[0] ? 2 : 1, third = partner(b, 0) == 3 ? 4 : 3;
		tile(g, 0).performClick();
		tile(g, other).performClick();
		tile(g, third).performClick();
		assertNotSame(b[third], shown(g, third));
		// Leaving the screen and coming back: the pair still closes and the clock runs on.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(g);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(g);
		idle(1000);
		assertNotSame(b[0], shown(g, 0));
		// The clock starts at 03:00 when the preview ends; the wrong pair costs 10 s and about 1.1
		// s has run, leaving 168.9 s, shown as 02:48 or 02:49.
		assertTrue(text(g, R.id.textViewTime).matches("Tijd: 02:4[89]"));
		for (int n = 0; n < 16; n++)
			if (n < partner(b, n)) {
				tile(g, n).performClick();
				tile(g, partner(b, n)).performClick();
			}
		assertEquals("Level voltooid!", ShadowToast.getTextOfLatestToast());
		assertEquals("Level: 2", text(g, R.id.textViewLevel));
		dealt();
		b = preview(g);
		// The level 2 preview is shorter and must end between 4.4 s and 4.6 s.
		idle(4400);
		assertSame(b[5], shown(g, 5));
		idle(200);
		assertNotSame(b[5], shown(g, 5));
	}

	@Test
	public void pauseStopsTheClockAndTimeUpSavesAScoreInTheTop5() throws Exception {
		GameActivity g = game();
		Bitmap[] b = preview(g);
		// A pause during the preview doesn't start the clock early.
		g.findViewById(R.id.btnPause).performClick();
		idle(1000);
		g.findViewById(R.id.btnPause).performClick();
		idle(1200);
		// 2.2 s after the deal the clock still reads 03:00, so the paused second didn't count.
		assertEquals("Tijd: 03:00", text(g, R.id.textViewTime));
		idle(3000);
		g.findViewById(R.id.btnPause).performClick();
		assertEquals("Verder", text(g, R.id.btnPause));
		String time = text(g, R.id.textViewTime);
		// A tile clicked while paused stays closed, and the clock doesn't move for the next 60 s.
		tile(g, 0).performClick();
		idle(60000);
		assertNotSame(b[0], shown(g, 0));
		assertEquals(time, text(g, R.id.textViewTime));
		g.findViewById(R.id.btnPause).performClick();
		idle(1000);
		assertNotEquals(time, text(g, R.id.textViewTime));
		tile(g, 0).performClick();
		tile(g, partner(b, 0)).performClick();
		// Idling 181 s runs out the three-minute clock whatever is left on it, which ends the game
		// after one matched pair.
		idle(181000);
		assertTrue(g.isFinishing());
		Activity s = next(g);
		assertEquals("Je score: 1", s.getTitle().toString());
		s.findViewById(R.id.btnSaveScore).performClick();
		assertEquals("Vul je naam in", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.editTextName)).setText(" Piet ");
		s.findViewById(R.id.btnSaveScore).performClick();
		assertTrue(s.isFinishing());
		ListView list = Robolectric.buildActivity(GameMainActivity.class).setup().get().findViewById(R.id.listViewHighScores);
		list.layout(0, 0, 320, 1000);
		assertEquals("1. Piet", text(list.getChildAt(0), R.id.itemTextViewScoreName));
	}

	@Test
	public void gameProductsGridDownloadsEachImageFromItsUrl() throws Exception {
		GameActivity g = game();
		GridView grid = g.findViewById(R.id.gridViewGameProducts);
		// Laying out the grid makes it create its eight cells.
		grid.layout(0, 0, 320, 400);
		assertEquals(8, grid.getChildCount());
		Cursor c = ((CursorAdapter) grid.getAdapter()).getCursor();
		for (int n = 0; n < 8; n++) {
			c.moveToPosition(n);
			// Column 3 holds the image URL; only rows with one should end up with a bitmap, and
			// the loop polls up to 100 × 20 ms for it.
			boolean url = c.getString(3).length() > 0;
			ImageView iv = grid.getChildAt(n).findViewById(R.id.itemProductImageView);
			for (int k = 0; k < 100 && url && ((BitmapDrawable) iv.getDrawable()).getBitmap() == null; k++) {
				Thread.sleep(20);
				idle(0);
			}
			assertEquals(url, ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
		}
	}
}
