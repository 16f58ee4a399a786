/*
 * Tests the home screen, the tab host and the product screens on data the Phone download provides.
 * products goes from the launcher through home to the products tab and keeps the
 * MainScreenActivity controller. dialog stands in for Android's activity-for-result round trip. It
 * builds the dialog activity from the recorded intent, lets the lambda act in it, then hands the
 * result back through the tab's onActivityResult. The two grid-timeout tests start without data
 * and advance the looper by minutes.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.adapters.DbAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Home screen, tabs, product grid, details, fries picker, "Overige", spicy viandel. */
@RunWith(HostRunner.class)
public class ProductScreensTest
{
	private final Phone phone = new Phone();
	private ActivityController<MainScreenActivity> main;

	/** From the launcher (a country button, or 0: no download) through the home screen to the products tab. */
	private Activity products(int button) throws Exception
	{
		Activity home = phone.start(button);
		home.findViewById(R.id.btnHomeOrder).performClick();
		main = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// The idle lets the products tab finish its posted setup before the child activity is
		// returned.
		ShadowLooper.idleMainLooper();
		return main.get().getCurrentActivity();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void item(Activity a, int id, int n)
	{
		AdapterView<?> v = a.findViewById(id);
		v.performItemClick(v.getChildAt(n), n, v.getItemIdAtPosition(n));
		ShadowLooper.idleMainLooper();
	}

	private static void back(Activity a)
	{
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the dialog activity the tab started for a result; act is the person's part; the result goes back to the tab. */
	private void dialog(Activity tab, Class<? extends Activity> k, java.util.function.Consumer<Activity> act)
	{
		IntentForResult r;
		while (!(r = shadowOf(phone.app).getNextStartedActivityForResult()).intent.getComponent().getClassName().equals(k.getName()));
		Activity d = Robolectric.buildActivity(k, r.intent).setup().get();
		act.accept(d);
		assertTrue(d.isFinishing());
		// onActivityResult is protected, so it is called by reflection with the recorded request
		// code and the dialog's result.
		ReflectionHelpers.callInstanceMethod(tab, "onActivityResult", ClassParameter.from(int.class, r.requestCode),
				ClassParameter.from(int.class, shadowOf(d).getResultCode()), ClassParameter.from(Intent.class, shadowOf(d).getResultIntent()));
	}

	@Test
	public void homeOpensTabsGameNewsAndFryingPage()
	{
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		int[] b = { R.id.btnHomeOrder, R.id.btnHomeGame, R.id.btnHomeNews, R.id.btnHomeVerantwoord };
		Class<?>[] k = { MainScreenActivity.class, GameMainActivity.class, NewsActivity.class, VeerandwoordActivity.class };
		for (int i = 0; i < b.length; i++)
		{
			home.findViewById(b[i]).performClick();
			assertEquals(k[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void setCurrentTabSelectsTheTab()
	{
		Intent i = new Intent(phone.app, MainScreenActivity.class).putExtra(MainScreenActivity.SET_CURRENT_TAB, 2);
		main = Robolectric.buildActivity(MainScreenActivity.class, i).setup();
		// There are four tabs. SET_CURRENT_TAB 2 opens on favorites, and a new intent with 1
		// switches to the order tab.
		assertEquals(4, main.get().getTabWidget().getTabCount());
		assertTrue(main.get().getCurrentActivity() instanceof FavoritesActivity);
		main.newIntent(i.putExtra(MainScreenActivity.SET_CURRENT_TAB, 1));
		assertTrue(main.get().getCurrentActivity() instanceof OrderScreenActivity);
	}

	@Test
	public void withoutDataTheGridWaitsThenToastsAndCloses() throws Exception
	{
		Activity p = products(0);
		assertNull(p.findViewById(R.id.gridview));
		// Advancing the looper five minutes passes the grid's wait for data. That gives the
		// download-error toast and finishes the activity.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertEquals(p.getString(R.string.toastErrorWhileDwl), ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
	}

	@Test
	public void aGridLeftWhileWaitingShowsNoToastLater() throws Exception
	{
		products(0);
		// Once the activity is destroyed before the timeout, no toast appears.
		main.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void screensGiveUpOnADatabaseThatCantBeOpened()
	{
		// A directory at the database path makes opening fail, and each screen lets the
		// SQLiteException escape from create.
		phone.app.getDatabasePath("mora.db").mkdirs();
		for (Class<? extends Activity> k : List.of(ProductSearchActivity.class, OrderScreenActivity.class, GameActivity.class))
			assertThrows(k.getName(), SQLiteException.class, () -> Robolectric.buildActivity(k).create());
	}

	@Test
	public void detailsQuantitySaucesAndSpicyViandelInBelgium() throws Exception
	{
		Activity p = products(R.id.btnBelgie);
		assertEquals(12, ((AdapterView<?>) p.findViewById(R.id.gridview)).getCount());
		assertFalse(p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Two seconds of looper time let delayed work run before the viandel image is tapped.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		p.findViewById(R.id.imageViewSpiceViandel).performClick();
		assertEquals("Pikante viandel", text(p, R.id.textViewProductName));
		back(p);
		item(p, R.id.gridview, 3);
		assertEquals("Vleeskroket", text(p, R.id.textViewProductName));
		// + and - change the quantity; a sauce tap shows the quantity ordered with the chosen sauces.
		String steps = "+1s0+1+2s1-0";
		for (int i = 0; i < steps.length(); i += 2)
		{
			char s = steps.charAt(i);
			if (s == 's')
				item(p, R.id.listSnackOptions, 0);
			else
				p.findViewById(s == '+' ? R.id.buttonIncreaseQuantity : R.id.buttonDecreaseQuantity).performClick();
			assertEquals("(" + steps.charAt(i + 1) + ")", text(p, R.id.textViewQuantity));
		}
		DbAdapter db = new DbAdapter(phone.app).open();
		assertEquals(2, db.getOrder(null).getCount());
		// Two order rows result, and order row 2 carries the sauce that was tapped.
		assertEquals(" Mayonaise", db.getProductSauces(2));
	}

	@Test
	public void friesPickerAndOverigeInTheNetherlands() throws Exception
	{
		Activity p = products(R.id.btnNederland);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(p.findViewById(R.id.imageViewSpiceViandel).getVisibility() != View.VISIBLE);
		item(p, R.id.gridview, 0);
		// In the Netherlands, grid cell 0 opens the fries picker, and picking cell 2 opens the
		// details for "Friet klein".
		dialog(p, DialogFrietActivity.class, d -> item(d, R.id.gridview, 2));
		assertEquals("Friet klein", text(p, R.id.textViewProductName));
		back(p);
		DbAdapter db = new DbAdapter(phone.app).open();
		int count = db.countProducts();
		// The last grid cell opens the "Overige" dialog, where the person types a product of their
		// own.
		item(p, R.id.gridview, ((AdapterView<?>) p.findViewById(R.id.gridview)).getCount() - 1);
		dialog(p, DialogOverigeActivity.class, d -> {
			// An empty name only toasts and keeps the dialog open. The second attempt's name is
			// trimmed and saved as a new product.
			d.findViewById(R.id.btnAddOverige).performClick();
			assertEquals(d.getString(R.string.toastNoOverigeName), ShadowToast.getTextOfLatestToast());
			((EditText) d.findViewById(R.id.editTextOverigeName)).setText(" Broodje kaas ");
			d.findViewById(R.id.btnAddOverige).performClick();
		});
		assertEquals("Broodje kaas", text(p, R.id.textViewProductName));
		assertEquals(count + 1, db.countProducts());
		// Backing out of the details removes the product just added, so the count returns to its
		// value before.
		back(p);
		assertEquals(count, db.countProducts());
	}
}
