/*
 * Drives one whole app session inside Robolectric against the local stub server. The proxy
 * properties are set before the activity is built, so the app's first requests already reach the
 * stub. After each click, run advances the main looper through idle, which lets posted work and
 * network answers take effect. For each tab, collect walks the decor view for visible text and
 * write renders the same view into a PNG.
 */
package com.ralsarex.mobile72.sh;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.ralsarex.mobile72.sh.activity.MainActivity;
import com.ralsarex.mobile72.stub.StubServer;

/**
 * Starts the app as its host would: the stub server on a free port behind the JVM's proxy
 * setting, the launcher activity, a login with -Daccount and -Dpassword. Prints the visible text
 * of each tab and writes a picture of each under target/. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		// Port 0 lets the stub pick the port; the chosen port is read back for the proxy setting.
		StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account))
				.setText(System.getProperty("account", "13800000001"));
		((EditText) activity.findViewById(R.id.login_password))
				.setText(System.getProperty("password", "123456"));
		activity.findViewById(R.id.login_button).performClick();
		// Gives the login request and the screen change that follows it time to finish before any
		// tab is looked up.
		idle(3000);
		int[] tabs = { R.id.tab_home, R.id.tab_contacts, R.id.tab_find };
		String[] names = { "home", "contacts", "find" };
		for (int i = 0; i < tabs.length; i++) {
			View tab = activity.findViewById(tabs[i]);
			// A missing tab view still gets the current screen captured once, under that tab's
			// name, before the loop stops.
			if (tab != null) {
				tab.performClick();
				idle(1500);
			}
			View root = activity.getWindow().getDecorView();
			StringBuilder text = new StringBuilder();
			collect(root, text);
			System.out.println("== " + names[i] + " ==\n" + text);
			write(root, new File("target/launch-" + names[i] + ".png"));
			if (tab == null) {
				break;
			}
		}
		server.stop();
	}

	/**
	 * Advances the looper clock in 50 ms steps while real time passes in 20 ms sleeps, so
	 * background threads can post their results; the loop ends on wall-clock time, so 3000 ms
	 * allows at most about 150 rounds.
	 */
	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first walk: an INVISIBLE or GONE view hides its whole subtree, and every non-empty
	 * TextView, including EditText and Button, adds one line.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void write(View root, File file) throws Exception {
		// Falls back to 480 x 800 when the view has no laid-out size, since a zero width or height
		// cannot make a bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
				root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if target/ does not exist; try-with-resources closes the stream
		// even when compress fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
