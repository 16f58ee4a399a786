/*
 * Tests the order and favorites tabs over one DbAdapter opened on the application. fillOrder
 * writes the order rows the way the details screen would. openTab goes from the home screen to
 * MainScreenActivity, keeps its controller in main and taps a tab. tab, row and inRow first idle
 * the looper for one 16 ms step so that list updates are drawn. texts flattens a row's visible
 * TextViews into one "|"-joined string, so each row is checked with a single assertion.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.objects.Product;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The order tab, saving it as a favorite, the favorites tab and editing favorites. */
@RunWith(HostRunner.class)
public class OrderFavoritesTest
{
	/**
	 * This connection is separate from the activities' own, but it reads and writes the same
	 * database.
	 */
	private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
	private ActivityController<MainScreenActivity> main;

	/** Frikandel with Mayo (1) and Kroket (2), ordered as the details screen orders them; gives Frikandel's row. */
	private long fillOrder()
	{
		// Mayo is given type "1" and marked with changeSauceStatus before the Frikandel row is
		// inserted. That way addSaucesIntoOrder attaches it to that row.
		long mayo = product("Mayo", "1"), frikandel = product("Frikandel", "0"), kroket = product("Kroket", "0");
		db.changeSauceStatus(mayo);
		long frikandelRow = db.insertProductIntoOrder(db.getProductById(frikandel), 1);
		db.addSaucesIntoOrder(frikandelRow);
		// Clearing the sauce status before Kroket is inserted keeps Mayo off Kroket's row.
		db.clearProductStatus();
		db.insertProductIntoOrder(db.getProductById(kroket), 2);
		return frikandelRow;
	}

	private long product(String description, String type)
	{
		Product p = new Product();
		p.ProductId = description;
		p.Description = description;
		p.Type = type;
		return db.saveProduct(p);
	}

