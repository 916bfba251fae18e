/*
 * Application subclass that holds the process-wide state: a static self reference, the current
 * city, the account loaded from UserPrefs, a cached teacher profile and the push registration id.
 * onCreate sets instance before anything else. That order matters because the image loader setup,
 * DataCenter, OssUtils and the map SDK all receive it. The profile is loaded lazily through
 * refreshProfile when first requested. setAccount, saveTeacherProfile and logout keep the
 * in-memory fields and UserPrefs in step.
 */
package com.norleren.musicpiceteacher;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.model.TextFields;
import com.norleren.musicpiceteacher.util.OssUtils;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class TeacherContext extends Application {
	/**
	 * Null until onCreate runs. Callers such as DataCenter and the adapters read it through
	 * getInstance.
	 */
	private static TeacherContext instance;
	public String city;
	public TextFields account;
	
	private TeacherInfo teacherProfile;
	public String registrationId;
	
	public TeacherInfo getTeacherProfile() {
		// When nothing is cached, a LoginRequest is started and the field is returned as it stands
		// once refreshProfile returns. Whether it is filled by then depends on LoginRequest.login,
		// so callers can still get null.
		if(teacherProfile == null)
		{
			refreshProfile();
		}
		return teacherProfile;
	}
	public void setTeacherProfile(TeacherInfo teacherProfile) {
		this.teacherProfile = teacherProfile;
	}
	public static TeacherContext getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first: initImageLoader and the init calls below read the static instance.
		instance = this;
		this.city = "北京";
		// The account saved by an earlier setAccount is restored at startup.
		account = UserPrefs.getInstance().getUser();
		initImageLoader();
		DataCenter.init(instance);
		OssUtils.init(instance);
		SDKInitializer.initialize(instance);
		initPush();
		// Records the open activities for ActivityUtils.finishAll.
		registerActivityLifecycleCallbacks(new ActivityUtils());
	}
	
	private void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.setRegisterCallback(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String deviceToken) {
				// Runs only while no id is known. A non-empty id read synchronously at startup
				// means the server is not updated again here.
				if(registrationId == null || "".equals(registrationId)){
					registrationId = UmengRegistrar.getRegistrationId(instance);
					ApiClient.getInstance().updateRegistrationId();
				}
			}
		});
		// Reads the id at once as well. If registration has not finished it may be empty, in which
		// case the callback above fills it in later.
		registrationId = UmengRegistrar.getRegistrationId(instance);
		ApiClient.getInstance().updateRegistrationId();
		
	}
	
	private void initImageLoader() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of alpha.
		builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
			.defaultDisplayImageOptions(builder.build())
			.threadPoolSize(3)
			.threadPoolSize(1)
			.build();
		ImageLoader.getInstance().init(config);
	}
	
	public void setAccount(TextFields account) {
		this.account = account;
		// Persists the account so that onCreate restores it on the next launch.
		UserPrefs.getInstance().saveUser(account);
	}
	
	public void saveTeacherProfile(TeacherInfo info){
		this.teacherProfile = info;
		// Only the verify status is persisted; the profile itself lives in memory only.
		UserPrefs.getInstance().setVerifyStatus(info.status);
	}
	
	public boolean isLoggedIn() {
		// Needs a non-null account, and both phone and password set.
		return (account.phone != null && account.password != null);
	}
	
	/**
	 * Keeps only the phone so the login screen can prefill it, and resets the verify
	 * status to 2.
	 */
	public void logout() {
		// The phone is read before account is replaced. The new account keeps account non-null,
		// which isLoggedIn and the userId lookups in DataCenter depend on.
		String phone = account.phone;
		UserPrefs.getInstance().saveAccount(phone);
		UserPrefs.getInstance().setVerifyStatus(UserPrefs.STATUS_NONE);
		teacherProfile = null;
		account = null;
		account = new TextFields();
		account.phone = phone;
	}
	
	public void refreshProfile() {
		// Does nothing when logged out. login(null) is given no callback.
		if (isLoggedIn()) {
			LoginRequest request = new LoginRequest();
			request.login(null);
		}
	}
}
