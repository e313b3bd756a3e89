/*
 * Opens the memo screen for 东京 and toggles its rows, whose checked states are written to Settings
 * as one string of row markers. open() builds a new screen each time, so a second call sees only
 * what the settings kept. checked() binds a fresh row to read what the adapter shows for that
 * stored state.
 */
package com.briberix.wayou.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {

	/**
	 * Also checks that the name passed in the intent becomes the screen's title.
	 */
	private static ListView open() {
		Intent intent = new Intent(TestSupport.app(), MemoActivity.class).putExtra("name", "东京");
		MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, intent).setup().get();
		assertEquals("东京", ((TextView) memo.findViewById(R.id.tv_title)).getText().toString());
		return (ListView) memo.findViewById(R.id.lv_memo);
	}

	private static boolean checked(ListView list, int row) {
		// A null convert view makes the adapter inflate a new row, so the checkbox reflects the
		// stored state and not a recycled view.
		return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cb_memo)).isChecked();
	}

	@Test
	public void checksAreKeptInTheSettings() {
		ListView list = open();
		assertEquals(5, list.getAdapter().getCount());
		// Row 0 is clicked twice (on, then off), row 3 through its checkbox and row 4 through the
		// row itself, so only 3 and 4 remain and are stored in that order as ">3<->4<".
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(3, null, list).findViewById(R.id.cb_memo).performClick();
		list.getAdapter().getView(4, null, list).performClick();
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(">3<->4<", new Settings(TestSupport.app()).readMemoCheck());

		// A new screen built from the stored string must show the same three states.
		list = open();
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 3));
		assertTrue(checked(list, 4));
	}

	@Test
	public void aRowBoundAgainShowsWhatIsStored() {
		ListView list = open();
		// A single click on row 2 stores ">2<", and a row bound afresh afterwards shows it
		// checked.
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals(">2<", new Settings(TestSupport.app()).readMemoCheck());
		assertTrue(checked(list, 2));
	}
}
