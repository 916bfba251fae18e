/*
 * Lets a teacher create a lesson package or edit an existing one, then returns the result to the
 * screen that opened it. The static start method packs the fields into the intent, and its request
 * code also sets the mode: 0 adds, 1 edits. initData copies the extras into fields and widgets.
 * readInputs pulls the typed values back into those same fields, which validate, isModified and
 * returnResult then use. Courses are chosen in SelecteClassActivity and come back through
 * onActivityResult; saving calls TeacherApi and, on success, finishes with RESULT_OK and every
 * field.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.TeacherApi;
import com.norleren.musicpiceteacher.util.DateUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

/**
 * 编辑课时套餐
 */
public class EditClassPackageActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request code for the course picker; onActivityResult reacts only to this code, and only with
     * RESULT_OK.
     */
    public static final int REQUEST_SELECT_CLASS = 1;
    private TextView titleText, classesText;
    private EditText nameEdit, classNumberEdit, discountEdit;
    private ImageView backButton;
    private RelativeLayout classLayout;
    private Button saveButton;
    private String id;
    private String name;
    /**
     * Names and ids of the chosen courses, kept as strings; the picker overwrites both, and
     * otherwise they go back unchanged.
     */
    private String classes;
    private String classIds;
    /**
     * Position of the edited item as passed in, -1 when the extra is absent; returned as is.
     */
    private int index;
    /**
     * requestCode is the mode (0 add, 1 edit); selectedNumber is handed to the picker and replaced
     * by what it returns.
     */
    private int classNumber, requestCode, selectedNumber;
    private float discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_class_package);
        // Views must be found before listeners are attached and before initData fills them.
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        classLayout = (RelativeLayout) findViewById(R.id.rl_class);
        classNumberEdit = (EditText) findViewById(R.id.et_number);
        discountEdit = (EditText) findViewById(R.id.et_discount);
        nameEdit = (EditText) findViewById(R.id.et_name);
        classesText = (TextView) findViewById(R.id.tv_class);
        saveButton = (Button) findViewById(R.id.btn_save);

        titleText.setText("");
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        classLayout.setOnClickListener(this);

        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most three characters, so typing "9.55" leaves "9.5"; the replacement
                // fires this watcher again at length 3, and it then stops.
                if (s.length() > 3) {
                    discountEdit.setText(s.subSequence(0, 3));
                    discountEdit.setSelection(3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to 0, so an intent without the extra opens in add mode.
        requestCode = intent.getIntExtra("requestCode", 0);
        if (requestCode == 0) {
            titleText.setText("添加课时套餐");
        } else if (requestCode == 1) {
            titleText.setText("编辑课时套餐");
        }
        index = intent.getIntExtra("index", -1);
        selectedNumber = intent.getIntExtra("selecte_number", 0);
        id = intent.getStringExtra("id");
        classNumber = intent.getIntExtra("class_number", 0);
        discount = intent.getFloatExtra("discount", 0);
        name = intent.getStringExtra("name");
        classes = intent.getStringExtra("classes");
        classIds = intent.getStringExtra("class_ids");

        classesText.setText("选择适用于该套餐的课程");
        // Only a value longer than five characters replaces the prompt, and its first five
        // characters are dropped; shorter or null values keep the prompt.
        if (classes != null && classes.length() > 5) {
            classesText.setText(classes.substring(5, classes.length()));
        }
        nameEdit.setText(name == null ? "" : name);
        // A count of 0 shows as an empty box rather than "0".
        classNumberEdit.setText(classNumber == 0 ? "" : "" + classNumber);
        if (classNumber == 0) {
            discountEdit.setText("");
        } else {
            // 10 shows as "10" instead of Float's "10.0"; other values use Float text, so 8.5
            // gives "8.5" and 8 gives "8.0". With no lesson count the discount box stays empty.
            discountEdit.setText(discount == 0 ? "" : (discount == 10 ? "10" : "" + discount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                confirmExit();
                break;

            case R.id.btn_save:
                // validate also reads the inputs into the fields, so the request below sends what
                // is on screen.
                if (validate()) {
                    final LoadingDialog dialog = new LoadingDialog(this);
                    if (requestCode == 0) {
                        dialog.setMessage("正在添加课时套餐");
                        dialog.show();
                        new TeacherApi().createClassPackage(name, classNumber, discount, classIds, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String packageId) {
                                dialog.dismiss();
                                // In add mode the new id comes from the server and goes into the
                                // result.
                                id = packageId;
                                returnResult();
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                dialog.dismiss();
                                UiHelper.getInstance().showToast(msg);
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }
                        });
                    } else if (requestCode == 1) {
                        dialog.setMessage("正在更新课时套餐");
                        dialog.show();
                        new TeacherApi().updateClassPackage(id, name, classNumber, discount, classIds, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                dialog.dismiss();
                                returnResult();
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                dialog.dismiss();
                                UiHelper.getInstance().showToast(msg);
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;

            case R.id.rl_class:
                // Opens the picker with the current selection; its answer arrives in
                // onActivityResult under REQUEST_SELECT_CLASS.
                SelecteClassActivity.start(this, selectedNumber, classIds, classes, REQUEST_SELECT_CLASS);
                break;
        }
    }

    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("name", name);
        result.putExtra("class_number", classNumber);
        result.putExtra("discount", discount);
        result.putExtra("classes", classes);
        result.putExtra("class_ids", classIds);
        result.putExtra("id", id);
        result.putExtra("index", index);
        // Returns the fields as readInputs left them, with index unchanged; in edit mode id is the
        // one passed in.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private boolean validate() {
        readInputs();
        // Checks stop at the first failure and show it as a toast: empty name, then a count of 0,
        // then a discount outside 1 to 10 inclusive, so 0.5 fails and 10 passes.
        if (name.length() == 0) {
            UiHelper.getInstance().showToast("课程名称不能为空");
            return false;
        } else if (classNumber == 0) {
            UiHelper.getInstance().showToast("课时数不能为0");
            return false;
        } else if (discount < 1 || discount > 10) {
            UiHelper.getInstance().showToast("套餐折扣范围 1～10");
            return false;
        }
        return true;
    }

    private void readInputs() {
        name = nameEdit.getText().toString();
        // classes keeps what the screen opened with or the picker returned; the label shows it
        // shortened, or the placeholder prompt when there is none, so it is not read back.
        classes = classes == null ? "" : classes;
        classNumber = DateUtils.toInt(classNumberEdit.getText().toString());
        discount = DateUtils.toFloat(discountEdit.getText().toString());
    }

    private void confirmExit() {
        // Add mode finishes at once with no prompt, so isModified never compares against an intent
        // that lacks the name and classes extras.
        if (requestCode == 0) {
            finish();
            return;
        }
        if (isModified()) {
            UiHelper.getInstance().showConfirmDialog(this, "放弃修改", "套餐内容已修改，确定放弃吗？", new ConfirmDialog.ConfirmListener() {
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

    private boolean isModified() {
        readInputs();
        Intent intent = getIntent();
        // && binds tighter than ||, so the course clause is true only when classes differs from
        // the opening value and is neither "请选择" nor empty. readInputs has already replaced a null
        // classes with "", so these equals calls run on non-null strings.
        return !name.equals(intent.getStringExtra("name")) ||
                !classes.equals(intent.getStringExtra("classes")) && !classes.equals("请选择") && !classes.equals("") ||
                classNumber != intent.getIntExtra("class_number", 0) ||
                discount != intent.getFloatExtra("discount", 0);
    }

    /**
     * @param requestCode 0为添加，1为修改
     * @param index       修改的项目索引
     */
    public static void start(Activity activity, int selectedNumber, String name, String id, int classNumber, float discount, String classes, String classIds, int index,
                             int requestCode) {
        Intent intent = new Intent(activity, EditClassPackageActivity.class);
        intent.putExtra("requestCode", requestCode);
        // Only edit mode carries the existing values; add mode sends just the mode, the discount
        // and the selected count.
        if (requestCode == 1) {
            intent.putExtra("name", name);
            intent.putExtra("id", id);
            intent.putExtra("class_number", classNumber);
            intent.putExtra("classes", classes);
            intent.putExtra("class_ids", classIds);
            intent.putExtra("index", index);
        }
        intent.putExtra("discount", discount);
        intent.putExtra("selecte_number", selectedNumber);
        // requestCode is both the mode extra and the code the opener gets back in its
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_CLASS:
                    classIds = data.getStringExtra("selecte_ids");
                    classes = data.getStringExtra("selecte_names");
                    selectedNumber = data.getIntExtra("selecte_number", 0);
                    // Unlike initData, the picker's names are shown in full, and null shows as
                    // empty text.
                    classesText.setText(classes == null ? "" : classes);
                    break;
            }
        }
    }

}
