/*
 * Drives the DownloadTask singleton on its own worker thread. Listeners append each outcome to a
 * synchronized list, and idle() polls the worker's thread state to tell when the queue has
 * drained. The tests cover priority order, low jobs held back until Wi-Fi, four tries for a failed
 * download, decoding a file already present within the max size, and going on after stop. They
 * also check that failing jobs don't block later ones. The last test covers the BitmapUtils and
 * EscapeChars rules that the queue relies on.
 */
package com.sysavan.gemorolib.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysavan.gemorolib.sync.DownloadTask.Priority;
import com.sysavan.gemorolib.sync.DownloadTask.Type;
import com.sysavan.gemorolib.utils.BitmapUtils;
import com.sysavan.gemorolib.utils.EscapeChars;
import com.sysavan.host.HostRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The background download queue's rules, and the bitmap bounds and URL unescaping they rest on. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTaskTest {
	static final File PNG = new File("stubs/data/feed.example/images/frikandel.png"); // 48x48
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because listeners add from the worker thread while the test thread reads.
	 */
	final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * JUnit makes a new instance per test, so every test gets a new singleton and worker.
	 */
	final DownloadTask task = fresh();

	DownloadTask fresh() {
		// getInstance would otherwise hand back the previous test's instance, along with its queue
		// and thread.
		ReflectionHelpers.setStaticField(DownloadTask.class, "sInstance", null);
		return DownloadTask.getInstance(app);
	}

	/** Records each outcome; a success waits for release before the worker goes on. */
	DownloadListener record(String name, CountDownLatch release) {
		// A success blocks on the latch, which keeps the worker busy with this job so others can
		// queue behind it; a latch counted to zero never blocks.
		return new DownloadListener() {
			public void onSuccess(Bitmap bitmap, String path) {
				results.add(name + " " + bitmap.getWidth());
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}

			public void failed() {
				results.add(name + " failed");
			}
		};
	}

	void enqueue(String url, String local, String name, Priority priority) {
		task.enqueue(url, local, record(name, new CountDownLatch(0)), Type.Image, priority);
	}

	String cached(String name) throws IOException {
		File f = new File(app.getCacheDir(), name + ".png");
		// Files.copy fails if the target exists, so each name may be cached only once per test.
		Files.copy(PNG.toPath(), f.toPath());
		return f.getPath();
	}

	/** Waits until the worker waits. */
	void idle() throws InterruptedException {
		Thread worker = ReflectionHelpers.getField(task, "downloadThread");
		// The loop always sleeps at least four times (200 ms) so a just-enqueued job can wake the
		// worker, then waits until it is WAITING again, giving up after 200 polls (10 s).
		for (int i = 0; i < 200 && (i < 4 || worker.getState() != Thread.State.WAITING); i++)
			Thread.sleep(50);
	}

	void wifi(boolean on) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void highJobsGoFirstLowJobsDownloadOnlyOnWifi() throws Exception {
		// The low job still completes in this first part because its local file already exists,
		// and the second test shows that such a file needs no download.
		wifi(false);
		CountDownLatch release = new CountDownLatch(1);
		// Job a holds the worker inside onSuccess until release, so low and high are both queued
		// before either runs.
		task.enqueue("http://feed.example/a", cached("a"), record("a", release), Type.Image, Priority.HighTail);
		idle();
		enqueue("http://feed.example/low", cached("low"), "low", Priority.LowTail);
		enqueue("http://feed.example/high", cached("high"), "high", Priority.HighTail);
		release.countDown();
		idle();
		// High comes before low even though it was queued later.
		assertEquals("[a 48, high 48, low 48]", results.toString());

		results.clear();
		String image = "http://feed.example/images/kipcorn.png";
		File low = new File(app.getCacheDir(), "low/kipcorn.png");
		// Neither file exists here, so both jobs need a real download, and with Wi-Fi off only the
		// high one goes ahead.
		enqueue(image, low.getPath(), "low", Priority.LowHead);
		enqueue(image, new File(app.getCacheDir(), "high/kipcorn.png").getPath(), "high", Priority.HighHead);
		idle();
		assertEquals("[high 48]", results.toString());
		assertFalse(low.exists());
		// The low job waits for Wi-Fi and the next wakeUp.
		wifi(true);
		task.wakeUp();
		idle();
		assertEquals("[high 48, low 48]", results.toString());
	}

	@Test
	public void aFailedDownloadIsTriedFourTimesAndAnExistingFileIsDecodedWithinTheSize() throws Exception {
		enqueue("http://feed.example/images/none.png", new File(app.getCacheDir(), "none.png").getPath(), "none", Priority.HighTail);
		idle();
		// Running the main looper lets anything the worker posted there go through before the
		// broadcasts are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(8, downloads()); // "downloading" on and off: four tries
		// With a limit of 20, the 48 px file halves to 24, which is still too large, then to 12,
		// which fits, giving width 12.
		task.setImageMaxSize(20);
		enqueue("http://feed.example/images/none.png", cached("known"), "known", Priority.HighTail);
		idle();
		assertEquals("[known 12]", results.toString());
		// Still 8, so the existing file was decoded without another download, even though that URL
		// fails.
		assertEquals(8, downloads());
	}

	@Test
	public void aStoppedQueueGoesOnAtWakeUpAndDataThatCantBeStoredFails() throws Exception {
		// The job queued after stop still completes, as the assertion below requires.
		task.stop();
		idle();
		enqueue("http://feed.example/a", cached("a"), "a", Priority.HighTail);
		idle();
		assertEquals("[a 48]", results.toString());

		// Data that is no image fails each try and leaves no file behind.
		File feed = new File(app.getCacheDir(), "feed.png");
		// The job's listener gets a failed call once for each of the four tries.
		enqueue("http://feed.example/productfeed(nl-NL).xml", feed.getPath(), "feed", Priority.HighTail);
		idle();
		assertEquals("[a 48, feed failed, feed failed, feed failed, feed failed]", results.toString());
		assertFalse(feed.exists());

		// A file that can't be written, inside a file, doesn't hold up the jobs behind it.
		enqueue("http://feed.example/images/kipcorn.png", new File(cached("file"), "kipcorn.png").getPath(), "x", Priority.HighTail);
		enqueue("http://feed.example/b", cached("b"), "b", Priority.HighTail);
		// Polls for b's own result for up to 10 s, instead of relying on the worker's state while
		// x is being retried.
		for (int i = 0; i < 200 && !results.contains("b 48"); i++)
			Thread.sleep(50);
		// Stopping here ends the worker before the next test starts its own.
		task.stop();
		assertTrue(results.contains("b 48"));
	}

	long downloads() {
		// Counts the broadcasts the shadow application recorded with this action.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.sysavan.gemorolib.backgroundData".equals(i.getAction())).count();
	}

	/** The size rule that decoding rests on, and the unescaping of the product feed's image URLs. */
	@Test
	public void bitmapBoundsAndUrlUnescaping() {
		// Each row is max width, max height, expected width: 48 fits 48x48 as is; a width of 47
		// forces one halving to 24; a height of 20 forces two halvings to 12.
		for (int[] box : new int[][] { { 48, 48, 48 }, { 47, 100, 24 }, { 100, 20, 12 } })
			assertEquals(box[2], BitmapUtils.decodeFile(PNG.getPath(), box[0], box[1]).getWidth());
		// A missing file yields null rather than an exception.
		assertNull(BitmapUtils.decodeFile(new File(app.getCacheDir(), "none.png").getPath(), 10, 10));

		assertEquals("a b.png", EscapeChars.fromURL("a%20b.png"));
		assertEquals("a b", EscapeChars.fromURL("a+b"));
		// A percent sign with no hex digits after it is left as it is.
		assertEquals("100%", EscapeChars.fromURL("100%"));
	}
}
