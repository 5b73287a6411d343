/*
 * Exercises DataSource against the app's database through SchoolApp. It stores contact groups and
 * their members per account name and reads them back through the filtered queries. It also stores
 * teacher classes and a sync time, then reads them back through the default account after the
 * account manager syncs.
 */
package com.ralsarex.mobile72.sh.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.data.Account;
import com.ralsarex.mobile72.sh.data.TeacherClass;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	/**
	 * Every member gets classid 31 and a userid of id + 1000, so member 2 has userid 1002.
	 */
	private static ClazzWorkContact member(long id, String name, String dn) {
		ClazzWorkContact c = new ClazzWorkContact();
		c.id = id;
		c.userid = id + 1000;
		c.name = name;
		c.dn = dn;
		c.classid = 31;
		return c;
	}

	/**
	 * The member count is taken from the varargs, so a group built with no members has a count of
	 * 0.
	 */
	private static ClazzWorkContactGroup group(long id, String name, String type, ClazzWorkContact... members) {
		ClazzWorkContactGroup g = new ClazzWorkContactGroup();
		g.group_id = id;
		g.group_name = name;
		g.group_type = type;
		g.group_members_count = members.length;
		g.members = Arrays.asList(members);
		return g;
	}

	@Test
	public void storesGroupsWithMembersPerAccount() {
		DataSource ds = SchoolApp.getInstance().getDataSource();
		// Member 1 (张三) is in both the class group and the custom group of account "t". Member 9
		// exists only under account "other".
		ds.insertContact("t", Arrays.asList(
				group(31, "三年级-二班", DataSource.GROUP_TYPE_CLASS, member(1, "张三", "139"), member(2, "李四", null)),
				group(7, "全体教师", DataSource.GROUP_TYPE_TEACHER, member(3, "王老师", "138")),
				group(90, "兴趣组", DataSource.GROUP_TYPE_CUSTOM, member(1, "张三", "139"))));
		ds.insertContact("other", Arrays.asList(group(31, "三年级-二班", DataSource.GROUP_TYPE_CLASS,
				member(9, "赵六", "137"))));

		// The flags passed here give only the teacher group's member, 王老师.
		List<ClazzWorkContact> teachers = ds.getIMContacts("t", true, true, 0);
		assertEquals(1, teachers.size());
		assertEquals("王老师", teachers.get(0).name);
		// Class 31 has two members and class 32 has none, so the class id filters the result.
		assertEquals(2, ds.getIMContacts("t", true, false, 31).size());
		assertEquals(0, ds.getIMContacts("t", true, false, 32).size());
		assertEquals(2, ds.getIMContacts("t", false, true, 0).size());

		// Asked with true, the first group returned is the custom one. Asked with false, two
		// groups come back, which are the class and teacher groups.
		assertEquals("兴趣组", ds.getContactGroups("t", true).get(0).group_name);
		assertEquals(2, ds.getContactGroups("t", false).size());
		// The search "李" matches only 李四, whose userid is 2 + 1000.
		List<ClazzWorkContact> found = ds.getAllIMContacts("t", "李");
		assertEquals(1, found.size());
		assertEquals(1002, found.get(0).userid);
		assertEquals("张三", ds.getContactById("t", 1).name);
		// Member 9 belongs to account "other", so looking it up under "t" finds nothing.
		assertNull(ds.getContactById("t", 9));
		assertEquals(2, ds.getGradeClassNamesGroupList("31").size());

		// Storing "t" again with a single memberless group leaves no contacts for "t", even for an
		// empty search. The test thus expects each insert to replace what the account held before.
		ds.insertContact("t", Arrays.asList(group(7, "全体教师", DataSource.GROUP_TYPE_TEACHER)));
		assertEquals(0, ds.getAllIMContacts("t", "").size());
	}

	@Test
	public void storedTeacherClassesReadBackThroughTheAccount() {
		SchoolApp app = SchoolApp.getInstance();
		// The account is made the default before anything is stored, so sync can load the stored
		// values into it.
		Account account = new Account();
		account.setAccountName("13800000001");
		account.setUserType(Account.TYPE_TEACHER);
		app.getAccountManager().setDefaultAccount(account);
		app.getDataSource().insertTeacherClass("13800000001",
				Arrays.asList(new TeacherClass(31, "实验小学-三年级-二班"), new TeacherClass(32, "实验小学-三年级-三班")));
		app.getDataSource().updateAccountSyncTeacherClassTime("13800000001", 5);
		// Only after sync is the default account expected to carry the stored sync time (5) and
		// both classes, in the order they were inserted.
		app.getAccountManager().sync(false);

		Account stored = app.getDefaultAccount();
		assertEquals(5, stored.getLastSyncTeacherClass());
		TeacherClass[] classes = stored.getTeacherClass();
		assertEquals(2, classes.length);
		assertEquals(32, classes[1].getId());
		assertEquals("实验小学-三年级-二班", classes[0].getName());
	}
}
