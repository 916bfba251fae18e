/*
 * Uploads a video chosen from another screen, with a title, a category and one of four frame
 * thumbnails as its preview. On a returned path, four frames are saved as PNG files on a
 * background thread, or reused if the first one already exists. A main-thread Handler then records
 * videoPath and the thumbnail prefix and displays the frames. Submitting validates the fields and
 * fills paramsJson and videoInfo. It then uploads the preview image through OssUtils and, only
 * after that succeeds, requests the video upload. A successful response caches paramsJson under
 * the video's file name and returns videoInfo to the caller.
 */
package com.norleren.musicpiceteacher.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.DataCenter;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.cache.JsonCache;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.model.DataRecord;
import com.norleren.musicpiceteacher.network.SortLoader;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.tools.FileNameUtil;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.util.FileManager;
import com.norleren.musicpiceteacher.util.OssUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends SwipeBackActivity implements
		View.OnClickListener, SchoolPickerDialog.OnPickListener {

	/**
	 * Request code for MultiVideoActivity; onActivityResult ignores results with any other code.
	 */
	public static final int REQUEST_SELECT_VIDEO = 1001;
	/**
	 * Posted to the handler once the four thumbnail files exist for a path.
	 */
	public static final int MSG_THUMBS_READY = 101;
	/**
	 * Read from the "model" extra: MODEL_VIEW hides the thumbnails and leaves video selection
	 * without a click listener, while any other value, including the default 0, gets the editing
	 * layout.
	 */
	public static final int MODEL_VIEW = 1;
	public static final int MODEL_EDIT = 2;

	private int model;
	private EditText titleEdit;
	private TextView sortView;
	private ImageView thumb1, thumb2, thumb3, thumb4, videoHead;
	private String videoPath, previewPath;
	private RelativeLayout selectVideoLayout, thumbsLayout;
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Image directory plus "/" plus the video's file name; the thumbnails are this prefix plus
	 * "_1.png" to "_4.png". It stays empty until the handler receives a path.
	 */
	private String thumbsPrefix = "";
	private LoadingDialog loadingDialog;
	/**
	 * Upload parameters title, url, type and preview; preview starts as the local file path and is
	 * replaced by the remote URL once the image upload succeeds.
	 */
	private JSONObject paramsJson;
	private DataCenter dataManager;
	private SortLoader sortLoader;
	private String[] sortNames;
	private SchoolPickerDialog sortDialog;
	/**
	 * Result record: title in name, local path in date, category in imageUrl and preview in time;
	 * after the video upload, bucket in status, resource in teacher, MIME type in course and local
	 * path in remark.
	 */
	private DataRecord videoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		initData();
		initViews();
		initListeners();
		loadSorts();
	}

	private void initData() {
		activity = this;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.album_default)
				.showImageForEmptyUri(R.drawable.album_default)
				.showImageOnFail(R.drawable.album_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		model = getIntent().getIntExtra("model", 0);
		dataManager = DataCenter.getInstance();
		paramsJson = new JSONObject();
		videoInfo = new DataRecord();
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("准备上传");
		// The loader must exist before loadSorts runs in onCreate, as fetchVideoTypes receives it.
		loadSortList();
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.et_video_name);
		sortView = (TextView) findViewById(R.id.tv_video_sort);
		thumb1 = (ImageView) findViewById(R.id.iv_thumb1);
		thumb2 = (ImageView) findViewById(R.id.iv_thumb2);
		thumb3 = (ImageView) findViewById(R.id.iv_thumb3);
		thumb4 = (ImageView) findViewById(R.id.iv_thumb4);
		videoHead = (ImageView) findViewById(R.id.iv_video_head);
		selectVideoLayout = (RelativeLayout) findViewById(R.id.ll_select_video);
		thumbsLayout = (RelativeLayout) findViewById(R.id.rl_thumbs);
		((TextView) findViewById(R.id.tv_title_center)).setText("上传视频");
		if (model == MODEL_VIEW) {
			thumbsLayout.setVisibility(View.GONE);
		} else {
			thumbsLayout.setVisibility(View.VISIBLE);
			selectVideoLayout.setOnClickListener(this);
		}
	}

	private void initListeners() {
		findViewById(R.id.tv_upload).setOnClickListener(this);
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		findViewById(R.id.ll_video_sort).setOnClickListener(this);
		thumb1.setOnClickListener(this);
		thumb2.setOnClickListener(this);
		thumb3.setOnClickListener(this);
		thumb4.setOnClickListener(this);
	}

	private void loadSorts() {
		// The category list reaches sortLoader's callback; until then sortNames and sortDialog
		// stay null, which showSortPicker checks for.
		dataManager.fetchVideoTypes(null, sortLoader);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_video:
			openVideoSelector();
			break;
		case R.id.iv_thumb1:
			showThumb(thumb1, 1);
			break;
		case R.id.iv_thumb2:
			showThumb(thumb1, 2);
			break;
		case R.id.iv_thumb3:
			showThumb(thumb1, 3);
			break;
		case R.id.iv_thumb4:
			showThumb(thumb1, 4);
			break;
		case R.id.ll_video_sort:
			showSortPicker();
			break;
		case R.id.tv_upload:
			submitUpload();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	private void showThumb(ImageView iv, int index) {
		previewPath = thumbsPrefix + "_" + index + ".png";
		imageLoader.displayImage("file://" + previewPath, iv, displayOptions);
	}

	@Override
	public void onPick(SchoolPickerDialog dialog, int which, String item) {
		// which indexes sortNames, the same array that was handed to the dialog.
		sortView.setText(sortNames[which]);
	}

	private void openVideoSelector() {
		Intent intent = new Intent(this, MultiVideoActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_VIDEO);
	}

	private void showSortPicker() {
		// sortDialog is created together with a non-empty sortNames, so it is set whenever the
		// else branch runs.
		if (sortNames == null || sortNames.length == 0) {
			ToastUtil.show(this, "获取视频分类数据失败，请稍候重试!");
		} else {
			sortDialog.show();
		}
	}

	private void submitUpload() {
		// The checks run in this order and stop at the first failure, so at most one toast
		// appears: video, preview, title text and then category text.
		if (!validateField(videoPath, null, R.string.str_select_video_hint)) return;
		if (!validateField(previewPath, null, R.string.str_select_video_preview)) return;
		if (!validateField("", titleEdit, R.string.str_video_title_hint)) return;
		if (!validateField("", sortView, R.string.str_select_video_sort_hint)) return;
		loadingDialog.show();
		try {
			String title = titleEdit.getText().toString();
			paramsJson.put("title", title);
			videoInfo.setName(title);
			paramsJson.put("url", videoPath);
			videoInfo.setDate(videoPath);
			paramsJson.put("type", sortView.getText().toString());
			videoInfo.setImageUrl(sortView.getText().toString());
			paramsJson.put("preview", previewPath);
			videoInfo.setTime(previewPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The upload starts even if a put above threw.
		uploadPreview();
	}

	private void uploadPreview() {
		// Work that touches the UI is posted with runOnUiThread from these callbacks. On success
		// the remote URL is accessUrl + "/" + the returned key, and it replaces the local path in
		// both paramsJson and videoInfo before the video upload starts.
		OssUtils.uploadImage(previewPath, "image", new SaveCallback() {

			@Override
			public void onSuccess(final String s) {
				String preview = OssUtils.accessUrl + "/" + s;
				try {
					paramsJson.put("preview", preview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				videoInfo.setTime(preview);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadVideo();
					}
				});
			}

			@Override
			public void onProgress(String s, int i, int i1) {
				Log.i("LOH", "s..." + s + "..currentSize..." + i
						+ "...totalSize...." + i1);
			}

			@Override
			public void onFailure(String s, OSSException v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						ToastUtil.show(activity, R.string.str_uppic_tip);
					}
				});
			}
		});
	}

	private void uploadVideo() {
		// The response is parsed as JSON carrying resource and bucket; the loading dialog is
		// dismissed from onFinish, onError and the success path.
		OssUtils.requestVideoUpload(videoPath, new ResponseCallback<String>() {
			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
					String vUrl = json.optString("resource");
					String format;
					// A ".3gp" suffix in any case gets the 3gp type, as requestVideoUpload signs it;
					// everything else is labelled mp4.
					if (videoPath.toUpperCase().endsWith(".3GP")) {
						format = "video/3gp";
					} else {
						format = "video/mp4";
					}
					// Only a resource longer than one character counts as success; otherwise no
					// result is set and the screen stays open.
					if (vUrl != null && vUrl.length() > 1) {
						FileManager.getInstance().readBytesFile(videoPath);
						String bucket = json.optString("bucket");
						String resource = vUrl;
						json.optString("sign");
						json.optString("access_url");
						// The record id is the current time in milliseconds, as a decimal string.
						videoInfo.setId("" + System.currentTimeMillis());
						videoInfo.setStatus(bucket);
						videoInfo.setTeacher(resource);
						videoInfo.setCourse(format);
						videoInfo.setRemark(videoPath);
						OSSBucket vr = OSSServiceProvider.getService()
								.getOssBucket(bucket);							
						OSSServiceProvider.getService().getOssData(vr, resource);

						// The parameters are stored under the video's file name, so a later upload
						// of a file with the same name is stored under the same key.
						JsonCache.getInstance(activity).put(
								FileNameUtil.getFileName(videoPath), paramsJson);
						loadingDialog.dismiss();
						Intent data = new Intent();
						data.putExtra("videoInfo", videoInfo);
						setResult(RESULT_OK, data);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtil.show(activity, R.string.str_uppic_tip);
			}
		});
	}

	private boolean validateField(String value, TextView tv, int stringId) {
		// When a TextView is given, its text is checked and value is ignored.
		if (TextUtils.isEmpty(tv != null ? tv.getText().toString() : value)) {
			ToastUtil.show(this, stringId);
			return false;
		}
		return true;
	}

	private void loadSortList() {
		sortLoader = new SortLoader(new ListCallback() {

			@Override
			public void onSuccess(List sorts) {
				// A null or empty list leaves sortNames unset, so the category picker keeps
				// showing its failure toast.
				if (sorts == null || sorts.size() == 0)
					return;

				// Every element must be a String, or toArray throws ArrayStoreException.
				sortNames = (String[]) sorts.toArray(new String[(sorts
						.size())]);
				sortDialog = UiHelper.getInstance().showPickerDialog(
						UploadVideoActivity.this, "选择视频分类", sortNames,
						UploadVideoActivity.this);
			}

			@Override
			public void onError(int code, String errorMsg) {

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || requestCode != REQUEST_SELECT_VIDEO) {
			return;
		}

		final String path = data.getStringExtra("videoPath");

		// An existing first frame is taken to mean that all four frames exist, so extraction is
		// skipped and the path is posted at once.
		if (!TextUtils.isEmpty(path)) {
			String firstFramePath = CommonUtils.getImageDirPath() + "/"
					+ FileNameUtil.getFileName(path) + "_1.png";
			if (new File(firstFramePath).exists()) {
				Message msg = handler.obtainMessage();
				msg.obj = path;
				msg.what = MSG_THUMBS_READY;
				handler.sendMessage(msg);
			} else {
				// Frame extraction runs on a plain thread; the handler message brings the path
				// back to the main thread for the view updates.
				new Thread() {
					@Override
					public void run() {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(activity, Uri.parse(path));
						Bitmap bitmap;
						// save four frames of the video as thumbnails
						bitmap = retriever.getFrameAtTime();
						CommonUtils.saveBitmap(bitmap,
								FileNameUtil.getFileName(path) + "_1.png");
						// getFrameAtTime takes microseconds and the duration is in milliseconds; the
						// four frames are at the default position, then at 1/4, 2/4 and 3/4 of the video.
						long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						// Example: an 8000 ms video gives 2,000,000, 4,000,000 and 6,000,000 µs,
						// that is 2 s, 4 s and 6 s.
						bitmap = retriever.getFrameAtTime(duration * 1000 / 4);
						CommonUtils.saveBitmap(bitmap,
								FileNameUtil.getFileName(path) + "_2.png");
						bitmap = retriever.getFrameAtTime(duration * 1000 * 2 / 4);
						CommonUtils.saveBitmap(bitmap,
								FileNameUtil.getFileName(path) + "_3.png");
						bitmap = retriever.getFrameAtTime(duration * 1000 * 3 / 4);
						CommonUtils.saveBitmap(bitmap,
								FileNameUtil.getFileName(path) + "_4.png");
						Message msg = handler.obtainMessage();
						msg.obj = path;
						msg.what = MSG_THUMBS_READY;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so handleMessage runs on
	 * that thread's looper, the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_THUMBS_READY:
				// videoPath is assigned only here, so submitUpload's first check passes only after
				// the thumbnails are ready.
				videoPath = (String) msg.obj;
				thumbsPrefix = CommonUtils.getImageDirPath() + "/"
						+ FileNameUtil.getFileName(videoPath);
				String pathUrl = "file://" + thumbsPrefix;
				imageLoader.displayImage(pathUrl + "_1.png", thumb1,
						displayOptions);
				imageLoader.displayImage(pathUrl + "_2.png", thumb2,
						displayOptions);
				imageLoader.displayImage(pathUrl + "_3.png", thumb3,
						displayOptions);
				imageLoader.displayImage(pathUrl + "_4.png", thumb4,
						displayOptions);
				// The first frame doubles as the large video head image.
				imageLoader.displayImage(pathUrl + "_1.png", videoHead,
						displayOptions);
				break;
			}

		}
	};

}
