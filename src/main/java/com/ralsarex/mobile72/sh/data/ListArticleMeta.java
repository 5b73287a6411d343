/*
 * Splits a JSON "msglist" array into consecutive groups of four articles, each group a
 * ListArticle, with every element converted to an Article by Gson.
 */
package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * 获取文章列表的元数据类，包含多组文章
 * 
 */
public class ListArticleMeta extends BaseData {

	private static final long serialVersionUID = 1517034065830079203L;
	private List<ListArticle> list;

	public List<ListArticle> getList() {
		return list;
	}

	public static ListArticleMeta fromJSONObject(JSONObject json) {
		ListArticleMeta meta = new ListArticleMeta();
		meta.list = new ArrayList<ListArticle>(); // 以组为单元

		try {
			JSONArray jsa = json.getJSONArray("msglist");
			int size = jsa.length();// 文章总数

			if (size >= 4) {// 至少有一组文章
				// Leftover articles are dropped: 10 entries give once = 2, keeping indices 0 to 7
				// and discarding 8 and 9, and fewer than four give an empty list.
				int once = size / 4; // 以四篇文章为一组
				int num = 0;
				for (int i = 0; i < once; i++) {
					ListArticle art = new ListArticle();
					for (int k = num; k < num + 4; k++) // 本组的四篇文章
						art.msglist.add(new Gson().fromJson(jsa.getJSONObject(k).toString(), Article.class));
					meta.list.add(art);
					num += 4;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return meta;
	}
}
