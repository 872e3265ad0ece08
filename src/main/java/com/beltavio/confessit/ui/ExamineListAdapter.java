/*
 * Adapts the application's commandment and sin maps to an ExpandableListView: groups are
 * commandments, children are the sins listed under each. Group position p maps to commandment id
 * p+1, and child position c is the c-th sin id in that commandment's list, looked up in the sin
 * map. The checkbox and detail button get the sin id or commandment number as tag so click
 * handlers can find the item. Checked state is read from the application on every bind, not kept
 * here.
 */
package com.beltavio.confessit.ui;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.beltavio.confessit.CommandmentItem;
import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.R;
import com.beltavio.confessit.SinItem;

import java.util.List;

public class ExamineListAdapter extends BaseExpandableListAdapter {
    /**
     * Keyed by commandment id; its size is the group count.
     */
    SparseArray<CommandmentItem> mCommandmentItems;
    SparseArray<SinItem> mSinItems;
    /**
     * Commandment id to an ordered list of sin ids; a commandment with no entry has zero children.
     */
    SparseArray<List<Integer>> mSinsByCommandment;

    Context mContext;

    public ExamineListAdapter(
                Context ctx,
                SparseArray<CommandmentItem> commandmentItems,
                SparseArray<SinItem> sinItems,
                SparseArray<List<Integer>> sinsByCommandment) {
        mContext = ctx;
        mCommandmentItems = commandmentItems;
        mSinItems = sinItems;
        mSinsByCommandment = sinsByCommandment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child id is the sin id itself, so it doubles as the key into the sin map.
        return mSinItems.get((int)getChildId(groupPosition, childPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        int commandmentNumber = getCommandmentIdForPosition(groupPosition);
        List<Integer> sins = mSinsByCommandment.get(commandmentNumber);
        // Example: group 0, child 2 reads the third id in commandment 1's list; getChildrenCount
        // gives 0 for a missing list, so no child of it is requested.
        return sins.get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; mContext must be an Activity for these
        // casts.
        if (convertView == null)
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.examine_child_row, parent, false);
        SinItem item = (SinItem) getChild(groupPosition, childPosition);
        TextView child_text = (TextView) convertView.findViewById(R.id.sin_text);
        child_text.setText(item.getText());
        CheckBox check = (CheckBox)convertView.findViewById(R.id.sin_check);
        ConfessApplication app = (ConfessApplication)((Activity)mContext).getApplication();
        // Set on every bind because a recycled row still shows the previous item's state.
        check.setChecked(app.isSinIdSelected(item.getId()));
        // The sin id lets a checkbox handler map the click back to its item.
        check.setTag(item.getId());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int commandmentNumber = getCommandmentIdForPosition(groupPosition);
        if (mSinsByCommandment.get(commandmentNumber) == null)
            return 0;

        List<Integer> sins = mSinsByCommandment.get(commandmentNumber);
        return sins.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCommandmentItems.get((int)getGroupId(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Positions 0 to size-1 map to commandment ids 1 to size.
        return mCommandmentItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getCommandmentIdForPosition(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.examine_group_row, parent, false);
        int commandmentNumber = getCommandmentIdForPosition(groupPosition);
        CommandmentItem commandment = (CommandmentItem) getGroup(groupPosition);
        TextView title = (TextView) convertView.findViewById(R.id.group_title);
        title.setText(commandment.getTitle());
        TextView description = (TextView) convertView.findViewById(R.id.group_text);
        description.setText(commandment.getText());
        AppCompatImageButton detailButton = (AppCompatImageButton) convertView.findViewById(R.id.group_detail_button);
        // Tagged with the commandment number for whatever handles the detail button.
        detailButton.setTag(commandmentNumber);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are commandment numbers and sin ids, which do not change for a given position.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as disabled, so tapping the row itself fires no child click.
        return false;
    }

    // Get the commandment ID from a position -- be careful if the commandment numbers do not line up with
    // positions, this will need to be modified
    private int getCommandmentIdForPosition(int position) {
        return position+1;
    }
}
