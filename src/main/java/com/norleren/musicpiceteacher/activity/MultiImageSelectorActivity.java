/*
 * Lets the user pick local images and hands their absolute paths back to the caller. onCreate
 * reads the extras and builds the bar and three-column grid in code. loadImages then queries the
 * media store once, filling allImages and grouping the same paths into folders for the popup list.
 * Taps go through onCellClick, which keeps resultList as the one record of picks and mirrors each
 * change into the grid adapter; switching folder swaps the grid's images and restores the marks
 * from resultList. Confirm, a single-mode tap and a camera shot all end in finishWithResult, which
 * returns resultList.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.norleren.musicpiceteacher.adapter.FolderAdapter;
import com.norleren.musicpiceteacher.adapter.MediaGridAdapter;
import com.norleren.musicpiceteacher.model.CategoryItem;
import com.norleren.musicpiceteacher.model.CategoryNode;
import com.norleren.musicpiceteacher.model.ImageItem;
import com.norleren.musicpiceteacher.util.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's media store, newest first, in a grid that can be narrowed to one
 * folder. Extras: "show_camera" (a camera cell first, default true), "max_select_count" (default
 * 9), "select_count_mode" (1 = several, 0 = one: a tap returns at once). The confirm button, or a
 * photo taken with the camera cell, returns RESULT_OK with "select_result", the ArrayList of
 * absolute paths. The views (framework ids: title = folder switch, button1 = confirm, list = grid)
 * are built in code.
 */
public class MultiImageSelectorActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to recognise the camera's answer.
	 */
	private static final int REQUEST_CAMERA = 100;
	/**
	 * Label shown on the folder switch while no single folder is chosen.
	 */
	private static final String ALL_IMAGES = "所有图片";

	private int maxCount;
	private boolean multiSelect;
	/**
	 * Picked paths in tap order; this list, not the adapter's marks, is what gets returned and
	 * counted against maxCount.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Every image from the query, newest first; the grid shows this list when no folder is chosen.
	 */
	private List<ImageItem> allImages = new ArrayList<ImageItem>();
	/**
	 * Folders in the order first met, so the folder holding the newest image comes first.
	 */
	private List<CategoryNode> folders = new ArrayList<CategoryNode>();
	private MediaGridAdapter gridAdapter;
	private FolderAdapter folderAdapter;
	private TextView folderView;
	private Button confirmButton;
	/**
	 * Set by openCamera and read in onActivityResult; the camera writes the photo to this file.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra("max_select_count", 9);
		// Any mode value other than 1 gives single selection.
		multiSelect = intent.getIntExtra("select_count_mode", 1) == 1;
		gridAdapter = new MediaGridAdapter(this, intent.getBooleanExtra("show_camera", true));
		gridAdapter.setMultiSelect(multiSelect);
		// One third of the screen width, matching the three grid columns.
		gridAdapter.setImageSize(getResources().getDisplayMetrics().widthPixels / 3);
		folderAdapter = new FolderAdapter(this);
		// initViews must come before loadImages' results are shown, and it needs the adapters made
		// above.
		initViews();
		loadImages();
	}

	private void initViews() {
		folderView = new TextView(this);
		folderView.setId(android.R.id.title);
		folderView.setText(ALL_IMAGES);
		folderView.setGravity(Gravity.CENTER_VERTICAL);
		folderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFolderList();
			}
		});
		confirmButton = new Button(this);
		confirmButton.setId(android.R.id.button1);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// confirmButton must already exist here; the label starts as "(0/maxCount)".
		updateConfirmText();
		LinearLayout bar = new LinearLayout(this);
		// Zero width with weight 1 lets the folder label take all the width the confirm button
		// leaves.
		bar.addView(folderView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		bar.addView(confirmButton);

		GridView gridView = new GridView(this);
		gridView.setId(android.R.id.list);
		gridView.setNumColumns(3);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCellClick(position);
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		// Zero height with weight 1 makes the grid fill everything below the bar.
		root.addView(gridView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/**
	 * Reads every image path and groups the images by their directory; a folder's cover is its
	 * newest image.
	 */
	private void loadImages() {
		// Only the file path column is read, ordered so the newest image comes first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Without a cursor both lists stay empty and the adapters are never given data.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			allImages.add(toImage(path));
			CategoryItem item = new CategoryItem();
			item.path = path;
			File dir = new File(path).getParentFile();
			// A probe node carrying only the path; indexOf finds an existing folder through
			// CategoryNode.equals.
			CategoryNode folder = new CategoryNode();
			folder.path = dir.getAbsolutePath();
			int index = folders.indexOf(folder);
			if (index < 0) {
				folder.name = dir.getName();
				folder.cover = item;
				folder.images = new ArrayList<CategoryItem>();
				folders.add(folder);
			} else {
				folder = folders.get(index);
			}
			// Runs for new and existing folders alike, so each folder's images stay newest first.
			folder.images.add(item);
		}
		cursor.close();
		gridAdapter.setImages(allImages);
		folderAdapter.setFolders(folders);
	}

	private ImageItem toImage(String path) {
		ImageItem image = new ImageItem();
		image.path = path;
		return image;
	}

	private void showFolderList() {
		final ListPopupWindow popup = new ListPopupWindow(this);
		popup.setAdapter(folderAdapter);
		popup.setAnchorView(folderView);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, then the grid is switched.
				popup.dismiss();
				showFolder(position);
			}
		});
		popup.show();
	}

	/**
	 * Position 0 of the folder list stands for all images.
	 */
	private void showFolder(int position) {
		folderAdapter.setSelectedIndex(position);
		CategoryNode folder = folderAdapter.getFolder(position);
		// A null folder keeps the shared allImages list; otherwise fresh ImageItems are built from
		// the folder's paths.
		List<ImageItem> images = allImages;
		if (folder != null) {
			images = new ArrayList<ImageItem>();
			for (CategoryItem item : folder.images) {
				images.add(toImage(item.path));
			}
		}
		folderView.setText(folder == null ? ALL_IMAGES : folder.name);
		gridAdapter.setImages(images);
		// setImages clears the adapter's selection; the picks so far stay selected.
		gridAdapter.restoreSelection(resultList);
	}

	private void onCellClick(int position) {
		ImageItem image = gridAdapter.getImage(position);
		// The camera cell gives a null image and never counts as selected.
		boolean selected = image != null && resultList.contains(image.path);
		// With maxCount 9 and 9 picks, tapping an unpicked image or the camera cell shows the
		// toast, while tapping a picked image still deselects it.
		if (!selected && resultList.size() >= maxCount) {
			UiHelper.getInstance().showToast("最多选择" + maxCount + "张图片");
			return;
		}
		if (image == null) {
			openCamera();
		} else if (!multiSelect) {
			// In single mode nothing else adds to resultList before finishing, so the result holds
			// exactly this path.
			resultList.add(image.path);
			finishWithResult();
		} else {
			if (selected) {
				resultList.remove(image.path);
			} else {
				resultList.add(image.path);
			}
			// Keeps the adapter's marks in step with resultList.
			gridAdapter.toggleSelection(image);
			updateConfirmText();
		}
	}

	private void updateConfirmText() {
		// For example, 3 picks with the default limit read "(3/9)".
		confirmButton.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	private void openCamera() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		// Named by the current time in milliseconds.
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to cameraFile through a file URI, so the returned data intent is not
		// read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo taken here is returned at once, together with the images already picked.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A cancelled or failed capture skips this and leaves the screen open with the picks
			// intact.
			resultList.add(cameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// Sends resultList itself, in tap order.
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}
}
