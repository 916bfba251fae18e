package com.norleren.musicpiceteacher.util;

import android.content.Context;
import android.util.Log;

import com.a.a.a.b.a.j;
import com.a.a.a.b.b_2;
import com.a.a.a.b.c.b;
import com.a.a.a.b.c.r;
import com.a.a.a.b.c_2;
import com.a.a.a.b.d.d;
import com.a.a.a.b.d.e;
import com.b.a.a.v;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OssUtils {
	
	// 上传阿里云OSS相关-文件签名
	private static final String TAG = "OSSUtils";
	public static String accessUrl; // 上传成功的回调接口使用

	private static String sign;
	private static String bucketName;

	/** 初始化阿里云OSS相关认证信息. */
	public static void init(final Context context) {
		final b_2 config = c_2.a();

		config.a(context);
		config.b("oss-cn-beijing.aliyuncs.com");
		config.a(b.ORIGIN_AKSK);
		config.a(new r() {
			@Override
			public String a(String method, String md5, String type,
					String date, String xOssHeader, String resource) {
				String content = method + "\n" + md5 + "\n" + type
						+ "\n" + date + "\n" + xOssHeader + resource;
				v params = new v();
				params.a("content", content);
				Log.e("OSSUtils","generateToken: "+content);

				// 同步请求签名，结果写入 sign 后再返回
				ApiClient.getInstance().sendAsync(ApiUrls.OSS_SIGN_ONLY_URL, params, new ResponseCallback<String>() {
					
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
		ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, (Map) null,
				new ResponseCallback<String>() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.e("OSSUtils","onSuccess: "+response);
							long time = jsonObject
									.optLong("time");
							config.a(time);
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
			final String type, final j callback) {
		if(ImageNameUtils.isNullOrRemoteUrl(imagePath)){
			if(callback!=null){
				callback.a(null);
			}
			return true;
		}
		final byte[] buffer = FileManager.getInstance().readBytes(imagePath);
		if (buffer == null) {

			if(callback!=null){
				callback.a("_jdzw_该图片已不存在!", null);
			}

			return false;
		}
		String suffix = FileManager.getInstance().getSuffix(imagePath);
		String upperSuffix = suffix.toUpperCase();

		final String contentType;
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
					
					if (resource != null && resource.length() > 1) {
						bucketName = jsonObject.optString("bucket");
						sign = jsonObject.optString("sign");
						accessUrl = jsonObject.optString("access_url"); // 上传成功的回调接口使用
						d resumableUploadRequest = c_2.a()
								.a(bucketName);
									e resumableUploadTask = c_2.a()
											.b(resumableUploadRequest, resource); // key
									resumableUploadTask.a(buffer, contentType);
									resumableUploadTask.k();
									resumableUploadTask.a(callback);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {

				if(callback!=null){
					callback.a(errorMsg, null);
				}
				
				b_2 config = c_2.a();
				ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, (Map) null,
						new ResponseCallback<String>() {
							
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject;
									jsonObject = new JSONObject(response);
									long time = jsonObject.optLong("time");
									config.a(time);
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
		return true;
	}
	
	
	// 给服务器发送请求sign等参数
	public static void requestUpload(String contentType ,
			String basePath,final String type,final ResponseCallback<String> callback) {
		 String file_type  = contentType;
   		 String method = "PUT";
		 String headers = "";
		 int index = basePath.lastIndexOf(".");
		 String ext  = ".jpg";
		 
		 v requestParams = new v();
		 requestParams.a("method", method);
		 requestParams.a("file_type", file_type);
		 requestParams.a("headers", headers);
		 if(index>0){
			 ext = basePath.substring(index);
		 }
		 requestParams.a("ext", ext);
		 requestParams.a("type", type);
		 ApiClient.getInstance().getJsonDefault(ApiUrls.OSS_SIGN_URL, requestParams, callback);
	}
	
	
	
	/**上传视频的方法*/
	public static void uploadVideo(final String videoPath,String type,final j callback){
		String suffix = FileManager.getInstance().getSuffix(videoPath);
		String upperSuffix = suffix.toUpperCase();
		final byte[] buffer = FileManager.getInstance().readBytes(videoPath);
		if(buffer==null)
		{
			if(callback!=null){
				callback.a("该视频文件不存在!!!", null);
			}
			return ;
		}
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
						d resumableUploadRequest = c_2.a()
								.a(bucketName);
									e resumableUploadTask = c_2.a()
											.b(resumableUploadRequest, resource); // key
									resumableUploadTask.a(buffer, contentType);
									resumableUploadTask.k();
									resumableUploadTask.a(callback);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {

				if(callback!=null){
					callback.a(errorMsg, null);
				}
				
				
				final b_2 config = c_2.a();
				ApiClient.getInstance().getForm(ApiUrls.OSS_TIME_URL, (Map) null,
						new ResponseCallback<String>() {
							
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject;
									jsonObject = new JSONObject(response);
									long time = jsonObject.optLong("time");
									config.a(time);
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
		 boolean is3gp = FileManager.getInstance().getSuffix(videoPath).toUpperCase().endsWith(".3GP");
		 String  file_type  = is3gp ? "video/3gp" : "video/mp4";
		 String method="PUT";
		 String headers = "";
		 String ext = is3gp ? ".3gp" : ".mp4";
		 v requestParams = new v();
		 requestParams.a("method", method);
		 requestParams.a("file_type", file_type);
		 requestParams.a("headers", headers);
		 requestParams.a("ext", ext);
		 requestParams.a("type", "video");
		 ApiClient.getInstance().getJsonDefault(ApiUrls.OSS_SIGN_URL, requestParams, callback);
		}
}
