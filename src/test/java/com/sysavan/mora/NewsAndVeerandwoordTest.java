/*
 * Tests the news screen and the responsible-frying page, each opened through its home-screen
 * button. open takes the intent the button started and builds that activity, so it follows
 * whatever the home screen launches. news waits for the download's progress dialog to close before
 * reading the rows. NewsListXMLHandler is also parsed directly. The unreadable-feed test routes
 * all HTTP through a one-shot proxy on loopback, which answers with a cut-off feed.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.objects.News;
import com.sysavan.mora.xml.NewsListXMLHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The responsible-frying page and the news, both opened from the home screen. */
@RunWith(HostRunner.class)
public class NewsAndVeerandwoordTest
{
	private static Activity open(int button) throws Exception
	{
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(button).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		// The class is resolved from the intent's component and the intent itself is passed on, so
		// its extras reach the built activity.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Opens the news and waits while the progress dialog shows; gives the rows. */
	private static LinearLayout news() throws Exception
	{
		Activity news = open(R.id.btnHomeNews);
		// Shown in onPreExecute (the download may already be over here).
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must be the progress dialog; a dialog of any other kind fails here.
		assertTrue(d instanceof ProgressDialog);
		// Waits at most 400 × 50 ms, about 20 s. Each round idles the main looper so the task's
		// completion can run and dismiss the dialog.
		for (int i = 0; i < 400 && d.isShowing(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(d.isShowing());
		return (LinearLayout) news.findViewById(R.id.layoutContent);
	}

	@Test
	public void fryingPageLinksItsWebAddress() throws Exception
	{
		TextView tv = (TextView) open(R.id.btnHomeVerantwoord).findViewById(R.id.friturenText);
		// The spans are collected over the whole text, and there must be exactly one link.
		URLSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://www.verantwoordfrituren.example", links[0].getURL());
		assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
		// The span's click starts the VIEW intent, and the test reads it from the application's
		// shadow.
		links[0].onClick(tv);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.verantwoordfrituren.example"), view.getData());
	}

	@Test
	public void newsRowsShowAndHideTheirSummary() throws Exception
	{
		LinearLayout rows = news();
		assertEquals(3, rows.getChildCount());
		View row = rows.getChildAt(0);
		TextView summary = (TextView) row.findViewById(R.id.textViewNewsSummary);
		assertEquals("Nieuw: de pikante viandel", ((TextView) row.findViewById(R.id.textViewNewsTitle)).getText().toString());
		// The text is trimmed because the shown summary may carry surrounding whitespace.
		assertEquals("Vanaf deze week ligt de pikante viandel in de Belgische snackbars.", summary.getText().toString().trim());
		assertEquals(View.GONE, summary.getVisibility());
		// A title tap shows that row's summary and line and leaves the other rows collapsed. The
		// arrow tap hides both again.
		row.findViewById(R.id.textViewNewsTitle).performClick();
		assertEquals(View.VISIBLE, summary.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewNewsLine).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.textViewNewsSummary).getVisibility());
		row.findViewById(R.id.imageViewArrowNext).performClick();
		assertEquals(View.GONE, summary.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imageViewNewsLine).getVisibility());
	}

	@Test
	public void handlerReadsTitleAndSummaryOfEachItemOnly() throws Exception
	{
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		NewsListXMLHandler h = new NewsListXMLHandler(RuntimeEnvironment.getApplication());
		xr.setContentHandler(h);
		// The feed-level title and the summary outside any item must be ignored. The item title's
		// whitespace is trimmed and its entity is decoded. CDATA comes through as raw markup, and
		// an item with no summary gets an empty one rather than null.
		xr.parse(new InputSource(new StringReader("<news><title>Feed</title>"
				+ "<item><title>\n  Friet &amp; saus </title><link>x</link><summary><![CDATA[<b>Vet</b>]]></summary></item>"
				+ "<item><title>Zonder samenvatting</title></item><summary>los</summary></news>")));
		List<News> l = h.getList();
		assertEquals(2, l.size());
		assertEquals("Friet & saus", l.get(0).Title);
		assertEquals("<b>Vet</b>", l.get(0).Summary);
		assertEquals("Zonder samenvatting", l.get(1).Title);
		assertEquals("", l.get(1).Summary);
	}

	/** A feed that can't be read (a proxy answers with half a feed) leaves no rows and closes the dialog. */
	@Test
	public void unreadableFeedLeavesTheListEmpty() throws Exception
	{
		// Port 0 picks a free port. A backlog of 1 and the loopback address are enough for the
		// single request.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A one-element array lets the lambda hand the request line back to the test thread.
		String[] asked = new String[1];
		Thread t = new Thread(() -> {
			try (Socket s = proxy.accept())
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
				asked[0] = r.readLine();
				// The headers are read up to the blank line before any reply is sent. The reply is
				// an HTTP/1.0 response whose XML stops mid-element, so parsing it fails.
				for (String l = asked[0]; l != null && !l.isEmpty(); l = r.readLine())
					;
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n<news><item><title>Half".getBytes());
			}
			catch (IOException e)
			{
			}
		});
		t.start();
		ProxySelector old = ProxySelector.getDefault();
		// Every URI is routed through the local proxy, so the app's feed request reaches the fake
		// server.
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e)
			{
			}
		});
		try
		{
			// No rows are built from the broken feed, and news() has already checked that the
			// dialog closed.
			assertEquals(0, news().getChildCount());
			t.join(5000);
			// The join waits at most 5 s. Through an HTTP proxy the request line carries the
			// absolute URI, which shows which feed was asked for.
			assertTrue(asked[0], asked[0].startsWith("GET http://phoneapi.provider.example/newsfeed.xml"));
		}
		finally
		{
			// The default selector is restored and the socket closed even when an assertion fails,
			// so later tests are not routed to a dead proxy.
			ProxySelector.setDefault(old);
			proxy.close();
		}
	}
}
