/*
 * Runs clazzwork tasks directly, the way a fragment would, outside TaskManager's own calls. The
 * first test stores the groups fetched from the test server and reads them back through
 * DataSource. The second shows that a task started on its own is still tracked by TaskManager and
 * can be stopped there before it delivers.
 */
package com.ralsarex.mobile72.sh.task.clazzwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.ServerTestSupport;
import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.datasource.DataSource;
import com.ralsarex.mobile72.sh.task.TaskManager;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;

@RunWith(RobolectricTestRunner.class)
public class GetGroupTaskTest {

	@Test
	public void fetchedGroupsAreStoredAndReadBack() {
		ServerTestSupport.server();
		// The account name returned by signIn is the key the groups are stored under and read back
		// with.
		final String account = ServerTestSupport.signIn("13800000001").getAccountName();
		final DataSource data = SchoolApp.getInstance().getDataSource();
		final boolean[] done = new boolean[1];
		// As ContactsFragment.getListFormNet runs it.
		new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {
			// Throwing here makes a failed fetch fail the test instead of leaving the wait to run
			// out.
			protected void onFailed(Exception e) {
				throw new AssertionError(e);
			}

			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				data.insertContact(account, result.list);
				done[0] = true;
			}
		}.execute();
		ServerTestSupport.idleUntil(() -> done[0]);

		List<String> names = new ArrayList<String>();
		for (ClazzWorkContact c : data.getIMContacts(account, true, false, 501)) {
			// A member without a number yields "孙芳/", not "孙芳/null", so dn comes back as an empty
			// string.
			names.add(c.name + "/" + c.dn);
		}
		assertEquals(7, names.size());
		assertTrue(names.contains("Tom Brown/13900000006"));
		assertTrue(names.contains("孙芳/"));
		// With these flags, four contacts are expected across the account's groups.
		assertEquals(4, data.getIMContacts(account, true, true, 0).size());
		assertEquals("家委会", data.getContactGroups(account, true).get(0).group_name);
	}

	@Test
	public void aTaskStartedByItselfIsStoppedByTheTaskManager() throws InterruptedException {
		ServerTestSupport.signIn("13800000001");
		final boolean[] delivered = new boolean[1];
		// As ContactsFragment runs a dissolve and stops it in onDestroy.
		new DissolveGroupTask(RequestUtils.creatDissolveGroupParams("9101")) {
			protected void onFailed(Exception e) {
				delivered[0] = true;
			}

			protected void onSucceed(Result result) {
				delivered[0] = true;
			}
		}.execute();
		TaskManager manager = SchoolApp.getInstance().getTaskManager();
		// Calling execute alone is enough to register the task with the manager.
		assertEquals(1, manager.getManager().size());
		manager.stopTask(DissolveGroupTask.class);
		assertEquals(0, manager.getManager().size());
		// The pause gives the request time to finish. Running the looper then delivers anything it
		// posted, and neither callback is expected to fire.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(delivered[0]);
	}
}
