/*
 * Lists a teacher's recorded videos, starting each pending upload to object storage from getView
 * and registering each finished upload with the server. A record with a non-empty status gets an
 * upload task, built from its local file, which is stored on it through setSchool; the row's view
 * holder is the upload's callback. On success the holder clears the record's status and task,
 * reads the saved form from JsonCache and posts its title, type and preview with the object's URL,
 * keeping the returned id. Delete asks DataCenter and drops the row only on an "OK" reply; edit
 * opens UploadVideoActivity.
 */
package com.norleren.musicpiceteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.DataCenter;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.UploadVideoActivity;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.cache.JsonCache;
import com.norleren.musicpiceteacher.model.DataRecord;
import com.norleren.musicpiceteacher.tools.FileNameUtil;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.FileManager;
import com.norleren.musicpiceteacher.util.OssUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoListAdapter extends BaseListAdapter<DataRecord> {

  private DataCenter videoManager;
  private OSSService uploadManager;
  private Intent uploadIntent;
  private OSSServiceProvider uploadHelper;
  private ImageLoader imageLoader;
  private DisplayImageOptions displayOptions;
  private SimpleDateFormat dateFormat;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RecordItemViewHolder holder;
    DataRecord recordVideo = items.get(position);
      if (convertView == null) {
          holder = new RecordItemViewHolder();
          convertView = inflater.inflate(R.layout.layout_videolist_item, null);
          holder.preview = (ImageView) convertView.findViewById(R.id.iv_video_preview);
          holder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
          holder.timeView = (TextView) convertView.findViewById(R.id.tv_video_time);
          holder.progressView = (TextView) convertView.findViewById(R.id.tv_progress);
          holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
          holder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancel);
          holder.editView = (TextView) convertView.findViewById(R.id.tv_edit);
          holder.notUploadLayout = (LinearLayout) convertView.findViewById(R.id.ll_not_upload);
          convertView.setTag(holder);
      } else {
          holder = (RecordItemViewHolder) convertView.getTag();
      }
      // Checked records show progress and cancel, others the not-uploaded controls; both branches
      // set all three views because a recycled row may carry the other state.
      if(!recordVideo.isChecked()){
          holder.progressView.setVisibility(View.GONE);
          holder.cancelView.setVisibility(View.GONE);
          holder.notUploadLayout.setVisibility(View.VISIBLE);
      }else {
          holder.progressView.setVisibility(View.VISIBLE);
          holder.cancelView.setVisibility(View.VISIBLE);
          holder.notUploadLayout.setVisibility(View.GONE);
      }
    // Points the holder at this position's record, which onProgress reads.
    holder.bindVideo(position);
    // A non-empty status builds the upload task once and stores it on the record through
    // setSchool; later binds find the task and leave its upload running.
    if (!TextUtils.isEmpty(recordVideo.getStatus()) && recordVideo.getSchool() == null) {
      // The status names the bucket, getTeacher gives the object key that uploadedRecord later
      // matches, and the bytes come from the file at getRemark's path.
      OSSBucket recordTask = uploadHelper.getOssBucket(recordVideo.getStatus());
      OSSData uploadTask = uploadManager.getOssData(recordTask, recordVideo.getTeacher());
      uploadTask.enableUploadCheckMd5sum();
      uploadTask.setData(FileManager.getInstance().readBytesFile(recordVideo.getRemark()), recordVideo.getCourse());
      recordVideo.setSchool(uploadTask);
      // Starts the upload with this row's holder as its listener; a recycled holder then receives
      // progress for whichever record it shows now.
      recordVideo.getSchool().uploadInBackground(holder);
    }
    holder.titleView.setText(recordVideo.getName());
    // Long.parseLong requires getId to be a decimal number, which is formatted as epoch
    // milliseconds, so 0 shows as 1970-01-01 in UTC.
    holder.timeView.setText("上传时间：" + dateFormat.format(Long.parseLong(recordVideo.getId())));
       // The rating is shown with a percent sign, so 40 reads as 40%.
       holder.progressView.setText(recordVideo.getRating() + "%");
      imageLoader.displayImage(recordVideo.getTime(), holder.preview);
      holder.deleteView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              videoManager.deleteVideo(recordVideo.getId(),new ResponseCallback<String>() {
                  @Override
                  public void onSuccess(String data) {
                      // The row leaves the list only when the reply is exactly "OK"; any other
                      // reply leaves it in place with no message.
                      if("OK".equals(data)){
                          ToastUtil.showToast(context, "删除视频成功");
                          items.remove(recordVideo);
                          notifyDataSetChanged();
                      }
                  }

                  @Override
                  public void onError(int errorCode, String message) {
                      // An empty error message is replaced with a default before the toast.
                      if(TextUtils.isEmpty(message)){
                          message = "删除视频失败";
                      }
                      ToastUtil.showToast(context, message);
                  }

                  @Override
                  public void onFinish() {

                  }
              });
          }
      });
      holder.cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
      });
      holder.editView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Every row starts the same intent, built once in init with model 1.
              context.startActivity(uploadIntent);
          }
      });
      return convertView;
  }



  public VideoListAdapter(Context context) {
    super(context);
    init();
  }

  /**
   * Both OSS fields come from OSSServiceProvider.getService, and the date format keeps only year,
   * month and day.
   */
  private void init(){
    videoManager = DataCenter.getInstance();
    uploadManager = OSSServiceProvider.getService();
    uploadHelper = OSSServiceProvider.getService();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    uploadIntent = new Intent(context,UploadVideoActivity.class);
    uploadIntent.putExtra("model",1);
    imageLoader = ImageLoader.getInstance();
    displayOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.album_default)
      .showImageForEmptyUri(R.drawable.album_default)
      .showImageOnFail(R.drawable.album_default)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new RoundedBitmapDisplayer(0)).build();
  }


  /**
   * Each holder caches one row's views and also listens to any upload started while it showed that
   * row; recordVideo is the record it shows now, not necessarily the one being uploaded.
   */
  class RecordItemViewHolder extends SaveCallback {

    ImageView preview;
    TextView titleView;
    TextView timeView;
    TextView progressView;
    TextView deleteView;
    TextView editView;
    TextView cancelView;
    LinearLayout notUploadLayout;

    DataRecord recordVideo;

    public void bindVideo(int position) {
      recordVideo = items.get(position);
    }

    @Override
    public void onSuccess(String callbackId) {
      ToastUtil.showToast(context, "上传成功");
      // The first success registers the video with its cached form and address; clearing status
      // and task keeps later binds from uploading or registering it again. The record is found by
      // its object key, as the holder may show another row by now.
      final DataRecord video = uploadedRecord(callbackId);
      // A null record means the row was deleted before the upload finished; an empty status means
      // it was already registered.
      if (video == null || TextUtils.isEmpty(video.getStatus())) return;
      video.setStatus(null);
      video.setSchool(null);
      // The form is found by the file name of the local path; optString gives an empty string for
      // any missing key.
      JSONObject form = JsonCache.getInstance(context).get(FileNameUtil.getFileName(video.getRemark()));
      Map<String, String> params = new HashMap<>();
      params.put("title", form.optString("title"));
      params.put("type", form.optString("type"));
      params.put("preview", form.optString("preview"));
      // The public address joins accessUrl and the object key with a slash.
      params.put("url", OssUtils.accessUrl + "/" + callbackId);
      String url = String.format(ApiUrls.USER_VIDEOS_DIR_URL, TeacherContext.getInstance().account.userId);
      // getForm goes out as a POST, as the app's other writes do.
      ApiClient.getInstance().getForm(url, params, new ResponseCallback<String>() {
          @Override
          public void onSuccess(String id) {
              // The row keeps the server's id, which its delete sends.
              video.setId(id);
          }

          @Override
          public void onError(int errorCode, String message) {
          }

          @Override
          public void onFinish() {
          }
      });
    }

    @Override
    public void onProgress(String callbackId, int progress, int totalSize) {
        Log.i("LOH", "progress..."+progress+"...totalSize..."+totalSize);
      // Progress is written only while the shown record is checked, as the label plus the raw
      // progress number with no percent sign; otherwise the progress view is hidden.
      if(recordVideo != null && recordVideo.isChecked()){
        progressView.setText("上传中" + progress);
      } else {
        progressView.setVisibility(View.GONE);
      }

    }

    @Override
    public void onFailure(String callbackId, OSSException error) {
      // A failed upload drops its task, so the row's next bind uploads the video again.
      DataRecord video = uploadedRecord(callbackId);
      if (video != null) {
        // The status is left set, which is what makes the next bind rebuild the task.
        video.setSchool(null);
      }
    }

    /** The record whose video is uploaded under this object key, or null once it is gone. */
    private DataRecord uploadedRecord(String key) {
      // Returns the first record whose object key equals key; equals is called on key, so key must
      // not be null.
      for (DataRecord record : items) {
        if (key.equals(record.getTeacher())) {
          return record;
        }
      }
      return null;
    }
  }

}
