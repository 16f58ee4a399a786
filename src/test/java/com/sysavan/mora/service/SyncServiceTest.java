/*
 * Drives the product sync through Phone and checks the database, the shared preferences and the
 * snackapp image folder on external storage. The Belgique button leads to a French home screen and
 * a full fr-BE sync. A failed download is retried at the next start, while a clean one is repeated
 * only after a week. ProductListXMLHandler, fed directly, names two images per item and undoes its
 * work once DownloadThread.MUST_STOP is set.
 */
package com.sysavan.mora.service;

import static com.sysavan.mora.SelectLanguageActivity.KEY_COUNTRY_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.Phone;
import com.sysavan.mora.R;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.objects.Product;
import com.sysavan.mora.xml.ProductListXMLHandler;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** The first choice of country and its product sync (SyncService, DownloadThread, ProductListXMLHandler), the weekly rule and retry. */
@RunWith(HostRunner.class)
public class SyncServiceTest
{
	private final Phone phone = new Phone();
	private final DbAdapter db = new DbAdapter(phone.app).open();
	private final File images = new File(Environment.getExternalStorageDirectory(), "snackapp");

	@Test
	public void belgiqueSwitchesToFrenchAndSyncsItsFeedFriesOverigeImagesAndLocation() throws Exception
	{
		Activity home = phone.start(R.id.btnBelgique);
		assertEquals("fr BE", phone.prefs.getString("KEY_LANGUAGE_CODE", "") + " " + phone.prefs.getString(KEY_COUNTRY_CODE, ""));
		assertEquals("Commander", ((TextView) home.findViewById(R.id.btnHomeOrder)).getText().toString());
		// _id 1 opens the fries picker, 2-5 are its sizes, the fr-BE feed follows, "Overige" is last (_id = count).
		assertEquals("Frites 0", db.getProductById(1).Description + " " + db.getProductById(1).Type);
		assertEquals("3", db.getProductById(5).Type);
		assertEquals("Viandel Fricadelle", db.getProductById(6).Description + " " + db.getProductDescription("101"));
		assertEquals("1001-Y", db.getProductById(db.countProducts()).ProductId);
		assertTrue(new File(images, "1001-X.png").exists() && new File(images, "101.png").exists());
		assertNotNull(phone.prefs.getString("CURRENT_LATITUDE", null));
		assertFalse(phone.prefs.getBoolean(SyncService.DONE_WITH_ERRORS, true));
	}

	@Test
	public void failedDownloadIsRetriedAtTheNextStartOtherwiseWeekly() throws Exception
	{
		// APP_VERSION 1 keeps these starts from being forced, so each download below comes only
		// from the error flag or from the weekly rule.
		phone.prefs.edit().putString("KEY_LANGUAGE_CODE", "nl").putString(KEY_COUNTRY_CODE, "XX").putInt("APP_VERSION", 1).commit();
		phone.start(0);
		assertTrue(phone.prefs.getBoolean(SyncService.DONE_WITH_ERRORS, false));
		phone.prefs.edit().putString(KEY_COUNTRY_CODE, "NL").commit();
		phone.start(0);
		assertFalse(phone.prefs.getBoolean(SyncService.DONE_WITH_ERRORS, true));
		int n = db.countProducts();
		// Within a week of a clean sync, a start downloads nothing, so the cleared table stays
		// empty.
		db.clearProducts();
		phone.start(0);
		assertEquals(0, db.countProducts());
		// 8 * 24 * 3600 * 1000L is 691,200,000 ms, eight days back and past a week, so the next
		// start syncs again and restores the same count.
		phone.prefs.edit().putLong(DownloadThread.LAST_DOWNLOADED, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
		phone.start(0);
		assertTrue(n > 0 && n == db.countProducts());
	}

	/**
	 * Wraps the fragment in a products root and runs it through ProductListXMLHandler with the
	 * platform SAX parser.
	 */
	private void parse(String feed) throws Exception
	{
		XMLReader r = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		r.setContentHandler(new ProductListXMLHandler(phone.app));
		r.parse(new InputSource(new StringReader("<products>" + feed + "</products>")));
	}

	@Test
	public void handlerNamesTheTwoImagesAndStopsWhenTold() throws Exception
	{
		parse("<item id='7' productid='9' description='Goulashkroket' type='' largeurl='http://feed.example/images/kroket.png'"
				+ " imageurl='http://feed.example/images/loempia.png'/>");
		// The item lands at _id 6, after the five fries rows the first test describes; its empty
		// type is read as 0 and its description comes back hyphenated.
		Product p = db.getProductById(6);
		assertEquals("7 9 Goulash-kroket 0", p.WebId + " " + p.ProductId + " " + p.Description + " " + p.Type);
		assertTrue(new File(images, "9.png").exists() && new File(images, "9-2.png").exists());
		// MUST_STOP is static, so it is set only around this parse and cleared in finally for the
		// other tests; with it set, even an empty feed must throw SAXException.
		DownloadThread.MUST_STOP = true;
		try
		{
			parse("");
			fail();
		}
		catch (SAXException e)
		{
			// The stopped parse leaves the table empty and removes the image the first parse
			// wrote.
			assertEquals(0, db.countProducts());
			assertFalse(new File(images, "9.png").exists());
		}
		finally
		{
			DownloadThread.MUST_STOP = false;
		}
	}
}
