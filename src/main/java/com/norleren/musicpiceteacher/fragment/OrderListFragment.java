/*
 * Lists every order as a paged, pull-to-refresh list by filling in the paging hooks of
 * BaseOrderFragment: requestData adds the status filter, onSuccess and onError handle the answers,
 * and the refresh and scroll callbacks ask for more pages through loadPage. A refresh sets
 * pullRefreshing so that the next successful answer replaces the rows instead of adding to them.
 * Between onAttach and onDestroy the fragment is registered on the default EventBus, and onEvent
 * patches the matching order already held by the adapter.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;
import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.adapter.OrderStatusAdapter;
import com.norleren.musicpiceteacher.api2.ResultCodes;
import com.norleren.musicpiceteacher.model.ClassDetail;
import com.norleren.musicpiceteacher.model.OrderEntry;
import com.norleren.musicpiceteacher.model.OrderItem;

import java.util.List;

/**
 * Shows every order regardless of status. Paging, view state and the pullRefreshing flag are
 * fields inherited from BaseOrderFragment.
 */
public class OrderListFragment extends BaseOrderFragment {

    public static Fragment newInstance() {
        return new OrderListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister(this) call in onDestroy. Keep both sides in step so onEvent stops
        // arriving once the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void requestData(int from, int size) {
        params.put("status", "ALL");
    }

    @Override
    protected void createAdapter() {
        adapter = new OrderStatusAdapter(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailIntent = new Intent(activity, OrderDetailActivity.class);
        // Passes the clicked row's OrderItem under the key orderItem, and position indexes the
        // adapter directly.
        detailIntent.putExtra("orderItem", (OrderItem) adapter.getItem(position));
        activity.startActivity(detailIntent);
    }

    @Override
    public void onError(int errorCode, String reason) {
        progressWheel.setVisibility(View.GONE);
        // An error changes the screen only when no rows are loaded; if rows are present they stay
        // and only the progress wheel is hidden.
        if (adapter == null || adapter.getCount() <= 0) {
            updateEmptyView();
            // Runs after updateEmptyView, so its choice between the network error view and the
            // empty view is the one that stays; a null adapter makes updateEmptyView do nothing.
            updateStateView(errorCode);
        }
    }

    @Override
    public void onSuccess(List<OrderItem> items) {
        progressWheel.setVisibility(View.GONE);
        // onRefresh sets pullRefreshing. The old rows are cleared only on the first response after
        // a refresh, so later pages append.
        if (adapter != null && pullRefreshing) {
            adapter.clearOrders();
            pullRefreshing = false;
        }
        refreshLayout.setRefreshing(false);
        adapter.addOrders(items);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter != null && adapter.getCount() <= 0) {
            parentLayout.setVisibility(View.VISIBLE);
            orderNullView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void updateStateView(int errorCode) {
        parentLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        // a failed request shows the network error view
        if (errorCode == ResultCodes.CODE_REQUEST_FAILED) {
            orderNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
            orderNullView.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(OrderEntry entry) {
        // A count of 1 only copies the event order's class details onto the matching row, without
        // notifying the adapter; any other count also sets the row's status from the event name
        // and redraws the list.
        if (entry.getCount() == 1) {
            List<ClassDetail> classDetail = entry.getOrder().classDetails;
            // indexOf matches by equals, so an order that isn't loaded gives -1 and the event has
            // no effect.
            int index = adapter.getOrders().indexOf(entry.getOrder());
            if (index != -1) {
                OrderItem order = adapter.getOrders().get(index);
                order.classDetails = classDetail;
            }
        } else {
            int index = adapter.getOrders().indexOf(entry.getOrder());
            if (index != -1) {
                OrderItem order = adapter.getOrders().get(index);
                if (order.classDetails != null) {
                    // Integer.parseInt throws NumberFormatException when the name is not a decimal
                    // integer; this update runs only for rows that already carry class details.
                    order.status = Integer.parseInt(entry.getName());
                    order.classDetails = entry.getOrder().classDetails;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onViewsBound() {
        // The first page of 10 is requested only when the adapter exists and is empty; a view
        // bound over loaded rows, or with no adapter, only hides the progress wheel.
        if (adapter != null && adapter.getCount() <= 0) {
            loadPage(0, 10);
        } else {
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        lastLoadTime = System.currentTimeMillis();
        pullRefreshing = true;
        loadPage(0, 10);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int adapterCount = adapter.getCount();
        // lastVisibleEnd is one past the last visible row, so equality means the last row is on
        // screen. Example: first 7, visible 3, count 10 loads 5 more starting at 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.lastVisibleEnd == adapterCount) {
            loadPage(adapter.getCount(), 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }
}
