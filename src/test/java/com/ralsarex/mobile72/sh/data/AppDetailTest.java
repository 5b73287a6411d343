/*
 * Checks that AppDetail.parseFromJsons turns the JSON objects in an array into AppDetail
 * instances, in array order, and passes over entries that are not objects.
 */
package com.ralsarex.mobile72.sh.data;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

	@Test
	public void parseFromJsonsKeepsObjectsInOrderAndSkipsOthers() throws Exception {
		// The string and the nested array sit between the two objects, so a result size of 2 shows
		// both were skipped.
		JSONArray array = new JSONArray("[{\"id\":\"7\",\"name\":\"A\",\"serviceId\":\"s7\",\"down_num\":120},"
				+ "\"text\",[1,2],{\"id\":\"9\",\"name\":\"B\"}]");
		List<AppDetail> apps = AppDetail.parseFromJsons(array);
		assertEquals(2, apps.size());
		assertEquals("7", apps.get(0).getId());
		assertEquals("s7", apps.get(0).getService_id());
		// down_num arrives as the number 120 but is read back as the string "120".
		assertEquals("120", apps.get(0).getDown_num());
		assertEquals("9", apps.get(1).getId());
		// The second object has no serviceId, and the getter then gives an empty string rather
		// than null.
		assertEquals("", apps.get(1).getService_id());
	}
}
