/*
 * Drives the education step of the teacher verification flow, which is also reused to edit those
 * details later. It reads and writes the TeacherInfo object held by the hosting VerifyActivity:
 * fields are filled from it when the view is created, and picker choices, edits and results from
 * the description and ID screens are written back into it. The school and degree pickers keep
 * their choice in the first entry of the profile's experiences. Submitting checks the fields in a
 * fixed order, stopping at the first failure with a toast. If all checks pass, it sends the
 * profile through TeacherProfileRepository, then moves the activity to its next step (verify mode)
 * or back to its previous one (edit mode).
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.activity.IdentityUploadActivity;
import com.norleren.musicpiceteacher.activity.PersonResumeActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.CatalogRepository;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.model.Experience;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.util.DateUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * 认证向导 - 教育信息
 */

public class VerifyEduFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes for the screens opened from this step; onActivityResult uses them to decide
     * which profile field the returned extras go into.
     */
    public static final int IDCARD_REQUEST_CODE = 201;
    public static final int LEARN_REQUEST_CODE = 202;
    public static final int SHOW_REQUEST_CODE = 203;
    public static final int FEATURE_REQUEST_CODE = 204;
    public static final int CASE_REQUEST_CODE = 205;

    /**
     * Set in onAttach and used as the Context for dialogs, toasts and intents, and as the holder
     * of verifyMode and the step navigation.
     */
    private VerifyActivity verifyActivity;

    private TextView cardText;
    private TextView eduText;
    private TextView learnText;
    private TextView showText;
    private TextView featureText;
    private TextView caseText;

    private Button submitButton;
    private EditText schoolEdit;
    private EditText professionEdit;
    private EditText startYearEdit;
    private EditText teachersEdit;
    private EditText teachAgeEdit;

    private LoadingDialog loadingDialog;
    private LinearLayout schoolLayout;
    private TextView schoolText;
    private View schoolEditView;
    private SchoolPickerDialog schoolPicker;
    private SchoolPickerDialog degreePicker;
    /**
     * Toast texts shown when the learning, award/performance or teaching-result description is
     * still empty at submit.
     */
    private String learnPrompt = "请填写学习经历";
    private String awardPrompt = "请填写获奖/演出经历";
    private String teachPrompt = "请填写教学成果/特色";


    /**
     * The same TeacherInfo object the activity holds, so edits made here are seen by the activity
     * and by any other step that reads it.
     */
    private TeacherInfo profile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails with ClassCastException if the fragment is attached to any other
        // activity.
        verifyActivity = (VerifyActivity) activity;
        profile = verifyActivity.teacher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_verify_edu, container, false);

        bindViews(view);
        initData();
        setupDegreePicker();
        bindClickListeners(view);

        return view;
    }

    private void bindViews(View view) {

        cardText = (TextView) view.findViewById(R.id.tv_card);

        schoolText = (TextView) view.findViewById(R.id.tv_school);
        eduText = (TextView) view.findViewById(R.id.tv_edu);

        learnText = (TextView) view.findViewById(R.id.tv_learn);
        showText = (TextView) view.findViewById(R.id.tv_show);

        featureText = (TextView) view.findViewById(R.id.tv_feature);
        caseText = (TextView) view.findViewById(R.id.tv_case);

        schoolEdit = (EditText) view.findViewById(R.id.et_school);
        professionEdit = (EditText) view.findViewById(R.id.et_profession);
        startYearEdit = (EditText) view.findViewById(R.id.et_start);
        teachersEdit = (EditText) view.findViewById(R.id.et_teachers);
        teachAgeEdit = (EditText) view.findViewById(R.id.et_teach_age);
        schoolLayout = (LinearLayout) view.findViewById(R.id.ll_et_school);
        schoolEditView = view.findViewById(R.id.v_et);
    }

    /**
     * Assigned in initData, before the school list can load, so it is set by the time the delayed
     * keyboard call in the school picker runs.
     */
    private InputMethodManager inputMethodManager;

    private void setupDegreePicker() {

        // The degree list comes from the str_degree array resource, so this picker exists as soon
        // as the view is created, unlike the school picker.
        degreePicker = UiHelper.getInstance().showPickerDialogRes(verifyActivity, "选择学历", R.array.str_degree, new SchoolPickerDialog.OnPickListener() {
            @Override
            public void onPick(SchoolPickerDialog dialog, int position, String item) {

                eduText.setText(item);

                // The degree is stored on the first experience, which is created on demand so the
                // later get(0) cannot fail on an empty list.
                if (profile.experiences == null) {
                    profile.experiences = new ArrayList<>();
                }

                if (profile.experiences.size() == 0) {

                    Experience experience = new Experience();
                    experience.grade = item;
                    profile.experiences.add(experience);
                }
                profile.experiences.get(0).grade = item;
            }
        });
    }

    /**
     * Starts the school list load, then fills every field from the profile; the load finishes
     * later, so the fields are filled before the school picker exists.
     */
    private void initData() {

        inputMethodManager = (InputMethodManager) verifyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        new CatalogRepository().loadSchools(new ResponseCallback<ArrayList<String>>() {

            @Override
            public void onSuccess(ArrayList<String> result) {

                // The sentinel is added to the list the repository returned, after loading. Until
                // this callback runs, schoolPicker stays null and a tap on the school row does
                // nothing; a failed load builds the picker with the sentinel alone.
                result.add("其它");
                schoolPicker = UiHelper.getInstance().showPickerDialogList(verifyActivity, "选择学校", result, new SchoolPickerDialog.OnPickListener() {
                    @Override
                    public void onPick(SchoolPickerDialog dialog, int position, String item) {

                        // Picking the sentinel reveals the free-text school field; submit then
                        // reads the school from that field instead of from the picked item.
                        if ("其它".equals(item)) {
                            schoolEditView.setVisibility(View.VISIBLE);
                            schoolLayout.setVisibility(View.VISIBLE);

                            // The 100 ms delay gives the newly shown field time to be laid out
                            // before it takes focus and the soft keyboard is forced open.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    schoolEdit.requestFocus();
                                    inputMethodManager.showSoftInput(schoolEdit, InputMethodManager.SHOW_FORCED);
                                }
                            }, 100);

                        } else {
                            schoolEditView.setVisibility(View.GONE);
                            schoolLayout.setVisibility(View.GONE);

                            if (profile.experiences == null) {
                                profile.experiences = new ArrayList<>();
                            }

                            if (profile.experiences.size() == 0) {

                                Experience experience = new Experience();
                                experience.school = item;
                                profile.experiences.add(experience);
                                profile.experiences.get(0).school = item;
                            }
                            // The first experience is created above if missing, so this always
                            // writes the picked school into entry 0.
                            profile.experiences.get(0).school = item;
                        }

                        // The label shows the picked item in both branches, including the sentinel
                        // itself.
                        schoolText.setText(item);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // Without the school list the school can still be typed in under "其它".
                onSuccess(new ArrayList<String>());
            }

            @Override
            public void onFinish() {

            }
        });

        // Guarantees a non-null list, which submit relies on when it calls size() and get(0).
        if (profile.experiences == null) {
            profile.experiences = new ArrayList<>();
        }

        if (profile.experiences != null && profile.experiences.size() > 0) {

            schoolText.setText(profile.experiences.get(0).school == null ? "" : profile.experiences.get(0).school);
            eduText.setText(profile.experiences.get(0).grade == null ? "" : profile.experiences.get(0).grade);

            professionEdit.setText(profile.experiences.get(0).profession == null ? "" : profile.experiences.get(0).profession);
            professionEdit.setSelection(professionEdit.getText().length());

            // A start year that converts to 0 is shown as an empty field rather than "0".
            int startYear = DateUtils.toInt(profile.experiences.get(0).startYear);
            startYearEdit.setText(startYear == 0 ? "" : startYear + "");


            // Joins the stored teachers with single spaces and drops the trailing one, so
            // {"A","B"} shows as "A B"; submit splits on the same single space.
            StringBuffer teacherSb = new StringBuffer();
            if (profile.experiences.get(0).teachers != null) {
                for (int i = 0; i< profile.experiences.get(0).teachers.length; i++) {
                    teacherSb.append(profile.experiences.get(0).teachers[i]).append(" ");
                }
                if (teacherSb.length() > 0)
                    teacherSb.deleteCharAt(teacherSb.length() - 1);
            }
            teachersEdit.setText(teacherSb.toString());
        }

        // A teaching age of 0 is treated as unset and shown empty.
        teachAgeEdit.setText(profile.teachAges == 0 ? "" : profile.teachAges + "");

        learnText.setText(profile.learnDesc == null ? "" : profile.learnDesc);
        showText.setText(profile.showDesc == null ? "" : profile.showDesc);

        featureText.setText(profile.featureDesc == null ? "" : profile.featureDesc);
        caseText.setText(profile.caseDesc == null ? "" : profile.caseDesc);

        // The uploaded label appears only when both the ID card and the certificate are present;
        // otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(profile.idCard) && !TextUtils.isEmpty(profile.certificate)) {
            cardText.setText("已上传，点击查看");
        }
    }

    private void bindClickListeners(View view) {

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.ll_school).setOnClickListener(this);
        view.findViewById(R.id.ll_edu).setOnClickListener(this);

        // In edit mode the ID upload row is hidden and gets no listener, and submit skips the
        // upload check.
        if (verifyActivity.verifyMode) {
            view.findViewById(R.id.ll_idcard).setOnClickListener(this);

        } else {

            submitButton.setText("保存修改");

            view.findViewById(R.id.ll_idcard).setVisibility(View.GONE);
        }

        view.findViewById(R.id.ll_learn).setOnClickListener(this);
        view.findViewById(R.id.ll_show).setOnClickListener(this);

        view.findViewById(R.id.ll_feature).setOnClickListener(this);
        view.findViewById(R.id.ll_case).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_submit:
                submit();
                break;

            case R.id.ll_school:
                // The school picker is null until the list load calls back, so an early tap does
                // nothing.
                if (schoolPicker != null) {
                    schoolPicker.show();
                }
                break;

            case R.id.ll_edu:
                if (degreePicker != null) {
                    degreePicker.show();
                }
                break;

            case R.id.ll_idcard:
                IdentityUploadActivity.start(verifyActivity, profile.idCard, profile.certificate, IDCARD_REQUEST_CODE);
                break;

            case R.id.ll_learn:
                startResumeActivity(PersonResumeActivity.class, LEARN_REQUEST_CODE, profile.learnDesc);
                break;

            case R.id.ll_show:
                startResumeActivity(PersonResumeActivity.class, SHOW_REQUEST_CODE, profile.showDesc);
                break;

            case R.id.ll_feature:
                startResumeActivity(PersonResumeActivity.class, FEATURE_REQUEST_CODE, profile.featureDesc);
                break;

            case R.id.ll_case:
                startResumeActivity(PersonResumeActivity.class, CASE_REQUEST_CODE, profile.caseDesc);
                break;
        }
    }

    /**
     * Copies the form into the profile first and only then validates, so a failed check leaves the
     * edited values in the shared profile.
     */
    private void submit() {

        // The boolean results are ignored; these calls only reset empty EditTexts, and TextViews
        // are left unchanged.
        resetIfEmpty(schoolText);
        resetIfEmpty(eduText);
        resetIfEmpty(professionEdit);
        resetIfEmpty(startYearEdit);
        resetIfEmpty(teachersEdit);
        resetIfEmpty(teachAgeEdit);

        // The profession is written both to the profile itself and, below, to its first
        // experience.
        profile.profession = professionEdit.getText().toString().trim();

        if (profile.experiences.size() <= 0) {
            Experience experience = new Experience();
            experience.profession = professionEdit.getText().toString().trim();
            experience.startYear = professionEdit.getText().toString().trim();
            experience.teachers = teachersEdit.getText().toString().trim().split(" ");
            experience.school = schoolText.getText().toString().trim();
            profile.experiences.add(experience);
        }

        // Splitting on one space turns "A B" into {"A","B"}, but "A  B" gives {"A","","B"} and an
        // empty field gives {""}; the emptiness check below uses the unsplit text.
        String teacherValue = teachersEdit.getText().toString().trim();

        profile.experiences.get(0).profession = professionEdit.getText().toString().trim();
        profile.experiences.get(0).startYear = startYearEdit.getText().toString().trim();
        profile.experiences.get(0).teachers = teacherValue.split(" ");
        profile.teachAges = DateUtils.toInt(teachAgeEdit.getText().toString().trim());

        // A visible free-text row means the sentinel was picked last, so the typed school (not
        // trimmed) replaces the picked one and also becomes graduated.
        if (schoolLayout.getVisibility() == View.VISIBLE) {

            profile.experiences.get(0).school = schoolEdit.getText().toString();

            if (TextUtils.isEmpty(profile.experiences.get(0).school)) {
                ToastUtil.show(verifyActivity, "请填写院校");
                return;
            }

            profile.graduated = schoolEdit.getText().toString();

        } else {

            // Otherwise the school must already be in entry 0, set by the picker or loaded from
            // the profile.
            if (TextUtils.isEmpty(profile.experiences.get(0).school)) {
                ToastUtil.show(verifyActivity, "请填写院校");
                return;
            }

            profile.graduated = schoolText.getText().toString();
        }

        // Checks run in a fixed order and only the first failure is shown, e.g. a missing degree
        // hides a bad start year.
        if (TextUtils.isEmpty(profile.experiences.get(0).grade)) {

            ToastUtil.show(verifyActivity, "请填写学历");

        } else if (TextUtils.isEmpty(profile.experiences.get(0).profession)) {

            ToastUtil.show(verifyActivity, "请填写专业");

        } else if (profile.experiences.get(0).profession.length() > 10) {

            ToastUtil.show(verifyActivity, "填写专业最多10个字符");

        } else {

            int startYear = DateUtils.toInt(profile.experiences.get(0).startYear);
            // Only a four-digit year passes: "2015" is accepted, "15" gives 15 and is rejected.
            if (startYear < 1000 || startYear > 9999) {

                ToastUtil.show(verifyActivity, "请填写正确的入学年份");

            } else if (TextUtils.isEmpty(teacherValue)) {

                ToastUtil.show(verifyActivity, "请填写师承");

            } else if (profile.teachAges == 0 || profile.teachAges > 99) {

                ToastUtil.show(verifyActivity, "请填写正确的教龄");

            } else if (TextUtils.isEmpty(profile.learnDesc)) {

                ToastUtil.show(verifyActivity, learnPrompt);

            } else if (TextUtils.isEmpty(profile.showDesc)) {

                ToastUtil.show(verifyActivity, awardPrompt);

            } else if (TextUtils.isEmpty(profile.featureDesc)) {

                ToastUtil.show(verifyActivity, teachPrompt);

            } else if (verifyActivity.verifyMode) { // 申请认证模式

                if (TextUtils.isEmpty(profile.idCard) || TextUtils.isEmpty(profile.certificate)) {

                    ToastUtil.show(verifyActivity, "请上传证件照");

                } else {
                    submitEdu(true);
                }

            } else {  // 仅修改模式

                submitEdu(false);
            }
        }
    }

    /**
     * The flag passed in decides where the activity moves after a successful save; it is taken
     * from verifyActivity.verifyMode by the caller.
     */
    private void submitEdu(final boolean verifyMode) {

        // The button is made unclickable while the request is in flight so repeated taps cannot
        // send it twice.
        submitButton.setClickable(false);
        loadingDialog = new LoadingDialog(verifyActivity);
        loadingDialog.setMessage("更新学历");
        loadingDialog.show();

        new TeacherProfileRepository()
                .updateTeacherBasics(profile, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        loadingDialog.dismiss();

                        if (verifyMode) {
                            submitButton.setClickable(true);
                            verifyActivity.goNextStep();

                        } else {

                            // In edit mode a successful save notifies the profile-updated
                            // listeners through ActivityUtils and returns to the previous step.
                            ActivityUtils.notifyProfileUpdated(verifyActivity);
                            submitButton.setClickable(true);
                            UiHelper.getInstance().showToast("更新学历信息成功");
                            verifyActivity.goPreviousStep();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        loadingDialog.dismiss();
                        submitButton.setClickable(true);
                        UiHelper.getInstance().showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the cleanup of the other two callbacks, so the dialog and button
                        // are restored even if only this one is invoked.
                        loadingDialog.dismiss();
                        submitButton.setClickable(true);
                    }
                });

    }

    /**
     * Returns whether the text is empty; an empty EditText is also reset to "" and made focusable,
     * other TextViews are left as they are.
     */
    private boolean resetIfEmpty(TextView edit) {

        String value = edit.getText().toString();

        if (TextUtils.isEmpty(value)) {

            if (edit instanceof EditText) {
                edit.setText("");
                edit.setFocusable(true);
            }

            return true;
        }

        return false;
    }

    /**
     * The current description goes out under "str_experice" and the edited one is read back under
     * the same key in onActivityResult.
     */
    private void startResumeActivity(Class<?> cls, int requestCode, String experience) {
        Intent intent = new Intent(verifyActivity, cls);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("str_experice", experience);
        // Started through the activity, so the request code reaches the activity unchanged; this
        // fragment's onActivityResult sees it only if the activity passes it on.
        verifyActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled screen, leave the profile and labels
        // untouched.
        if(resultCode == Activity.RESULT_OK) {

            if (requestCode == IDCARD_REQUEST_CODE) {

                // Both paths are stored even when null, but the label changes only when both are
                // non-empty, so a stale label can stay.
                profile.idCard = data.getStringExtra("idcard_path");
                profile.certificate = data.getStringExtra("degree_path");

                if (!TextUtils.isEmpty(profile.idCard) && !TextUtils.isEmpty(profile.certificate)) {
                    cardText.setText("已上传，点击查看");
                }

            } else if (requestCode == LEARN_REQUEST_CODE) {

                // Each description result updates both its label and the matching profile field,
                // which submit then validates.
                String desc = data.getStringExtra("str_experice");
                learnText.setText(desc);
                profile.learnDesc = desc;

            } else if (requestCode == SHOW_REQUEST_CODE) {

                String desc = data.getStringExtra("str_experice");
                showText.setText(desc);
                profile.showDesc = desc;

            } else if (requestCode == FEATURE_REQUEST_CODE) {

                String desc = data.getStringExtra("str_experice");
                featureText.setText(desc);
                profile.featureDesc = desc;

            } else if (requestCode == CASE_REQUEST_CODE) {

                String desc = data.getStringExtra("str_experice");
                caseText.setText(desc);
                profile.caseDesc = desc;
            }
        }
    }
}