	/** From the home screen's order button to the tab at index, tapped in the tab strip. */
	private Activity openTab(int index)
	{
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.btnHomeOrder).performClick();
		// The controller is kept so that tab() and newIntent can reach the same MainScreenActivity
		// later.
		main = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		main.get().getTabWidget().getChildTabViewAt(index).performClick();
		return tab();
	}

	private Activity tab()
	{
		// One 16 ms step of the main looper runs the posted tab and list work before the current
		// child activity is read.
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		return main.get().getCurrentActivity();
	}

	/** The texts of row n of the list, joined by "|". */
	private String row(Activity a, int id, int n)
	{
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		ListView l = (ListView) a.findViewById(id);
		// A position past the end gives null, so tests can assert that a row has gone.
		return n < l.getCount() ? texts(l.getChildAt(n)) : null;
	}

	/** The shown texts under v, joined by "|". */
	private static String texts(View v)
	{
		// A TextView gives its text even when it is empty. "Kroket||(2)" shows Kroket's visible
		// but blank sauce text.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View c = ((ViewGroup) v).getChildAt(i);
			// Hidden children are skipped, and a group with no visible text gives null, so it adds
			// no separator.
			String t = c.getVisibility() == View.VISIBLE ? texts(c) : null;
			if (t != null)
				s = s == null ? t : s + "|" + t;
		}
		return s;
	}

	private View inRow(Activity a, int list, int n, int id)
	{
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		return ((ListView) a.findViewById(list)).getChildAt(n).findViewById(id);
	}

	private void tapRow(Activity a, int list, int n)
	{
		ListView l = (ListView) a.findViewById(list);
		// Passes the row view, its position and the adapter's id, as a real tap on the row would.
		l.performItemClick(l.getChildAt(n), n, l.getItemIdAtPosition(n));
	}

	private static void back(Activity a)
	{
		// Only the key-down is sent, and that is enough to trigger the activity's back handling.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static AlertDialog dialog()
	{
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void orderTabChangesQuantitiesDeletesConfirmsAndClears()
	{
		long frikandel = fillOrder();
		Activity order = openTab(1);
		assertTrue(order instanceof OrderScreenActivity);
		// The order screen leaves volume keys unhandled: onKeyDown returns false.
		assertFalse(order.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("Frikandel| Mayo|(1)", row(order, R.id.listOrder, 0));
		assertEquals("Kroket||(2)", row(order, R.id.listOrder, 1));
		// At 1 the minus is off; + gives 2 and turns it on; - goes back to 1.
		assertFalse(inRow(order, R.id.listOrder, 0, R.id.itemButtonDecreaseQuantity).isEnabled());
		inRow(order, R.id.listOrder, 0, R.id.itemButtonIncreaseQuantity).performClick();
		assertEquals("Frikandel| Mayo|(2)", row(order, R.id.listOrder, 0));
		assertTrue(inRow(order, R.id.listOrder, 0, R.id.itemButtonDecreaseQuantity).isEnabled());
		inRow(order, R.id.listOrder, 0, R.id.itemButtonDecreaseQuantity).performClick();
		assertEquals("Frikandel| Mayo|(1)", row(order, R.id.listOrder, 0));

		// Deleting a row takes its sauces along.
		inRow(order, R.id.listOrder, 0, R.id.itemBtnDelete).performClick();
		// With the first row deleted, only Kroket remains, so there is no row at index 1.
		assertNull(row(order, R.id.listOrder, 1));
		assertEquals("", db.getProductSauces(frikandel));

		order.findViewById(R.id.btnConfirmOrder).performClick();
		// The confirm screen shows each row as quantity, product and sauces: "2 Kroket ".
		assertEquals("2 Kroket ", row(order, R.id.listOrder, 0));
		// Back on the confirm screen returns to the order list instead of finishing the activity.
		back(order);
		assertFalse(order.isFinishing());
		order.findViewById(R.id.btnDeleteOrder).performClick();
		assertNull(row(order, R.id.listOrder, 0));
		// After the delete button, getOrder(null) finds no rows left.
		assertEquals(0, db.getOrder(null).getCount());
	}

	@Test
	public void confirmScreenSavesTheOrderAsFavorite()
	{
		fillOrder();
		Activity order = openTab(1);
		order.findViewById(R.id.btnConfirmOrder).performClick();
		order.findViewById(R.id.btnAddToFavourites).performClick();
		AlertDialog d = dialog();
		((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText("Vrijdag");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Vrijdag is bewaard als favoriet", ShadowToast.getTextOfLatestToast());
		assertEquals("Vrijdag", db.getFavoriteName(1));
		// getFavoritsCount counts the favorite's three rows, Mayo included.
		assertEquals(3, db.getFavoritsCount(1));
		// The favorite's items without its sauces: Frikandel and Kroket.
		assertEquals(2, db.getFavoritOrder(null, 1).getCount());
	}

	@Test
	public void tappedFavoriteBecomesTheOrderOnItsConfirmScreen() throws Exception
	{
		// "Leeg" is saved while the order is still empty, so its row shows "0 items".
		db.saveToFavorite("Leeg");
		// The favorite's rows get other _ids back (a row before them was deleted), and replace the order still there.
		long bitterbal = db.insertProductIntoOrder(db.getProductById(product("Bitterbal", "0")), 1);
		fillOrder();
		// The deleted Bitterbal row sits before the Vrijdag rows, so loading the favorite cannot
		// reuse its original _ids.
		db.deleteOrder(bitterbal);
		db.saveToFavorite("Vrijdag");
		Activity favs = openTab(2);
		assertEquals("Leeg|0 items", row(favs, R.id.listFavsOrder, 0));
		assertEquals("Vrijdag|3 items", row(favs, R.id.listFavsOrder, 1));
		tapRow(favs, R.id.listFavsOrder, 1);

		// The tabs are on top and singleTop, so the phone hands them the intent.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(i.getComponent(), 0).launchMode);
		// Delivering the intent to the existing controller mirrors what singleTop does:
		// onNewIntent runs on the running MainScreenActivity.
		main.newIntent(i);
		Activity order = tab();
		// Tab 1 is the order tab, and it opens on its confirm screen with the favorite's rows in
		// place of the old order.
		assertEquals(1, main.get().getTabHost().getCurrentTab());
		assertNotNull(order.findViewById(R.id.btnAddToFavourites));
		// The sauce column puts two spaces before "Mayo", and Kroket's empty sauces leave a
		// trailing space.
		assertEquals("1 Frikandel  Mayo", row(order, R.id.listOrder, 0));
		assertEquals("2 Kroket ", row(order, R.id.listOrder, 1));
		assertNull(row(order, R.id.listOrder, 2));
		// Back leaves the confirm screen for the order list.
		back(order);
		assertNotNull(order.findViewById(R.id.btnConfirmOrder));
	}

	@Test
	public void editFavoritesDeletesAndRenames()
	{
		fillOrder();
		db.saveToFavorite("Vrijdag");
		db.saveToFavorite("Zondag");
		Activity favs = openTab(2);
		assertFalse(favs.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Edit mode shows a delete button on each row. Deleting row 0 removes Vrijdag and leaves
		// Zondag alone.
		favs.findViewById(R.id.btnEditFavs).performClick();
		inRow(favs, R.id.listFavsOrder, 0, R.id.itemBtnDelete).performClick();
		assertEquals("Zondag|3 items", row(favs, R.id.listFavsOrder, 0));
		assertNull(row(favs, R.id.listFavsOrder, 1));

		for (String name : new String[] { "Zaterdag", "Zaterdag!" })
		{
			// In edit mode a row tap opens the rename dialog. The loop renames twice to check that
			// the reused dialog picks up the current name.
			tapRow(favs, R.id.listFavsOrder, 0);
			AlertDialog d = dialog();
			EditText input = (EditText) d.findViewById(12345);
			// The dialog is built once; each showing is filled with the tapped favorite's name.
			assertEquals(name.equals("Zaterdag") ? "Zondag" : "Zaterdag", input.getText().toString());
			input.setText(name);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(d.isShowing());
			assertEquals(name + "|3 items", row(favs, R.id.listFavsOrder, 0));
		}
		// Zondag was saved second, so it is favorite 2, and it keeps that id through both renames.
		assertEquals("Zaterdag!", db.getFavoriteName(2));

		// The back button leaves edit mode and brings back the edit button.
		favs.findViewById(R.id.btnBack).performClick();
		assertNotNull(favs.findViewById(R.id.btnEditFavs));
	}
}
