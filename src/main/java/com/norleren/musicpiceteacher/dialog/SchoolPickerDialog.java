/*
 * Shows a dialog with a title, a wheel of string choices and cancel and confirm buttons, and
 * reports the confirmed choice to a listener. The constructor inflates the views and wires the
 * default buttons. setData then fills the wheel through a SchoolAdapter, and show sizes the wheel
 * area to the screen width. Confirming reads the wheel's current position and passes it, with the
 * matching string from the items array set by setData, to the listener.
 */
package com.norleren.musicpiceteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.SchoolAdapter;
import com.norleren.musicpicteacher.wheel.view.WheelView;

public class SchoolPickerDialog extends Dialog {

    private WheelView wheelView;

    private TextView cancelView;

    private TextView confirmView;

    private TextView titleView;

    private View contentView;

    private LinearLayout wheelContainer;

    private String[] items;

    private Display display;

    private Context context;

    /**
     * Wheel position used when setData gets 0 for current; since 0 maps here, setData alone never
     * selects position 0.
     */
    private int defaultIndex = 1;

    private int visibleItems = 3;

    private OnPickListener pickListener;

    private SchoolAdapter adapter;

    /**
     * The display is kept so show can size the wheel container. Views must be inflated before
     * setupListeners, which attaches click handlers to them.
     */
    public SchoolPickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = manager.getDefaultDisplay();
        initViews(context);
        setupListeners();
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.dialog_school_select, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        wheelView = (WheelView) contentView.findViewById(R.id.wl_school);
        wheelContainer = (LinearLayout) contentView.findViewById(R.id.ll_parent);
    }

    private void setupListeners() {
        adapter = new SchoolAdapter(context);
        setCancelListener(null);
        setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then reads the wheel position and indexes items with it, so
                // setData must have run before a confirm with a listener set.
                dismiss();
                if (pickListener != null) {
                    int index = wheelView.getCurrentItem();
                    pickListener.onPick(SchoolPickerDialog.this, index, items[index]);
                }
            }
        });
    }

    public void setOnPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * 设置对话框的标题与选项
     *
     * @param current 当前选中项，为0时使用默认项
     * @param visibleCount 可见项数，为0时使用默认值
     * @param title   标题
     * @param items   选项
     */
    public void setData(int current, int visibleCount, String title, String[] items) {
        this.items = items;
        titleView.setText(title);
        // Example: setData(0, 0, title, items) selects position 1 with 3 visible rows, while
        // setData(2, 5, title, items) uses 2 and 5 as given.
        current = current == 0 ? defaultIndex : current;
        visibleCount = visibleCount == 0 ? visibleItems : visibleCount;
        wheelView.setCurrentItem(current);
        wheelView.setVisibleItems(visibleCount);
        adapter.setSchools(this.items);
        wheelView.setViewAdapter(adapter);
    }

    @Override
    public void show() {
        setContentView(contentView);
        // The wheel area is 85 percent of the display width, for example 918 pixels on a
        // 1080-pixel-wide screen, with its height taken from the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        wheelContainer.setLayoutParams(params);
        super.show();
    }

    public void setCancelListener(View.OnClickListener listener) {
        // A null listener installs the default, which just dismisses the dialog.
        if (listener == null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelView.setOnClickListener(listener);
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public static interface OnPickListener {
        public void onPick(SchoolPickerDialog dialog, int index, String value);
    }

}
