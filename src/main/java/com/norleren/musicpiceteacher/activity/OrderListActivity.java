/*
 * Lists the orders for one status, given with a title as intent extras, and opens the detail
 * screen for a tapped row. A PagedListRequest is created with the status and the activity's order
 * list, and a list adapter is built over that same list. On a successful load the callback only
 * tells the adapter to redraw, and on failure it shows the server's message as a toast.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.OrderListAdapter;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.PagedListRequest;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.util.UiHelper;

import java.util.ArrayList;

public class OrderListActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleText;
    private ImageView backButton;

    private ListView listView;
    private OrderListAdapter listAdapter;
    private PagedListRequest orderLoader;

    /**
     * The same list object is given to both the loader and the adapter, and item clicks read from
     * it by position.
     */
    private ArrayList<OrderItem> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        listView = (ListView) findViewById(R.id.lv);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        String status = getIntent().getStringExtra("status");
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        
        orderLoader = new PagedListRequest(status, orders);
        // loadCallback is a field initializer, so it is already set when onCreate runs this fetch.
        orderLoader.fetchList(loadCallback);
        
        listAdapter = new OrderListAdapter(this, orders);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list has no header views, so the click position indexes orders directly.
        OrderItem order = orders.get(position);
        // The amount is passed in yuan with its fen, as the detail page formats amounts. For
        // example, 12345 fen is passed as "123.45".
        OrderDetailActivity.start(this, order.orderId,
                CommonUtils.formatFenToYuan(order.orderAmount), order.studentRealName,
                order.studentPhone);

    }

    /**
     * The status is passed to PagedListRequest to choose which orders are loaded, and the title is
     * shown in the title bar.
     */
    public static void start(Activity activity, String status, String title) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private ResponseCallback<String> loadCallback = new ResponseCallback<String>() {

        @Override
        public void onSuccess(String data) {
            // Only a redraw is requested; the rows are whatever the orders list holds at that
            // point.
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errorCode, String msg) {
            // The error code is ignored, and only the message is shown.
            UiHelper.getInstance().showToast(msg);
        }

        @Override
        public void onFinish() {
        }

    };
}
