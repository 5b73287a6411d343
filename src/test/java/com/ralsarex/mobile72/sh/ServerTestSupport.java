package com.ralsarex.mobile72.sh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.ParentClass;
import com.ralsarex.mobile72.stub.StubServer;

/** Starts the stub server behind the JVM's HTTP proxy settings and signs users in, for tests. */
public class ServerTestSupport {

	private static StubServer sServer;

	/** The stub server, started once per Robolectric sandbox, with its state reset from data.json. */
	public static synchronized StubServer server() {
		if (sServer == null) {
			try {
				sServer = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Each Robolectric sandbox has its own server, so the proxy is pointed at this one every time.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		sServer.reset();
		return sServer;
	}

	/** Makes the stub's user with that account name the default account, as a login leaves it. */
	public static Account signIn(String accountName) {
		for (JsonElement e : server().state().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!accountName.equals(u.get("account").getAsString())) {
				continue;
			}
			Account account = new Account();
			account.setAccountName(accountName);
			account.setAccountPassword(u.get("password").getAsString());
			account.setToken(u.get("token").getAsString());
			account.setUserId(u.get("userid").getAsLong());
			account.setUserName(u.get("username").getAsString());
			account.setUserType(u.get("usertype").getAsInt());
			if (u.has("children")) {
				List<ParentClass> children = new ArrayList<ParentClass>();
				for (JsonElement c : u.getAsJsonArray("children")) {
					JsonObject o = c.getAsJsonObject();
					children.add(new ParentClass(o.get("childId").getAsLong(),
							o.get("childName").getAsString(), o.get("classId").getAsLong(),
							o.get("className").getAsString()));
				}
				SchoolApp.getInstance().getDataSource().insertParentClass(accountName, children);
				account.setClassId(children.get(0).getClassId());
				account.setClassName(children.get(0).getClassName());
			} else {
				JsonObject clazz = firstClassOf(u.get("userid").getAsLong());
				account.setClassId(clazz.get("id").getAsLong());
				account.setClassName(clazz.get("name").getAsString());
			}
			SchoolApp.getInstance().getAccountManager().setDefaultAccount(account);
			return account;
		}
		throw new IllegalArgumentException("no stub user " + accountName);
	}

	private static JsonObject firstClassOf(long userId) {
		for (JsonElement e : sServer.state().getAsJsonArray("classes")) {
			for (JsonElement t : e.getAsJsonObject().getAsJsonArray("teachers")) {
				if (t.getAsLong() == userId) {
					return e.getAsJsonObject();
				}
			}
		}
		throw new IllegalStateException("no class for " + userId);
	}

	/** What the stub serves at url, fetched through the proxy as the app fetches it. */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
