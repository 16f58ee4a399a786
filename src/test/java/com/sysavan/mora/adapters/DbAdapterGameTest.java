/*
 * Checks two DbAdapter queries on a real database. createGame fails on an empty table, then picks
 * eight of ten Type "0" products and no Type 1 or 3 rows. isInTop5 accepts any score while fewer
 * than five are stored.
 */
package com.sysavan.mora.adapters;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.objects.Product;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class DbAdapterGameTest {
	final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();

	void save(String pid, String type) {
		Product p = new Product();
		p.ProductId = pid;
		p.Type = type;
		db.saveProduct(p);
	}

	/**
	 * Gathers column 2 of each row, read here as the ProductId; the loop expects the cursor to
	 * come back on its first row.
	 */
	Set<String> game() {
		Set<String> s = new HashSet<>();
		Cursor c = db.getGameProducts(null);
		for (; !c.isAfterLast(); c.moveToNext())
			s.add(c.getString(2));
		c.close();
		return s;
	}

	@Test
	public void createGamePicksUpToEightPlainProducts() {
		assertFalse(db.createGame());
		assertTrue(game().isEmpty());
		for (int n = 0; n < 10; n++)
			save("p" + n, "0");
		save("s", "1");
		save("f", "3");
		assertTrue(db.createGame());
		Set<String> g = game();
		assertEquals(8, g.size());
		assertTrue(g.stream().allMatch(p -> p.startsWith("p")));
	}

	@Test
	public void isInTop5NeedsAFreePlaceOrMoreThanTheFifthBest() {
		for (int p : new int[] {90, 80, 70, 60})
			db.insertScore("n", p);
		assertTrue(db.isInTop5(10));
		// With 90, 80, 70, 60 and 50 stored, the fifth best is 50, so 51 gets in and an equal 50
		// does not.
		db.insertScore("n", 50);
		assertTrue(db.isInTop5(51));
		assertFalse(db.isInTop5(50));
	}
}
