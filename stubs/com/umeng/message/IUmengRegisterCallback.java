// Stand-in for Umeng push: IUmengRegisterCallback (never called, see PushAgent).
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
