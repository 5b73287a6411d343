package com.ralsarex.mobile72.sh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTeachersProfileStoresAPickedClassAndUploadsANewAvatar() throws Exception {
		StubServer server = ServerTestSupport.server();
		ServerTestSupport.signIn("13800000001");
		final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		ServerTestSupport.idleUntil(() -> spinner.getCount() == 2 && "三年级".equals(text(a, R.id.grade)));
		assertEquals("王老师", text(a, R.id.name_tv));
		assertEquals("女", text(a, R.id.sex));
		assertEquals("120", text(a, R.id.jifen));
		assertEquals(View.VISIBLE, a.findViewById(R.id.r7).getVisibility());
		assertEquals(2, SchoolApp.getInstance().getDataSource().getTeacherClasses("13800000001").size());

		spinner.setSelection(1);
		ServerTestSupport.idleUntil(() -> "四年级".equals(text(a, R.id.grade)));
		assertEquals("实验小学", text(a, R.id.school));
		assertEquals(502, a.getAccount().getClassId());
		assertEquals("实验小学-四年级-一班", a.getAccount().getClassName());

		final ImageView avatar = (ImageView) a.findViewById(R.id.photo);
		ServerTestSupport.idleUntil(() -> avatar.getDrawable() != null);
		avatar.setImageDrawable(null);
		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.ralsarex.mobile72.sh.photo.avatar", intent.getAction());
		assertEquals(1, intent.getIntExtra("type", -1));
		TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(BindPersonActivityTest.picture()));
		assertEquals(true, photo.isFinishing());
		final JsonObject teacher = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
		ServerTestSupport.idleUntil(() -> teacher.get("profile_url").getAsString().contains("_")
				&& avatar.getDrawable() != null);
	}
}
