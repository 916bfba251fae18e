/*
 * Shows the orders with status "0" in a paged list built on BaseOrderFragment, filling an
 * OrderStatusAdapter five rows at a time. onViewsBound starts the first load when the adapter is
 * empty. onRefresh reloads from offset 0 and sets pullRefreshing, so the next onSuccess replaces
 * the rows instead of adding to them. onScroll records where the visible rows end, and
 * onScrollStateChanged uses that to ask for the next five once scrolling stops at the bottom. Both
 * onSuccess and onError hide progressWheel, but the empty and error panels are swapped in only
 * while the list has no rows.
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

public class OrderStatus0Fragment extends BaseOrderFragment {

    public static Fragment newInstance() {
        return new OrderStatus0Fragment();
    }

    @Override
    protected void requestData(int from, int size) {
        // Only adds the status filter; the from and size arguments are unused.
        params.put("status", "0");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The OrderItem at the tapped position is passed to OrderDetailActivity under the
        // "orderItem" extra key.
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("orderItem", (OrderItem) adapter.getItem(position));
        activity.startActivity(intent);
    }

    @Override
    protected void createAdapter() {
        adapter = new OrderStatusAdapter(activity);
    }

    @Override
    public void onError(int errorCode, String message) {
        progressWheel.setVisibility(View.GONE);
        // Errors change the layout only while the list is empty. If rows are already shown, for
        // example when a next-page load fails, the rows stay and the error message is not used.
        if (adapter == null || adapter.getCount() <= 0) {
            updateEmptyState();
            showErrorState(errorCode);
        }
    }

    @Override
    public void onSuccess(List<OrderItem> orders) {
        progressWheel.setVisibility(View.GONE);
        // After onRefresh sets pullRefreshing, the first response replaces the list rather than
        // adding to it.
        if (adapter != null && pullRefreshing) {
            adapter.clearOrders();
            pullRefreshing = false;
        }
        addOrders(orders);
        updateEmptyState();
    }

    /**
     * The pull-to-refresh spinner is stopped before the empty check. A null or empty page
     * therefore still ends a refresh.
     */
    private void addOrders(List<OrderItem> orders) {
        refreshLayout.setRefreshing(false);
        if (orders == null || orders.size() <= 0) {
            return;
        }
        adapter.addOrders(orders);
    }

    /**
     * Hides the list and shows orderNullView only when the adapter has no rows. When rows exist it
     * does nothing.
     */
    private void updateEmptyState() {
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
        // A failed request shows the network-error view; other codes show the empty-list view.
        if (errorCode == ResultCodes.CODE_REQUEST_FAILED) {
            orderNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
            orderNullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onViewsBound() {
        // An adapter that already holds rows needs no request, so only the spinner is hidden.
        if (adapter != null && adapter.getCount() <= 0) {
            loadPage(0, 5);
        } else {
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        lastLoadTime = System.currentTimeMillis();
        pullRefreshing = true;
        loadPage(0, 5);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = adapter.getCount();
        // lastVisibleEnd holds the index just past the last visible row, so equality with the count
        // means the end of the list is in view.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleEnd == count) {
            loadPage(adapter.getCount(), 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This runs on every scroll so that onScrollStateChanged can compare the value with the
        // row count once scrolling stops.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

}
