/*
 * Edits one class offering passed in through intent extras and hands the edited values back to the
 * launching activity as its result. start packs the extras; onCreate builds the views, wires the
 * clicks and calls loadData, which copies the extras into fields and shows them. Click handlers
 * then change those fields in place. Save, back and delete all end the activity: save sets a
 * result only when hasChanges finds a difference from the launch extras, back asks for
 * confirmation when there are changes, and delete returns an is_del result. An index of -1 marks a
 * new class, which has no delete action.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.MenuDialog;

public class ClassEditActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the intro text editor; onActivityResult matches it to read the returned
     * "content" extra.
     */
    public static final int REQUEST_EDIT_INTRO = 101;

    private ImageView deleteTypeButton;
    private TextView titleText, priceText, subjectText, introText, secondTeachTypeText, teachTypeText, deleteText;
    private RelativeLayout subjectLayout, priceLayout, teachTypeLayout, introLayout, classTypeLayout;
    private Button saveButton;

    private String subject;
    private int price;
    /**
     * teachTypes is the working array that edits change; originalTeachTypes is a separate snapshot
     * taken in loadData that hasChanges compares against.
     */
    private String[] teachTypes, originalTeachTypes;
    private String intro;
    /**
     * Position of the class in the caller's list, echoed back in every result so the caller knows
     * which row to update or remove; -1 means a new class.
     */
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_edit);
        initViews();
        setListeners();
        loadData();
    }

    private void initViews() {
        deleteTypeButton = (ImageView) findViewById(R.id.ic_del_type);
        saveButton = (Button) findViewById(R.id.btn_save);
        secondTeachTypeText = (TextView) findViewById(R.id.tv_teach_type_1);
        deleteText = (TextView) findViewById(R.id.tv_title_right);
        // The title bar's right-hand text is reused as the delete action; loadData hides it again
        // for new classes.
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setText("删除");

        titleText = (TextView) findViewById(R.id.tv_title_center);
        subjectText = (TextView) findViewById(R.id.tv_subjet);
        priceText = (TextView) findViewById(R.id.tv_price);
        teachTypeText = (TextView) findViewById(R.id.tv_teach_type);
        introText = (TextView) findViewById(R.id.tv_teach_intro);

        subjectLayout = (RelativeLayout) findViewById(R.id.rl_subjet);
        priceLayout = (RelativeLayout) findViewById(R.id.rl_price);
        teachTypeLayout = (RelativeLayout) findViewById(R.id.rl_teach_type);
        introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
        classTypeLayout = (RelativeLayout) findViewById(R.id.rl_class_type);
    }

    private void setListeners() {
        deleteTypeButton.setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        teachTypeLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        classTypeLayout.setOnClickListener(this);

    }

    private void loadData() {
        Intent data = getIntent();
        index = data.getIntExtra("index", 0);
        subject = data.getStringExtra("subjet");
        price = data.getIntExtra("price", 0);
        teachTypes = data.getStringArrayExtra("teach_type");
        // Copying element by element gives a separate array, so later writes to teachTypes[0] do
        // not alter the snapshot that hasChanges uses.
        originalTeachTypes = new String[teachTypes.length];
        for (int i = 0; i < originalTeachTypes.length; ++i) {
            originalTeachTypes[i] = teachTypes[i];
        }
        intro = data.getStringExtra("teach_intro");
        titleText.setText(data.getStringExtra("title"));
        subjectText.setText(subject);
        priceText.setText("¥" + price);
        // Only the first teaching type goes in this row; a second one, if present, gets its own
        // row and a remove button below.
        teachTypeText.setText(teachTypes[0]);
        introText.setText(intro);
        // A new class has nothing to delete yet.
        if (index == -1) deleteText.setVisibility(View.GONE);

        if (teachTypes.length > 1) {
            deleteTypeButton.setVisibility(View.VISIBLE);
            secondTeachTypeText.setVisibility(View.VISIBLE);
            secondTeachTypeText.setText(teachTypes[1]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_INTRO) {
                // The text editor returns its edited text under "content"; only this request code
                // is handled.
                intro = data.getStringExtra("content");
                introText.setText(intro);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            saveResult();
            // finish runs whether or not saveResult set a result; with no changes the caller gets
            // the default canceled result.
            finish();
        } else if (id == R.id.iv_title_left) {
            confirmExit();
        } else if (id == R.id.rl_class_type) {

        } else if (id == R.id.rl_subjet) {

        } else if (id == R.id.rl_intro) {
            // Opens the shared text editor with the current intro and a hint, and expects its
            // answer under REQUEST_EDIT_INTRO.
            EditTextActivity.start(this, "课程说明", intro, "在这里写下课程说明", 100, REQUEST_EDIT_INTRO);
        } else if (id == R.id.rl_teach_type) {
            UiHelper.getInstance().showListDialog(this, "授课方式", new MenuDialog.ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // Each choice overwrites only the first slot of teachTypes in place, so the
                    // array length stays the same and any second type is kept.
                    if (position == 0) {
                        teachTypes[0] = "老师上门";
                        teachTypeText.setText(teachTypes[0]);
                    } else if (position == 1) {
                        teachTypes[0] = "学生上门";
                        teachTypeText.setText(teachTypes[0]);
                    }
                }
            }, "老师上门", "学生上门");
        } else if (id == R.id.rl_price) {

        } else if (id == R.id.tv_title_right) {
            UiHelper.getInstance().showConfirmDialog(this, "删除课程", "删除后将无法恢复，确定要删除吗？", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    // A new class (index -1) has no row in the caller to remove, so it just closes
                    // without a result.
                    if (index != -1) {
                        sendDeleteResult();
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });

        } else if (id == R.id.ic_del_type) {
            deleteTypeButton.setVisibility(View.GONE);
            secondTeachTypeText.setVisibility(View.GONE);
            // Keeps only the first type; the shorter array makes hasChanges report a change,
            // because a length of 2 becoming 1 no longer matches the snapshot.
            teachTypes = new String[]{teachTypes[0]};
        }
    }

    /**
     * Writes is_del false and every editable field under the same keys that start used, so the
     * caller can read them back; when nothing changed, no result is set at all.
     */
    private void saveResult() {
        if (hasChanges()) {
            Intent data = new Intent();
            data.putExtra("is_del", false);

            data.putExtra("index", index);
            data.putExtra("price", price);
            data.putExtra("subjet", subject);
            data.putExtra("teach_type", teachTypes);
            data.putExtra("teach_intro", intro);

            setResult(RESULT_OK, data);

        }
    }

    private void sendDeleteResult() {
        Intent data = new Intent();
        data.putExtra("is_del", true);
        data.putExtra("index", index);
        setResult(RESULT_OK, data);
    }

    /**
     * Compares the current price, subject, first teaching type, array length and intro with the
     * launch extras and the snapshot; any single mismatch counts as a change. For a second type,
     * only the count is compared, not its text.
     */
    private boolean hasChanges() {
        boolean hasChange = true;
        Intent data = getIntent();

        if (price == data.getIntExtra("price", 0) && subject.equals(data.getStringExtra("subjet"))
                && teachTypes[0].equals(originalTeachTypes[0])
                && teachTypes.length == originalTeachTypes.length
                && intro.equals(data.getStringExtra("teach_intro")))
            hasChange = false;

        return hasChange;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Shared by the title back button and the system back key; unsaved changes need confirmation
     * before finishing, and no result is set either way.
     */
    private void confirmExit() {
        if (hasChanges()) {
            UiHelper.getInstance().showConfirmDialog(this, "确认返回", "你已经对课程内容作出了修改，确认放弃这些修改吗？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            finish();
        }
    }

    /**
     * The extra keys here, including the "subjet" spelling, must match those read in loadData and
     * hasChanges.
     */
    public static void start(Activity activity, int index, String title, String subject, int price
            , String[] teachTypes, String intro, int requestCode) {
        Intent intent = new Intent(activity, ClassEditActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("title", title);
        intent.putExtra("subjet", subject);
        intent.putExtra("price", price);
        intent.putExtra("teach_type", teachTypes);
        intent.putExtra("teach_intro", intro);
        activity.startActivityForResult(intent, requestCode);
    }

}
