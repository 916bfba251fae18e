/*
 * Shows the teacher's video records in a list. On creation it asks DataCenter to fetch videos
 * through a VideoLoader built with this activity, which implements ListCallback, and records it
 * receives replace the adapter's items. Both add controls open UploadVideoActivity for a result,
 * and a returned record is added to the adapter without fetching again.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.DataCenter;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.VideoListAdapter;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.DataRecord;
import com.norleren.musicpiceteacher.network.VideoLoader;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

import java.util.List;

public class TeacherVideoActivity extends SwipeBackActivity implements View.OnClickListener, ListCallback<DataRecord> {

    private VideoListAdapter videoAdapter;

    private VideoLoader videoLoader;
    private LinearLayout emptyLayout;

    private ListView videoListView;
    /**
     * Request code for UploadVideoActivity, matched in onActivityResult.
     */
    public static final int REQUEST_VIDEO = 1001;
    private DataCenter videoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_video);
        initViews();
        initClickListeners();
        initData();
    }


    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        videoListView = (ListView) findViewById(R.id.lv_videos);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_video_null);
        titleText.setText("视频列表");
    }

    private void initClickListeners() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.ll_add_video).setOnClickListener(this);
        findViewById(R.id.tv_add_video).setOnClickListener(this);

    }

    private void initData() {
        // The adapter exists before the fetch starts, so onSuccess always has a target.
        videoAdapter = new VideoListAdapter(this);
        videoManager = DataCenter.getInstance();
        videoLoader = new VideoLoader(this);
        videoManager.fetchVideos(null, videoLoader);
        videoListView.setAdapter(videoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                this.finish();
                break;
            case R.id.ll_add_video:
            // Both add controls take the same path.
            case R.id.tv_add_video:
                startActivityForUpload(UploadVideoActivity.class);
                break;
            default:
                break;
        }
    }

    private void startActivityForUpload(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // UploadVideoActivity receives MODEL_EDIT under the "model" extra.
        intent.putExtra("model", UploadVideoActivity.MODEL_EDIT);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Fetch errors are ignored; the list keeps whatever it showed before.
     */
    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onSuccess(List<DataRecord> records) {
        // A loaded list replaces the adapter's items as a whole.
        videoAdapter.setItems(records);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VIDEO) {
                // Only an OK result for REQUEST_VIDEO is read, and the record sent under
                // "videoInfo" is added only when present.
                DataRecord record = (DataRecord) data.getSerializableExtra("videoInfo");
                if (record != null) {
                    videoAdapter.addItem(record);
                }
            }
        }
    }
}
