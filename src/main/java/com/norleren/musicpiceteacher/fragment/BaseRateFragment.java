/*
 * Abstract base for rating lists. On attach it stores the activity and a fresh parameter map, and
 * onCreateView inflates the rating layout and binds the list and progress views. The client, URL,
 * adapter and refresh layout are not set here, and createAdapter is not called by this class, so
 * subclasses provide them.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.RateAdapter;
import com.norleren.musicpiceteacher.pulllistview.PullRefreshLayout;
import com.norleren.musicpiceteacher.view.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:
 * 评价界面的基类
 */
public abstract class BaseRateFragment extends Fragment implements AbsListView.OnScrollListener, PullRefreshLayout.OnRefreshListener {

    protected Activity activity;

    protected Map<String, String> params;

    protected AsyncHttpClient httpClient;

    protected RateAdapter adapter;

    protected String url;

    protected ListView listView;

    protected ProgressWheel progressWheel;

    protected SwipeRefreshLayout refreshLayout;

    protected abstract void createAdapter();

    @Override
    public void onAttach(Activity activity) {//重写Fragment的onAttach方法
        super.onAttach(activity);
        initFields(activity);
    }

    //对fragment变量的初始化
    private void initFields(Activity activity) {
        this.activity = activity;
        params = new HashMap<String, String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, and binding runs before the view is returned, so listView is
        // set once onCreateView finishes.
        View contentView = inflater.inflate(R.layout.fragment_teacher_rate, container, false);
        bindListViews(contentView);
        bindStatusViews(contentView);
        return contentView;
    }

    private void bindListViews(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.lv_rate);
        progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        // The list starts with no adapter.
        listView.setAdapter(null);

    }

    private void bindStatusViews(View contentView) {

    }

    protected void loadPage(int from, int size) {
        // Clears every key, then calls resetAdapter, then writes the paging keys, so anything
        // resetAdapter puts in params stays. Example: loadPage(0, 20) leaves from=0 and size=20;
        // this method sends no request itself.
        params.clear();
        resetAdapter();
        params.put("from", from + "");
        params.put("size", size + "");
    }

    protected abstract void resetAdapter();

    protected abstract void onRefreshFinished();
}
