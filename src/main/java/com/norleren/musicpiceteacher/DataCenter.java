/*
 * Process-wide singleton that sends the app's data requests through ApiClient. init must run once
 * with the Application before any call to getInstance. Each fetch or update method picks an
 * ApiUrls endpoint and hands params and the handler or callback to ApiClient. For per-user
 * endpoints it first formats in the userId of TeacherContext's current account. On first creation
 * it also asks MobclickAgent for the "customer_hotline" online config parameter.
 */
package com.norleren.musicpiceteacher;

import android.app.Application;

import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.model.FilterNode;
import com.norleren.musicpiceteacher.model.ProfileInfo;
import com.norleren.musicpiceteacher.model.TagCollection;
import com.norleren.musicpiceteacher.model.DataRecord;
import com.norleren.musicpiceteacher.network.ResultHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class DataCenter {
	
	private Application application;
	/**
	 * Stays null until init runs; getInstance relies on that to spot a missing init.
	 */
	private static DataCenter instance;
	
	private DataCenter(Application application) {
		this.application = application;
	}

	private void configureHotline() {
		MobclickAgent.getConfigParams(application, "customer_hotline");
	}
	
	public static DataCenter getInstance() {
		// Fails fast with a RuntimeException instead of returning null when init has not run.
		if (instance == null)
			throw new RuntimeException("please invoke DatanCenter.init(application) before use this");
		return instance;
	}
	
	private void initialize() {
		configureHotline();
	}
	
	/**
	 * Synchronized, so concurrent first calls create a single instance. Any later call is ignored,
	 * including its Application argument.
	 */
	public static synchronized void init(Application application) {
		if(instance == null)
		{
			instance = new DataCenter(application);
			instance.initialize();
		}
	}
	
	public void fetchStudentRates(Map<String, String> params, ResultHandler<FilterNode> handler) {
		ApiClient.getInstance().postWithHandler(ApiUrls.COMMENTS_URL, params, handler);
	}
	
	public void fetchTeacherRates(Map<String,String> params,ResultHandler<ProfileInfo> handler){
		ApiClient.getInstance().postWithHandler(ApiUrls.EXPERT_COMMENTS_URL,params,handler);
	}
	

	
	public void fetchVideoTypes(Map<String, String> params, ResultHandler<String> handler) {
		ApiClient.getInstance().postWithHandler(ApiUrls.VIDEO_TYPES_URL, params, handler);
	}
	
	/**
	 * Builds the URL from account.userId; a logged-out account gives a null uuid inside the
	 * formatted URL.
	 */
	public void fetchVideos(Map<String, String> params, ResultHandler<DataRecord> handler) {
		// Requires TeacherContext.account to be non-null. TeacherContext.onCreate loads it and
		// logout replaces it rather than clearing it.
		String uuid = TeacherContext.getInstance().account.userId;
		String url = String.format(ApiUrls.USER_VIDEOS_URL, uuid);
		ApiClient.getInstance().postWithHandler(url, params, handler);
	}
	
	/**
	 * Sent as a DELETE on the video's own URL.
	 */
	public void deleteVideo(String videoId, ResponseCallback<String> callback) {
		String uuid = TeacherContext.getInstance().account.userId;
		String url = String.format(ApiUrls.VIDEO_URL, uuid, videoId);
		// The request carries no form params; the user and video ids travel in the URL alone.
		ApiClient.getInstance().deleteForm(url, null, callback);
	}
	
	public void fetchCities(ResultHandler<List<TagCollection>> handler) {
		// The city list needs no params, so null is passed.
		ApiClient.getInstance().postWithHandler(ApiUrls.CITIES_V2_URL, null, handler);
	}
	
	public void updateProfile(Map<String, String> params, ResultHandler<String> handler) {
		String uuid = TeacherContext.getInstance().account.userId;
		String url = String.format(ApiUrls.USER_PROFILE_URL, uuid);
		// Profile changes go out as a PUT to the per-user profile URL, not a POST like the fetch
		// methods.
		ApiClient.getInstance().putWithHandler(url, params, handler);
	}
}
