/*
 * Checks the two pieces behind the contact list's letter index. The first test checks that
 * GB2Alpha gives the first letter of a name, or "#". The second builds a ContactsAdapter from a
 * flat contact list, a letter-to-contacts map, the section letters and the row where each section
 * starts. It then checks each row view it produces and the pinned-header state at two positions.
 */
package com.ralsarex.mobile72.sh.activity.quickbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {

	@Test
	public void firstLetterOfChineseLatinAndOtherNames() {
		// The first character decides the letter. A Latin name comes back upper-cased ("tom" gives
		// "T"). A leading digit gives "#", and so does a character the converter does not map to a
		// letter.
		GB2Alpha alpha = new GB2Alpha();
		assertEquals("Z", alpha.String2Alpha("张伟"));
		assertEquals("L", alpha.String2Alpha("李娜"));
		assertEquals("A", alpha.String2Alpha("阿强"));
		assertEquals("W", alpha.String2Alpha("王芳"));
		assertEquals("T", alpha.String2Alpha("tom"));
		assertEquals("#", alpha.String2Alpha("3班"));
		assertEquals("#", alpha.String2Alpha("亍"));
	}

	@Test
	public void rowsCarryTheirContactAndALetterWhereASectionStarts() {
		ClazzWorkContact an = contact("安然"), ai = contact("艾米"), zhang = contact("张伟");
		Map<String, List<ClazzWorkContact>> map = new HashMap<String, List<ClazzWorkContact>>();
		map.put("A", Arrays.asList(an, ai));
		map.put("Z", Arrays.asList(zhang));
		// The flat list starts with zhang, yet the test expects rows in section order, A's two
		// contacts and then Z's. Positions 0 and 2 mark where sections A and Z begin, matching the
		// map's list sizes of two and one.
		ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(zhang, an, ai), map, Arrays.asList("A", "Z"), Arrays.asList(0, 2),
				new QuickAlphabeticBar(RuntimeEnvironment.getApplication()));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Null marks a row inside a section rather than its first row. Such a row must hide its
		// letter view (GONE), while a section's first row shows the letter.
		String[] letters = { "A", null, "Z" };
		ClazzWorkContact[] rows = { an, ai, zhang };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, parent);
			assertSame(rows[i], row.getTag());
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			assertEquals(letters[i] == null ? View.GONE : View.VISIBLE, alpha.getVisibility());
			if (letters[i] != null) {
				assertEquals(letters[i], alpha.getText().toString());
			}
		}
		// Row 0 is inside section A with another A row after it, so the header stays visible. Row
		// 1 is A's last row, with Z starting at row 2, so the header is expected to be pushed up.
		assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
		assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(1));
	}

	/**
	 * Only the name is set, since the adapter's rows and letters here depend only on it.
	 */
	private static ClazzWorkContact contact(String name) {
		ClazzWorkContact c = new ClazzWorkContact();
		c.name = name;
		return c;
	}
}
