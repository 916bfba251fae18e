/*
 * Shows the signed-in teacher's average rating and switches between two tab pages. onCreate finds
 * the views, builds the page list, binds clicks and shows page 0 before it starts the network
 * request. loadRates fetches the three part scores and the rating count, then fills the header and
 * the three rate rows inside the HTTP success callback. selectTab, used at start and on each tab
 * click, restyles both tabs and then shows the chosen fragment while hiding the other
 * already-added one.
 */
package com.norleren.musicpiceteacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.fragment.TeacherLessonFragment;
import com.norleren.musicpiceteacher.fragment.TeacherRateFragment;
import com.norleren.musicpiceteacher.view.CustomRateItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评价页
 *
 */
public class UserRateActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView scoreText;

    private RatingBar ratingBar;

    private TextView rateNumText;

    private CustomRateItem modelRateItem;

    private CustomRateItem methodRateItem;

    private CustomRateItem attitudeRateItem;

    private TextView studentRateTab;

    private TextView teacherRateTab;

    /**
     * Tab pages by position: index 0 is shown by the tv_stu_rate tab and index 1 by tv_teach_rate,
     * so this order must match the indices passed to selectTab in onClick.
     */
    private List<Fragment> fragments;

    /**
     * Only holds the latest transaction; each switchFragment call begins and commits a new one.
     */
    private FragmentTransaction transaction;

    /**
     * The pattern gives at least one integer digit and exactly one decimal: 3.5 formats as "3.5"
     * and 7.6667 as "7.7".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rate);
        // Views must be found before listeners are bound and before selectTab restyles the tabs;
        // the rate request runs last and fills the header asynchronously.
        initViews();
        initFragments();
        bindListeners();
        showFirstFragment();

        loadRates();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        studentRateTab = (TextView) findViewById(R.id.tv_stu_rate);
        scoreText = (TextView) findViewById(R.id.tv_score);
        ratingBar = (RatingBar) findViewById(R.id.rb_rate);
        rateNumText = (TextView) findViewById(R.id.tv_rate_num);
        modelRateItem = (CustomRateItem) findViewById(R.id.rate_model);
        methodRateItem = (CustomRateItem) findViewById(R.id.rate_method);
        attitudeRateItem = (CustomRateItem) findViewById(R.id.rate_attitu);
        teacherRateTab = (TextView) findViewById(R.id.tv_teach_rate);
        titleText.setText("我的评价");
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        TeacherRateFragment teacherRateFragment = TeacherRateFragment.newInstance();
        TeacherLessonFragment courseFragment = TeacherLessonFragment.newInstance();
        fragments.add(teacherRateFragment);
        fragments.add(courseFragment);
    }

    private void bindListeners() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        studentRateTab.setOnClickListener(this);
        teacherRateTab.setOnClickListener(this);
    }

    private void loadRates() {
        // The URL template takes the signed-in account's user id as its only argument.
        String rateUrl = String.format(ApiUrls.AVERAGE_COMMENT_URL,
                TeacherContext.getInstance().account.userId);
        ApiClient.getInstance().getClient().get(rateUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Bytes are decoded with the platform default charset; an empty body skips all
                // updates.
                String response = new String(responseBody);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Only the data field of the wrapped response is used; when it is empty
                        // the header keeps its layout values.
                        String data = ApiResponse.parse(response).data;
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonData = new JSONObject(data);
                            // optInt gives 0 for a missing or non-numeric key, so a missing part
                            // shows as 0.
                            int count = jsonData.optInt("count");
                            int modelScore = jsonData.optInt("demo_score");
                            int methodScore = jsonData.optInt("method_score");
                            int attitudeScore = jsonData.optInt("attitude_score");
                            // The overall score is the plain mean of the three parts, e.g. 8, 7
                            // and 8 give 23 / 3.0 = 7.667, shown as "7.7分".
                            float score = (float) ((modelScore + methodScore + attitudeScore) / 3.0);
                            // Each part is halved and rounded to one decimal for the five-star
                            // rows, e.g. a part score of 7 becomes 3.5.
                            float modelRateScore = Float.parseFloat(decimalFormat.format((double) modelScore / 2));
                            float methodRateScore = Float.parseFloat(decimalFormat.format((double) methodScore / 2));
                            float attitudeRateScore = Float.parseFloat(decimalFormat.format((double) attitudeScore / 2));

                            rateNumText.setText("共" + count + "个评价");
                            scoreText.setText(decimalFormat.format(score) + "分");
                            // The bar gets the score beside it halved to one decimal, on the same
                            // five-star scale as the three rows below.
                            ratingBar.setRating(Float.parseFloat(decimalFormat.format(score / 2)));

                            modelRateItem.setRatingBar(modelRateScore);
                            // The label uses the float's own string form, so 3.5 reads "3.5分" and
                            // 4 reads "4.0分".
                            modelRateItem.setRateScore(modelRateScore + "分");
                            methodRateItem.setRatingBar(methodRateScore);
                            methodRateItem.setRateScore(methodRateScore + "分");
                            attitudeRateItem.setRatingBar(attitudeRateScore);
                            attitudeRateItem.setRateScore(attitudeRateScore + "分");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures leave the header as laid out, with no retry or message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
                // ignore
            }
        });
    }

    private void showFirstFragment() {
        selectTab(0);
    }

    /**
     * Styles are updated before the fragment switch; index must be 0 or 1 or fragments.get throws.
     */
    private void selectTab(int index) {
        updateTabStyles(index);
        switchFragment(fragments.get(index));
    }

    private void updateTabStyles(int index) {
        // Both tabs are reset first so exactly one ends up highlighted.
        studentRateTab.setBackgroundResource(0);
        teacherRateTab.setBackgroundResource(0);
        studentRateTab.setTextColor(getResources().getColor(R.color.black));
        teacherRateTab.setTextColor(getResources().getColor(R.color.black));
        if (index == 0) {
            studentRateTab.setTextColor(getResources().getColor(R.color.white));
            studentRateTab.setBackgroundResource(R.drawable.rate_tab_student_press);
        } else {
            teacherRateTab.setTextColor(getResources().getColor(R.color.white));
            teacherRateTab.setBackgroundResource(R.drawable.rate_tab_teacher_press);
        }
    }

    private void switchFragment(Fragment targetFragment) {
        // The target is added only the first time it is chosen; later switches just show and hide.
        transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.fl_content, targetFragment);
        }

        // A fragment added in this same transaction is not yet reported by isAdded(), so it is
        // neither shown nor hidden here and appears because new fragments start visible; every
        // other added page is hidden.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                if (fragment == targetFragment) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }

        // commitAllowingStateLoss does not throw when the state has already been saved; the switch
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stu_rate:
                selectTab(0);
                break;
            case R.id.tv_teach_rate:
                selectTab(1);
                break;
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

}
