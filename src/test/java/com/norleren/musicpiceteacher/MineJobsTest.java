package com.norleren.musicpiceteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.activity.AddBankCardkActivity;
import com.norleren.musicpiceteacher.activity.BankCardActivity;
import com.norleren.musicpiceteacher.activity.BigImageActivity;
import com.norleren.musicpiceteacher.activity.ClassEditActivity;
import com.norleren.musicpiceteacher.activity.ClassManagerActivity;
import com.norleren.musicpiceteacher.activity.ClassPackageActivity;
import com.norleren.musicpiceteacher.activity.EditClassPackageActivity;
import com.norleren.musicpiceteacher.activity.EditTextActivity;
import com.norleren.musicpiceteacher.activity.FeedBackActivity;
import com.norleren.musicpiceteacher.activity.MessageTestActivity;
import com.norleren.musicpiceteacher.activity.MultiImageSelectorActivity;
import com.norleren.musicpiceteacher.activity.MultiVideoActivity;
import com.norleren.musicpiceteacher.activity.SelecteClassActivity;
import com.norleren.musicpiceteacher.activity.SettingActivity;
import com.norleren.musicpiceteacher.activity.TeacherPhotoActivity;
import com.norleren.musicpiceteacher.activity.TeacherVideoActivity;
import com.norleren.musicpiceteacher.activity.UploadVideoActivity;
import com.norleren.musicpiceteacher.activity.UserRateActivity;
import com.norleren.musicpiceteacher.activity.WebActivity;
import com.norleren.musicpiceteacher.dialog.SchoolPickerDialog;
import com.norleren.musicpiceteacher.model.ClassItem;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.util.OssUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/** The device's media store: the rows inserted under a uri, all returned by a query on it. */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<Uri> uris = new ArrayList<>();
		private final List<ContentValues> rows = new ArrayList<>();
		/** The cursors handed out, so a test can see that the screen closed them. */
		final List<Cursor> cursors = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < rows.size(); i++) {
				if (uris.get(i).equals(uri)) {
					MatrixCursor.RowBuilder row = cursor.newRow();
					for (String column : columns) {
						row.add(rows.get(i).get(column));
					}
				}
			}
			cursors.add(cursor);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			uris.add(uri);
			rows.add(values);
			// The inserted row has no uri of its own, so the table's uri is returned.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small file on the device, added to the media store under uri. */
	static String deviceFile(Uri uri, String name, String content) throws Exception {
		// The file's absolute path is stored as the row's DATA. Callers also use it as the file's
		// uri.
		File file = new File(TeacherContext.getInstance().getExternalFilesDir(null), name);
		Files.write(file.toPath(), content.getBytes());
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		TeacherContext.getInstance().getContentResolver().insert(uri, values);
		return file.getAbsolutePath();
	}

	/**
	 * Waits until the row is laid out, since performItemClick needs its view. The position doubles
	 * as the row id.
	 */
	static void tap(AdapterView<?> list, int position) {
		Screens.idleUntil("list row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static <T extends Activity> T open(Intent started, Class<T> type) {
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The intent as the system hands it on: through a parcel, so the screen gets its own copy of each extra. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** The child showing text, or null. */
	private static View child(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (Screens.texts(group.getChildAt(i)).contains(text)) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	/** The list row showing text, or null; the list is scrolled to its end, where new rows are. */
	private static View row(ListView list, String text) {
		// Only laid-out rows are searched, so the list is first scrolled to its last row.
		list.setSelection(list.getCount() - 1);
		return child(list, text);
	}

	/**
	 * Returns the first package with that name, or null.
	 */
	private static JSONObject serverPackage(String name) throws Exception {
		JSONArray all = TestApp.server.store.packages;
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("name").equals(name)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** How many records of a kind the server holds for the teacher. */
	private static int records(String kind, String phone) {
		// Counts the records of that kind whose teacher_id is the teacher's user_id.
		String id = TestApp.server.store.teacher(phone).optString("user_id");
		JSONArray all = TestApp.server.store.records.get(kind);
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			n += id.equals(all.optJSONObject(i).optString("teacher_id")) ? 1 : 0;
		}
		return n;
	}

	/** Opens the picker behind a row (once its list has loaded) and takes the item it offers. */
	static void pick(Activity screen, int rowId) {
		// The row is tapped on every try, because a tap before the list has loaded opens no
		// picker. Confirm then takes whichever item the picker offers first.
		Screens.idleUntil("picker list", () -> {
			screen.findViewById(rowId).performClick();
			return ShadowDialog.getLatestDialog() instanceof SchoolPickerDialog;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
	}

	/** The stars of the rating bar under the student's name, or -1. */
	private static float stars(View view, String student) {
		// A rating bar counts only if its parent's texts begin with the student's name on a line
		// of its own. Of all matches the highest rating wins.
		if (view instanceof RatingBar && Screens.texts((View) view.getParent()).startsWith(student + "\n")) {
			return ((RatingBar) view).getRating();
		}
		float found = -1;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = Math.max(found, stars(((ViewGroup) view).getChildAt(i), student));
		}
		return found;
	}

	private static void confirmDialog() {
		// button1 is the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void photoAlbumUploadsPickedImagesAndDeletes() throws Exception {
		// Registered under the media store's authority, so the screens' media queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		String phone = Screens.newTeacher();
		Screens.signIn(phone, "pass123");
		deviceFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "jpeg-a");
		deviceFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.png", "png-b");
		TeacherPhotoActivity album = Robolectric.buildActivity(TeacherPhotoActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.gv);
		// Tapping cell 0 of the empty album opens the image picker.
		tap(grid, 0);
		Intent pick = Screens.started(album, MultiImageSelectorActivity.class);
		MultiImageSelectorActivity selector = open(pick, MultiImageSelectorActivity.class);
		AdapterView<?> images = (AdapterView<?>) selector.findViewById(android.R.id.list);
		// The two device images sit at positions 1 and 2. The server receives b.png first and
		// a.jpg second.
		tap(images, 1);
		tap(images, 2);
		selector.findViewById(android.R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// Hands the picker's result to the album as the system would.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		Screens.idleUntil("uploads", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传完成"));
		assertEquals("上传完成 成功 2张 ,失败 0张", ShadowToast.getTextOfLatestToast());
		JSONArray photos = TestApp.server.store.teacher(phone).getJSONArray("photos");
		assertEquals(2, photos.length());
		// Fetching each stored address shows which file it holds, by its content.
		assertEquals("png-b jpeg-a", new String(Screens.fetch(photos.getString(0))) + " " + new String(Screens.fetch(photos.getString(1))));

		tap(grid, 0);
		Intent large = Screens.started(album, BigImageActivity.class);
		// Passed through a parcel, so the large-image screen works on its own copy of the extras.
		BigImageActivity big = open(delivered(large), BigImageActivity.class);
		big.findViewById(R.id.tv_del).performClick();
		confirmDialog();
		big.findViewById(R.id.ic_back).performClick();
		// Back returns the deletion to the album, which then saves the one photo left.
		shadowOf(album).receiveResult(large, Activity.RESULT_OK, shadowOf(big).getResultIntent());
		Screens.idleUntil("saved", () -> TestApp.server.store.teacher(phone).optJSONArray("photos").length() == 1);
		assertEquals(photos.getString(1), TestApp.server.store.teacher(phone).getJSONArray("photos").getString(0));

		// After the title's right button, tapping cell 0 and then btn_del deletes the remaining
		// photo.
		album.findViewById(R.id.tv_title_right).performClick();
		tap(grid, 0);
		album.findViewById(R.id.btn_del).performClick();
		confirmDialog();
		Screens.idleUntil("delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, TestApp.server.store.teacher(phone).getJSONArray("photos").length());
	}

	@Test
	public void pickerCellsScrolledToOtherPicturesDropTheOldOnes() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Thirty pictures, so the grid has to scroll.
		for (int i = 0; i < 30; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, WizardJobsTest.image("DCIM/p" + i + ".png").getAbsolutePath());
			TeacherContext.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		GridView grid = Robolectric.buildActivity(MultiImageSelectorActivity.class).setup().get().findViewById(android.R.id.list);
		// Waits until every cell except cell 0 shows a loaded bitmap.
		Screens.idleUntil("pictures", () -> {
			for (int i = 1; i < grid.getChildCount(); i++) {
				if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return grid.getChildCount() > 1;
		});
		int seen = grid.getLastVisiblePosition();
		// The cells that come into view reuse views that showed earlier pictures. Right after the
		// scroll, none of them may still hold a bitmap.
		grid.scrollListBy(grid.getHeight() / 2);
		for (int p = seen + 1; p <= grid.getLastVisiblePosition(); p++) {
			View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
			assertFalse(((ImageView) cell.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void videoListShowsTheServersVideosAndDeletesOne() throws Exception {
		String phone = Screens.newTeacher();
		Screens.seedRecords(phone, "videos");
		TeacherVideoActivity videos = Robolectric.buildActivity(TeacherVideoActivity.class).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.lv_videos);
		// The two videos seeded for this teacher.
		Screens.idleUntil("videos", () -> list.getChildCount() == 2);
		assertTrue(Screens.texts(videos).contains("肖邦夜曲演奏") && Screens.texts(videos).contains("上传时间：2024-05-"));
		list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		Screens.idleUntil("delete", () -> list.getChildCount() == 1);
		assertEquals("删除视频成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the server holds one of the teacher's two videos.
		assertEquals(1, records("videos", phone));
	}

	@Test
	public void uploadsADeviceVideoWithAFrameAsPreview() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		String phone = Screens.newTeacher();
		String clip = deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "mp4-bytes");
		// only the first frame decodes; the others come back null, as they may under Robolectric
		ShadowMediaMetadataRetriever.addFrame(TeacherContext.getInstance(), Uri.parse(clip), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		TeacherVideoActivity videos = Robolectric.buildActivity(TeacherVideoActivity.class).setup().get();
		videos.findViewById(R.id.tv_add_video).performClick();
		Intent uploading = Screens.started(videos, UploadVideoActivity.class);
		UploadVideoActivity upload = open(uploading, UploadVideoActivity.class);
		upload.findViewById(R.id.ll_select_video).performClick();
		Intent pick = Screens.started(upload, MultiVideoActivity.class);
		MultiVideoActivity picker = open(pick, MultiVideoActivity.class);
		// Frames are saved in the image directory as the video's base name, an underscore and the
		// frame number: clip_1.png.
		Screens.idleUntil("frame", () -> new File(CommonUtils.getImageDirPath(), "clip_1.png").exists());
		ViewGroup grid = (ViewGroup) picker.findViewById(R.id.gv_video);
		Screens.idleUntil("video cells", () -> grid.getChildCount() == 1);
		assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.iv)).getDrawable() != null);
		grid.getChildAt(0).performClick();
		picker.findViewById(R.id.tv_title_right).performClick();
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The first frame is chosen as the preview.
		upload.findViewById(R.id.iv_thumb1).performClick();
		((EditText) upload.findViewById(R.id.et_video_name)).setText("练习曲片段");
		pick(upload, R.id.ll_video_sort);
		assertEquals("选择视频分类", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("器乐合奏", ((TextView) upload.findViewById(R.id.tv_video_sort)).getText().toString());
		upload.findViewById(R.id.tv_upload).performClick();
		Screens.idleUntil("upload", upload::isFinishing);
		shadowOf(videos).receiveResult(uploading, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		// the row is drawn twice while its video uploads, which is uploaded once
		int toasts = ShadowToast.shownToastCount();
		ListView rows = (ListView) videos.findViewById(R.id.lv_videos);
		int added = rows.getAdapter().getCount() - 1;
		// The same row is drawn twice, the second time reusing the first view as convertView.
		rows.getAdapter().getView(added, rows.getAdapter().getView(added, null, rows), rows);
		Screens.idleUntil("video bytes", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.texts(videos).contains("练习曲片段"));
		// registered once with the form and the uploaded address, also when the row is drawn again
		JSONArray all = TestApp.server.store.records.get("videos");
		// Waits for the count to reach exactly one record, not two.
		Screens.idleUntil("registered", () -> records("videos", phone) == 1);
		JSONObject video = all.getJSONObject(all.length() - 1);
		assertEquals("练习曲片段 器乐合奏", video.getString("title") + " " + video.getString("type"));
		// the preview is the chosen frame's address in the object store, which the row loads
		String preview = video.getString("preview");
		assertTrue(preview.startsWith(OssUtils.accessUrl + "/"));
		// The stored preview has exactly the bytes of the local frame file.
		assertArrayEquals(Files.readAllBytes(new File(CommonUtils.getImageDirPath(), "clip_1.png").toPath()), Screens.fetch(preview));
		Screens.idleUntil("preview", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(preview, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		assertEquals("mp4-bytes", new String(Screens.fetch(video.getString("url"))));
		// an mp4 goes up as one, under an .mp4 name
		assertTrue(video.getString("url").endsWith(".mp4"));
		// The server serves the upload with the video's content type.
		assertEquals("video/mp4", new URL(video.getString("url")).openConnection().getContentType());
		ListView list = (ListView) videos.findViewById(R.id.lv_videos);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		TeacherVideoActivity reopened = Robolectric.buildActivity(TeacherVideoActivity.class).setup().get();
		Screens.idleUntil("reopened", () -> Screens.texts(reopened).contains("练习曲片段"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// the uploaded row keeps the server's id, so its delete finds the video
		row(list, "练习曲片段").findViewById(R.id.tv_delete).performClick();
		Screens.idleUntil("deleted", () -> row(list, "练习曲片段") == null);
		assertEquals("删除视频成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, records("videos", phone));
	}

	@Test
	public void videoPickerSpreadsTheFramesOfEachReadableVideo() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		String broken = deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "broken.mp4", "not-a-video");
		String song = deviceFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "song.mp4", "mp4-bytes");
		// The broken file makes the retriever throw. The picker must skip it and go on to the next
		// video.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(TeacherContext.getInstance(), Uri.parse(broken)), new IllegalArgumentException());
		DataSource video = DataSource.toDataSource(TeacherContext.getInstance(), Uri.parse(song));
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		// the third thumbnail is the frame at the middle of the eight seconds
		ShadowMediaMetadataRetriever.addFrame(video, 4000000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Robolectric.buildActivity(MultiVideoActivity.class).setup();
		Screens.idleUntil("middle frame", () -> new File(CommonUtils.getImageDirPath(), "song_3.png").exists());
		// The screen closed the cursor of its media query.
		assertTrue(media.cursors.get(0).isClosed());
	}

	@Test
	public void uploadScreenTakesItsFramesFromAcrossTheVideo() {
		// No file is written: the metadata and frames are keyed by this path alone.
		Uri clip = Uri.parse(new File(TeacherContext.getInstance().getExternalFilesDir(null), "etude.mp4").getAbsolutePath());
		// an eight-second video: the first frame and those at a quarter, a half and three quarters
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(TeacherContext.getInstance(), clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		// Times in microseconds for an 8000 ms video: 1 µs, then 2, 4 and 6 seconds. They are
		// saved as etude_1.png to etude_4.png.
		for (long us : new long[] { 1, 2000000, 4000000, 6000000 }) {
			ShadowMediaMetadataRetriever.addFrame(TeacherContext.getInstance(), clip, us, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		}
		UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
		upload.findViewById(R.id.ll_select_video).performClick();
		// The picker hands back the chosen video's path in the videoPath extra.
		shadowOf(upload).receiveResult(Screens.started(upload, MultiVideoActivity.class), Activity.RESULT_OK, new Intent().putExtra("videoPath", clip.toString()));
		for (int i = 1; i <= 4; i++) {
			File frame = new File(CommonUtils.getImageDirPath(), "etude_" + i + ".png");
			Screens.idleUntil(frame.getName(), frame::exists);
		}
	}

	@Test
	public void classPackagesAreListedAndOneIsDeleted() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// The nanoTime suffix keeps the name unique in the store that all tests share.
		String name = "删除套餐" + System.nanoTime();
		synchronized (TestApp.server.store) {
			TestApp.server.store.packages.put(new JSONObject().put("id", "k" + System.nanoTime()).put("user_id", Screens.SEEDED_ID).put("name", name)
					.put("quantity", 6).put("discount", 100).put("class_ids", new JSONArray().put("c1").put("c2")));
		}
		ClassPackageActivity screen = Robolectric.buildActivity(ClassPackageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv);
		Screens.idleUntil("packages", () -> row(list, name) != null);
		// A discount of 100 shows as 无折扣. The ids c1 and c2 are listed by instrument and class
		// name.
		assertEquals(name + "\n6课时\n无折扣\n适用课程：钢琴(少儿钢琴启蒙),钢琴(成人钢琴入门) \n编辑\n删除\n", Screens.texts(row(list, name)));
		row(list, name).findViewById(R.id.ll_del).performClick();
		confirmDialog();
		Screens.idleUntil("deleted", () -> row(list, name) == null);
		assertEquals(null, serverPackage(name));
	}

	@Test
	public void classPackageIsAddedWithChosenClassesThenEdited() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		String name = "新套餐" + System.nanoTime();
		ClassPackageActivity screen = Robolectric.buildActivity(ClassPackageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv);
		// Row 0 opens the editor for a new package.
		Screens.idleUntil("packages", () -> list.getCount() > 1);
		tap(list, 0);
		Intent adding = Screens.started(screen, EditClassPackageActivity.class);
		EditClassPackageActivity editor = open(adding, EditClassPackageActivity.class);
		((EditText) editor.findViewById(R.id.et_name)).setText(name);
		((EditText) editor.findViewById(R.id.et_number)).setText("6");
		((EditText) editor.findViewById(R.id.et_discount)).setText("9.5");
		editor.findViewById(R.id.rl_class).performClick();
		Intent choosing = Screens.started(editor, SelecteClassActivity.class);
		SelecteClassActivity chooser = open(choosing, SelecteClassActivity.class);
		ViewGroup classes = (ViewGroup) chooser.findViewById(R.id.gv);
		Screens.idleUntil("classes", () -> child(classes, "成人钢琴入门") != null);
		child(classes, "成人钢琴入门").findViewById(R.id.rl_parent).performClick();
		chooser.findViewById(R.id.tv_title_right).performClick();
		shadowOf(editor).receiveResult(choosing, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The editor writes the class with full-width brackets; the list row writes it with ASCII
		// ones.
		assertEquals("钢琴（成人钢琴入门）", ((TextView) editor.findViewById(R.id.tv_class)).getText().toString());
		editor.findViewById(R.id.btn_save).performClick();
		Screens.idleUntil("created", editor::isFinishing);
		JSONObject pkg = serverPackage(name);
		// 9.5 is sent as 95, ten times the shown value. Only c2 was chosen.
		assertEquals("[6,95,[\"c2\"]]", new JSONArray().put(pkg.get("quantity")).put(pkg.get("discount")).put(pkg.get("class_ids")).toString());
		shadowOf(screen).receiveResult(adding, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Screens.idleUntil("new row", () -> row(list, name) != null);
		assertTrue(Screens.texts(row(list, name)).contains("6课时\n9.5折\n适用课程：钢琴(成人钢琴入门)"));

		row(list, name).findViewById(R.id.ll_edit).performClick();
		Intent editing = Screens.started(screen, EditClassPackageActivity.class);
		// The edit intent carries the server's id for the package.
		assertEquals(pkg.getString("id"), editing.getStringExtra("id"));
		EditClassPackageActivity edit = open(editing, EditClassPackageActivity.class);
		// The stored 95 is shown again as 9.5.
		assertEquals("9.5", ((EditText) edit.findViewById(R.id.et_discount)).getText().toString());
		((EditText) edit.findViewById(R.id.et_number)).setText("8");
		edit.findViewById(R.id.btn_save).performClick();
		Screens.idleUntil("updated", edit::isFinishing);
		assertEquals(8, serverPackage(name).getInt("quantity"));
		// classes not chosen again go back as they came
		assertEquals(editing.getStringExtra("classes"), shadowOf(edit).getResultIntent().getStringExtra("classes"));
		shadowOf(screen).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Screens.idleUntil("edited row", () -> Screens.texts(row(list, name)).contains("8课时"));
	}

	@Test
	public void ratingsShowTheAverageStudentCommentsAndExperts() throws Exception {
		String phone = Screens.newTeacher();
		Screens.seedRecords(phone, "comments", "expert_comments");
		String id = TestApp.server.store.teacher(phone).getString("user_id");
		// The address differs per phone, so the image cache holds this test's avatar under its own
		// key.
		String avatar = TestApp.server.baseUrl() + "/lessonfiles/seed/img.png?expert=" + phone;
		synchronized (TestApp.server.store) {
			JSONArray experts = TestApp.server.store.records.get("expert_comments");
			for (int i = 0; i < experts.length(); i++) {
				if (experts.getJSONObject(i).getString("teacher_id").equals(id)) {
					experts.getJSONObject(i).put("expert_head_img", avatar);
				}
			}
		}
		UserRateActivity rates = Robolectric.buildActivity(UserRateActivity.class).setup().get();
		Screens.idleUntil("ratings", () -> Screens.texts(rates).contains("共3个评价") && Screens.texts(rates).contains("xiaoming"));
		String shown = Screens.texts(rates);
		assertTrue(shown, shown.contains("8.7分") && shown.contains("4.5分\n") && shown.contains("4.0分\n"));
		// the stars take the average on their five-point scale, as the three rows do
		assertEquals(4.3f, ((RatingBar) rates.findViewById(R.id.rb_rate)).getRating(), 0.01f);
		assertTrue(shown.contains("xiaoming\n2024.06.05\n钢琴\n示范清楚，讲解细致\n"));
		// (method 9 + demo 8 + attitude 9) / 6
		assertEquals(4.3f, stars(rates.getWindow().getDecorView(), "xiaoming"), 0.01f);
		assertEquals(2, ((ViewGroup) rates.findViewById(R.id.gv_thumbs)).getChildCount());

		rates.findViewById(R.id.tv_teach_rate).performClick();
		Screens.idleUntil("experts", () -> Screens.texts(rates).contains("王教授"));
		assertTrue(Screens.texts(rates).contains("王教授\n2024.06.04\n中央音乐学院钢琴系教授\n基本功扎实，教学思路清晰。"));
		// The expert's avatar was loaded from its own address.
		Screens.idleUntil("expert avatar", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	@Config(qualifiers = "h2400dp") // every row laid out, so the last one is the end
	public void ratingsPageOnceByRatingsWhenScrollingStopsAtTheEndTwice() throws Exception {
		String phone = Screens.newTeacher();
		Screens.seedRecords(phone, "comments", "comments", "expert_comments", "expert_comments", "expert_comments");
		UserRateActivity rates = Robolectric.buildActivity(UserRateActivity.class).setup().get();
		ListView students = (ListView) WizardJobsTest.shown(rates, R.id.lv_rate);
		// a rating has a title row and a row per comment
		pagedOnce(students, () -> {
			int n = 0;
			for (int p = 0; p < students.getCount(); p++) {
				// Rows of view type 0 are the title rows, so counting them counts ratings.
				n += students.getAdapter().getItemViewType(p) == 0 ? 1 : 0;
			}
			return n;
		});
		rates.findViewById(R.id.tv_teach_rate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView experts = (ListView) WizardJobsTest.shown(rates, R.id.lv_rate);
		// In the experts' list each rating is a single row.
		pagedOnce(experts, experts::getCount);
	}

	/** Scrolling stops twice at the end of the first five before the next page comes: the sixth is added once. */
	private static void pagedOnce(ListView list, IntSupplier shown) throws InterruptedException {
		// Waits for five ratings with every row laid out, so the last child is the list's end.
		Screens.idleUntil("first page", () -> shown.getAsInt() == 5 && list.getChildCount() == list.getCount());
		// Five pixels into the last row, dragged to the top.
		float end = list.getChildAt(list.getChildCount() - 1).getTop() + 5;
		OrderJobsTest.drag(list, end, 0);
		OrderJobsTest.drag(list, end, 0);
		Screens.idleUntil("next page", () -> shown.getAsInt() >= 6);
		// A second, late load would show up here as more than six.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, shown.getAsInt());
	}

	@Test
	public void bankCardShowsTheServersBankIcon() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		String icon = TestApp.server.baseUrl() + "/lessonfiles/seed/img.png";
		ImageView iconView = (ImageView) card.findViewById(R.id.iv_bankicon);
		// The drawable must be the bitmap cached for the icon's address, not any other image.
		Screens.idleUntil("icon", () -> iconView.getDrawable() instanceof BitmapDrawable
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(icon, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) iconView.getDrawable()).getBitmap()));
	}

	@Test
	public void bankCardIsChangedWithABankFromTheServersList() throws Exception {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		// 6227 followed by 15 zero-padded digits: the remainder after dividing by 10^15 always
		// fits in 15 digits, so the number is always 19 digits long.
		String number = "6227" + String.format("%015d", System.nanoTime() % 1000000000000000L);
		BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		JSONObject bound = TestApp.server.store.teacher(Screens.SEEDED_ID);
		String shown = bound.getString("bank_name") + "\n" + bound.getString("bank_account");
		Screens.idleUntil("card", () -> Screens.texts(card).contains(shown));
		card.findViewById(R.id.tv_edit).performClick();
		Intent editing = Screens.started(card, AddBankCardkActivity.class);
		AddBankCardkActivity add = open(editing, AddBankCardkActivity.class);
		assertEquals("张雅琴", ((TextView) add.findViewById(R.id.et_name)).getText().toString());
		// The bank the picker offers first, 中国建设银行, is the one checked below.
		pick(add, R.id.ll_bank_name);
		((EditText) add.findViewById(R.id.et_bankcard)).setText(number);
		// as when the app was started again on this screen, with no profile loaded yet
		TeacherContext.getInstance().setTeacherProfile(null);
		add.findViewById(R.id.tv_submit).performClick();
		Screens.idleUntil("bind", add::isFinishing);
		assertEquals("恭喜你银行卡绑定成功了!", ShadowToast.getTextOfLatestToast());
		JSONObject teacher = TestApp.server.store.teacher(Screens.SEEDED_ID);
		assertEquals("中国建设银行 " + number + " 张雅琴", teacher.getString("bank_name") + " " + teacher.getString("bank_account") + " " + teacher.getString("account_host"));
		Intent result = shadowOf(add).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result carries the icon address from the server's bank list.
		assertEquals(TestApp.server.baseUrl() + "/lessonfiles/seed/img.png", result.getStringExtra("bank_icon"));
		shadowOf(card).receiveResult(editing, Activity.RESULT_OK, result);
		assertTrue(Screens.texts(card).contains("中国建设银行\n" + number));
		// a card screen made again while the editor was open (a rotation, say) gets the result before its account
		synchronized (TestApp.server.store) {
			// Holding the store's lock keeps back the server's answer to this screen's own account
			// request, so the result is handled first.
			BankCardActivity again = Robolectric.buildActivity(BankCardActivity.class).setup().get();
			shadowOf(again).receiveResult(editing, Activity.RESULT_OK, result);
			assertTrue(Screens.texts(again).contains("中国建设银行\n" + number));
		}
	}

	@Test
	public void settingsShowVersionDialAndOpenAbout() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本：V1.3.2", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
		settings.findViewById(R.id.rl_service).performClick();
		Intent dial = shadowOf(settings).getNextStartedActivity();
		// Only the dialer opens, with the number filled in.
		assertEquals(Intent.ACTION_DIAL + " tel:4006801234", dial.getAction() + " " + dial.getDataString());
		settings.findViewById(R.id.rl_about).performClick();
		Intent about = Screens.started(settings, WebActivity.class);
		assertEquals(TestApp.server.baseUrl() + "/common/others/about_us 关于我们", about.getStringExtra("url") + " " + about.getStringExtra("title"));
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		String phone = Screens.newTeacher();
		String words = "希望增加课表功能" + System.nanoTime();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写您需要反馈的内容!!", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("  " + words + " ");
		// This choice puts [程序错误] before the text that is sent.
		feedback.findViewById(R.id.ll_feed2).performClick();
		feedback.findViewById(R.id.btn_submit).performClick();
		Screens.idleUntil("sent", feedback::isFinishing);
		assertEquals("非常感谢您提的宝贵意见，我们尽快处理您的问题", ShadowToast.getTextOfLatestToast());
		JSONArray all = TestApp.server.store.feedbacks;
		JSONObject last = all.getJSONObject(all.length() - 1);
		assertEquals(TestApp.server.store.teacher(phone).getString("user_id") + " [程序错误]" + words, last.getString("user_id") + " " + last.getString("msg"));
	}

	@Test
	public void localClassEditorChangesTheCachedClasses() {
		Screens.signIn(Screens.SEEDED_PHONE, Screens.SEEDED_PASSWORD);
		ClassManagerActivity manager = Robolectric.buildActivity(ClassManagerActivity.class).setup().get();
		tap((ListView) manager.findViewById(R.id.lv), 0);
		Intent editing = Screens.started(manager, ClassEditActivity.class);
		ClassEditActivity editor = open(editing, ClassEditActivity.class);
		String shown = Screens.texts(editor);
		assertTrue(shown, shown.contains("修改课程") && shown.contains("¥150\n") && shown.contains("学生上门\n老师上门\n课程简介\n少儿钢琴启蒙\n"));
		editor.findViewById(R.id.rl_teach_type).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.title).getParent()).getChildAt(1).performClick();
		editor.findViewById(R.id.ic_del_type).performClick();
		saveIntro(manager, editing, editor, "适合五到八岁零基础");
		ClassItem first = TeacherContext.getInstance().getTeacherProfile().classes.get(0);
		// The intro written in the editor ends up in className. Only 老师上门 is left of the teach
		// types.
		assertEquals("适合五到八岁零基础 [老师上门]", first.className + " " + Arrays.toString(first.teachTypes));

		manager.findViewById(R.id.tv_title_right).performClick();
		Intent adding = Screens.started(manager, ClassEditActivity.class);
		saveIntro(manager, adding, open(adding, ClassEditActivity.class), "成人声乐入门");
		// A third class is added to the cached profile.
		assertEquals(3, TeacherContext.getInstance().getTeacherProfile().classes.size());
		// The list redraws on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.texts(manager).contains("（成人声乐入门）"));
	}

	/** Writes the class's intro in its editor, saves it and hands the result to the class list. */
	private static void saveIntro(ClassManagerActivity manager, Intent editing, ClassEditActivity editor, String intro) {
		editor.findViewById(R.id.rl_intro).performClick();
		Intent writing = Screens.started(editor, EditTextActivity.class);
		EditTextActivity text = open(writing, EditTextActivity.class);
		((EditText) text.findViewById(R.id.et_content)).setText(intro);
		// The title's left button closes the text screen with its text as the result.
		text.findViewById(R.id.iv_title_left).performClick();
		shadowOf(editor).receiveResult(writing, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
		editor.findViewById(R.id.btn_save).performClick();
		shadowOf(manager).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void messageTestScreenShowsItsExtrasAndLinks() {
		Intent intent = new Intent(TeacherContext.getInstance(), MessageTestActivity.class).putExtra("order_id", "o1");
		MessageTestActivity screen = Robolectric.buildActivity(MessageTestActivity.class, intent).setup().get();
		TextView content = (TextView) screen.findViewById(R.id.textView1);
		assertEquals("order_id: o1\n新订单消息，快去查看吧 订单详情新订单消息，快去查看吧 第二个订单详情", content.getText().toString());
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		// The second link shows the id of the order it stands for.
		links[1].onClick(content);
		assertEquals("id:2", ShadowToast.getTextOfLatestToast());
	}
}
