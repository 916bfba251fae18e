package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.norleren.musicpiceteacher.DataCenter;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.StudentRateAdapter;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.FilterNode;
import com.norleren.musicpiceteacher.network.TeacherRateCallback;
import com.norleren.musicpiceteacher.view.CustomRateListView;
import com.norleren.musicpiceteacher.view.ProgressWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists ratings for one teacher and fetches 5 more each time scrolling stops at the bottom.
 */
public class TeacherRateFragment extends Fragment implements AbsListView.OnScrollListener, ListCallback<FilterNode> {
    private CustomRateListView listView;
    private RelativeLayout parentLayout;
    private StudentRateAdapter rateAdapter;
    private Map<String, String> requestParams;
    private DataCenter apiClient;
    private TeacherRateCallback rateCallback;
    private ProgressWheel progressWheel;
    private int lastVisiblePosition;
    private String teacherId;
    /**
     * Ratings received so far, where the next page starts; the adapter counts rows, a title row
     * and one row per comment for each rating.
     */
    private int rateCount;
    /**
     * Set from a request until it answers, so stopping at the end of the list meanwhile asks for no
     * second copy of a page.
     */
    private boolean loading;

    public static TeacherRateFragment newInstance() {
        return new TeacherRateFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestParams = new HashMap<String, String>();
        apiClient = DataCenter.getInstance();
        rateAdapter = new StudentRateAdapter(activity);
        rateCount = 0;
        rateCallback = new TeacherRateCallback(this);
        // The signed-in teacher's id is sent with every request from this fragment.
        teacherId = TeacherContext.getInstance().account.userId;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_rate, container, false);
        initViews(view);
        // Requests the first 5 entries when the view is created with nothing loaded or loading.
        // The adapter comes from onAttach, so a recreated view shows the rows it already holds.
        if (rateAdapter.getCount() == 0 && !loading) {
            loadRates(0, 5);
        }
        return view;
    }

    private void initViews(View view) {
        listView = (CustomRateListView) view.findViewById(R.id.lv_rate);
        parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        listView.setAdapter(rateAdapter);
        listView.setOnScrollListener(this);
    }

    private void loadRates(int from, int size) {
        // The map is reused, so it is cleared first to drop keys from the previous request.
        requestParams.clear();
        requestParams.put("teacher_id", teacherId);
        requestParams.put("size", "" + size);
        requestParams.put("from", "" + from);
        loading = true;
        apiClient.fetchStudentRates(requestParams, rateCallback);
    }


    /**
     * Errors are ignored; the list keeps whatever it already holds.
     */
    @Override
    public void onError(int errorCode, String message) {
        loading = false;
    }

    @Override
    public void onSuccess(List<FilterNode> rates) {
        loading = false;
        rateCount += rates.size();
        rateAdapter.addItems(rates);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int adapterCount = rateAdapter.getCount();
        // Example: first visible 3, visible 2, count 5 means the last row is on screen, so the
        // request starts after the ratings received, with size 5.
        if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.lastVisiblePosition == adapterCount) {
            loadRates(rateCount, 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Records the position one past the last visible row for the idle check in
        // onScrollStateChanged.
        this.lastVisiblePosition = firstVisibleItem + visibleItemCount;
    }
}
