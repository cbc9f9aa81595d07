/*
 * Checks that typing in the search box hides the skin cards whose titles don't contain the text,
 * ignoring case. shown walks the layout and collects the titles of the cards that are still
 * visible, in layout order. The test compares that list after each query.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	
	/** The titles of the cards (a LinearLayout whose first child is its title) that show. */
	private static List<String> shown(View view, List<String> titles) {
		// A LinearLayout whose first child is a TextView counts as a card, and the walk does not
		// look inside it. Any other ViewGroup is searched child by child.
		if (view instanceof LinearLayout && ((LinearLayout) view).getChildAt(0) instanceof TextView) {
			TextView title = (TextView) ((LinearLayout) view).getChildAt(0);
			// A card counts only if both the card and its title are visible, so hiding either one
			// removes it.
			if (view.getVisibility() == View.VISIBLE && title.getVisibility() == View.VISIBLE) {
				titles.add(title.getText().toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), titles);
			}
		}
		return titles;
	}
	
	@Test
	public void searchBoxFiltersCardsByTitleIgnoringCase() throws Exception {
		FreedkinActivity activity = TestHost.launch();
		EditText search = activity.findViewById(R.id.edittext1);
		View list = activity.findViewById(R.id.linear5);
		// With no query, all 22 cards show.
		assertEquals(22, shown(list, new ArrayList<>()).size());
		search.setText("backup");
		// The lowercase query "backup" matches titles that contain "Backup", which shows that case
		// is ignored. The list order is the layout order of the cards.
		assertEquals(Arrays.asList("Chou Backup", "Wanwan Backup", "Gusion Backup", "Ling Backup", "Moskov Backup",
				"Lesley Backup", "Lylia Backup", "Franco Backup", "Angela Backup", "Zilong Backup"),
				shown(list, new ArrayList<>()));
		search.setText("ZILONG");
		// An upper-case query matches the mixed-case titles too.
		assertEquals(Arrays.asList("Zilong Epic", "Zilong Backup"), shown(list, new ArrayList<>()));
		search.setText("no such skin");
		assertEquals(0, shown(list, new ArrayList<>()).size());
		// Clearing the text brings back all 22 cards.
		search.setText("");
		assertEquals(22, shown(list, new ArrayList<>()).size());
	}
}
