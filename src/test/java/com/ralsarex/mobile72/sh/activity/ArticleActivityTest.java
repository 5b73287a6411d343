package com.ralsarex.mobile72.sh.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.Article;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	private static ArticleActivity open(String id) {
		Article article = new Gson().fromJson("{topic_id:'" + id + "',topic_title:'列表标题',time:'昨天'}",
				Article.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
				.putExtra("article", article);
		return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
	}

	private static String text(ArticleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersArticle() {
		ServerTestSupport.server();
		final ArticleActivity a = open("103");
		ServerTestSupport.idleUntil(() -> text(a, R.id.sub_content).length() > 0);
		assertEquals("校园开放日活动报名开始", text(a, R.id.sub_title));
		assertEquals("2026-12-26", text(a, R.id.sub_time));
		assertEquals("校园开放日活动报名开始。  详情请关注学校通知。", text(a, R.id.sub_content));
		ServerTestSupport.idleUntil(() -> ((ImageView) a.findViewById(R.id.sub_image)).getDrawable() != null);
	}

	@Test
	public void anUnknownArticleShowsTheServersMessageUnderTheListsTitle() {
		ServerTestSupport.server();
		ArticleActivity a = open("999");
		ServerTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该资讯不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("列表标题", text(a, R.id.sub_title));
		assertEquals("昨天", text(a, R.id.sub_time));
	}
}
