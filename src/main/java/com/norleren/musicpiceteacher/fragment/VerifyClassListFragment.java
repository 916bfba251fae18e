/*
 * Shows and edits the class list held in the host VerifyActivity's teacher.classes; onAttach casts
 * the host to VerifyActivity, so the host must be one. A header row opens the class editor for a
 * new class, the adapter's edit and delete callbacks act on one row, and in verify mode a submit
 * button sends the whole list for review. In verify mode, deletions and editor results change only
 * the local list until submit; otherwise a deletion is sent through updateClasses at once and
 * undone if that fails. The editor is the activity's subPageFragment, reached through
 * startClassEditor and goNextStep.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.adapter.ClassAdapter;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.model.Subject;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.ArrayList;

public class VerifyClassListFragment extends Fragment {
    /**
     * Request codes that tell an add from an edit, both in startClassEditor and in
     * onActivityResult.
     */
    public static final int REQUEST_EDIT_CLASS = 300;
    public static final int REQUEST_ADD_CLASS = 301;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private ClassAdapter classAdapter;
    private VerifyActivity activity;
    private View headerView;
    private Button submitButton;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException for any other host; verifyMode, teacher, subPageFragment and
        // the navigation methods are all read from it.
        this.activity = (VerifyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_list, container, false);
        // initViews must run before loadClassData, because ListView before KitKat throws if
        // addHeaderView is called after setAdapter.
        initViews(view);
        setListeners();
        loadClassData();
        return view;
    }

    private void initViews(View view) {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_null);
        listView = (ListView) view.findViewById(R.id.lv);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        // Inflated against the list with attachToRoot false, so it gets list layout params without
        // being attached; it is then added as the list's header row.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_class_item_title,listView,false);
        listView.addHeaderView(headerView);
        // Outside verify mode there is no submit step, so the button is hidden.
        if (!activity.verifyMode) {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index -1 marks an add, so startClassEditor reads no existing class for it.
                startClassEditor(REQUEST_ADD_CLASS, -1);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.verifyMode && activity.teacher.classes.size()>0) { // 未认证模式可以提交审核,在前面已经设置了.
                    // The loading dialog stays up until the request answers and is dismissed in
                    // each of onSuccess, onError and onFinish.
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage("正在提交审核，请稍后");
                    loadingDialog.show();
                    new TeacherProfileRepository().updateClasses(activity.teacher.classes, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String unused) {
                            loadingDialog.dismiss();
                            // Records the pending verification status locally before leaving the
                            // screen.
                            UserPrefs.getInstance().setVerifyStatus(UserPrefs.STATUS_PENDING);
                            UiHelper.getInstance().showToast("已提交审核资料");
                            // A showPage other than -1 returns RESULT_OK to the caller and closes;
                            // -1 goes through ActivityUtils.finishAll and then shows the success
                            // dialog.
                            if (activity.showPage != -1) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                ActivityUtils.finishAll(activity);
                                showSubmitSuccessDialog();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String reason) {
                            UiHelper.getInstance().showToast(reason);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }
                    });
                }else{
                    UiHelper.getInstance().showToast("请先添加课程");
                }
            }
        });
    }

    private void loadClassData() {
        // Outside verify mode the empty view is set now from the current class count; in verify
        // mode it is left as laid out.
        if (!activity.verifyMode) {
            updateEmptyView();
        }
        classAdapter = new ClassAdapter(activity, activity.teacher.classes);
        listView.setAdapter(classAdapter);
        // Subjects load asynchronously, and until they arrive the adapter has no categories set.
        new CatalogRepository().loadSubjects(new ResponseCallback<ArrayList<Subject>>() {
            @Override
            public void onSuccess(ArrayList<Subject> categories) {
                classAdapter.setCategories(categories);
            }

            @Override
            public void onError(int errorCode, String reason) {
                // retry once without a callback
                new CatalogRepository().loadSubjects(null);
            }

            @Override
            public void onFinish() {

            }
        });
        classAdapter.setListener(new ClassAdapter.OnClassActionListener() {
            @Override
            public void onEdit(int position) {
                startClassEditor(REQUEST_EDIT_CLASS, position);
            }

            @Override
            public void onDelete(final int position) {
                UiHelper.getInstance().showConfirmDialog(activity, "删除课程", "确定要删除该课程吗？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // In verify mode the row is removed locally only and reaches the server
                        // with the next submit.
                        if (activity.verifyMode) {
                            activity.teacher.classes.remove(position);
                            classAdapter.notifyDataSetChanged();
                        } else {
                            // Removed first so the list updates at once; the removed item is kept
                            // so that a failed update can put it back at the same position.
                            final ClassItem removedClass = activity.teacher.classes.remove(position);
                            classAdapter.notifyDataSetChanged();
                            // Sends the whole remaining list, not just the deletion.
                            new TeacherProfileRepository().updateClasses(activity.teacher.classes, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String unused) {
                                    UiHelper.getInstance().showToast("删除课程成功");
                                    classAdapter.notifyDataSetChanged();
                                    // Shows the empty view when that was the last class.
                                    updateEmptyView();
                                }

                                @Override
                                public void onError(int errorCode, String reason) {
                                    UiHelper.getInstance().showToast(reason);
                                    // Rolls back the early removal and restores the class where it
                                    // was.
                                    activity.teacher.classes.add(position, removedClass);
                                    classAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    private void updateEmptyView() {
        if (activity.teacher.classes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to an add or edit request is handled; extras missing from the
        // intent fall back to 0 for index and price and to null for the rest.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_CLASS || requestCode == REQUEST_EDIT_CLASS) {
                String teachIntro = data.getStringExtra("teach_intro");
                String subjectName = data.getStringExtra("subjet");
                int classIndex = data.getIntExtra("index", 0);
                String[] teachTypes = data.getStringArrayExtra("teach_type");
                int[] subjectIds = data.getIntArrayExtra("subject_type");
                long[] prices = data.getLongArrayExtra("prices");
                long price = data.getLongExtra("price", 0);
                if (requestCode == REQUEST_EDIT_CLASS) {
                    // Edits are applied to the class at the returned index only in verify mode;
                    // outside it, the result changes nothing here.
                    if (activity.verifyMode){
                        activity.teacher.classes.get(classIndex).className = teachIntro;
                        activity.teacher.classes.get(classIndex).teachTypes = teachTypes;
                        activity.teacher.classes.get(classIndex).price = price;
                        activity.teacher.classes.get(classIndex).prices = prices;
                        activity.teacher.classes.get(classIndex).subjectName = subjectName;
                        activity.teacher.classes.get(classIndex).subjectIds = subjectIds;
                    }

                } else if (requestCode == REQUEST_ADD_CLASS) {
                    // A new class is appended only in verify mode, with the same six fields as an
                    // edit.
                    if (activity.verifyMode) {
                        ClassItem classItem = new ClassItem();
                        classItem.className = teachIntro;
                        classItem.teachTypes = teachTypes;
                        classItem.price = price;
                        classItem.prices = prices;
                        classItem.subjectName = subjectName;
                        classItem.subjectIds = subjectIds;
                        activity.teacher.classes.add(classItem);
                    }

                }
            }

        }
    }


    public void startClassEditor(int requestCode, int classIndex) {
        // Values stay null for a request code that is neither add nor edit.
        String subjectName = null, className = null;
        int[] subjectIds = null;
        long[] prices = null;
        String[] teachTypes = null;
        if (requestCode == REQUEST_EDIT_CLASS) {
            // classIndex must be a valid position in teacher.classes for an edit.
            ClassItem classItem = activity.teacher.classes.get(classIndex);
            subjectName = classItem.subjectName;
            className = classItem.className;
            teachTypes = classItem.teachTypes;
            subjectIds = classItem.subjectIds;
            prices = classItem.prices;
        } else if (requestCode == REQUEST_ADD_CLASS){
            // Defaults for a new class: an empty subject and name, one teach type, two zero
            // subject ids and no prices.
            subjectName = "";
            className = "";
            teachTypes = new String[] {"学生上门"};
            subjectIds = new int[] {0,0};
            prices = null;
        }
        // Hands the values to the editor page, then moves the activity to it.
        activity.subPageFragment.setData(requestCode,classIndex, subjectName, prices, teachTypes, className, subjectIds);
        activity.goNextStep();
    }
    private void showSubmitSuccessDialog() {
        final Dialog dialog = new Dialog(activity, R.style.jdzw_dialog);
        // Touches outside do not close the dialog; its button dismisses it and opens the main
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_upverify_ok, null, false);
        Button backButton = (Button) view.findViewById(R.id.btn_know);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.openMainActivity();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
