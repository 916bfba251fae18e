/*
 * Shows the teacher profile's photos in a three-column grid, with a trailing add cell that opens a
 * multi-image selector; selected images are uploaded to OSS one after another. photoPaths is the
 * same list object as the shared profile's photos, so every add or remove changes the profile
 * directly. After each change, TeacherProfileRepository.updatePhotos saves the whole list, and a
 * successful save sets RESULT_OK. A batch runs as a chain: startUpload resets the counters, then
 * uploadImage runs; its success callback inserts the URL and saves, and uploadNext moves on until
 * uploadIndex reaches uploadTotal. Edit mode lets the user select several photos and delete them
 * after a confirm dialog.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.util.FileManager;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.OssUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;
import com.norleren.musicpiceteacher.widget.MenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, grid-item listener and MenuDialog item listener, so onItemClick
 * is overloaded: the grid version takes an AdapterView, the menu version only a position.
 */
public class TeacherPhotoActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener, OnItemClickListener,
		MenuDialog.ItemClickListener {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; camera and gallery
	 * codes come from the menu dialog, the selector code from the add cell.
	 */
	public static final int REQUEST_CAMERA = 101;
	public static final int REQUEST_GALLERY = 102;
	public static final int REQUEST_BIG_IMAGE = 103;
	public static final int REQUEST_SPARE = 104;
	public static final int REQUEST_SELECT_IMAGES = 105;
	private static final String TAG = "TeacherPhotoActivity";

	private ImageView backIcon;
	private TextView editText;
	private Button deleteButton;
	private TextView titleText;
	private GridView gridView;
	private RelativeLayout deleteLayout;
	/**
	 * Assigned in initData to the profile's own list instance, so the adapter, the profile and the
	 * saves all see the same entries.
	 */
	private ArrayList<String> photoPaths;
	private PhotoAdapter photoAdapter;
	/**
	 * Edit-mode selection kept as one comma-terminated string, e.g. picking "a" then "b" gives
	 * "a,b,"; onItemClick toggles entries with contains and replace of path plus comma.
	 */
	private String selectedPaths;
	/**
	 * Side length in pixels of each square grid cell, computed once in initData and applied when a
	 * cell is inflated.
	 */
	private int itemSize;
	private boolean editMode;
	private int screenHeight;
	/**
	 * Delete bar height read from its layout params the first time edit mode opens; zero means it
	 * has not been read yet.
	 */
	private int defaultBottomHeight;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Count of selected photos shown on the delete button; onItemClick changes it together with
	 * selectedPaths.
	 */
	private int selectedCount;

	/**
	 * 当前正在上传的位置
	 */
	private int uploadIndex;
	/**
	 * Per-batch results, reset in startUpload and reported in the toast once uploadNext sees the
	 * batch is done.
	 */
	private int successCount;
	private int failCount;
	private int uploadTotal;
	/**
	 * Paths returned by the image selector; uploadNext reads entry uploadIndex from it.
	 */
	private List<String> selectedImages;
	/**
	 * Created in startUpload; uploadImage shows it and its progress callback rewrites its message.
	 */
	private LoadingDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_photo);
		// initViews must run first because initListeners and initData use the view fields it
		// assigns.
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		this.deleteLayout = ((RelativeLayout) (findViewById(R.id.rl_del)));
		this.deleteButton = ((Button) findViewById(R.id.btn_del));
		this.editText = ((TextView) findViewById(R.id.tv_title_right));
		this.titleText = ((TextView) findViewById(R.id.tv_title_center));
		this.backIcon = ((ImageView) findViewById(R.id.iv_title_left));
		this.gridView = ((GridView) findViewById(R.id.gv));
		this.editText.setVisibility(View.VISIBLE);
		this.editText.setText("编辑");
		this.titleText.setText("相册");
	}

	private void initListeners() {
		this.deleteButton.setOnClickListener(this);
		this.editText.setOnClickListener(this);
		this.backIcon.setOnClickListener(this);
		this.gridView.setOnItemClickListener(this);
		this.findViewById(R.id.iv_title_left).setOnClickListener(this);
	}

	private void initData() {
		// Starts as an empty string so contains and += in onItemClick work without null checks.
		selectedPaths = "";
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.album_default)
				.showImageForEmptyUri(R.drawable.album_default)
				.showImageOnFail(R.drawable.album_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Splits 85% of the screen width over three columns, e.g. 1080 px wide gives 1080 * 0.85 /
		// 3 = 306 px per cell.
		this.itemSize = (int) ((outMetrics.widthPixels * 0.85f)
				 / 3f);
		this.screenHeight = outMetrics.heightPixels;

		// With no photo list yet, a new list is stored into the profile so this activity and the
		// profile share it from here on.
		if (TeacherContext.getInstance().getTeacherProfile().photos == null) {
			photoPaths = new ArrayList<String>();
			TeacherContext.getInstance().getTeacherProfile().photos = photoPaths;
		} else {
			photoPaths = TeacherContext.getInstance().getTeacherProfile().photos;
		}
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
		// Pauses image loading while the grid scrolls and while it flings.
		PauseOnScrollListener scrollListener = new PauseOnScrollListener(
				this.imageLoader, true, true);
		gridView.setOnScrollListener(scrollListener);
		// Edit is hidden while there are no photos; uploadNext shows it again after a batch.
		if  ( photoPaths.size() == 0) {
			editText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			// Entering edit mode: the button becomes cancel and the delete bar appears.
			if (!editMode) {
				editText.setText("取消");
				editMode = true;
				this.deleteButton.setVisibility(View.VISIBLE);
				// 调整控件
				ViewGroup.LayoutParams lp = deleteLayout.getLayoutParams();
				// Keeps the layout's original height so later edit sessions compare against it and
				// not against the stretched height.
				if (defaultBottomHeight == 0) {
					defaultBottomHeight = lp.height;
				}

				// The bar fills the space below the grid plus a 30 px gap but never shrinks below
				// the default, e.g. screen 1920, grid bottom 1500: rest 390, so with a default of
				// 150 the bar is 390 high; with rest 100 it stays 150.
				int bottom = gridView.getBottom() + 30;
				int restHeight = this.screenHeight - bottom;
				if (defaultBottomHeight > restHeight) {
					lp.height = defaultBottomHeight;
				} else {
					lp.height = screenHeight - bottom;
				}
				deleteLayout.setLayoutParams(lp);
			} else {
				exitEditMode();
			}
			// getCount depends on editMode, so the grid is refreshed to drop or restore the add
			// cell and to show or hide checkboxes.
			photoAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_del:
			// With nothing selected only a toast appears and no dialog opens.
			if (selectedPaths == null || selectedPaths.length() == 0) {
				UiHelper.getInstance().showToast("未选中任何图片");
				return;
			}
			UiHelper.getInstance().showConfirmDialog(this, "删除照片",
					"确认删除选中照片吗？", new ConfirmDialog.ConfirmListener() {

						@Override
						public void onConfirm() {
							ActivityUtils.onPhotoDelete(TeacherPhotoActivity.this);
							// split drops trailing empty strings, so "a,b," yields exactly the two
							// paths a and b.
							if (selectedPaths.length() > 1) {
								final String[] paths = selectedPaths.split(",");
								for (int i = 0; i < paths.length; i++) {
									// Paths leave the shared list before the server call; the grid
									// is only refreshed once the save succeeds.
									photoPaths.remove(paths[i]);
								}
								final LoadingDialog dialog = new LoadingDialog(
										TeacherPhotoActivity.this);
								dialog.setMessage("正在删除");
								dialog.show();
								new TeacherProfileRepository().updatePhotos(
										photoPaths, new ResponseCallback<String>() {

											@Override
											public void onSuccess(String t) {
												UiHelper.getInstance().showToast("删除成功");
												dialog.dismiss();
												exitEditMode();
												photoAdapter.notifyDataSetChanged();
												if ( photoPaths.size() == 0) {
													editText.setVisibility(View.GONE);
												}
												// Selection state is cleared only after a successful
												// save, so it survives an error.
												selectedPaths = "";
												selectedCount = 0;
												deleteButton.setText("删除");
												setResult(RESULT_OK);
											}

											@Override
											public void onError(int errorCode,
													String message) {
												UiHelper.getInstance().showToast(
														message);
												dialog.dismiss();
												// 还原数据
												for (int i = 0; i < paths.length; i++) {
													// On error the removed paths are appended back at
													// the end of the list; edit mode and selection stay
													// as they were.
													photoPaths.add(paths[i]);
												}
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
			break;
		default:
			break;
		}

	}

	/**
	 * Resets only the button text, the flag and the delete button; the selection string and count
	 * are left for the caller to handle.
	 */
	private void exitEditMode() {
		editText.setText("编辑");
		editMode = false;
		this.deleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap toggles selection, e.g. tapping "a" with selectedPaths "a,b," gives
		// "b," and a count of 1.
		if (editMode) {
			String path = photoPaths.get(position);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbox);
			if (selectedPaths.contains(path)) {
				checkBox.setChecked(false);
				selectedPaths = selectedPaths.replace(path + ",", "");
				selectedCount--;
			} else {
				checkBox.setChecked(true);
				selectedPaths += path + ",";
				selectedCount++;
			}
			if (selectedCount == 0) {
				deleteButton.setText("删除");
			} else {
				deleteButton.setText("删除 (" + selectedCount + ")");
			}
		} else {
			// Outside edit mode, position equal to the list size is the trailing add cell that
			// getCount appends.
			if (position == photoPaths.size()) {
				openImageSelector();
			} else {
				// Opens the full-screen viewer on this photo; its list comes back under
				// REQUEST_BIG_IMAGE.
				BigImageActivity.launch(this, position, photoPaths,
						TeacherPhotoActivity.REQUEST_BIG_IMAGE);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Menu item 0 starts a capture with REQUEST_CAMERA, item 1 a gallery pick with
		// REQUEST_GALLERY; other positions do nothing.
		if (position == 0) {
			UiHelper.getInstance().pickOrCapturePhoto(1, null, null, this,
					REQUEST_CAMERA);
		} else if (position == 1) {
			UiHelper.getInstance().pickOrCapturePhoto(0, null, null, this,
					REQUEST_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results stop here before data is read.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_BIG_IMAGE) {
			ArrayList<String> photos = data
					.getStringArrayListExtra("photos");
			// The list from the big-image screen replaces the local one and is saved only when the
			// sizes differ. Deletions made there are taken over; a same-size list is ignored.
			if (photos != null && photos.size() != photoPaths.size()) {
				// Old list minus the returned one gives the deleted entries, kept so the error
				// callback can put them back.
				final ArrayList<String> removed = new ArrayList<String>(photoPaths);
				removed.removeAll(photos);
				photoPaths.clear();
				photoPaths.addAll(photos);
				photoAdapter.notifyDataSetChanged();
				new TeacherProfileRepository().updatePhotos(photoPaths, new ResponseCallback<String>() {

					@Override
					public void onSuccess(String t) {
						setResult(RESULT_OK);
					}

					@Override
					public void onError(int errorCode, String message) {
						UiHelper.getInstance().showToast(message);
						// 还原数据
						photoPaths.addAll(removed);
						photoAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
					}
				});
			}
			return;
		}
		// The selector's result list starts a sequential batch upload.
		if (requestCode == REQUEST_SELECT_IMAGES) {
			selectedImages = data
					.getStringArrayListExtra("select_result");
			startUpload();
			return;
		}
		// Camera and gallery results each give one path and go straight to uploadImage without
		// startUpload.
		String path = null;
		if (requestCode == REQUEST_CAMERA) {
			// A capture is read from a fixed file under external storage.
			path = new File(Environment.getExternalStorageDirectory(),
					"jingdizhiwa/face.jpg")
					.getAbsolutePath();
		}
		if (requestCode == REQUEST_GALLERY) {
			// FileManager turns the gallery content URI into a file path.
			path = FileManager.getInstance().getImagePath(this, data.getData());
		}
		if (path != null && path.length() > 0) {
			uploadImage(path);
		} else {
			UiHelper.getInstance().showToast("图片地址为空");
			return;
		}
	}

	/**
	 * Launches the selector with its camera tile shown, at most 9 images and select mode 1;
	 * results arrive under REQUEST_SELECT_IMAGES.
	 */
	public void openImageSelector() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 9);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, REQUEST_SELECT_IMAGES);
	}

	private void startUpload() {
		// A null or empty result starts nothing and creates no dialog.
		if (selectedImages == null || selectedImages.size() <= 0) {
			return;
		}
		uploadTotal = selectedImages.size();
		failCount = 0;
		successCount = 0;
		uploadIndex = 0;
		uploadDialog = new LoadingDialog(this);
		uploadDialog.setMessage("准备上传");
		// Only the first image starts here; later ones follow from the callbacks through
		// uploadNext.
		uploadImage(selectedImages.get(0));
	}

	/**
	 * 上传下一张
	 */
	private void uploadNext() {
		// The batch ends when the index reaches the total, e.g. with 3 images it ends after the
		// third callback has raised uploadIndex to 3.
		if (uploadIndex == uploadTotal) {
			uploadDialog.dismiss();
			UiHelper.getInstance().showToast(
					"上传完成 成功 " + this.successCount + "张" + " ,失败 " + failCount
							+ "张");
            // The list may have been empty before this batch, and initData would then have hidden
            // edit.
            editText.setVisibility(View.VISIBLE);
			photoAdapter.notifyDataSetChanged();
			setResult(RESULT_OK);
			return;
		}
		uploadImage(selectedImages.get(uploadIndex));
	}

	private void uploadImage(String path) {
		ActivityUtils.onPhotoUpload(this);
		uploadDialog.show();
		Log.e(TAG, "upImage: " + path);
		// Each callback posts onto the UI thread with runOnUiThread before it touches the dialog,
		// counters or the shared list.
		OssUtils.uploadImage(path, "image",
				new SaveCallback() {

					@Override
					public void onProgress(String requestId,
							final int currentSize, final int totalSize) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Percent is currentSize * 100 / totalSize, e.g. 512 of 2048 shows
								// 25%; in a batch the message also carries the 1-based image
								// number.
								if (uploadTotal > 1) {
									uploadDialog.setMessage("正在上传"
											+ "\n"
											+ "第"
											+ (uploadIndex + 1)
											+ "张 "
											+ (int) ((currentSize * 100f) / totalSize)
											+ "%");
								} else {
									uploadDialog.setMessage("正在上传"
											+ "\n"
											+ (int) ((currentSize * 100f) / totalSize)
											+ "%");
								}
							}
						});
					}

					@Override
					public void onFailure(String requestId,
							OSSException error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed upload is counted and skipped, so the batch goes on
								// with the next image.
								uploadIndex++;
								failCount++;
								uploadNext();
							}
						});
					}

					@Override
					public void onSuccess(final String requestId) {
						Log.e("TAG", "onSuccess: " + requestId);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The new URL is inserted at the front, on the main thread where the
								// grid reads the list, before the profile is saved. On a save error
								// that same first entry is removed again.
								photoPaths.add(0, OssUtils.accessUrl + "/" + requestId);
								// The whole list is saved once per uploaded image, and the next
								// upload waits for this save to finish.
								new TeacherProfileRepository().updatePhotos(photoPaths,
										new ResponseCallback<String>() {

											@Override
											public void onSuccess(String t) {
												 ActivityUtils.onPhotoUploaded(TeacherPhotoActivity.this);
												uploadIndex++;
												successCount++;
												uploadNext();
											}

											@Override
											public void onError(int errorCode,
													String message) {
												photoPaths.remove(0);
												uploadIndex++;
												failCount++;
												uploadNext();
											}

											@Override
											public void onFinish() {
											}
										});
							}
						});
					}
				});
	}

	/**
	 * Reads photoPaths, editMode, selectedPaths and itemSize straight from the activity, so
	 * callers must call notifyDataSetChanged after changing any of them.
	 */
	public class PhotoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PhotoAdapter() {
			inflater = LayoutInflater.from(TeacherPhotoActivity.this);
		}

		@Override
		public int getCount() {
			// Outside edit mode one extra cell is added for the add tile, e.g. 5 photos give 6
			// cells, or 5 in edit mode.
			return photoPaths.size() + (editMode ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item and returns null.
			if (position >= photoPaths.size()) {
				return null;
			}
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Square sizing is set only on inflation; recycled views keep the size they already
			// have.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_user_images,
						parent, false);
				ViewGroup.LayoutParams layoutParams = convertView
						.getLayoutParams();
				layoutParams.height = itemSize;
				layoutParams.width = itemSize;
				convertView.setLayoutParams(layoutParams);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbox);
			// The add cell has no checkbox and shows the add drawable centred.
			if ( position == photoPaths.size()) {
				checkBox.setVisibility(View.GONE);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.photo_add);
				
				imageLoader.displayImage("drawable://" + R.drawable.photo_add, imageView);
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = photoPaths.get(position);
				if (editMode) {
					checkBox.setVisibility(View.VISIBLE);
					// Check state is set again from selectedPaths because views are recycled
					// between positions.
					if (selectedPaths.contains(path)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				} else {
					checkBox.setVisibility(View.GONE);
				}
				if (ImageNameUtils.isNullOrRemoteUrl(path)) {
					imageLoader.displayImage(path, imageView, displayOptions);
				} else {
					imageLoader.displayImage("file://" + path, imageView,
							displayOptions);
				}
			}
			return convertView;
		}
	}

	/**
	 * Opens this screen for a result; it reports RESULT_OK after any saved change to the photo
	 * list.
	 */
	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity,
				TeacherPhotoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
