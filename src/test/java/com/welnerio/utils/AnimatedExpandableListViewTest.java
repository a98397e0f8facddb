/*
 * Checks that AnimatedExpandableListView lists only group rows while collapsed, adds a group's
 * children when it is expanded and removes them when it collapses. Children come from
 * getRealChildView and getRealChildrenCount, and the rows are read through the list's own
 * flattened ListAdapter.
 */
package com.welnerio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimatedExpandableListViewTest {

	/**
	 * Each inner array is one group: its first string is the group title and the rest are its
	 * children.
	 */
	private static final String[][] GROUPS = { { "Funny", "Laugh" }, { "Movies", "Hero", "Villain" } };

	@Test
	public void expandedGroupShowsTheRealChildren() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AnimatedExpandableListView list = new AnimatedExpandableListView(activity);
		list.setAdapter(new AnimatedExpandableListView.AnimatedExpandableListAdapter() {
			@Override
			public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				TextView view = new TextView(parent.getContext());
				view.setText(getChild(groupPosition, childPosition) + (isLastChild ? " (last)" : ""));
				return view;
			}

			@Override
			public int getRealChildrenCount(int groupPosition) {
				// Subtracts the title, so Funny has one child and Movies two.
				return GROUPS[groupPosition].length - 1;
			}

			@Override
			public int getGroupCount() {
				return GROUPS.length;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return GROUPS[groupPosition][0];
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// Skips the title at index 0, so child 1 of group 1 is Villain.
				return GROUPS[groupPosition][childPosition + 1];
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				TextView view = new TextView(parent.getContext());
				view.setText((CharSequence) getGroup(groupPosition));
				return view;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		});
		// Each group row counts as one row here, and so does each child row of an expanded group.
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());

		list.expandGroup(1);

		assertEquals(4, rows.getCount());
		// After expanding, the rows are 0 Funny, 1 Movies, 2 Hero and 3 Villain. Villain is the
		// last child, so isLastChild adds the suffix.
		assertEquals("Villain (last)", ((TextView) rows.getView(3, null, list)).getText().toString());
		list.collapseGroup(1);
		assertEquals(2, rows.getCount());
	}
}
