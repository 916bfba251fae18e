/*
 * Edits one course inside VerifyActivity: its category, its subject, a short intro, and prices for
 * up to two teaching types. The fragment opens with arguments from setData. When the view is made,
 * loadData starts the catalog fetch, copies the arguments into the fields, and keeps original
 * copies for change checks. Picking a category goes through showCategory, which may clear the
 * subject and rebuilds the subject picker; picking a subject writes its id. save runs validate,
 * which reads the prices back from the text fields, and then isModified. In verify mode the result
 * goes back to the activity; otherwise the teacher's class list is changed and uploaded, and the
 * profile's list is put back if the upload fails.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.Subject;
import com.norleren.musicpiceteacher.util.DateUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.ArrayList;

public class SubPageFragment extends Fragment implements View.OnClickListener, SchoolPickerDialog.OnPickListener {
    public static final int REQUEST_SUB_PAGE = 401;

    private Button saveButton;
    private TextView subjectText;
    private TextView classTypeText;

    private EditText priceEdit;
    private EditText teacherPriceEdit;
    /**
     * Position of the class in verifyActivity.teacher.classes when editing; it is also sent back
     * with the result in verify mode.
     */
    private int index;
    /**
     * Prices in cents, in the same order as teachTypes, so prices[i] belongs to teachTypes[i].
     */
    private long[] prices;
    private String subjectName;
    private String[] teachTypes;
    /**
     * Element 0 is the category id and element 1 is the subject id; showCategory and onPick write
     * these two slots.
     */
    private int[] subjectIds;
    private String teachIntro;
    /**
     * The originals are copied once per view creation and are only read by isModified.
     */
    private long[] originalPrices;
    private int[] originalSubjectIds;
    private String[] originalTeachTypes;
    private SchoolPickerDialog classTypePicker;
    private EditText introEdit;
    private RelativeLayout classTypeLayout;
    private RelativeLayout subjectLayout;

    private ArrayList<Subject> categories;
    private SchoolPickerDialog subjectPicker;
    private ArrayList<Subject> subjects;

    private VerifyActivity verifyActivity;
    private int requestCode;
    /**
     * Set once a save goes through, so goBack no longer asks before discarding.
     */
    private boolean saved;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a VerifyActivity; any other activity throws
        // ClassCastException here.
        this.verifyActivity = (VerifyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_edit_class, container, false);
        bindViews(contentView);
        // Runs after bindViews because loadData writes argument values straight into the bound
        // views.
        initData();
        bindListeners();
        return contentView;
    }

    private void bindViews(View contentView) {
        saveButton = (Button) contentView.findViewById(R.id.btn_save);
        classTypeText = (TextView) contentView.findViewById(R.id.tv_class_type);
        subjectText = (TextView) contentView.findViewById(R.id.tv_subjet);
        priceEdit = (EditText) contentView.findViewById(R.id.et_price);
        teacherPriceEdit = (EditText) contentView.findViewById(R.id.et_teacher_price);
        introEdit = (EditText) contentView.findViewById(R.id.et_teach_intro);
        classTypeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_class_type);
        subjectLayout = (RelativeLayout) contentView.findViewById(R.id.rl_subjet);

        if (!verifyActivity.verifyMode) {
            saveButton.setText("保存");
        }
    }

    private void initData() {
        loadData();
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);

        classTypeLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
    }

    /**
     * Stores the values as the fragment's arguments; loadData reads them back under the same keys
     * each time the view is made.
     */
    public void setData(int requestCode, int index, String subjectName, long[] prices, String[] teachTypes, String teachIntro, int[] subjectIds) {
        Bundle data = new Bundle();
        data.putInt("requestCode", requestCode);
        data.putInt("index", index);
        data.putString("subjet", subjectName);
        data.putString("teach_intro", teachIntro);
        data.putLongArray("prices", prices);
        data.putStringArray("teach_type", teachTypes);
        data.putIntArray("subjet_type", subjectIds);
        setArguments(data);
    }

    private void loadData() {
        CatalogRepository catalogRepository = new CatalogRepository();
        catalogRepository.loadSubjects(new ResponseCallback<ArrayList<Subject>>() {
            @Override
            public void onSuccess(ArrayList<Subject> subjectModels) {
                categories = subjectModels;
                ArrayList<String> categoryPosList = new ArrayList<String>();
                for (Subject sm : categories) {
                    categoryPosList.add(sm.name);
                }
                // Built from the category names in list order, so a picked position indexes
                // categories directly.
                classTypePicker = UiHelper.getInstance().showPickerDialogList(verifyActivity, "课程分类", categoryPosList, SubPageFragment.this);
                // A list that arrives after the view is made (not from the cache, which answers
                // inside loadData before the course is read) selects the course's category now.
                if (getView() != null) {
                    selectCategory();
                }
            }

            // A failed fetch leaves classTypePicker null, so tapping the category row does nothing
            // (onClick checks for null).
            @Override
            public void onError(int errorCode, String errMsg) {

            }

            @Override
            public void onFinish() {
            }
        });

        // Runs once each time the view is made, so the fields show the argument values and the
        // copies below are what the edits are compared against.
        saved = false;
        Bundle data = getArguments();
        if (data != null) {
            // A missing requestCode counts as adding a class, which skips the category preselect
            // and the discard prompt.
            requestCode = data.getInt("requestCode", VerifyClassListFragment.REQUEST_ADD_CLASS);
            index = data.getInt("index", 0);
            subjectName = data.getString("subjet");
            prices = data.getLongArray("prices");
            int priceLen = 0;
            if (prices != null) {
                priceLen = prices.length;
                originalPrices = new long[priceLen];
                for (int i = 0; i < priceLen; ++i) {
                    originalPrices[i] = prices[i];
                }
            }

            teachTypes = data.getStringArray("teach_type");
            // teach_type and subjet_type must be present in the arguments; unlike prices, they are
            // read without a null check.
            int teachTypeLen = teachTypes.length;
            originalTeachTypes = new String[teachTypeLen];
            for (int i = 0; i < teachTypeLen; ++i) {
                originalTeachTypes[i] = teachTypes[i];
            }

            // A copy: the class's own array is handed in, and picks reach it only when it is saved.
            subjectIds = data.getIntArray("subjet_type").clone();
            int subjectIdLen = subjectIds.length;
            originalSubjectIds = new int[subjectIdLen];
            for (int i = 0; i < subjectIdLen; ++i) {
                originalSubjectIds[i] = subjectIds[i];
            }
            // Selects the category when the list is already here (from the cache); a list that
            // arrives later selects it in its callback above.
            selectCategory();

            teachIntro = data.getString("teach_intro");
            introEdit.setText(teachIntro);
            subjectText.setText(subjectName);
            // Example: prices {1250, 3000} with two types fill the two fields with 12.5 and 30.0;
            // a single type whose label is "学生上门" fills only the first field, and any other single
            // type fills only the teacher field.
            if (prices == null || priceLen == 0) {
                priceEdit.setText("");
                teacherPriceEdit.setText("");
            } else if (teachTypeLen > 1) {
                priceEdit.setText("" + prices[0] / 100f);
                teacherPriceEdit.setText("" + prices[1] / 100f);
            } else if ("学生上门".equals(teachTypes[0])) {
                priceEdit.setText("" + prices[0] / 100f);
                teacherPriceEdit.setText("");
            } else {
                priceEdit.setText("");
                teacherPriceEdit.setText("" + prices[0] / 100f);
            }
        }
    }

    /**
     * 非添加课程时，选中已有课程所属的分类
     */
    private void selectCategory() {
        // In add mode, or before the catalog has arrived, nothing is preselected; if no category
        // id matches subjectIds[0], the category text keeps its layout value.
        if (requestCode != VerifyClassListFragment.REQUEST_ADD_CLASS && categories != null) {
            for (int i = 0; i < categories.size(); ++i) {
                if (categories.get(i).subjectId == subjectIds[0]) {
                    showCategory(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                goBack();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.rl_class_type:
                if (classTypePicker != null) {
                    classTypePicker.show();
                }
                break;
            case R.id.rl_subjet:
                if (subjectPicker != null) {
                    subjectPicker.show();
                }
                break;
        }
    }

    private void save() {
        if (validate()) {
            if (isModified()) {
                // Verify mode makes no network call: the edited values go to the activity as a
                // result for requestCode, and the flow steps back.
                if (verifyActivity.verifyMode) {
                    saved = true;
                    Intent data = new Intent();
                    data.putExtra("index", index);
                    // prices is non-null here because validate only passes with at least one
                    // price.
                    data.putExtra("price", prices[0]);
                    data.putExtra("prices", prices);
                    data.putExtra("subjet", subjectName);
                    data.putExtra("teach_type", teachTypes);
                    data.putExtra("teach_intro", teachIntro);
                    data.putExtra("subject_type", subjectIds);
                    verifyActivity.forwardActivityResult(requestCode, Activity.RESULT_OK, data);
                    verifyActivity.goPreviousStep();
                } else {
                    // Adding puts the new class at the head of the list; editing changes the entry
                    // at index in place.
                    if (requestCode == VerifyClassListFragment.REQUEST_ADD_CLASS) {
                        ActivityUtils.onAddClass(verifyActivity);
                        ClassItem item = new ClassItem();
                        item.className = teachIntro;
                        item.teachTypes = teachTypes;
                        item.price = prices[0];
                        item.prices = prices;
                        item.subjectName = subjectName;
                        item.subjectIds = subjectIds;
                        // The in-memory list changes before the upload, which is why the error
                        // callback puts the profile's list back.
                        verifyActivity.teacher.classes.add(0, item);
                    } else if (requestCode == VerifyClassListFragment.REQUEST_EDIT_CLASS) {
                        ActivityUtils.onEditClass(verifyActivity);
                        verifyActivity.teacher.classes.get(index).className = teachIntro;
                        verifyActivity.teacher.classes.get(index).teachTypes = teachTypes;
                        verifyActivity.teacher.classes.get(index).prices = prices;
                        verifyActivity.teacher.classes.get(index).price = prices[0];
                        verifyActivity.teacher.classes.get(index).subjectName = subjectName;
                        verifyActivity.teacher.classes.get(index).subjectIds = subjectIds;
                    }
                    final LoadingDialog dialog = new LoadingDialog(verifyActivity);
                    dialog.setMessage("正在保存课程");
                    dialog.show();
                    TeacherProfileRepository repo = new TeacherProfileRepository();
                    repo.updateClasses(verifyActivity.teacher.classes, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            dialog.dismiss();
                            saved = true;
                            UiHelper.getInstance().showToast("保存课程成功");
                            verifyActivity.goPreviousStep();
                        }

                        @Override
                        public void onError(int errorCode, String errMsg) {
                            dialog.dismiss();
                            UiHelper.getInstance().showToast(errMsg);
                            // On failure the activity's list is replaced by the stored profile's
                            // list, dropping the unsent change in memory; saved stays false.
                            verifyActivity.teacher.classes = TeacherContext.getInstance().getTeacherProfile().classes;
                        }

                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Unchanged input steps back without any upload.
                verifyActivity.goPreviousStep();
            }
        }
    }

    /**
     * Converts yuan text to cents; for example, "12.5" becomes 1250. A field that parses to zero
     * counts as not offered, so both are zero gives null arrays. Cents are rounded, so float
     * precision cannot turn "0.29" into 28.
     */
    private void collectPrices() {
        // Example: a first field of "12.5" and an empty teacher field give price 1250 and
        // teacherPrice 0, so only the student type with {1250} is kept.
        long price = Math.round(DateUtils.toFloat(priceEdit.getText().toString()) * 100);
        long teacherPrice = Math.round(DateUtils.toFloat(teacherPriceEdit.getText().toString()) * 100);
        if (price == 0 || teacherPrice == 0) {
            if (price != 0) {
                teachTypes = new String[]{"学生上门"};
                prices = new long[]{price};
            } else if (teacherPrice != 0) {
                teachTypes = new String[]{"老师上门"};
                prices = new long[]{teacherPrice};
            } else {
                teachTypes = null;
                prices = null;
            }
        } else {
            // Both prices set gives two entries, with the student type always first.
            teachTypes = new String[]{"学生上门", "老师上门"};
            prices = new long[]{price, teacherPrice};
        }
    }

    private boolean validate() {
        // Overwrites prices, teachTypes and teachIntro from the fields, so save sends what is
        // typed and not the argument values.
        collectPrices();
        teachIntro = introEdit.getText().toString();
        // The category row still showing its prompt text means no category was picked.
        if ("请选择".equals(classTypeText.getText().toString())) {
            UiHelper.getInstance().showToast("请填写分类");
            return false;
        }

        if ("".equals(subjectText.getText().toString())) {
            UiHelper.getInstance().showToast("请填写课程名称");
            return false;
        }

        if (teachIntro == null || teachIntro.length() == 0) {
            UiHelper.getInstance().showToast("请填写课程简介");
            return false;
        }

        // Intros longer than 20 chars, counted as Java String length, are refused.
        if (teachIntro.length() > 20) {
            UiHelper.getInstance().showToast("请填写正确的课程简介");
            return false;
        }

        // No price shows its own message and then falls through to the return false at the end.
        if (prices == null || prices.length == 0) {
            UiHelper.getInstance().showToast("请至少填写一个课程价格");
        } else {
            for (int i = 0; i < prices.length; ++i) {
                long price = prices[i];
                // Each price must be from 1 to 1000000 cents, that is from 0.01 up to 10000.00 in
                // the field.
                if (price <= 0 || price > 1000000) {
                    UiHelper.getInstance().showToast("请填写正确的课程价格");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean isModified() {
        // Reads the fields again so that goBack can call this without running validate first.
        collectPrices();
        teachIntro = introEdit.getText().toString();
        Bundle data = getArguments();
        if (data != null) {
            // originalPrices is null only when the arguments had no prices, so any price entered
            // since then counts as a change.
            if (originalPrices == null && prices != null)
                return true;

            if (prices != null && originalPrices != null) {
                if (prices.length != originalPrices.length)
                    return true;

                for (int i = 0; i < prices.length; ++i) {
                    if (prices[i] != originalPrices[i])
                        return true;
                }
            }

            // Types are compared only by their first label and their count; for example, two types
            // against an original single type differ by length.
            if (teachTypes != null) {
                if (!teachTypes[0].equals(originalTeachTypes[0]))
                    return true;

                if (teachTypes.length != originalTeachTypes.length)
                    return true;
            }

            // The intro is compared with the argument value itself, not with a stored copy.
            if (!teachIntro.equals(data.getString("teach_intro"))) {
                return true;
            }

            // Needs subjectIds to hold at least two elements, as both the category and the subject
            // slot are read.
            if (subjectIds[0] != originalSubjectIds[0] ||
                    subjectIds[1] != originalSubjectIds[1]) {
                return true;
            }
        }
        return false;
    }

    public void goBack() {
        // 非添加课程时，修改后未保存会显示确认返回对话框
        if (isModified() && !saved && requestCode != VerifyClassListFragment.REQUEST_ADD_CLASS) {
            UiHelper.getInstance().showConfirmDialog(verifyActivity, "确认返回", "你已经对课程内容作出了修改，确认放弃这些修改吗？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Leaves only after confirmation; cancelling keeps the page open with its
                    // edits.
                    verifyActivity.getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            verifyActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPick(SchoolPickerDialog dialog, int position, String item) {
        // The two pickers share this listener, so the dialog reference tells a category pick from
        // a subject pick.
        if (dialog == classTypePicker) {
            // 选择了分类
            showCategory(position);
        } else if (dialog == subjectPicker) {
            // 选择了课程
            subjectIds[1] = subjects.get(position).subjectId;
            subjectText.setText(subjects.get(position).name);
            subjectName = item;
        }
    }

    /**
     * Switching to another category clears the subject, which belongs to the old one; the same
     * category keeps it and takes its name from the list. A fresh subject picker is built for that
     * category.
     */
    public void showCategory(int position) {
        Subject categoryModel = categories.get(position);
        classTypeText.setText(categoryModel.name);
        // Example: editing a class with ids {3, 17} and picking category 5 gives {5, 0} and a
        // blank subject; picking category 3 again keeps 17.
        if (subjectIds[0] != categoryModel.subjectId) {
            subjectIds[1] = 0;
            subjectName = "";
            subjectText.setText(subjectName);
        }
        subjectIds[0] = categoryModel.subjectId;
        subjects = categoryModel.subjects;

        ArrayList<String> subjectPosList = new ArrayList<String>();
        for (Subject s : subjects) {
            // When the kept subject id is in the new list, subjectName takes that subject's name
            // from the catalog.
            if (s.subjectId == subjectIds[1]) {
                subjectName = s.name;
            }
            subjectPosList.add(s.name);
        }
        // Each call builds a new subject picker, which replaces the one used for the previous
        // category.
        subjectPicker = UiHelper.getInstance().showPickerDialogList(verifyActivity, "选择课程", subjectPosList, SubPageFragment.this);
    }
}
