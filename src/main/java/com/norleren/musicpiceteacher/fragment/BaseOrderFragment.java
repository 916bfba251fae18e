/*
 * Abstract base for paged order lists with pull-to-refresh. On attach it builds the shared
 * parameter map, a Handler, the subclass adapter, an OrderLoader that calls back into this
 * fragment, the HTTP client and the teacher's orders URL. onCreateView then binds the list and
 * refresh views to those objects. loadPage lets the subclass prepare, then sends a GET with the
 * paging parameters and hands the response to the loader. The scroll and refresh callbacks of the
 * implemented interfaces are left to subclasses.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.OrderStatusAdapter;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.network.OrderLoader;
import com.norleren.musicpiceteacher.pulllistview.PullRefreshLayout;
import com.norleren.musicpiceteacher.view.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:
 * 订单的基类
 */
public abstract class BaseOrderFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListCallback<OrderItem>, PullRefreshLayout.OnRefreshListener {

    /**
     * This flag, and the scroll position and load time below, start at false and 0; this class
     * never changes them, so subclasses own their updates.
     */
    protected boolean pullRefreshing = false;

    protected Activity activity;

    protected Map<String, String> params;

    protected AsyncHttpClient httpClient;

    protected OrderStatusAdapter adapter;

    protected OrderLoader loader;

    protected String url;

    protected LinearLayout.LayoutParams layoutParams;

    protected int lastVisibleEnd = 0;

    protected View contentView;

    protected ListView listView;

    protected PullRefreshLayout refreshLayout;

    protected LinearLayout netErrorView;

    protected RelativeLayout parentLayout;

    protected LinearLayout orderNullView;

    protected long lastLoadTime = 0;

    protected LinearLayout emptyContainer;

    protected ProgressWheel progressWheel;

    protected Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initFields(activity);
    }

    /**
     * requestData runs first and from and size are written after it, so they replace any same keys
     * the subclass set; other keys stay in the shared map across calls. Example: loadPage(20, 10)
     * sends from=20 and size=10.
     */
    public void loadPage(int from, int size) {
        requestData(from, size);
        params.put("from", from + "");
        params.put("size", size + "");
        httpClient.get(url, new RequestParams(params), loader);
    }

    private void initFields(Activity activity) {
        this.activity = activity;
        params = new HashMap<String, String>();
        handler = new Handler();
        // createAdapter runs here, before onCreateView, so the adapter exists when the list view
        // is bound; the loader, client and url are still null at this point.
        createAdapter();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loader = new OrderLoader(activity, this);//load都用此loader加载信息
        httpClient = ApiClient.getInstance().getClient();
        url = String.format(ApiUrls.TEACHER_ORDERS_URL, TeacherContext.getInstance().account.userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order_base, container, false);
        bindListViews(contentView);
        // Status views are bound after bindListViews, so onViewsBound runs while netErrorView,
        // parentLayout and orderNullView are still null.
        bindStatusViews(contentView);
        return contentView;
    }

    private void bindListViews(View contentView) {
        progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        refreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.prf_layout);
        listView = (ListView) contentView.findViewById(R.id.lv_orders);
        listView.setAdapter(adapter);
        // This fragment receives item clicks, scrolls and refresh requests from the views bound
        // here.
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(0);
        onViewsBound();
    }

    private void bindStatusViews(View contentView) {
        parentLayout = (RelativeLayout) contentView.findViewById(R.id.rl_parent);
        netErrorView = (LinearLayout) contentView.findViewById(R.id.ll_net_error);
        orderNullView = (LinearLayout) contentView.findViewById(R.id.ll_order_null);
    }

    protected abstract void onViewsBound();

    protected abstract void requestData(int from, int size);

    protected abstract void createAdapter();
}
