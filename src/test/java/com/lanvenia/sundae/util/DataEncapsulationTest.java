/*
 * Checks under Robolectric that DataEncapsulation fills a caller's list with one map per category,
 * and then per category with one map per item, each map keeping its drawable resource id under
 * "imageName".
 */
package com.lanvenia.sundae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cooking.games.sundae.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application context that the DataEncapsulation constructor takes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataEncapsulationTest {

	@Test
	public void readsCategoriesAndEachCategorysItemsInOrder() {
		DataEncapsulation data = new DataEncapsulation(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Results come back through the passed list, not a return value.
		data.getDataForCategory(rows);
		assertEquals(7, rows.size());
		assertEquals(R.drawable.category_0, rows.get(0).get("imageName"));
		assertEquals(R.drawable.category_6, rows.get(6).get("imageName"));

		// Cleared so each count covers a single call, whether or not the method clears the list
		// itself.
		rows.clear();
		data.getItemsForCategory(rows, 5);
		assertEquals(8, rows.size());
		assertEquals(R.drawable.cream_0, rows.get(0).get("imageName"));
		assertEquals(R.drawable.cream_7, rows.get(7).get("imageName"));

		rows.clear();
		// Categories run 0 to 6, so 7 is one past the end; this must give an empty list, not an
		// exception.
		data.getItemsForCategory(rows, 7);
		assertTrue(rows.isEmpty());
	}
}
