package com.sysavan.mora.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.objects.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class DbAdapterOrderFavoritesTest
{
	private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();

	private long product(String id, String description, String type)
	{
		Product p = new Product();
		p.ProductId = id;
		p.Description = description;
		p.Type = type;
		return db.saveProduct(p);
	}

	/** Orders the product with the sauces now selected, as the details screen's first + does. */
	private long order(long productId, int quantity)
	{
		long orderId = db.insertProductIntoOrder(db.getProductById(productId), quantity);
		db.addSaucesIntoOrder(orderId);
		return orderId;
	}

	private long favoriteId(String name)
	{
		Cursor c = db.getFavorites(null);
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				if (name.equals(c.getString(c.getColumnIndex("Name"))))
					return c.getLong(c.getColumnIndex("_id"));
			throw new AssertionError("no favorite " + name);
		} finally {
			c.close();
		}
	}

	@Test
	public void orderRowsKeepTheirSaucesThroughDeleteAndFavoriteCopy()
	{
		long mayo = product("10", "Mayo", "1"), curry = product("11", "Curry", "1");
		long frikandel = product("1", "Frikandel", "0"), kroket = product("2", "Kroket", "0");
		db.changeSauceStatus(mayo);
		db.changeSauceStatus(curry);
		long frikandelRow = order(frikandel, 2);
		db.changeSauceStatus(curry);
		long kroketRow = order(kroket, 3);
		long plainRow = db.insertProductIntoOrder(db.getProductById(kroket), 1);

		assertEquals(" Mayo Curry", db.getProductSauces(frikandelRow));
		assertEquals(" Mayo", db.getProductSauces(kroketRow));
		assertEquals("", db.getProductSauces(plainRow));

		// Deleting a row takes its sauce rows along and leaves the others.
		db.deleteOrder(frikandelRow);
		db.deleteOrder(plainRow);
		Cursor c = db.getOrder(null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(" Mayo", db.getProductSauces(kroketRow));
		assertEquals("", db.getProductSauces(frikandelRow));

		assertTrue(db.saveToFavorite("Vrijdag"));
		db.clearOrder();
		assertTrue(db.saveToFavorite("Leeg"));
		// Sauce rows are not counted; over no rows the count is 0.
		assertEquals(3, db.getFavoritsCount(favoriteId("Vrijdag")));
		assertEquals(0, db.getFavoritsCount(favoriteId("Leeg")));

		// The copy back makes new order rows: the sauce must follow its row's new _id.
		db.insertProductIntoOrder(db.getProductById(frikandel), 5);
		db.getFromFavorite(favoriteId("Vrijdag"));
		c = db.getOrder(null);
		assertEquals(1, c.getCount());
		assertEquals("Kroket", c.getString(c.getColumnIndex("Description")));
		assertEquals(3, c.getInt(c.getColumnIndex("Quantity")));
		assertEquals(" Mayo", db.getProductSauces(c.getLong(c.getColumnIndex("_id"))));
		c.close();

		db.getFromFavorite(favoriteId("Leeg"));
		c = db.getOrder(null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
