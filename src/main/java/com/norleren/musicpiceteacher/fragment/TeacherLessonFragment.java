/*
 * Shows the signed-in teacher's ratings five entries at a time and loads the next five when
 * scrolling stops with the last row on screen. loadLessons builds each request and sets loading,
 * passing along the ExpertHandler made in onAttach. onSuccess and onError clear loading, and
 * onSuccess also appends to the adapter. The adapter is created in onAttach, so a view recreated
 * later shows rows already fetched.
 */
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
import com.norleren.musicpiceteacher.adapter.RateAdapter;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ProfileInfo;
import com.norleren.musicpiceteacher.network.ExpertHandler;
import com.norleren.musicpiceteacher.view.CustomRateListView;
import com.norleren.musicpiceteacher.view.ProgressWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherLessonFragment extends Fragment implements AbsListView.OnScrollListener, ListCallback<ProfileInfo> {
    private CustomRateListView listView;
    private RelativeLayout parentLayout;
    private RateAdapter lessonAdapter;
    private Map<String, String> requestParams;
    private DataCenter apiClient;
    private ExpertHandler lessonCallback;
    private ProgressWheel progressWheel;
    /**
     * One past the last visible row, as set in onScroll.
     */
    private int lastVisiblePosition;
    private Activity activity;
    /**
     * Set from a request until it answers, so stopping at the end of the list meanwhile asks for no
     * second copy of a page.
     */
    private boolean loading;
    /**
     * The signed-in teacher's id is sent with every request from this fragment.
     */
    private String teacherId = TeacherContext.getInstance().account.userId;


    public static TeacherLessonFragment newInstance() {
        return new TeacherLessonFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestParams = new HashMap<String, String>();
        this.activity = activity;
        apiClient = DataCenter.getInstance();
        lessonAdapter = new RateAdapter(activity);
        // Made once per attach and reused for every page request.
        lessonCallback = new ExpertHandler(this);
    }

    private void loadLessons(int from, int size) {
        // Clearing first makes each request carry exactly teacher_id, from and size, with from and
        // size as decimal strings.
        requestParams.clear();
        requestParams.put("teacher_id", teacherId);
        requestParams.put("from", "" + from);
        requestParams.put("size", "" + size);
        // Set before the call, so an answer delivered during the call still clears it.
        loading = true;
        apiClient.fetchTeacherRates(requestParams, lessonCallback);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_rate, container, false);
        initViews(view);
        // First page of 5 when the view is created with nothing loaded or loading; results are
        // appended to the adapter built in onAttach, which a recreated view shows again.
        if (lessonAdapter.getCount() == 0 && !loading) {
            loadLessons(0, 5);
        }
        return view;
    }

    private void initViews(View view) {
        listView = (CustomRateListView) view.findViewById(R.id.lv_rate);
        parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        listView.setAdapter(lessonAdapter);
        listView.setOnScrollListener(this);
    }


    @Override
    public void onError(int errorCode, String message) {
        // Only clears loading, so the rows stay and the next stop at the end of the list tries the
        // same offset again.
        loading = false;
    }

    @Override
    public void onSuccess(List<ProfileInfo> result) {
        loading = false;
        lessonAdapter.addItems(result);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int adapterCount = lessonAdapter.getCount();
        // Example: first visible 4, visible 1 and count 5 give lastVisiblePosition 5, so with no
        // request pending the next page asks for 5 entries from offset 5; the offset is the
        // adapter's row count.
        if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.lastVisiblePosition == adapterCount) {
            loadLessons(lessonAdapter.getCount(), 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisiblePosition = firstVisibleItem + visibleItemCount;
    }
}
