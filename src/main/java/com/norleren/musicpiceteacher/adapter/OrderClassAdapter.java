/*
 * Binds the lessons of one order to list rows, numbering each row against the lesson total and
 * choosing a status button from the lesson's numeric status string. The adapter keeps its own copy
 * of the lesson list. That copy is filled from the order at construction and is replaced or
 * extended by setOrder and appendLessons. Tapping the button on the current status-1 lesson opens
 * a confirmation dialog and sends a PUT request. On a zero result code, the lesson moves to status
 * 2, the next lesson becomes the one that can be confirmed, an OrderEntry is posted on the
 * EventBus, and the listener receives the updated list.
 */
package com.norleren.musicpiceteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import de.greenrobot.event.EventBus;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.activity.OrderDetailActivity;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ClassDetail;
import com.norleren.musicpiceteacher.model.OrderEntry;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.network.ProgressResponseHandler;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单课时列表的数据适配器
 */
public class OrderClassAdapter extends BaseAdapter {

    /**
     * Set when the adapter is built, by setOrder and by appendLessons, so the "total-N" label
     * counts the lessons the adapter holds.
     */
    private int lessonCount = 0;
    /**
     * Must be an Activity, because init casts the supplied Context to one; the dialog, toasts and
     * color lookups all use it.
     */
    private Activity activity;
    /**
     * Adapter-owned list. Rows are bound by position into it, so its order is the lesson order
     * shown.
     */
    private List<ClassDetail> lessons;
    /**
     * Supplies classMin for each row's lesson label and orderId for the confirmation request URL.
     */
    private OrderItem order;
    /**
     * Called with the lesson list after each successful confirmation, so setListener must have
     * been called before a confirmation can succeed.
     */
    private OrderDetailActivity.OrderItemsCallback listener;
    /**
     * True once a status-1 row has been marked as the lesson to confirm next. A successful
     * confirmation resets it to false so the mark can move on.
     */
    private boolean statusApplied = false;

    /**
     * A null order starts the adapter with no lessons.
     */
    public OrderClassAdapter(Context context, OrderItem order) {
        this.order = order;
        if (order == null) {
            init(context, null);
        } else {
            init(context, order.classDetails);
        }
    }

    public void setListener(OrderDetailActivity.OrderItemsCallback listener) {
        this.listener = listener;
    }

    private OrderClassAdapter(Context context, List<ClassDetail> list) {
        init(context, list);
    }

    /**
     * Copies the items into a new list, so later adds and clears here do not touch the caller's
     * list. A null or empty list gives zero rows and lessonCount 0. Throws ClassCastException if
     * context is not an Activity.
     */
    private void init(Context context, List<ClassDetail> items) {
        this.activity = (Activity) context;
        this.lessonCount = items == null ? 0 : items.size();
        this.lessons = new ArrayList<ClassDetail>();
        if (items != null && items.size() > 0) {
            this.lessons.addAll(items);
        }
    }

    /**
     * 追加数据到列表尾部
     * @param lists 新的数据
     */
    public void appendLessons(List<ClassDetail> lists) {
        // Null or empty input is ignored and no refresh is triggered.
        if (lists != null && lists.size() > 0) {
            lessons.addAll(lists);
            lessonCount = lessons.size();
            notifyDataSetChanged();
        }
    }

