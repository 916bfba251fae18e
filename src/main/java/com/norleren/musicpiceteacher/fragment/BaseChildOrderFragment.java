/*
 * Abstract base for order-list fragments that sets up shared request state when attached: an empty
 * parameter map, a full-size layout, an OrderLoader given this fragment as its callback, the
 * shared HTTP client and the teacher's orders URL. Subclasses supply the adapter and the paging
 * request. The click and list callbacks do nothing unless overridden.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.OrderStatusAdapter;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.network.OrderLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:
 * 各个订单页面的基类
 */
public abstract class BaseChildOrderFragment extends Fragment implements AdapterView.OnItemClickListener, ListCallback<OrderItem> {

    protected Activity activity;

    protected Map<String, String> params;

    protected AsyncHttpClient httpClient;

    protected OrderStatusAdapter adapter;

    protected OrderLoader loader;

    protected String url;

    protected LinearLayout.LayoutParams layoutParams;

    protected View contentView;

    protected PullToRefreshListView listView;

    protected LinearLayout netErrorView;

    protected LinearLayout orderNullView;

    protected LinearLayout loadingView;//加载页面

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initFields(activity);
    }

    private void initFields(Activity activity) {
        this.activity = activity;
        params = new HashMap<String, String>();
        // Runs the subclass's setupAdapter while activity and params are set but the loader,
        // client and url are still null, so it must not use them.
        setupAdapter();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loader = new OrderLoader(activity, this);//load都用此loader加载信息
        httpClient = ApiClient.getInstance().getClient();
        // Formats the URL with the current account's user id, so an account must be set on
        // TeacherContext before the fragment attaches.
        url = String.format(ApiUrls.TEACHER_ORDERS_URL, TeacherContext.getInstance().account.userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_childorder_all, container, false);
    }

    protected abstract void setupAdapter();

    protected abstract void requestData(int from, int size);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Empty default for the list callback; subclasses override it to handle results, and onError
     * below likewise ignores failures unless overridden.
     */
    @Override
    public void onSuccess(List<OrderItem> results) {
    }

    @Override
    public void onError(int code, String msg) {
    }
}
