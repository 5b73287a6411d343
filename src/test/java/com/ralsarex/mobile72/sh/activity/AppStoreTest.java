/*
 * Exercises the app-store screens (app detail, order authorization, the web view, the filter)
 * against the stub server's JSON state. Most tests sign in, build a screen with an AppHot extra,
 * and wait until the latest dialog is hidden, which marks the server's answer as applied. Each
 * call to ServerTestSupport.server(), including the one inside signIn, resets the stub state.
 * Edits to that state therefore last only until the next such call. Screens started by a tap are
 * captured as intents, checked for their target class, then built and inspected in turn.
 */
package com.ralsarex.mobile72.sh.activity;

import static com.ralsarex.mobile72.sh.ServerTestSupport.idleUntil;
import static com.ralsarex.mobile72.sh.ServerTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.AppHot;
import com.ralsarex.mobile72.stub.AppStoreCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

	/**
	 * Matched by signIn against each stub user's account field.
	 */
	private static final String TEACHER = "13800000001", PARENT = "13900000002";

	/** Opens the detail of a stub app as that user and waits for the server's answer. */
	private static AppDetailActivity detail(String account, String json) {
		// signIn resets the stub state, so changes a test made earlier are gone after this call.
		signIn(account);
		// Any argument not starting with "{" is treated as an app id and replaced by that app's
		// JSON from the stub state; the loop does not break, so the last app with that id wins.
		if (!json.startsWith("{")) {
			for (JsonElement a : ServerTestSupport.server().state().getAsJsonArray("apps")) {
				if (a.getAsJsonObject().get("id").getAsString().equals(json)) {
					json = a.toString();
				}
			}
		}
		Intent intent = new Intent().putExtra("app", new Gson().fromJson(json, AppHot.class));
		AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		// The detail screen shows a progress dialog while it fetches, so a hidden latest dialog
		// means the answer has been applied.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void detailShowsEntriesPriceListAndGallery() {
		AppDetailActivity a = detail(TEACHER, "101");
		assertEquals("口算练习", text(a, R.id.app_name));
		assertEquals("128", text(a, R.id.app_download_count));
		assertEquals("数学工作室", text(a, R.id.app_ss));
		assertEquals("免费试用", text(a, R.id.mfss));
		assertEquals("现在订购", text(a, R.id.dg_btn));
		assertTrue(shown(a, R.id.v1) && shown(a, R.id.yybz));

		ListView charges = (ListView) a.findViewById(R.id.charges);
		assertEquals(2, charges.getAdapter().getCount());
		// Choosing the second price row swaps the description at once, while the radio check in
		// that row follows later, hence the wait.
		shadowOf(charges).performItemClick(1);
		assertEquals("高级版含一至六年级题库和错题本。", text(a, R.id.app_desc));
		idleUntil(() -> ((RadioButton) charges.getChildAt(1).findViewById(R.id.rb_light)).isChecked());

		ViewGroup gallery = (ViewGroup) a.findViewById(R.id.galleryLinearLayout);
		assertEquals(3, gallery.getChildCount());
		// Tapping the second of three thumbnails opens the picture viewer at index 1, which it
		// titles "2/3".
		gallery.getChildAt(1).findViewById(R.id.imageView).performClick();
		Intent pics = shadowOf(a).getNextStartedActivity();
		Activity review = Robolectric.buildActivity(PictureReviewNetActivity.class, pics).setup().get();
		assertEquals("2/3", text(review, R.id.title));
		assertEquals(1, ((Gallery) review.findViewById(R.id.gallery)).getSelectedItemPosition());

		// Calling server() here resets the state again; the copied second entry gets a new id,
		// introduction and ordered_by list and is appended to the first app's entries.
		JsonObject app = ServerTestSupport.server().state().getAsJsonArray("apps").get(0).getAsJsonObject();
		JsonObject ordered = app.getAsJsonArray("entries").get(1).getAsJsonObject().deepCopy();
		ordered.addProperty("id", "1013");
		ordered.addProperty("introduction", "全册版");
		ordered.add("ordered_by", JsonParser.parseString("[1001]"));
		app.getAsJsonArray("entries").add(ordered);
		// Built directly rather than through detail(), because detail() would reset the state and
		// drop the entry just added.
		AppDetailActivity three = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", new Gson().fromJson(app, AppHot.class))).setup().get();
		ListView subscribed = (ListView) three.findViewById(R.id.charges);
		// Passes only when the added entry is preselected: its introduction is shown and row 1 of
		// the two visible rows is checked.
		idleUntil(() -> "全册版".equals(text(three, R.id.app_desc)) && subscribed.getChildCount() == 2
				&& ((RadioButton) subscribed.getChildAt(1).findViewById(R.id.rb_light)).isChecked());
		// No assertion follows, so this only requires that handling a view intent with a
		// price_type query does not throw.
		three.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.7/app?price_type=1")));

		a = detail(TEACHER, "105");
		assertEquals("退订应用", text(a, R.id.mfss));
		assertEquals("8元/月", text(a, R.id.single_price));
		assertTrue(shown(a, R.id.single_price) && !shown(a, R.id.v1));

		// An inline JSON app the stub does not know: the screen toasts and hides the download
		// count and the order button.
		a = detail(TEACHER, "{\"id\":\"999\",\"name\":\"无\",\"inapp_mode\":\"0\"}");
		assertEquals("该应用不存在或已下架", ShadowToast.getTextOfLatestToast());
		assertTrue(!shown(a, R.id.app_download_count) && !shown(a, R.id.dg_btn));
	}

	/** Taps the button, confirms the dialog it opens and waits for the server's answer. */
	private static void confirm(Activity a, int button) {
		// The tap must open a dialog, because the OK button is taken from the latest dialog; the
		// wait then covers the progress dialog of the request.
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the next screen that the activity opened. */
	private static <T extends Activity> T next(Activity a, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so successive calls see successive starts.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void freeOrderIsGrantedAndDetailShowsItOrdered() {
		AppDetailActivity a = detail(PARENT, "103");
		assertEquals("免费开通", text(a, R.id.dg_btn));
		a.findViewById(R.id.dg_btn).performClick();
		AppAuthActivity auth = next(a, AppAuthActivity.class);
		assertEquals("免费", text(auth, R.id.price));
		auth.findViewById(R.id.responsibility).performClick();
		WebViewActivity terms = next(auth, WebViewActivity.class);
		assertEquals("http://203.0.113.7/appstore/terms.html",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		// Agreeing finishes the auth screen with RESULT_OK and sends the app-list broadcast as the
		// first broadcast.
		confirm(auth, R.id.ty_btn);
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("com.ralsarex.educloud.ah.activity.applistload", shadowOf(auth.getApplication())
				.getBroadcastIntents().get(0).getAction());
		// The result of the for-result start is handed back by hand, and the detail screen then
		// fetches again before showing the ordered labels.
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("取消开通", text(a, R.id.mfss));
		assertEquals("进入使用", text(a, R.id.dg_btn));
	}

	@Test
	public void pricedOrderIsRefusedUntilPaid() {
		AppDetailActivity a = detail(PARENT, "101");
		a.findViewById(R.id.dg_btn).performClick();
		AppAuthActivity auth = next(a, AppAuthActivity.class);
		assertEquals("5元/月", text(auth, R.id.price));
		// The first confirm is refused while unpaid and the auth screen stays open.
		confirm(auth, R.id.ty_btn);
		assertEquals("订购未成功：该应用需付费，尚未完成支付", ShadowToast.getTextOfLatestToast());
		assertTrue(!auth.isFinishing());

		// markPaid changes the stub state for that user and entry; no server() call follows, so no
		// reset undoes it before the second confirm succeeds.
		AppStoreCommands.markPaid(PARENT, "1011");
		confirm(auth, R.id.ty_btn);
		assertTrue(auth.isFinishing());
		assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelFromDetailShowsEntryUnorderedAndServerMessage() {
		AppDetailActivity a = detail(TEACHER, "103");
		// The second detail() resets the stub state, but both screens have already loaded the app
		// as ordered; after one screen cancels, the other's cancel gets the server's not-ordered
		// message.
		AppDetailActivity stale = detail(TEACHER, "103");
		assertEquals("取消开通", text(a, R.id.mfss));
		confirm(a, R.id.mfss);
		assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
		assertEquals("免费开通", text(a, R.id.dg_btn));
		assertEquals(View.GONE, a.findViewById(R.id.mfss).getVisibility());
		confirm(stale, R.id.mfss);
		assertEquals("您尚未开通该应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openAppFromDetail() {
		AppDetailActivity a = detail(PARENT, "102");
		// For an ordered web app the main button opens WebViewActivity, with the user's token
		// added to the app's page URL.
		a.findViewById(R.id.dg_btn).performClick();
		WebViewActivity web = next(a, WebViewActivity.class);
		assertEquals("班级作业", text(web, R.id.title));
		assertEquals("http://203.0.113.7/apps/zuoye/index.html?token=oid-2001",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The tap refetches; its answer would close the next screen's progress dialog early.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// For an app shipped as a package, the first tap opens its download URL while it is not
		// installed; once ShadowPackageManager knows the package, the same tap starts that
		// package's MainActivity and passes the user's token as appToken.
		a = detail(TEACHER, "103");
		a.findViewById(R.id.dg_btn).performClick();
		assertEquals(Uri.parse("http://203.0.113.7/appstore/download/tingli.apk"),
				shadowOf(a).getNextStartedActivity().getData());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.tingli";
		shadowOf(a.getPackageManager()).installPackage(installed);
		a.findViewById(R.id.dg_btn).performClick();
		Intent run = shadowOf(a).getNextStartedActivity();
		assertEquals("com.example.tingli.MainActivity", run.getComponent().getClassName());
		assertEquals("oid-1001", run.getStringExtra("appToken"));

		a = detail(TEACHER, "104");
		a.findViewById(R.id.dg_btn).performClick();
		// An app with an empty download URL only shows a toast.
		assertEquals("应用下载地址为空", ShadowToast.getTextOfLatestToast());

		// With isNoLogin set, each of the two buttons shows one toast and starts nothing, so the
		// count rises by exactly two.
		BaseApplication.getInstance().isNoLogin = true;
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.mfss).performClick();
		a.findViewById(R.id.dg_btn).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("尊敬的游客，完整功能需成为和校园用户后才能使用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	private static Button option(Activity a, int grid, int row) {
		// A grid row's button is reached through the row's child view with id name.
		return (Button) ((ViewGroup) a.findViewById(grid)).getChildAt(row).findViewById(R.id.name);
	}

	private static boolean chosen(Button b) {
		// Selection is read only from the text colour: white means chosen.
		return b.getCurrentTextColor() == Color.WHITE;
	}

	@Test
	public void filterRestoresChoicesResetsAndReturnsThem() {
		// The extras preselect period row 2 and person row 3; an empty order string selects order
		// row 0.
		Intent intent = new Intent().putExtra("period_str", "2").putExtra("person_str", "3")
				.putExtra("person_name_str", "家长").putExtra("order_str", "");
		AppSelectActivity a = Robolectric.buildActivity(AppSelectActivity.class, intent).setup().get();
		assertEquals("筛选", text(a, R.id.title));
		idleUntil(() -> chosen(option(a, R.id.period_grid, 2)));
		assertTrue(chosen(option(a, R.id.person_grid, 3)) && !chosen(option(a, R.id.person_grid, 2)));
		assertTrue(chosen(option(a, R.id.order_grid, 0)));

		option(a, R.id.order_grid, 2).performClick();
		idleUntil(() -> chosen(option(a, R.id.order_grid, 2)) && !chosen(option(a, R.id.order_grid, 0)));
		// Reset puts all three grids back on row 0.
		a.findViewById(R.id.reset).performClick();
		idleUntil(() -> chosen(option(a, R.id.period_grid, 0)) && chosen(option(a, R.id.person_grid, 0))
				&& chosen(option(a, R.id.order_grid, 0)) && !chosen(option(a, R.id.order_grid, 2)));

		option(a, R.id.period_grid, 4).performClick();
		option(a, R.id.person_grid, 1).performClick();
		// Sure returns the chosen rows as index strings and the chosen person's label; order row 0
		// comes back as an empty string.
		a.findViewById(R.id.sure).performClick();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("4", result.getStringExtra("period_str"));
		assertEquals("1", result.getStringExtra("person_str"));
		assertEquals("教师", result.getStringExtra("person_name_str"));
		assertEquals("", result.getStringExtra("order_str"));
	}
}