    /**
     * A null order is ignored. An order with no classDetails still replaces the stored order, but
     * it keeps the current lessons and does not refresh.
     */
    public void setOrder(OrderItem order) {
        if (order != null) {
            this.order = order;
            if (order.classDetails != null && order.classDetails.size() > 0) {
                lessons.clear();
                lessons.addAll(order.classDetails);
                lessonCount = order.classDetails.size();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * lessonCount is left as it was, so the row labels keep the old total until the next setOrder
     * or appendLessons.
     */
    public void clearLessons() {
        if (lessons != null && lessons.size() > 0) {
            lessons.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Same as clearLessons but without notifyDataSetChanged. The caller must refresh before the
     * list is next drawn, or the ListView holds a count that no longer matches the data.
     */
    public void clearLessonsQuietly() {
        if (lessons != null && lessons.size() > 0) {
            lessons.clear();
        }
    }

    @Override
    public int getCount() {
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.activity_order_class_item, null);
            holder.numberLabel = (TextView) view.findViewById(R.id.tv_class_no);
            holder.lessonLabel = (TextView) view.findViewById(R.id.tv_class_number);
            holder.confirmButton = (TextView) view.findViewById(R.id.tv_class_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //总课时数和第几节课
        holder.numberLabel.setText(lessonCount + "-" + (position + 1));
        // The label set above pairs lessonCount with the 1-based position: with 12 lessons,
        // position 2 shows "12-3". The status string read here selects a case in the switch below.
        final String status = lessons.get(position).getStatus();

        //默认初始的状态
        holder.confirmButton.setTextColor(activity.getResources().getColor(R.color.color_6400C8));
        // Colors, backgrounds and the button background are reset on every bind, because a
        // recycled view keeps whatever gray styling a status 3, 4 or 7 row last gave it.
        holder.numberLabel.setTextColor(activity.getResources().getColor(R.color.color_6400C8));
        holder.numberLabel.setBackgroundResource(R.drawable.shape_order_class_press);
        holder.confirmButton.setBackgroundResource(0);
        holder.lessonLabel.setText("1课时 " + order.classMin);

        //监听
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached on every bind. Whether a tap reaches it is decided by
                // setClickable in the status switch below.
                UiHelper.getInstance().showConfirmDialog(activity, "确认上课", "确认已经上课?", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //调用上课的接口
                        AsyncHttpClient client = ApiClient.getInstance().getClient();
                        // The order id fills the URL template. The lesson number is sent as an
                        // int, so getNo must return a numeric string or parseInt throws.
                        String url = String.format(ApiUrls.USER_ORDERS_CLASS_URL, order.orderId);

                        RequestParams params = new RequestParams();
                        params.put("status", 2);
                        params.put("no", Integer.parseInt(lessons.get(position).getNo()));

                        client.put(url, params, new ProgressResponseHandler(activity, new ListCallback<String>() {
                            @Override
                            public void onError(int code, String message) {
                                // The lesson state is left unchanged, so the user can tap again to
                                // retry.
                                ToastUtil.show(activity, "对不起，由于网络问题更新上课状态失败，请稍后再试!!!");
                            }

                            @Override
                            public void onSuccess(List<String> values) {
                                if (values != null && values.size() > 0) {
                                    // The first response value is the result code; only 0 changes
                                    // anything. position is the one captured when the row was
                                    // bound, so the list must not be reordered or cleared while
                                    // the request is running.
                                    int code = Integer.parseInt(values.get(0));
                                    if (code == 0) {
                                        //更新课程状态为 “2已上课待确认”
                                        lessons.get(position).setStatus("2");
                                        // Status "2" shows "待确认课酬". Index -1 stops this row from
                                        // being shown with the confirm button again.
                                        lessons.get(position).setIndex(-1);
                                        //通知更新已上课的数据
                                        OrderEntry entry = new OrderEntry();
                                        // Subscribers receive a count of 1 with name "2" and the
                                        // order, matching the one lesson just moved to status 2.
                                        entry.setCount(1);
                                        entry.setName("2");
                                        entry.setOrder(order);
                                        EventBus.getDefault().post(entry);
                                        //可以点下一节课了
                                        if (position < lessons.size() - 1) {
                                            // Hands the confirm mark to the following row and
                                            // clears statusApplied. On the last lesson nothing
                                            // moves on and the flag stays set.
                                            lessons.get(position + 1).setIndex(1);
                                            statusApplied = false;
                                        }

                                        notifyDataSetChanged();
                                        ToastUtil.show(activity, "学生确认课酬后，课酬将在2个工作日内转到您的帐户");
                                        // Passes the adapter's own list rather than a copy, so the
                                        // listener sees any later changes to it.
                                        listener.onItemsUpdated(lessons);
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

        // A null or empty status counts as 0, which matches no case and leaves the default
        // styling. A non-numeric status throws NumberFormatException.
        switch (Integer.parseInt(TextUtils.isEmpty(status) ? "0" : status)) {
            case 1:
                //保证只调用一次
                if (!statusApplied) {
                    // Only the first status-1 row bound while the flag is false gets index 1. For
                    // example, with statuses [3, 1, 1] and the flag clear, binding the second row
                    // marks it and sets the flag, so the third row keeps its own index.
                    lessons.get(position).setIndex(1);
                    statusApplied = true;
                }

                // A row whose index is -1 shows "待上课" and cannot be tapped. Any other index shows
                // the clickable confirm button.
                if (lessons.get(position).getIndex() != -1) {
                    //确认上课按钮状态
                    holder.confirmButton.setText("确认上课");

                    //确认上课背景, 可以点击
                    holder.confirmButton.setBackgroundResource(R.drawable.shape_confirm_class_bg);
                    holder.confirmButton.setClickable(true);
                } else {
                    holder.confirmButton.setText("待上课");
                    holder.confirmButton.setClickable(false);
                }

                break;
            // Statuses 2, 5 and 6 only change the text and disable the button. Statuses 3, 4 and 7
            // also switch the row to gray styling.
            case 2:
                holder.confirmButton.setText("待确认课酬");
                holder.confirmButton.setClickable(false);
                break;
            case 3:
                holder.confirmButton.setText("已完成");
                holder.confirmButton.setClickable(false);

                //灰色背景
                holder.numberLabel.setBackgroundResource(R.drawable.shape_order_class_normal);
                holder.numberLabel.setTextColor(activity.getResources().getColor(R.color.color_777777));
                holder.confirmButton.setTextColor(activity.getResources().getColor(R.color.color_777777));
                break;
            case 4:
                holder.confirmButton.setText("已打款");
                holder.confirmButton.setClickable(false);

                //灰色背景
                holder.numberLabel.setBackgroundResource(R.drawable.shape_order_class_normal);
                holder.numberLabel.setTextColor(activity.getResources().getColor(R.color.color_777777));
                holder.confirmButton.setTextColor(activity.getResources().getColor(R.color.color_777777));
                break;
            case 5:
                holder.confirmButton.setText("退款中");
                holder.confirmButton.setClickable(false);
                break;
            case 6:
                holder.confirmButton.setText("协商退款中");
                holder.confirmButton.setClickable(false);
                break;
            case 7:
                holder.confirmButton.setText("已退款");
                holder.confirmButton.setClickable(false);

                //灰色背景
                holder.numberLabel.setBackgroundResource(R.drawable.shape_order_class_normal);
                holder.numberLabel.setTextColor(activity.getResources().getColor(R.color.color_777777));
                holder.confirmButton.setTextColor(activity.getResources().getColor(R.color.color_777777));
                break;
        }

        return view;
    }

    class ViewHolder {
        TextView numberLabel;       //课时编号
        TextView confirmButton;     //上课状态
        TextView lessonLabel;       //课时信息
    }
}
