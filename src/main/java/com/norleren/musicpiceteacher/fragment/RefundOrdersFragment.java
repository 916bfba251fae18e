/*
 * Shows a paged list of orders with one status filter, opens a detail screen when a row is tapped,
 * and switches among the list, an empty view and a network-error view. onViewsBound loads the
 * first five rows only when the adapter holds none. Pull-to-refresh sets pullRefreshing so that
 * onSuccess clears the old rows before adding the new page. onScroll records where the visible
 * rows end, and onScrollStateChanged compares that with the row count to ask for the next five
 * once scrolling stops at the bottom.
 */
package com.norleren.musicpiceteacher.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.adapter.OrderStatusAdapter;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.model.OrderItem;

import java.util.List;

public class RefundOrdersFragment extends BaseOrderFragment {
    public static Fragment newInstance() {
        return new RefundOrdersFragment();
    }

    @Override
    protected void requestData(int offset, int pageSize) {
        // Puts the status filter into the params map the base class holds; offset and pageSize are
        // not read in this override.
        params.put("status", "9");
    }

    @Override
    protected void createAdapter() {
        adapter = new OrderStatusAdapter(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // The tapped order travels as an Intent extra under the key orderItem, which the detail
        // screen reads back.
        intent.putExtra("orderItem", (OrderItem) adapter.getItem(position));
        activity.startActivity(intent);
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        progressWheel.setVisibility(View.GONE);
        // A failure replaces the screen only when no rows are listed; with rows already shown, it
        // only hides the spinner and the list stays.
        if (adapter == null || adapter.getCount() <= 0) {
            // The empty view is shown first, and showErrorState then settles which of the empty or
            // error views stays visible.
            updateEmptyState();
            showErrorState(errorCode);
        }
    }

    @Override
    public void onSuccess(List<OrderItem> orders) {
        progressWheel.setVisibility(View.GONE);
        // The pullRefreshing flag is set only by refresh, so that the old rows are replaced rather
        // than appended.
        if (adapter != null && pullRefreshing) {
            adapter.clearOrders();
            pullRefreshing = false;
        }
        // Stops the refresh spinner even when the page is empty.
        showOrders(orders);
        // Checked after rows are added, so an empty first page shows the empty view instead of a
        // blank list.
        updateEmptyState();
    }

    private void updateEmptyState() {
        // A null adapter leaves all views as they are.
        if (adapter != null && adapter.getCount() <= 0) {
            parentLayout.setVisibility(View.VISIBLE);
            orderNullView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void showErrorState(int errorCode) {
        parentLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // A failed request shows the network error view; any other code reuses the empty-list view.
        if (errorCode == ResultCodes.CODE_REQUEST_FAILED) {
            orderNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
            orderNullView.setVisibility(View.VISIBLE);
        }
    }

    private void showOrders(List<OrderItem> orders) {
        refreshLayout.setRefreshing(false);
        // A null or empty page adds nothing, so the row count and the next offset stay the same.
        if (orders != null && orders.size() > 0) {
            adapter.addOrders(orders);
        }
    }

    @Override
    protected void onViewsBound() {
        // A fragment that comes back with rows still in its adapter skips the request and shows
        // them at once.
        if (adapter != null && adapter.getCount() <= 0) {
            // 数据为空,默认请求数据
            loadPage(0, 5);
        } else {
            progressWheel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        lastLoadTime = System.currentTimeMillis();
        pullRefreshing = true;
        loadPage(0, 5);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        int count = adapter.getCount();
        // Example: with 10 rows, first visible 6 and 4 visible, lastVisibleEnd is 10, which equals
        // the count, so loadPage(10, 5) asks for the rows after the tenth.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == count) {
            loadPage(adapter.getCount(), 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // One past the last visible position, which onScrollStateChanged compares with the adapter
        // count.
        lastVisibleEnd = firstVisible + visibleCount;
    }
}
