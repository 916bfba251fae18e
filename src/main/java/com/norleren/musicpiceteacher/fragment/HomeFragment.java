/*
 * Runs the home screen: a looping banner carousel on top and a status panel below, chosen from the
 * saved verify status and the teacher profile. Banners are fetched once into an adapter that lives
 * as long as the fragment stays attached, and the pager carries a wrap page at each end so it can
 * loop. A timer started in onResume and cancelled in onPause turns the page every 2500 ms unless
 * the user is dragging. The status panel is built once when the view is bound, then removed and
 * rebuilt after a successful login or when the review-failed or bank-card screens return
 * RESULT_OK.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.AddBankCardkActivity;
import com.norleren.musicpiceteacher.activity.MainActivity;
import com.norleren.musicpiceteacher.activity.ReviewNotPassActivity;
import com.norleren.musicpiceteacher.activity.TeacherPhotoActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.adapter.BannerAdapter;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ContactInfo;
import com.norleren.musicpiceteacher.model.LabeledValue;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.network.BannerHandler;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as page-change listener for the banner pager, click listener for the status-panel entries
 * and list callback for the banner request.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ListCallback<LabeledValue> {

	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Backing list handed to the adapter; onPageSelected and advancePage take its size as the
	 * number of real banners.
	 */
	private List<LabeledValue> banners;
	private BannerAdapter bannerAdapter;
	private BannerHandler bannerHandler;
	private LinearLayout pointsLayout, bottomLayout;
	private ViewPager bannerPager;
	private RoundImageView headerImage;
	private TextView titleText, descText, studentNameText, photoNumText,
			orderNumText, classNumText, totalMoneyText, viewTotalText,
			viewTodayText, detailText;

	/**
	 * Cancelled and nulled together with timerTask in stopAutoScroll, so onResume builds fresh
	 * ones; a cancelled TimerTask cannot be scheduled again.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Index of the selected real banner, which is also its dot index and one less than its pager
	 * position; set by selectPoint and reset in onSuccess.
	 */
	private int currentPage;
	/**
	 * Written on the UI thread and read from the timer thread; while it is true, timer ticks do
	 * nothing.
	 */
	private boolean userDragging;
	/**
	 * Milliseconds before the first automatic turn and between later turns; half of it, 1250 ms,
	 * is the pause after a drag.
	 */
	private int autoScrollDelay = 2500;

	/**
	 * Request code for the bank-card screen; onActivityResult rebuilds the status panel for it.
	 */
	public static final int REQUEST_CODE = 100;

	public static Fragment newInstance() {
		return new HomeFragment();
	}

	/**
	 * The banner list, handler and adapter are created here rather than in onCreateView, so they
	 * outlive view recreation and bindViews can skip refetching when the adapter already has rows.
	 * The handler is given this fragment, which is the ListCallback for banner results.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		banners = new ArrayList<LabeledValue>();
		bannerHandler = new BannerHandler(this);
		bannerAdapter = new BannerAdapter(activity, banners);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		bannerPager = (ViewPager) view.findViewById(R.id.vp_banner);
		pointsLayout = (LinearLayout) view.findViewById(R.id.ll_points);
		bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
		titleText = (TextView) view.findViewById(R.id.tv_title_center);
		imageLoader = ImageLoader.getInstance();

		// After a view rebuild the adapter may still hold banners, so the request is sent only
		// while it is empty.
		if (bannerAdapter != null && bannerAdapter.getCount() == 0) {
			AsyncHttpClient client = ApiClient.getInstance().getClient();
			client.get(ApiUrls.BANNERS_URL, new RequestParams(), bannerHandler);
		}
		// A panel is shown from stored state at once; the login callback below replaces it after a
		// successful login.
		showStatusPanel();

		LoginRequest loginRequest = new LoginRequest();
		loginRequest.login(new ResponseCallback<String>() {

			@Override public void onError(int errorCode, String errorMsg) { }

			@Override public void onFinish() { }

			@Override
			public void onSuccess(String response) {
				// Removes the panel added by showStatusPanel, which is expected at child index 1
				// of bottomLayout, before a new one is added.
				bottomLayout.removeViewAt(1);
				showStatusPanel();
			}

		});


		view.findViewById(R.id.iv_title_left).setVisibility(View.GONE);
		bannerPager.setOnPageChangeListener(this);
		titleText.setText(R.string.str_main_head);
		bannerPager.setAdapter(bannerAdapter);
		// The adapter count includes the two wrap pages, so dots = count - 2 once there are at
		// least two pages; 5 pages give 3 dots. Counts of 0 or 1 pass through and addPointViews
		// draws nothing.
		int pointCount = bannerAdapter.getCount() < 2 ? bannerAdapter.getCount() : bannerAdapter.getCount() - 2;
		addPointViews(pointCount);
	}

	/**
	 * Checks in order: failed review, pending review, then approved. An approved teacher whose
	 * loaded profile has an empty bankAccount gets the bind-card panel; every other approved case,
	 * including a profile not yet loaded, gets the stats panel.
	 */
	private void showStatusPanel() {
		String cardNo = null;
		if (UserPrefs.getInstance().getVerifyStatus() == UserPrefs.STATUS_FAILED) {
			showNotPassView(View.inflate(activity, R.layout.layout_notpass, null));
		} else if (UserPrefs.getInstance().getVerifyStatus() == UserPrefs.STATUS_PENDING) {
			showReviewingView(View.inflate(activity, R.layout.layout_notpass, null));
		}
		else {
			if (TeacherContext.getInstance().getTeacherProfile() != null) {
				cardNo = TeacherContext.getInstance().getTeacherProfile().bankAccount;
			}
			if (TeacherContext.getInstance().getTeacherProfile() != null && TextUtils.isEmpty(cardNo)) {
				showBindCardView(View.inflate(activity, R.layout.layout_notpass, null));
			} else {
				showPassedView(View.inflate(activity, R.layout.layout_pass, null));
			}
		}
	}

	/**
	 * This panel alone is inserted at index 1 explicitly. The text views bound here are the ones
	 * fillPassedData writes, so it must run after them.
	 */
	private void showPassedView(View view) {
		headerImage = (RoundImageView) view.findViewById(R.id.rv_header);
		descText = (TextView) view.findViewById(R.id.tv_desc);
		studentNameText = (TextView) view.findViewById(R.id.tv_student_name);
		photoNumText = (TextView) view.findViewById(R.id.tv_photo_num);
		orderNumText = (TextView) view.findViewById(R.id.tv_order_num);
		classNumText = (TextView) view.findViewById(R.id.tv_class_num);
		totalMoneyText = (TextView) view.findViewById(R.id.tv_total_money);
		viewTotalText = (TextView) view.findViewById(R.id.tv_view_total);
		viewTodayText = (TextView) view.findViewById(R.id.tv_view_today);
		bottomLayout.addView(view, 1);
		fillPassedData();
		view.findViewById(R.id.ll_class).setOnClickListener(this);
		view.findViewById(R.id.ll_order).setOnClickListener(this);
		view.findViewById(R.id.ll_photo).setOnClickListener(this);
	}

	/**
	 * Reuses layout_notpass; its detail link goes to the tv_detail case in onClick, which opens
	 * the review-failed screen.
	 */
	private void showNotPassView(View view) {
		TextView infoText = (TextView) view.findViewById(R.id.tv_status_info);
		TextView descText = (TextView) view.findViewById(R.id.tv_status_desc);
		infoText.setText("很抱歉，您的资料没有通过审核");
		descText.setVisibility(View.GONE);
		detailText = (TextView) view.findViewById(R.id.tv_detail);
		bottomLayout.addView(view);
		detailText.setOnClickListener(this);
	}

	/**
	 * Same layout with the detail link hidden, so this panel has no action.
	 */
	private void showReviewingView(View view) {
		TextView infoText = (TextView) view.findViewById(R.id.tv_status_info);
		infoText.setText("您的资料正在审核中");
		detailText = (TextView) view.findViewById(R.id.tv_detail);
		detailText.setVisibility(View.GONE);
		bottomLayout.addView(view);
	}

	/**
	 * Same layout, restyled for an approved teacher without a card; its detail link gets its own
	 * listener instead of onClick.
	 */
	private void showBindCardView(View view) {
		ImageView statusImage = (ImageView) view.findViewById(R.id.ic);
		statusImage.setImageResource(R.drawable.frog_happy);
		TextView infoText = (TextView) view.findViewById(R.id.tv_status_info);
		TextView descText = (TextView) view.findViewById(R.id.tv_status_desc);
		infoText.setText("恭喜，您的资料审核通过啦～");
		descText.setText("赶快绑定银行卡，准备招生吧！");
		detailText = (TextView) view.findViewById(R.id.tv_detail);
		detailText.setText("绑定银行卡");
		bottomLayout.addView(view);
		detailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The account is checked again after trimming before the add-card screen opens
				// with type 1 and a ContactInfo carrying the real name. It is started under
				// REQUEST_CODE, which onActivityResult handles like the review-failed code.
				String bankCard = TeacherContext.getInstance().getTeacherProfile().bankAccount;
				if(TextUtils.isEmpty(bankCard.trim())){
					Intent intent = new Intent(activity, AddBankCardkActivity.class);
					ContactInfo bankinfo = new ContactInfo();
					bankinfo.setMobile("");
					bankinfo.setRemark(TeacherContext.getInstance().getTeacherProfile().realName);
					bankinfo.setZipCode("");
					intent.putExtra("type", 1);
					intent.putExtra("bankinfo", bankinfo);
					activity.startActivityForResult(intent,REQUEST_CODE);
				}

			}
		});
	}

	/**
	 * Each counter defaults to zero and each string to empty, so a missing profile shows a zeroed
	 * panel. Photo and class counts are list sizes, and a null list counts as 0.
	 */
	private void fillPassedData() {
		String descStr = null, nameStr = null, headUrl = null;
		TeacherInfo info = TeacherContext.getInstance().getTeacherProfile();
		int photoNum = 0, classNum = 0, orderNum = 0, viewTotal = 0, viewToday = 0;
		long total = 0;
		if (info != null) {
			photoNum = info.photos == null ? 0 : info.photos.size();
			classNum = info.classes == null ? 0 : info.classes.size();
			viewTotal = info.viewTotal;
			viewToday = info.viewToday;
			orderNum = info.orderCount;
			total = info.totalMoney;
			descStr = info.summary;
			nameStr = info.realName;
			boolean isRemote = ImageNameUtils.isNullOrRemoteUrl(info.headImg);
			headUrl = isRemote ? info.headImg : "file://" + info.headImg;
		}

		descText.setText(descStr == null ? "" : info.summary);
		studentNameText.setText(nameStr == null ? "" : info.realName);
		photoNumText.setText(photoNum + "张照片");
		classNumText.setText(classNum + "门课程");
		orderNumText.setText(orderNum + "个订单");
		// totalMoney is divided by 100 as a float, so 12345 shows ¥123.45 and 500 shows ¥5.0.
		totalMoneyText.setText("¥" + total / 100.0f);
		viewTotalText.setText(viewTotal + "");
		viewTodayText.setText(viewToday + "");
		if (headUrl != null) {
			imageLoader.displayImage(headUrl, headerImage);
		}
	}

	/**
	 * The class and photo entries need a loaded profile and show a toast otherwise. The photo
	 * screen uses request code 104, which onActivityResult uses to refresh the photo count. The
	 * order entry asks the host MainActivity to switch to its order page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail:
			ReviewNotPassActivity.start(activity, ReviewNotPassActivity.REQUEST_CODE_NOT_PASS);
			break;
		case R.id.ll_class:
			if (TeacherContext.getInstance().getTeacherProfile() != null) {
				VerifyActivity.startEditPage(activity, VerifyActivity.STEP_ADD_CLASS);
			} else {
				UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
			}
			break;
		case R.id.ll_photo:
			if (TeacherContext.getInstance().getTeacherProfile() != null) {
				TeacherPhotoActivity.start(activity, 104);
			} else {
				UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
			}
			break;
		case R.id.ll_order:
			((MainActivity)activity).showOrderPage();
			break;
		}
	}

	@Override
	public void onError(int type, String msg) {

	}

	/**
	 * A null or empty result leaves the carousel unchanged. Otherwise the update is posted to a
	 * Handler on the current thread's looper and runs after the current message.
	 */
	@Override
	public void onSuccess(final List<LabeledValue> list) {
		if (list != null && list.size() > 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					bannerAdapter.updateBanners(list);
					addPointViews(list.size());
					currentPage = 0;
					// Position 1 is the first real banner, because position 0 is the wrap copy of
					// the last; the jump is made without animation.
					bannerPager.setCurrentItem(currentPage + 1, false);
					// With fewer than two pages there is nothing to rotate, so the timer is
					// cancelled.
					if (bannerAdapter.getCount() < 2) {stopAutoScroll();}
				}
			});
		}
	}

	/**
	 * Only RESULT_OK acts. The review-failed and bank-card screens cause the status panel to be
	 * replaced; the photo screen (104) causes the photo count to be reread from the profile.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ReviewNotPassActivity.REQUEST_CODE_NOT_PASS||requestCode==REQUEST_CODE) {
				bottomLayout.removeViewAt(1);
				showStatusPanel();
			}

			if (requestCode == 104) {
				int count = TeacherContext.getInstance().getTeacherProfile().photos.size();
				photoNumText.setText(count + "张照片");
			}
		}
	}

	/**
	 * Each dot shares one 12 by 12 pixel LayoutParams with a 10 pixel left margin, and dots are
	 * appended to pointsLayout. A count of one or less adds nothing.
	 */
	private void addPointViews(int pointCount) {
		if (pointCount > 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			View pointView;
			for (int i = 0; i < pointCount; i++) {
				pointView = new View(activity);
				pointView.setBackgroundResource(R.drawable.banner_point_normal);
				pointView.setEnabled(false);
				params.leftMargin = 10;
				pointView.setLayoutParams(params);
				pointsLayout.addView(pointView);
			}
		}
	}

	/**
	 * Resets every dot, highlights index and stores it as currentPage for advancePage. With no
	 * dots, currentPage is left as it was.
	 */
	private void selectPoint(int index) {
		int count = pointsLayout.getChildCount();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				pointsLayout.getChildAt(i).setBackgroundResource(R.drawable.banner_point_normal);
			}
			pointsLayout.getChildAt(index).setBackgroundResource(R.drawable.banner_point_press);
			currentPage = index;
		}
	}

	/**
	 * In both cases the flag is cleared 1250 ms (autoScrollDelay / 2 at the default 2500) after
	 * settling starts.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// 1: dragging, 2: settling
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// 在拖动的时候取消自动滚动
			userDragging = true;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			// 拖动结束后稍等再恢复自动滚动
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					userDragging = false;
				}
			}, autoScrollDelay / 2);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Maps pager positions to dot indexes for a carousel with a wrap page at each end. With 3
	 * banners, positions 1 to 3 are real (dots 0 to 2); position 0 shows dot 2 and jumps to 3, and
	 * position 4 shows dot 0 and jumps to 1, both without animation. validCount is incremented
	 * inside the comparison, so that branch tests banners.size() + 1.
	 */
	@Override
	public void onPageSelected(int position) {
		if (bannerAdapter.getCount() > 1) {
			int validCount = banners.size();
			int realPosition = position;
			if (position == 0) {
				realPosition = validCount - 1;
				selectPoint(realPosition);
				bannerPager.setCurrentItem(validCount, false);
			} else if (position == ++validCount) {
				realPosition = 0;
				selectPoint(realPosition);
				bannerPager.setCurrentItem(realPosition + 1, false);
			} else {
				realPosition = position - 1;
				selectPoint(realPosition);
			}
		}
	}

	@Override
	public void onPause() {
		// Keeps the timer from turning pages while the fragment is not resumed.
		stopAutoScroll();
		super.onPause();
	}

	/** stop autoScroll of page **/
	public void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tick only posts to the UI thread, where the ViewPager must be changed, and does
		// nothing while the user drags.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (!userDragging) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								advancePage();
							}
						});
					}
				}
			};
		}
		if (timer == null) {
			// A daemon timer, so its thread alone does not keep the process running.
			timer = new Timer(true);
		}
		// The first turn comes after 2500 ms, then one every 2500 ms.
		timer.schedule(timerTask, autoScrollDelay, autoScrollDelay);
	}

	/**
	 * Real index i sits at pager position i + 1, so the next banner is at i + 2. With 3 banners
	 * and currentPage 2 it turns to position 4, the wrap copy, and onPageSelected then jumps to 1.
	 * When currentPage exceeds banners.size(), it is treated like 0 and the pager turns to
	 * position 2.
	 */
	private void advancePage() {
		int position = currentPage <= banners.size() ? currentPage + 1 : 1;
		bannerPager.setCurrentItem(position + 1, true);
	}
}
