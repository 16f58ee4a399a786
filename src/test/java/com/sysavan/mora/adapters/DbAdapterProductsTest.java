package com.sysavan.mora.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.objects.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The order-quantity rule of the details screen: a row counts only for exactly the chosen sauces. */
@RunWith(HostRunner.class)
public class DbAdapterProductsTest
{
	private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();

	private Product product(String pid, String type)
	{
		Product p = new Product();
		p.ProductId = pid;
		p.Type = type;
		p.Id = db.saveProduct(p);
		return p;
	}

	@Test
	public void quantityIsReadForExactlyTheChosenSauces()
	{
		Product kroket = product("102", "0");
		long mayo = product("201", "1").Id, ketchup = product("204", "1").Id;
		db.changeSauceStatus(mayo);
		long row = db.insertProductIntoOrder(kroket, 1);
		db.addSaucesIntoOrder(row);
		db.addSaucesIntoOrder(row);
		db.updateProductQuantityIntoOrder(row, 2);
		assertEquals(Integer.valueOf(2), db.getQuantityFromOrder(kroket).get(row));
		db.changeSauceStatus(ketchup);
		assertTrue(db.getQuantityFromOrder(kroket).isEmpty());
		db.clearProductStatus();
		assertTrue(db.getQuantityFromOrder(kroket).isEmpty());
		db.changeSauceStatus(ketchup);
		db.changeSauceStatus(mayo);
		db.changeSauceStatus(ketchup);
		assertEquals(1, db.getQuantityFromOrder(kroket).size());
	}
}
