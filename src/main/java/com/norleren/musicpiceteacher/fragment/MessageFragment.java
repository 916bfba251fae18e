/*
 * Shows the logged-in user's messages in pages of five, fetched by an HTTP GET whose response
 * handler reports back through onSuccess and onError. The first page loads when the view is
 * created with an empty adapter. Stopping at the end of the list loads the next page from the
 * current row count, and a pull to refresh reloads from offset 0, replacing the rows. The
 * pageLoading and pullRefreshing flags carry state between a request and its response, and rows
 * are added 3000 ms late when the last pull was under 3 seconds ago. With no rows, an empty view
 * or a network error view replaces the list.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.adapter.MessageAdapter;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.api2.ValueHolder;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.network.NotificationHandler;
import com.norleren.musicpiceteacher.pulllistview.PullRefreshLayout;
import com.norleren.musicpiceteacher.view.ProgressWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ListCallback<ValueHolder>, PullRefreshLayout.OnRefreshListener {
	/**
	 * One past the last visible row, set in onScroll and compared with the row count to find the
	 * end of the list.
	 */
	private int lastVisibleEnd = 0;
	private Handler handler;
	/**
	 * Time of the last pull to refresh; it is 0 until the first pull, so earlier responses are
	 * never delayed.
	 */
	private long lastRefreshTime;
	private String requestUrl;

	/**
	 * Set by onRefresh so the next successful response replaces rows instead of adding them.
	 */
	private boolean pullRefreshing = false;
	/**
	 * Set from a request until its rows are added or it fails, so stopping at the end of the list
	 * meanwhile asks for no second copy of a page.
	 */
	private boolean pageLoading = false;

	private Activity activity;
	private NotificationHandler notificationHandler;
	private AsyncHttpClient requestManager;
	private MessageAdapter adapter;
	private Map<String, String> params;

	private ListView listView;
	private ProgressWheel progressWheel;
	private RelativeLayout parentLayout;
	private LinearLayout emptyLayout, netErrorLayout;
	private PullRefreshLayout refreshLayout;
	private TextView titleText;


	/**
	 * The adapter, handler and client are created here, so rows survive view recreation. The
	 * notification handler is given this fragment as the ListCallback for message results, and the
	 * URL is built once from the account's userId.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		handler = new Handler();
		params = new HashMap<String, String>();
		adapter = new MessageAdapter(activity);
		notificationHandler = new NotificationHandler(activity, this);
		requestManager = ApiClient.getInstance().getClient();
		requestUrl = String.format(ApiUrls.MESSAGES_URL, TeacherContext.getInstance().account.userId);
	}

	public static Fragment newInstance() {
		return new MessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		bindViews(view);
		bindEmptyViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText.setText(R.string.str_message_title);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		// An empty adapter loads the first five messages; rows kept from an earlier view only need
		// the progress wheel hidden.
		if (adapter != null && adapter.getCount() <= 0) {
			requestMessages(0, 5);
		} else if (adapter != null && adapter.getCount() > 0) {
			progressWheel.setVisibility(View.GONE);
		}
	}

	private void bindViews(View view) {
		progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
		refreshLayout = (PullRefreshLayout) view.findViewById(R.id.prf_layout);
		listView = (ListView) view.findViewById(R.id.lv_message);
		titleText = (TextView) view.findViewById(R.id.tv_title_center);
		view.findViewById(R.id.iv_title_left).setVisibility(View.GONE);
	}

	private void bindEmptyViews(View view) {
		parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_message_null);
		netErrorLayout = (LinearLayout) view.findViewById(R.id.ll_net_error);
	}

	/**
	 * The shared params map is cleared first so no key from an earlier request is sent again;
	 * offset goes out as from and pageSize as size.
	 */
	private void requestMessages(int offset, int pageSize) {
		params.clear();
		params.put("user_id", TeacherContext.getInstance().account.userId);
		params.put("from", offset + "");
		params.put("size", pageSize + "");
		pageLoading = true;
		requestManager.get(requestUrl, new RequestParams(params), notificationHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only messages of type 订单 that have an order id open the order details.
		ValueHolder message = adapter.getMessages().get(position);
		if ("订单".equals(message.getType())) {
			if (message.getOrderId() != null && message.getOrderId().length() > 0) {
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				intent.putExtra("order_id", message.getOrderId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onError(int type, String msg) {
		progressWheel.setVisibility(View.GONE);
		// A failed pull ends its spinner, and the next page load adds rows again.
		refreshLayout.setRefreshing(false);
		pullRefreshing = false;
		pageLoading = false;
		// The error views replace the list only when there are no rows; rows already shown stay in
		// place.
		if (adapter == null || adapter.getCount() <= 0) {
			updateEmptyState();
			showLoadError(type);
		}
	}

	@Override
	public void onSuccess(final List<ValueHolder> list) {
		progressWheel.setVisibility(View.GONE);
		// A pull to refresh replaces the list instead of adding to it; the list is told at once, so
		// no row it shows is gone from the adapter. The flag is cleared so later page loads add
		// rows again.
		if (adapter != null && pullRefreshing) {
			adapter.clearMessages();
			adapter.notifyDataSetChanged();
			pullRefreshing = false;
		}

		// A pull answered after 800 ms is under 3000 ms, so its rows are added 3000 ms after the
		// response, 3800 ms after the pull. pageLoading stays set until the rows are added.
		if (System.currentTimeMillis() - lastRefreshTime > 3000L) {
			//刷新控件正常消失
			refreshLayout.setRefreshing(false);
			adapter.addMessages(list);
			pageLoading = false;
			updateEmptyState();
		} else {
			//刷新控件消失延迟 3000 ms。
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					adapter.addMessages(list);
					pageLoading = false;
					updateEmptyState();
				}
			}, 3000L);
		}
	}

	/**
	 * Acts only on an empty adapter, showing the empty view and hiding the list and the error
	 * view; with rows it changes nothing.
	 */
	private void updateEmptyState() {
		if (adapter != null && adapter.getCount() <= 0) {
			parentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			netErrorLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
		}
	}

	private void showLoadError(int type) {
		parentLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		// A failed request shows the network error view; every other error shows the empty view.
		if (type == ResultCodes.CODE_REQUEST_FAILED) {
			emptyLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
		} else {
			netErrorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the time read by the 3-second check in onSuccess.
	 */
	@Override
	public void onRefresh() {
		lastRefreshTime = System.currentTimeMillis();
		pullRefreshing = true;
		requestMessages(0, 5);
	}

	/**
	 * With 5 rows and rows 2 to 4 visible, lastVisibleEnd is 2 + 3 = 5, so stopping there requests
	 * offset 5, size 5.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemCount = adapter.getCount();
		//进行分页的两个条件：1、滚动停止 2、最后可见项 = listAdapter.getCount()
		if (!pageLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == itemCount) {
			requestMessages(adapter.getCount(), 5);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleEnd = firstVisibleItem + visibleItemCount;
	}

}
