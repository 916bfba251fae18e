/*
 * Lets the user pick a video from the device's media store and returns its path to the caller.
 * onCreate runs the steps in a fixed order: initData opens a cursor over all external videos,
 * newest first; loadVideoPaths copies each row's file path into the grid adapter and closes the
 * cursor; initViews binds that adapter to the grid. A background thread then saves four frames
 * from each listed video. Pressing confirm finishes with RESULT_OK and the first path the adapter
 * reports as selected, under the extra "videoPath".
 */
package com.norleren.musicpiceteacher.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.VideoGridAdapter;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.tools.FileNameUtil;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频
 */
public class MultiVideoActivity extends SwipeBackActivity implements
        View.OnClickListener, VideoGridAdapter.VideoSelectionListener {

    /**
     * Set in initData to the external video content URI before the query is made.
     */
    private static Uri videoUri;
    private static final String DATA_COLUMN = MediaStore.Video.Media.DATA;
    /**
     * Opened in initData and closed at the end of loadVideoPaths, so it must not be read after
     * that call.
     */
    private Cursor cursor;

    private Activity activity;
    private VideoGridAdapter adapter;
    private GridView videoGrid;
    private TextView rightButton;

    private List<String> paths;
    private List<String> selectedPaths;
    /**
     * Index of the DATA column, looked up only when the cursor has at least one row.
     */
    private int dataColumnIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_video);
        // initData must run first: it creates the cursor that loadVideoPaths reads and the adapter
        // that initViews binds.
        initData();
        loadVideoPaths();
        initViews();
        initListeners();
        // Runs last because the thread reads its paths back from the adapter, which loadVideoPaths
        // has already filled.
        generateThumbnails();
    }

    private void initData() {
        activity = this;
        selectedPaths = new ArrayList<>();
        paths = new ArrayList<>();
        adapter = new VideoGridAdapter(this);
        adapter.setListener(this);

        /** 视频文件的URI */
        videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        /** 保存文件的绝对路径的列名 */
        String[] columns = new String[] {
                DATA_COLUMN, MediaStore.Video.Media._ID
        };
        /** 查询生成一个Cursor对象 */
        cursor = getContentResolver().query(videoUri, columns, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        rightButton = (TextView) findViewById(R.id.tv_title_right);
        rightButton.setVisibility(View.VISIBLE);
        videoGrid = (GridView) findViewById(R.id.gv_video);
        videoGrid.setAdapter(adapter);
        title.setText("\u9009\u62e9\u89c6\u9891");
        rightButton.setText("\u786e\u5b9a");
    }

    private void initListeners() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void loadVideoPaths() {
        int count = cursor.getCount();
        if (count > 0) {
            dataColumnIndex = cursor.getColumnIndex(DATA_COLUMN);
            cursor.moveToFirst();
            // Each row is visited by absolute position, so the moveToFirst above does not affect
            // which rows are read.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String path = cursor.getString(dataColumnIndex);
                paths.add(path);
            }
            // With zero rows the adapter is given nothing and the grid stays empty, but the cursor
            // is still closed below.
            adapter.addImages(paths);
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                returnSelectedVideo();
                break;
        }

    }

    /**
     * 为每个视频生成4张缩略图
     */
    private void generateThumbnails() {
        new Thread() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
            @Override
            public void run() {
                // This local list hides the activity's own paths field and is the adapter's copy of
                // the paths that loadVideoPaths gave it.
                List<String> paths = adapter.getImages();
                // One retriever is reused for every video, each time pointed at a new source, and
                // is released once after the loop.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (paths != null && paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        try {
                            retriever.setDataSource(activity, Uri.parse(path));
                            // With no argument this returns a frame the platform picks as
                            // representative, saved as the _1 file.
                            Bitmap frame = retriever.getFrameAtTime();
                            CommonUtils.saveBitmap(
                                    frame,
                                    FileNameUtil.getFileName(path)
                                            + "_1.png");
                            // The duration is in milliseconds and getFrameAtTime takes microseconds;
                            // the other frames are at 1/4, 2/4 and 3/4 of the video. Each video
                            // yields four files, named by FileNameUtil.getFileName(path) plus the
                            // suffixes _1 through _4.
                            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            // For example, a duration of 8000 ms becomes 8,000,000 µs, and frames
                            // are taken at 2,000,000, 4,000,000 and 6,000,000 µs. If the duration
                            // metadata is absent or not a number, parseLong throws a
                            // NumberFormatException; the catch below handles it, so only the _1
                            // file exists for that video.
                            frame = retriever.getFrameAtTime(duration * 1000 / 4);
                            CommonUtils.saveBitmap(
                                    frame,
                                    FileNameUtil.getFileName(path)
                                            + "_2.png");
                            frame = retriever.getFrameAtTime(duration * 1000 * 2 / 4);
                            CommonUtils.saveBitmap(
                                    frame,
                                    FileNameUtil.getFileName(path)
                                            + "_3.png");
                            frame = retriever.getFrameAtTime(duration * 1000 * 3 / 4);
                            CommonUtils.saveBitmap(
                                    frame,
                                    FileNameUtil.getFileName(path)
                                            + "_4.png");
                        } catch (RuntimeException e) {
                            // A video that cannot be read is skipped, and the next one is tried.
                        }

                    }
                }
                try {
                    // Runs whether or not any video was read, including when the adapter had no
                    // paths.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The extra is an empty string when nothing is selected, so the caller receives RESULT_OK
     * either way.
     */
    private void returnSelectedVideo() {
        List<String> paths = adapter.getSelected();
        String path = "";
        if (paths != null && paths.size() > 0) {
            path = paths.get(0);
        }
        Intent intent = new Intent();
        intent.putExtra("videoPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * The confirm button is shown or hidden according to whether selectedPath is empty. The
     * position argument is not consulted.
     */
    @Override
    public void onImageSelected(int position, String selectedPath) {
        if (TextUtils.isEmpty(selectedPath)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }

    }
}
