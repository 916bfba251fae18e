/*
 * Binds a list of orders to rows showing the student, course, teaching type, unit price, quantity
 * and amount. The status and price lines are then overwritten according to the order's integer
 * status. Orders are added through addOrders, which refreshes, or addOrdersSilently, which leaves
 * the refresh to the caller; clearOrders also does not refresh. Student avatars load
 * asynchronously through the shared ImageLoader using one set of display options. Status-2 rows
 * also get a tap listener that, after a confirmation dialog, PUTs status 3 for the order and
 * refreshes on success, while the confirm view itself is set to GONE on every row.
 */
package com.norleren.musicpiceteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.network.ProgressResponseHandler;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表页面的数据适配器
 */
public class OrderStatusAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, cast to Activity, to show the confirmation dialog, so it has to be
     * an Activity for the status-2 tap to work.
     */
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private List<OrderItem> orders;

    public OrderStatusAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        orders = new ArrayList<>();
        // A 360-pixel corner radius makes square avatars up to 720 pixels wide fully round.
        // album_default is shown while loading, for an empty URI and on failure, and loaded images
        // are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.album_default)
                .showImageForEmptyUri(R.drawable.album_default)
                .showImageOnFail(R.drawable.album_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    /**
     * 加入数据，同时通知刷新数据
     * @param items 新的数据
     */
    public void addOrders(List<OrderItem> items) {
        // Null or empty input is ignored without a refresh.
        if (items != null && items.size() > 0) {
            orders.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds without notifyDataSetChanged, so several batches can be added before one refresh. The
     * caller must trigger that refresh before the list is next drawn.
     */
    public void addOrdersSilently(List<OrderItem> items) {
        if (items != null && items.size() > 0) {
            orders.addAll(items);
        }
    }


    /**
     * 清空数据
     */
    public void clearOrders() {
        // Does not notify, so a clear should be followed by an add or by notifyDataSetChanged
        // before the list is drawn.
        if (orders != null && orders.size() > 0) {
            orders.clear();
        }
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's live list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<OrderItem> getOrders() {
        return orders;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Fetched before the holder so the click listener below can capture this order as a final
        // value.
        final OrderItem order = orders.get(position);

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.fragment_orderstatus_item, null);

            holder.avatarView = (ImageView) view.findViewById(R.id.iv_head);
            holder.studentNameView = (TextView) view.findViewById(R.id.tv_stu_name);
            holder.classNameView = (TextView) view.findViewById(R.id.tv_class_name);
            holder.statusView = (TextView) view.findViewById(R.id.tv_order_status);
            holder.classTypeView = (TextView) view.findViewById(R.id.tv_class_type);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            holder.classNumView = (TextView) view.findViewById(R.id.tv_class_num);
            holder.classTotalView = (TextView) view.findViewById(R.id.tv_class_total);
            holder.totalView = (TextView) view.findViewById(R.id.tv_total);
            holder.confirmView = (TextView) view.findViewById(R.id.tv_confirm);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //学生端名称
        holder.studentNameView.setText(order.studentUserName);
        //课程名称
        holder.classNameView.setText(order.subjectName + "（" + order.className + "）");
        //课程类型
        holder.classTypeView.setText(order.teachType);
        //价格（一个单位课时的价格）
        holder.priceView.setText("¥" + CommonUtils.formatFenToYuan(order.classPrice) + "/45分钟");
        //课时数量
        holder.classNumView.setText("x" + order.quantity);
        //实付款
        holder.totalView.setText("实付款：" + CommonUtils.formatFenToYuan(order.payAmount));
        //课时单价（一节课）
        holder.classTotalView.setText("￥" + CommonUtils.formatFenToYuan(order.classPrice));

        // The defaults set above show the unit price per 45 minutes and the paid amount. Statuses
        // 0, 2, 5, 7 and 9 then replace the price line with progress: finishedCount 3 and quantity
        // 10 give "已完成：3/10课时".
        imageLoader.displayImage(order.studentHeadImg, holder.avatarView, displayOptions);

        // Status 0 relabels the total as "应付款", while the other handled statuses keep "实付款".
        // Status 3 keeps the unit price line. Any status not listed blanks the status text and
        // keeps all the defaults.
        switch (order.status) {
            case 0:
                holder.statusView.setText("待支付");
                holder.priceView.setText("已完成：" +
                        order.finishedCount + "/" + order.quantity + "课时");
                holder.totalView.setText("应付款：" + CommonUtils.formatFenToYuan(order.payAmount));
                break;
            case 2:
                holder.statusView.setText("课程进行中");
                holder.priceView.setText("已完成：" +
                        order.finishedCount + "/" + order.quantity + "课时");
                holder.totalView.setText("实付款：" + CommonUtils.formatFenToYuan(order.payAmount));
                break;
            case 3:
                holder.statusView.setText("已上课");
                break;
            case 5:
                holder.statusView.setText("退款中");
                holder.priceView.setText("已完成：" +
                        order.finishedCount + "/" + order.quantity + "课时");
                holder.totalView.setText("实付款：" + CommonUtils.formatFenToYuan(order.payAmount));
                break;
            case 7:
                holder.statusView.setText("已退款");
                holder.priceView.setText("已完成：" +
                        order.finishedCount + "/" + order.quantity + "课时");
                holder.totalView.setText("实付款：" + CommonUtils.formatFenToYuan(order.payAmount));
                break;
            case 9:
                holder.statusView.setText("已完成");
                holder.priceView.setText("已完成：" +
                        order.finishedCount + "/" + order.quantity + "课时");
                holder.totalView.setText("实付款：" + CommonUtils.formatFenToYuan(order.payAmount));
                break;
            default:
                holder.statusView.setText("");
                break;
        }

        // Only status-2 orders attach a listener. It captures this order for the URL and the bound
        // position for the update.
        if (order.status == 2) {
            holder.confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.getInstance().showConfirmDialog((Activity) context, "确认上课", "是否确认已经上课?", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Sends status 3 for the whole order, unlike OrderClassAdapter, which
                            // sends status 2 for a single lesson number.
                            String url = String.format(ApiUrls.USER_ORDERS_URL, order.orderId);
                            RequestParams params = new RequestParams("status", 3);
                            AsyncHttpClient client = ApiClient.getInstance().getClient();
                            // onError does nothing, so a failed request leaves the order's status
                            // unchanged.
                            client.put(url, params, new ProgressResponseHandler(context, new ListCallback<String>() {
                                @Override
                                public void onError(int code, String message) {
                                }

                                @Override
                                public void onSuccess(List<String> rets) {
                                    if (rets != null && rets.size() > 0) {
                                        // Only a result code of 0 updates the order. A non-numeric
                                        // first value throws NumberFormatException.
                                        int ret = Integer.parseInt(rets.get(0));
                                        if (ret == 0) {
                                            // Updated by the position captured at bind time, so the
                                            // list must not be reordered or cleared while the
                                            // request is running.
                                            orders.get(position).status = 3;
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }

        //订单页面去掉 确认上课按钮
        holder.confirmView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Stored as the row's tag so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        ImageView avatarView;       //头像
        TextView confirmView;       //确认上课按钮
        TextView studentNameView;   //学生端用户名
        TextView classNameView;     //课程名称
        TextView classTypeView;     //课程类型
        TextView priceView;         //课时单价
        TextView classNumView;      //课时数量
        TextView statusView;        //订单状态
        TextView totalView;         //实付款（应付款）
        TextView classTotalView;    //小计
    }
}
