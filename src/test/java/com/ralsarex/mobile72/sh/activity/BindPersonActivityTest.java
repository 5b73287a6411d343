package com.ralsarex.mobile72.sh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindPersonActivityTest {

	/** A 16x16 grey PNG, as a gallery would hand it over. */
	static Uri picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
				+ "AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII="));
		return Uri.fromFile(file);
	}

	private static void refused(BindPersonActivity a, String message) {
		a.findViewById(R.id.bind_btn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void pick(BindPersonActivity a, int slot) throws Exception {
		a.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
	}

	@Test
	public void refusesEachMissingFieldInTurnThenSendsTheFormAndCloses() throws Exception {
		StubServer server = ServerTestSupport.server();
		ServerTestSupport.signIn("13800000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		final BindPersonActivity a = Robolectric.buildActivity(BindPersonActivity.class).setup().get();
		refused(a, "兑换姓名不能为空");
		((EditText) a.findViewById(R.id.name)).setText("王老师");
		refused(a, "兑换号码不能为空");
		((EditText) a.findViewById(R.id.convert_number)).setText("13812345678");
		refused(a, "身份证前面不能为空");
		pick(a, R.id.sfz_front_r);
		refused(a, "身份证背部不能为空");
		pick(a, R.id.sfz_back_r);
		refused(a, "教师证不能为空");
		pick(a, R.id.jsz_r);
		a.findViewById(R.id.bind_btn).performClick();
		ServerTestSupport.idleUntil(() -> a.isFinishing());
		JsonObject bind = server.state().getAsJsonArray("binds").get(0).getAsJsonObject();
		assertEquals("13812345678", bind.get("convert_number").getAsString());
		assertEquals(1001, bind.get("userid").getAsInt());
		assertTrue(bind.get("jsz_bytes").getAsInt() > 0);
		assertEquals("com.ralsarex.mobile72.res.jifen",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
