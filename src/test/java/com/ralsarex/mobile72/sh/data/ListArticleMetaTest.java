/*
 * Checks that ListArticleMeta.fromJSONObject splits its "msglist" array into ListArticle groups of
 * four articles, keeping their order.
 */
package com.ralsarex.mobile72.sh.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ListArticleMetaTest {

	@Test
	public void groupsHoldTheirFourArticlesInOrderAndAShortLastGroupIsDropped() throws Exception {
		// Ten articles make two full groups (1–4 and 5–8). The two left over (9 and 10) are too
		// few for a group and are expected to be dropped.
		JSONArray msglist = new JSONArray();
		for (int i = 1; i <= 10; i++) {
			msglist.put(new JSONObject().put("topic_id", "" + i).put("topic_title", "标题" + i));
		}
		ListArticleMeta meta = ListArticleMeta.fromJSONObject(new JSONObject().put("msglist", msglist));
		assertEquals(2, meta.getList().size());
		StringBuilder ids = new StringBuilder();
		for (ListArticle group : meta.getList()) {
			for (Article a : group.getArtList()) {
				ids.append(a.getTopic_id()).append(' ');
			}
			ids.append("| ");
		}
		assertEquals("1 2 3 4 | 5 6 7 8 | ", ids.toString());
		// Group index 1 starts at article 5, so its item 1 is article 6.
		assertEquals("标题6", meta.getList().get(1).getArtList().get(1).getTopic_title());
	}
}
