/*
 * Shows every commandment as an expanded group with its sins beneath, through an
 * ExamineListAdapter built from the application's three shared maps. The adapter is created in
 * onActivityCreated and dropped in onDestroyView. MainActivity tracks the fragment from activity
 * creation until onDestroy, and notifyDataSetChanged forwards refreshes to the adapter only while
 * one exists.
 */
package com.beltavio.confessit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.beltavio.confessit.ConfessApplication;
import com.beltavio.confessit.IDataSetChangedListener;
import com.beltavio.confessit.R;

public class ExamineFragment extends Fragment implements IDataSetChangedListener {

    ExpandableListView mExamineList;
    ExamineListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exaimne_layout, container, false);
        mExamineList = (ExpandableListView) v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).startTrackingFragment(this);
        fillData();
        // Must come before expandAllGroups, which reads the group count through the list's
        // adapter.
        mExamineList.setAdapter(mListAdapter);
        expandAllGroups(mExamineList);
    }

    @Override
    public void onDestroyView() {
        // Cleared so a notifyDataSetChanged arriving after the view is gone is skipped by the null
        // check.
        mListAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).stopTrackingFragment(this);
        super.onDestroy();
    }

    public static String getTitle() {
        return ConfessApplication.getAppContext().getString(R.string.fragment_examine);
    }

    public void notifyDataSetChanged() {
        if (mListAdapter != null)
            mListAdapter.notifyDataSetChanged();
    }

    private static void expandAllGroups(ExpandableListView list) {
        // The count is the commandment map size, so each commandment starts expanded.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
    }

    private void fillData() {
        mListAdapter = new ExamineListAdapter(getActivity(), getApplication().getCommandmentMap(),
                getApplication().getSinMap(), getApplication().getSinsByCommandmentMap());
    }

    private ConfessApplication getApplication() {
        return (ConfessApplication)getActivity().getApplication();
    }
}
