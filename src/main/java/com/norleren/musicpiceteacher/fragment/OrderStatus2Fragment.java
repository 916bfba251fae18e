/*
 * Shows the orders with status "2" in a paged list built on BaseOrderFragment, loading five rows
 * at a time into an OrderStatusAdapter. onViewsBound, onRefresh and the two scroll callbacks drive
 * loading as offset and size pairs. pullRefreshing links onRefresh to onSuccess, so that the rows
 * are replaced rather than added to. The fragment also listens on the default EventBus for
 * OrderEntry posts. It registers in onAttach and unregisters in onDestroy, and each post either
 * updates or removes the matching row. Errors swap in the network-error or empty panel only while
 * the list has no rows.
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

public class OrderStatus2Fragment extends BaseOrderFragment {

    public static Fragment newInstance() {
        return new OrderStatus2Fragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering lets onEvent receive OrderEntry posts. It must stay paired with the
        // unregister in onDestroy, or the bus keeps holding this fragment after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void requestData(int from, int size) {
        // Only adds the status filter to the shared params; from and size are not used here.
        params.put("status", "2");
    }

    @Override
    protected void createAdapter() {
        adapter = new OrderStatusAdapter(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // The tapped row's OrderItem is handed to OrderDetailActivity under the "orderItem" key.
        intent.putExtra("orderItem", (OrderItem) adapter.getItem(position));
        activity.startActivity(intent);
    }

    @Override
    public void onError(int errorCode, String message) {
        progressWheel.setVisibility(View.GONE);
        // If rows are already shown, for example after a next-page load fails, the error leaves
        // the list as it is.
        if (adapter == null || adapter.getCount() <= 0) {
            updateEmptyState();
            showErrorState(errorCode);
        }
    }

    @Override
    public void onSuccess(List<OrderItem> orderItems) {
        progressWheel.setVisibility(View.GONE);
        // pullRefreshing is set by onRefresh, so the old rows are cleared only when the first
        // response after a refresh comes back.
        if (adapter != null && pullRefreshing) {
            adapter.clearOrders();
            pullRefreshing = false;
        }
        // The spinner is stopped for both refresh and next-page responses, before the new rows are
        // added.
        refreshLayout.setRefreshing(false);
        adapter.addOrders(orderItems);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Switches to the empty-list panel only when the adapter ends up with no rows.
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
        // A failed request shows the network-error view; every other code shows the empty-list view.
        if (errorCode == ResultCodes.CODE_REQUEST_FAILED) {
            orderNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
            orderNullView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A count of 1 copies the posted order's classDetails onto the matching row. Any other count
     * removes that row and redraws the list. Rows are matched with indexOf, so matching depends on
     * OrderItem's equals. When no row matches, the list is left unchanged.
     */
    public void onEvent(OrderEntry orderEntry) {
        if (orderEntry.getCount() == 1) {
            final List<ClassDetail> classDetails = orderEntry.getOrder().classDetails;
            int index = adapter.getOrders().indexOf(orderEntry.getOrder());
            if (index != -1) {
                adapter.getOrders().get(index).classDetails = classDetails;
            }
        } else {
            int index = adapter.getOrders().indexOf(orderEntry.getOrder());
            if (index != -1) {
                adapter.getOrders().remove(index);
                adapter.notifyDataSetChanged();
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
        // Non-empty rows mean the views were rebuilt around an existing adapter, so only the
        // spinner is hidden. With a null adapter, neither branch runs.
        if (adapter != null && adapter.getCount() <= 0) {
            loadPage(0, 5);
        } else if (adapter != null && adapter.getCount() > 0) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at offset 0 with five rows. The old rows are cleared in
        // onSuccess, not here.
        lastLoadTime = System.currentTimeMillis();
        pullRefreshing = true;
        loadPage(0, 5);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = adapter.getCount();
        // Loads more only when scrolling stops with the last item visible. For example, with 5
        // rows, a first visible index of 2 and 3 visible items gives lastVisibleEnd = 5, which
        // requests 5 more starting at offset 5.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleEnd == count) {
            loadPage(adapter.getCount(), 5);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The result is the index just past the last visible row, which onScrollStateChanged
        // compares with the adapter's row count.
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }
}
