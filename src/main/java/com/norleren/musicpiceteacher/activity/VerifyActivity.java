/*
 * Runs the teacher verification flow either as a three-step wizard or as a single page for editing
 * one step. onCreate either jumps to MainActivity, waits for a login to load the profile, or
 * builds the screen at once; initViews, setupFragments and bindListeners must run in that order
 * because each uses fields set by the one before. Step fragments share one container and are
 * switched by hiding and showing, with currentStep, targetStep and maxUnlockedStep driving the tab
 * highlights and which tabs respond. After the last step, goNextStep pushes a sub page, and back
 * presses go through goPreviousStep, which lets that sub page, a step change or finish handle
 * them.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.fragment.SubPageFragment;
import com.norleren.musicpiceteacher.fragment.VerifyClassListFragment;
import com.norleren.musicpiceteacher.fragment.VerifyEduFragment;
import com.norleren.musicpiceteacher.fragment.VerifyPersonInfoFragment;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

/**
 * 教师资质认证
 *
 */
public class VerifyActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 个人资料
     */
    public static final int STEP_PEOPLE_INFO = 0;

    /**
     * Unlock levels reuse the STEP_ values; onClick compares maxUnlockedStep with them so a step
     * tab only responds once that step has been reached.
     */
    public static final int UNLOCK_EDU_LEVEL = 1;

    public static final int UNLOCK_CLASS_LEVEL = 2;

    /**
     * 学历背景
     */
    public static final int STEP_EDU_BACKGROUND = 1;

    /**
     * 添加课程
     */
    public static final int STEP_ADD_CLASS = 2;

    /**
     * Working copy of the loaded profile, taken in initViews.
     */
    public TeacherInfo teacher;

    /**
     * Read from the "isVerify" extra; true gives the three-step wizard with step tabs, false a
     * single page without them.
     */
    public boolean verifyMode = true;

    /**
     * Read from the "show_page" extra; -1 means no page was requested.
     */
    public int showPage = -1;

    /**
     * Page pushed after the last step; while it is visible, step switching is skipped and back is
     * passed to it.
     */
    public SubPageFragment subPageFragment;

    private TextView titleText;

    private ImageView backButton;

    private LinearLayout stepLayout;
    /**
     * Step tab views indexed by STEP_ value; only created in verify mode.
     */
    private RelativeLayout[] stepViews;
    private String[] stepTitles;

    private VerifyPersonInfoFragment peopleInfoFragment;
    private VerifyEduFragment eduBackgroundFragment;
    private VerifyClassListFragment addClassFragment;

    /**
     * Indexed by STEP_ value, so stepFragments[currentStep] is the page on screen.
     */
    private Fragment[] stepFragments;

    /**
     * targetStep is the step being moved to, initialStep the step at which back closes the screen,
     * currentStep the step shown, and maxUnlockedStep the highest step reached so far, which never
     * decreases.
     */
    private int targetStep;
    private int initialStep = STEP_PEOPLE_INFO;
    private int currentStep;
    private int maxUnlockedStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // A missing extra counts as verify mode.
        verifyMode = getIntent().getBooleanExtra("isVerify", true);

        int verifyStatus = UserPrefs.getInstance().getVerifyStatus();
        // In verify mode, a stored status other than -1 or 2 skips the flow and opens
        // MainActivity.
        if (verifyStatus != -1 && verifyStatus != 2 && verifyMode) {
            openMainActivity();
        } else if (TeacherContext.getInstance().getTeacherProfile() == null) {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.setMessage("正在同步数据");
            dialog.show();
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.login(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // The screen is built before the dialog is dismissed; on error nothing is
                    // built and only a toast is shown.
                    initViews();
                    setupFragments();
                    bindListeners();
                    dialog.dismiss();
                }

                @Override
                public void onError(int code, String msg) {
                    dialog.dismiss();
                    UiHelper.getInstance().showToast(msg);
                }

                @Override
                public void onFinish() {
                    // The dialog is dismissed again here as well as in the success and error
                    // callbacks.
                    dialog.dismiss();
                }
            });
        } else {
            initViews();
            setupFragments();
            bindListeners();
        }
    }

    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void initViews() {
        teacher = TeacherContext.getInstance().getTeacherProfile().copy();
        titleText = (TextView) findViewById(R.id.tv_title_center);
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        stepLayout = (LinearLayout) findViewById(R.id.ll0);
        showPage = getIntent().getIntExtra("show_page", -1);
        if (verifyMode) {
            // Tab views are stored by step index so switchToTargetStep can select them in a loop.
            stepViews = new RelativeLayout[3];
            stepViews[0] = (RelativeLayout) findViewById(R.id.rl_people_info);
            stepViews[1] = (RelativeLayout) findViewById(R.id.rl_edu_bg);
            stepViews[2] = (RelativeLayout) findViewById(R.id.rl_add_class);
        } else {
            // Edit mode hides the step bar and its divider and gives the page a white background.
            stepLayout.setVisibility(View.GONE);
            findViewById(R.id.v1).setVisibility(View.GONE);
            findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        }

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        if (verifyMode) {
            stepViews[0].setOnClickListener(this);
            stepViews[1].setOnClickListener(this);
            stepViews[2].setOnClickListener(this);
        }

    }

    private void setupFragments() {
        if (verifyMode) {
            stepTitles = new String[]{"个人资料", "学历背景", "添加课程"};
            peopleInfoFragment = new VerifyPersonInfoFragment();
            eduBackgroundFragment = new VerifyEduFragment();
            addClassFragment = new VerifyClassListFragment();
            subPageFragment = new SubPageFragment();
            stepFragments = new Fragment[]{peopleInfoFragment, eduBackgroundFragment, addClassFragment};
            // The first step is always added and shown; when showPage is set, switchToTargetStep
            // then hides it because currentStep is still 0.
            getSupportFragmentManager().beginTransaction().add(R.id.rl_content, peopleInfoFragment)
                    .show(peopleInfoFragment).commit();
            if (showPage != -1) {
                targetStep = showPage;
                // initialStep follows the requested page so back closes the screen there instead
                // of walking to earlier steps.
                initialStep = targetStep;
                switchToTargetStep();
            } else {
                titleText.setText(stepTitles[STEP_PEOPLE_INFO]);
            }
        } else {
            showSinglePage();
        }
    }

    private void showSinglePage() {
        Fragment fragment = null;
        // currentStep starts at initialStep, which is 0 here, so back on a profile or education
        // page closes the screen.
        currentStep = initialStep;
        if (showPage == STEP_PEOPLE_INFO) {
            titleText.setText("个人资料");
            peopleInfoFragment = new VerifyPersonInfoFragment();
            fragment = peopleInfoFragment;
        } else if (showPage == STEP_EDU_BACKGROUND) {
            titleText.setText("学历背景");
            eduBackgroundFragment = new VerifyEduFragment();
            fragment = eduBackgroundFragment;
        } else if (showPage == STEP_ADD_CLASS) {
            titleText.setText("课程管理");
            addClassFragment = new VerifyClassListFragment();
            subPageFragment = new SubPageFragment();
            fragment = addClassFragment;
            // For the class page both values become 2, so goPreviousStep sees currentStep ==
            // initialStep and closes.
            initialStep = UNLOCK_CLASS_LEVEL;
            currentStep = initialStep;
        }

        // The single page is only added, never hidden or switched, so stepFragments stays unset in
        // this mode.
        getSupportFragmentManager().beginTransaction().add(R.id.rl_content, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                goPreviousStep();
                break;
            case R.id.rl_people_info:
                targetStep = STEP_PEOPLE_INFO;
                switchToTargetStep();
                break;
            case R.id.rl_edu_bg:
                // Tabs for later steps do nothing until maxUnlockedStep reaches them.
                if (maxUnlockedStep >= UNLOCK_EDU_LEVEL) {
                    targetStep = STEP_EDU_BACKGROUND;
                    switchToTargetStep();
                }
                break;
            case R.id.rl_add_class:
                if (maxUnlockedStep >= UNLOCK_CLASS_LEVEL) {
                    targetStep = STEP_ADD_CLASS;
                    switchToTargetStep();
                }
                break;
            default:
                break;
        }
    }

    public void goNextStep() {
        if (currentStep == STEP_ADD_CLASS) {
            // From the last step the sub page replaces the container contents and goes on the back
            // stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, subPageFragment).addToBackStack("").commit();
        } else {
            // From step 0 this moves to step 1, which also raises maxUnlockedStep to 1.
            targetStep = currentStep + 1;
            switchToTargetStep();
        }
    }

    /**
     * A visible sub page handles back itself. Otherwise back moves one step down, or closes at
     * initialStep or at the first step; with status 2 it first opens LoginActivity with "pass" set.
     */
    public void goPreviousStep() {
        if (subPageFragment != null && subPageFragment.isVisible()) {
            subPageFragment.goBack();
        } else {
            if (currentStep == initialStep || currentStep == STEP_PEOPLE_INFO) {
                int status = UserPrefs.getInstance().getVerifyStatus();
                if (status == 2) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("pass", true);
                    this.startActivity(intent);
                }
                this.finish();
            } else {
                // E.g. at step 2 with initialStep 0, back shows step 1.
                targetStep = currentStep - 1;
                switchToTargetStep();
            }
        }
    }

    private void switchToTargetStep() {
        // Nothing changes while the sub page is on screen.
        if (!subPageFragment.isVisible()) {
            if (currentStep != targetStep) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The current page is hidden and the target added on first use, all in one
                // transaction.
                transaction.hide(stepFragments[currentStep]);
                if (!stepFragments[targetStep].isAdded()) {
                    transaction.add(R.id.rl_content, stepFragments[targetStep]);
                }
                transaction.show(stepFragments[targetStep]).commit();
            }

            // Title, currentStep and unlock level update even when the step is unchanged.
            titleText.setText(stepTitles[targetStep]);
            currentStep = targetStep;
            // Keeps the highest step reached: going back from 2 to 1 leaves it at 2.
            maxUnlockedStep = targetStep > maxUnlockedStep ? targetStep : maxUnlockedStep;

            for (int i = 0; i < 3; i++) {
                // Tabs up to and including the current step are selected; at step 1, tabs 0 and 1
                // are on and tab 2 is off.
                if (i <= currentStep) {
                    stepViews[i].setSelected(true);
                } else {
                    stepViews[i].setSelected(false);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the title bar back button.
        goPreviousStep();
    }

    public static void startVerify(Activity activity) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens one page in edit mode with request code 2.
     */
    public static void startEditPage(Activity activity, int page) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        intent.putExtra("show_page", page);
        intent.putExtra("isVerify", false);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Opens a given page with request code 1 and the chosen mode.
     */
    public static void startVerifyPage(Activity activity, int page, boolean isVerify) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        intent.putExtra("show_page", page);
        intent.putExtra("isVerify", isVerify);
        activity.startActivityForResult(intent, 1);
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a result to the class fragment only.
        addClassFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to every fragment created in this instance, each deciding what to do
        // with it.
        if (peopleInfoFragment != null) {
            peopleInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (addClassFragment != null) {
            addClassFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (eduBackgroundFragment != null) {
            eduBackgroundFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (subPageFragment != null) {
            subPageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
