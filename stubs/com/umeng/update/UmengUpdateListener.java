// Stand-in for the Umeng update SDK: UmengUpdateListener.
package com.umeng.update;

public interface UmengUpdateListener {

	/** status 0 = update, 1 = no update */
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
