package com.norleren.musicpiceteacher;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.c.a.b.a.d;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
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

/**
 * Application subclass holding process-wide state: the current account, the cached teacher
 * profile, the city and the push registration id.
 */
public class TeacherContext extends Application {
	private static TeacherContext instance;
	public String city;
	public TextFields account;
	
	private TeacherInfo teacherProfile;
	public String registrationId;
	
	/**
	 * Lazily triggers a refresh when no profile is cached, but the refresh is asynchronous, so
	 * this call can still return null.
	 */
	public TeacherInfo getTeacherProfile() {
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
		// Set first: the initialisers below and the push callback read the static instance.
		instance = this;
		this.city = "北京";
		account = UserPrefs.getInstance().getUser();
		initImageLoader();
		// DataCenter must be initialised before any caller uses DataCenter.getInstance(), which
		// throws otherwise.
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
				// Only the first registration with an empty id reports to the server, so repeated
				// callbacks do not resend.
				if(registrationId == null || "".equals(registrationId)){
					registrationId = UmengRegistrar.getRegistrationId(instance);
					ApiClient.getInstance().updateRegistrationId();
				}
			}
		});
		// Reads any id already stored at startup; it may be empty until the register callback
		// fires.
		registrationId = UmengRegistrar.getRegistrationId(instance);
		ApiClient.getInstance().updateRegistrationId();
		
	}
	
	private void initImageLoader() {
		c_2.a_2 builder = new c_2.a_2();
		builder.b(true).d(true).a(Bitmap.Config.RGB_565);
		builder.a(d.IN_SAMPLE_INT);
		
		e_2 config = new e_2.a_2(instance)
			.a(builder.d())
			.a(3)
			.a(1)
			.c();
		d_2.a().a(config);
	}
	
	public void setAccount(TextFields account) {
		this.account = account;
		UserPrefs.getInstance().saveUser(account);
	}
	
	public void saveTeacherProfile(TeacherInfo info){
		this.teacherProfile = info;
		UserPrefs.getInstance().setVerifyStatus(info.status);
	}
	
	/**
	 * Logged in means both account fields are present; account must not be null here.
	 */
	public boolean isLoggedIn() {
		return (account.phone != null && account.password != null);
	}
	
	/**
	 * Keeps only the phone so the login screen can prefill it, and resets the verify
	 * status to 2.
	 */
	public void logout() {
		String phone = account.phone;
		UserPrefs.getInstance().saveAccount(phone);
		UserPrefs.getInstance().setVerifyStatus(UserPrefs.STATUS_NONE);
		teacherProfile = null;
		account = null;
		account = new TextFields();
		account.phone = phone;
	}
	
	/**
	 * Does nothing when logged out, so getTeacherProfile then keeps returning null.
	 */
	public void refreshProfile() {
		if (isLoggedIn()) {
			LoginRequest request = new LoginRequest();
			request.login(null);
		}
	}
}
