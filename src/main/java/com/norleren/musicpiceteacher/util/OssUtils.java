/*
 * Uploads image and video files to Alibaba OSS, with the signing done by the app's backend. init
 * configures the shared OSS service: it installs a token generator that asks the backend to sign
 * each request string, and it sets the service clock from the server's time. uploadImage and
 * uploadVideo read the file into memory, then request a bucket, object key and signature through
 * requestUpload or requestVideoUpload. On success they start a background upload that reports to
 * the caller's SaveCallback. The static fields sign, bucketName and accessUrl are shared by all of
 * these paths and are overwritten by each new response.
 */
package com.norleren.musicpiceteacher.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;


import org.json.JSONException;
import org.json.JSONObject;

public class OssUtils {
	
	// 上传阿里云OSS相关-文件签名
	private static final String TAG = "OSSUtils";
	/**
	 * Overwritten by every successful image or video sign response, so it holds only the latest
	 * upload's value.
	 */
	public static String accessUrl; // 上传成功的回调接口使用

	/**
	 * Written both by the token generator's response and by each upload sign response. The
	 * generator returns whatever value it holds when its own request ends.
	 */
	private static String sign;
	private static String bucketName;

	/** 初始化阿里云OSS相关认证信息. */
	public static void init(final Context context) {
		// Configures the process-wide service object that the upload methods later fetch. The
		// token generator used to sign their requests is installed only here.
		final OSSService config = OSSServiceProvider.getService();

		config.setApplicationContext(context);
		config.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		config.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		config.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String method, String md5, String type,
					String date, String xOssHeader, String resource) {
				// The string to sign joins method, MD5, content type and date with newlines, then
				// appends the OSS headers directly in front of the resource.
				String content = method + "\n" + md5 + "\n" + type
						+ "\n" + date + "\n" + xOssHeader + resource;
				RequestParams params = new RequestParams();
				params.put("content", content);
				Log.e("OSSUtils","generateToken: "+content);

				// 同步请求签名，结果写入 sign 后再返回
				ApiClient.getInstance().sendSync(ApiUrls.OSS_SIGN_ONLY_URL, params, new ResponseCallback<String>() {
					
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							sign = jsonObject.optString("sign");
							Log.e("OSSUtils","onSuccess: "+sign);
						} catch (JSONException e1) {
						}
					}
					
					@Override
					public void onError(int errorCode, String errorMsg) {
					}
					
					@Override
					public void onFinish() {
					}
				});

				// 签名信息只需原样返回即可
				return sign;
			}
		});

		// 从后台获取服务器时间，用于校准OSS时间
		ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, null,
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.e("OSSUtils","onSuccess: "+response);
							long time = jsonObject
									.optLong("time");
							// Sets the service's standard time from the epoch seconds the server
							// returns. optLong gives 0 when the field is absent.
							config.setCustomStandardTimeWithEpochSec(time);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
					}

					@Override
					public void onFinish() {
					}
				});
	};
	
	// 图片上传方法 核心
	public static boolean uploadImage(final String imagePath,
			final String type, final SaveCallback callback) {
		// Null paths and remote URLs need no upload: the callback gets onSuccess(null) and the
		// method returns true at once.
		if(ImageNameUtils.isNullOrRemoteUrl(imagePath)){
			if(callback!=null){
				callback.onSuccess(null);
			}
			return true;
		}
		// The whole file is read into memory before the sign request. A null buffer is treated as
		// a missing file: the callback gets a failure and the method returns false.
		final byte[] buffer = FileManager.getInstance().readBytes(imagePath);
		if (buffer == null) {

			if(callback!=null){
				callback.onFailure("_jdzw_该图片已不存在!", null);
			}

			return false;
		}
		String suffix = FileManager.getInstance().getSuffix(imagePath);
		String upperSuffix = suffix.toUpperCase();

		final String contentType;
		// Only a suffix ending in .PNG, in any case, is sent as image/png. Any other suffix, such
		// as ".gif" or ".jpeg", falls to image/jpeg.
		if (upperSuffix.endsWith(".PNG")) {
			contentType = "image/png";
		} else {
			contentType = "image/jpeg";
		}

		// 获取bucketName、sign-签名 字符串信息
		requestUpload(contentType, imagePath,type,new ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Log.e("TAG", "onSuccess: "+jsonObject);
					String resource = jsonObject.optString("resource");
					
					// The response must carry an object key longer than one character. Otherwise
					// no upload starts and the callback is not invoked.
					if (resource != null && resource.length() > 1) {
						bucketName = jsonObject.optString("bucket");
						sign = jsonObject.optString("sign");
						accessUrl = jsonObject.optString("access_url"); // 上传成功的回调接口使用
						OSSBucket resumableUploadRequest = OSSServiceProvider.getService()
								.getOssBucket(bucketName);
									OSSData resumableUploadTask = OSSServiceProvider.getService()
											.getOssData(resumableUploadRequest, resource); // key
									// The buffer read earlier is uploaded under the returned key
									// with MD5 checking on, and the caller's callback receives the
									// upload's outcome.
									resumableUploadTask.setData(buffer, contentType);
									resumableUploadTask.enableUploadCheckMd5sum();
									resumableUploadTask.uploadInBackground(callback);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {

				// The caller learns of the failure first. The server time is then fetched again
				// and applied to the service, as init does.
				if(callback!=null){
					callback.onFailure(errorMsg, null);
				}
				
				OSSService config = OSSServiceProvider.getService();
				ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, null,
						new ResponseCallback<String>() {
							
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject;
									jsonObject = new JSONObject(response);
									long time = jsonObject.optLong("time");
									config.setCustomStandardTimeWithEpochSec(time);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(int errorCode, String errorMsg) {
							}
							
							@Override
							public void onFinish() {
								
							}
						});
				
			}
			
			@Override
			public void onFinish() {
				
			}
		});
		// True means only that the sign request was sent; upload success or failure arrives later
		// through the callback.
		return true;
	}
	
	
	// 给服务器发送请求sign等参数
	public static void requestUpload(String contentType ,
			String basePath,final String type,final ResponseCallback<String> callback) {
   		 String method = "PUT";
		 String headers = "";
		 // The extension sent to the server is the text from the last dot. For example,
		 // "/sdcard/a/photo.png" gives ".png", while a path with no dot after position 0 keeps
		 // ".jpg".
		 int index = basePath.lastIndexOf(".");
		 String ext  = ".jpg";
		 
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("method", method);
		 requestParams.put("file_type", contentType);
		 requestParams.put("headers", headers);
		 if(index>0){
			 ext = basePath.substring(index);
		 }
		 requestParams.put("ext", ext);
		 requestParams.put("type", type);
		 ApiClient.getInstance().getJsonDefault(ApiUrls.OSS_SIGN_URL, requestParams, callback);
	}
	
	
	
	/**上传视频的方法*/
	public static void uploadVideo(final String videoPath,String type,final SaveCallback callback){
		// Unlike uploadImage, there is no remote-URL shortcut and no return value, so a missing
		// file is reported only through the callback.
		String suffix = FileManager.getInstance().getSuffix(videoPath);
		String upperSuffix = suffix.toUpperCase();
		final byte[] buffer = FileManager.getInstance().readBytes(videoPath);
		if(buffer==null)
		{
			if(callback!=null){
				callback.onFailure("该视频文件不存在!!!", null);
			}
			return ;
		}
		// Any suffix other than .3GP, such as ".mov", is labelled video/mp4.
		final String contentType = upperSuffix.endsWith(".3GP")?"video/3gp":"video/mp4";
		
		requestVideoUpload(videoPath,new ResponseCallback<String>() {

			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String resource = jsonObject.optString("resource");
					
					if (resource != null && resource.length() > 1) {
						bucketName = jsonObject.optString("bucket");
						sign = jsonObject.optString("sign");
						accessUrl = jsonObject.optString("access_url"); // 上传成功的回调接口使用
						OSSBucket resumableUploadRequest = OSSServiceProvider.getService()
								.getOssBucket(bucketName);
									OSSData resumableUploadTask = OSSServiceProvider.getService()
											.getOssData(resumableUploadRequest, resource); // key
									resumableUploadTask.setData(buffer, contentType);
									resumableUploadTask.enableUploadCheckMd5sum();
									resumableUploadTask.uploadInBackground(callback);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {

				if(callback!=null){
					callback.onFailure(errorMsg, null);
				}
				
				
				final OSSService config = OSSServiceProvider.getService();
				ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, null,
						new ResponseCallback<String>() {
							
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject;
									jsonObject = new JSONObject(response);
									long time = jsonObject.optLong("time");
									config.setCustomStandardTimeWithEpochSec(time);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(int errorCode, String errorMsg) {
							}
							
							@Override
							public void onFinish() {
								
							}
						});
				
				
			}
		});
	}
	
	
	/** 请求上传视频所需的签名信息 */
	public static void requestVideoUpload(String videoPath,final ResponseCallback<String> callback) {
		 // Repeats the 3GP check on the path, so file_type and ext match the content type
		 // uploadVideo chose. The type parameter is always "video" here.
		 boolean is3gp = FileManager.getInstance().getSuffix(videoPath).toUpperCase().endsWith(".3GP");
		 String fileType = is3gp ? "video/3gp" : "video/mp4";
		 String method="PUT";
		 String headers = "";
		 String ext = is3gp ? ".3gp" : ".mp4";
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("method", method);
		 requestParams.put("file_type", fileType);
		 requestParams.put("headers", headers);
		 requestParams.put("ext", ext);
		 requestParams.put("type", "video");
		 ApiClient.getInstance().getJsonDefault(ApiUrls.OSS_SIGN_URL, requestParams, callback);
		}
}
