/*
 * Shows one order's details and lets the teacher refund it. The order comes either as a serialized
 * "orderItem" extra or, when that is missing, is fetched by the "order_id" extra and handed back
 * through onSuccess, which fills the screen again. Header and footer views are inflated first and
 * then attached around a list of the order's lessons, so the build steps in onCreate depend on
 * their order. A refund asks for confirmation, sends a PUT request, and on a zero result hides the
 * refund button, marks lessons refunded and posts an OrderEntry on the default EventBus.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.adapter.OrderClassAdapter;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.fragment.OrderListFragment;
import com.norleren.musicpiceteacher.fragment.OrderStatus2Fragment;
import com.norleren.musicpiceteacher.model.ClassDetail;
import com.norleren.musicpiceteacher.model.OrderEntry;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.network.OrderDetailHandler;
import com.norleren.musicpiceteacher.network.ProgressResponseHandler;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.view.RoundImageView;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderDetailActivity extends SwipeBackActivity implements
        View.OnClickListener, ListCallback<OrderItem> {

    /**
     * Lets the lesson adapter report that its items changed; fillData's implementation answers by
     * hiding the refund button.
     */
    public interface OrderItemsCallback {
        void onItemsUpdated(List<ClassDetail> items);
    }

    private Activity activity;
    private OrderItem order;

    private TextView titleText;
    private ImageView backButton;

    private ListView classList;
    private OrderClassAdapter adapter;

    private TextView statusText;
    private RoundImageView avatar;
    private TextView studentNameText;
    private TextView classNameText;
    private TextView typeText;
    private TextView addressText;
    private TextView priceText;
    private TextView classNumText;
    private TextView totalText;
    private TextView classInfoDescText;
    private TextView amountText;

    private TextView orderIdText;
    private TextView timeText;

    private TextView refundText;// 退款按钮
    private View headerView;
    private View footerView;

    /**
     * Starts true and is only ever set to false, when a lesson with status "2" is found, so later
     * calls to fillData cannot re-enable it.
     */
    private boolean refundAllowed = true;// true: 允许显示"退款"按钮

    /**
     * Read from the "order_id" extra and used only when no serialized order was supplied.
     */
    private String orderId;

    private Fragment orderListFragment;
    private Fragment orderStatus2Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        Intent intent = getIntent();
        order = (OrderItem) intent.getSerializableExtra("orderItem");
        orderId = intent.getStringExtra("order_id");

        // Both fragment instances are registered with EventBus.getDefault() before any views are built, so they
        // exist for the event that postRefundEvent sends after a refund; onDestroy unregisters them.
        orderListFragment = OrderListFragment.newInstance();
        orderStatus2Fragment = OrderStatus2Fragment.newInstance();
        EventBus.getDefault().register(orderListFragment);
        EventBus.getDefault().register(orderStatus2Fragment);

        // initHeader and initFooter must precede initTitle, which attaches their views to the
        // list, and bindListeners needs both the activity field set in initTitle and the refund
        // view from initFooter.
        initHeader();
        initFooter();
        initTitle();
        bindListeners();
        // With no serialized order this does nothing; the screen is filled later when
        // loadOrderDetail's response reaches onSuccess.
        fillData();
        loadOrderDetail();
    }

    private void initTitle() {
        activity = this;
        titleText = (TextView) findViewById(R.id.tv_title_center);
        classList = (ListView) findViewById(R.id.lv_class_info);
        backButton = (ImageView) findViewById(R.id.iv_title_left);

        titleText.setText(R.string.str_order_detail);

        adapter = new OrderClassAdapter(activity, order);
        // Header and footer are added here, before fillData calls setAdapter on the list.
        classList.addHeaderView(headerView);
        classList.addFooterView(footerView);
    }

    private void initHeader() {
        headerView = View.inflate(this, R.layout.layout_order_detail, null);
        statusText = (TextView) headerView.findViewById(R.id.tv_order_status);
        avatar = (RoundImageView) headerView.findViewById(R.id.rv_header);
        studentNameText = (TextView) headerView
                .findViewById(R.id.tv_student_name);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);
        classNameText = (TextView) headerView.findViewById(R.id.tv_class_name);
        addressText = (TextView) headerView.findViewById(R.id.tv_student_addr);
        priceText = (TextView) headerView.findViewById(R.id.tv_price);
        classNumText = (TextView) headerView.findViewById(R.id.tv_class_num);
        totalText = (TextView) headerView.findViewById(R.id.tv_total);
        classInfoDescText = (TextView) headerView
                .findViewById(R.id.tv_classinfo_desc);
        amountText = (TextView) headerView.findViewById(R.id.tv_order_amount);
    }

    private void initFooter() {
        footerView = View.inflate(this, R.layout.layout_orderdetail_bottom,
                null);
        refundText = (TextView) footerView.findViewById(R.id.tv_refund);
        orderIdText = (TextView) footerView.findViewById(R.id.tv_order_id);
        timeText = (TextView) footerView.findViewById(R.id.tv_order_time);
    }

    private void bindListeners() {
        // The phone view is looked up on the activity's own layout, not in the header or footer.
        activity.findViewById(R.id.tv_phone).setOnClickListener(this);
        backButton.setOnClickListener(this);
        refundText.setOnClickListener(this);
    }

    private void fillData() {
        if (order != null) {
            // An unpaid order shows no lessons: the adapter is emptied and the lesson description
            // is hidden.
            if (order.status == 0) {// 订单未支付
                adapter.clearLessons();
                classInfoDescText.setVisibility(View.GONE);
            }
            classList.setAdapter(adapter);
            studentNameText.setText(order.studentUserName);
            classNameText.setText(String.format(
                    activity.getString(R.string.str_order_class_name),
                    order.subjectName + "（" + order.className + "）"));
            // The address line is filled only when teachType equals this exact literal; otherwise
            // it keeps its layout text.
            if ("学生上门".equals(order.teachType)) {
                addressText.setText(String.format(
                        activity.getString(R.string.str_order_address),
                        order.teachAddress));
            }
            priceText.setText("￥"
                    + CommonUtils.formatFenToYuan(order.classPrice));
            // When the paid amount differs from the order amount, both are shown and only the
            // second is struck through. For example, with paid 8000 and ordered 10000 fen the text
            // reads "￥<8000 as yuan> ￥<10000 as yuan> ". The span starts at strikeStart + 1 to skip
            // the separating space, and it runs to the end, so it includes the trailing space.
            if (order.payAmount == order.orderAmount) {
                totalText.setText("￥"
                        + CommonUtils.formatFenToYuan(order.orderAmount));
            } else {
                String amounts = "￥" + CommonUtils.formatFenToYuan(order.payAmount)
                        + " ￥"
                        + CommonUtils.formatFenToYuan(order.orderAmount) + " ";
                SpannableString spannable = new SpannableString(amounts);
                // The first ￥ sits at index 0 with no space before it, so this finds the separator
                // before the second amount.
                int strikeStart = amounts.indexOf(" ￥");
                spannable.setSpan(new StrikethroughSpan(), strikeStart + 1, amounts.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.setText(spannable);
            }
            classNumText.setText(order.quantity + "节(" + order.classMin + "分钟)");
            amountText.setText("实付款："
                    + CommonUtils.formatFenToYuan(order.payAmount));
            // For status 0 this overwrites the label just set, keeping the same payAmount value.
            if (order.status == 0) {
                amountText.setText("应付款："
                        + CommonUtils.formatFenToYuan(order.payAmount));
            }
            orderIdText.setText(String.format(
                    activity.getString(R.string.str_order_id), order.orderId));
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd  HH:mm:ss");
            String dateString = formatter.format(order.ctime);
            timeText.setText(String.format(
                    activity.getString(R.string.str_order_time), dateString));
            typeText.setText(order.teachType);

            ImageLoader.getInstance().displayImage(order.studentHeadImg, avatar);

            // Only status 2 makes the refund button visible; every other status leaves its
            // visibility as it was.
            switch (order.status) {
                case 0:// 待付款
                    statusText.setText("订单状态：待支付");
                    break;
                case 2:
                    statusText.setText("订单状态：课程进行中");// 进行中
                    refundText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    statusText.setText("订单状态：已上课");// 上课完成
                    break;
                case 5:
                    statusText.setText("订单状态：退款中");
                    break;
                case 7:
                    statusText.setText("订单状态：已退款");
                    break;
                case 9:
                    statusText.setText("订单状态：已完成");// 订单完成
                    break;
                default:
                    break;
            }
            // 当前订单课程中有状态为"2"的课程，则隐藏退款按钮
            List<ClassDetail> classDetails = order.classDetails;
            // One lesson with status "2" is enough to stop the search and block refunds.
            if (classDetails != null && classDetails.size() > 0) {
                for (int i = 0; i < classDetails.size(); i++) {
                    String status = classDetails.get(i).getStatus();
                    if ("2".equals(status)) {
                        refundAllowed = false;
                        break;
                    }
                }
            }
            // This runs after the status switch, so it hides the button even when status 2 has
            // just shown it.
            if (refundAllowed == false) {
                refundText.setVisibility(View.GONE);
            }
            // Any later change the adapter reports hides the refund button, whatever the new items
            // are.
            adapter.setListener(new OrderItemsCallback() {
                @Override
                public void onItemsUpdated(List<ClassDetail> items) {
                    refundText.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 通过orderId获取订单详情
     */
    private void loadOrderDetail() {
        // A request is made only when no order was passed in and an order_id was given. The URL is
        // built from the current account's userId and orderId.
        if (order == null && !TextUtils.isEmpty(orderId)) {
            // This activity is the handler's ListCallback, so the result returns through onSuccess
            // or onError below.
            OrderDetailHandler handler = new OrderDetailHandler(activity, this);
            AsyncHttpClient client = ApiClient.getInstance().getClient();
            String userId = TeacherContext.getInstance().account.userId;
            client.get(String.format(ApiUrls.USER_ORDER_URL, userId, orderId),
                    handler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone:
                // Until the order has loaded there is no phone to dial.
                if (order == null) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + order.studentPhone));
                // The dial screen is opened with FLAG_ACTIVITY_NEW_TASK, so it starts in a
                // separate task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.tv_refund:
                refund();
                break;
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens this screen with the order's id under "order_id", together with amount, name and phone
     * extras.
     */
    public static void start(Activity activity, String orderId,
            String orderAmount, String studentName, String studentPhone) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_amount", orderAmount);
        intent.putExtra("student_name", studentName);
        intent.putExtra("student_phone", studentPhone);
        activity.startActivity(intent);
    }

    @Override
    public void onError(int errorCode, String msg) {
    }

    @Override
    public void onSuccess(List<OrderItem> datas) {
        // Only the first order in the response is used; an empty or null list changes nothing.
        if (datas != null && datas.size() > 0) {
            order = datas.get(0);
            // The adapter is given the new order before fillData sets it on the list and reads the
            // lessons.
            adapter.setOrder(order);
            fillData();
        }
    }

    @Override
    protected void onDestroy() {
        // These undo the two registrations made in onCreate, before the activity itself is torn
        // down.
        EventBus.getDefault().unregister(orderListFragment);
        EventBus.getDefault().unregister(orderStatus2Fragment);
        super.onDestroy();
    }

    /**
     * Nothing is sent until the user confirms; cancelling the dialog does nothing.
     */
    public void refund() {
        UiHelper.getInstance().showConfirmDialog(OrderDetailActivity.this,
                "退款", "确实要退款给学生??", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ApiClient
                                .getInstance()
                                .getClient()
                                .put(String.format(ApiUrls.TEACHER_REFUND_URL,
                                        order.orderId),
                                        new ProgressResponseHandler(activity,
                                                new ListCallback<String>() {

                                                    @Override
                                                    public void onSuccess(
                                                            List<String> datas) {
                                                        if (datas != null
                                                                && datas.size() > 0) {
                                                            // The first string in the response is parsed as an
                                                            // integer, and only 0 updates the screen; any other
                                                            // number leaves it unchanged.
                                                            int result = Integer
                                                                    .parseInt(datas
                                                                            .get(0));
                                                            if (result == 0) {
                                                                // 退款成功
                                                                refundText
                                                                        .setVisibility(View.GONE);
                                                                ToastUtil
                                                                        .show(activity,
                                                                                "恭喜你，退款成功!!!");
                                                                statusText
                                                                        .setText("订单状态：已退款");
                                                                // The lessons are updated before the event is
                                                                // posted, so the posted order already holds the new
                                                                // lesson statuses.
                                                                refreshRefundItems();
                                                                postRefundEvent();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(
                                                            int errorCode,
                                                            String msg) {
                                                        // A failed request only shows a toast; the button
                                                        // and status stay as they were.
                                                        ToastUtil
                                                                .show(activity,
                                                                        "对不起，由于网络问题更新上课状态失败，请稍后再试!!!");

                                                    }
                                                }));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * After a refund, each lesson with status "1" becomes "7" and all others keep their status.
     * The adapter's lessons are then cleared and refilled from the updated list, so the rows show
     * the new values.
     */
    private void refreshRefundItems() {
        List<ClassDetail> items = order.classDetails;
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                if ("1".equals(items.get(i).getStatus())) {
                    items.get(i).setStatus("7");
                }
            }
            order.classDetails = items;
            adapter.clearLessonsQuietly();
            adapter.appendLessons(items);
        }
    }

    private void postRefundEvent() {
        // Status 7 corresponds to the refunded state shown in fillData. It is sent as the entry
        // name so that subscribers of EventBus.getDefault() can update their lists.
        int status = 7;
        OrderEntry entry = new OrderEntry();
        entry.setOrder(order);
        entry.setName(status + "");
        // The entry carries the order object itself, with its lessons already updated by
        // refreshRefundItems.
        EventBus.getDefault().post(entry);
    }
}
