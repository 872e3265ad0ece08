/*
 * Prints the examine screen as text: the activity title, then each commandment's title and text,
 * and under each commandment its sins, with a mark for the checked ones.
 */
package com.beltavio.confessit;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beltavio.confessit.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host on these machines, and prints what the screen shows.
 * Not a test: plain `mvn test` skips it; `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        ExpandableListView list = activity.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Rows are built from the adapter with no view to reuse, not read from the list, so
            // every group and sin is printed, not just the rows laid out on screen.
            View row = adapter.getGroupView(group, true, null, list);
            System.out.println(text(row, R.id.group_title) + ": " + text(row, R.id.group_text));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View sin = adapter.getChildView(group, child, false, null, list);
                boolean checked = ((CheckBox) sin.findViewById(R.id.sin_check)).isChecked();
                // Checked sins print as [x] and others as [ ]; a fresh start selects none.
                System.out.println("  [" + (checked ? "x" : " ") + "] " + text(sin, R.id.sin_text));
            }
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
