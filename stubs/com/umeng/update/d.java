// Stand-in for the Umeng update SDK: UmengUpdateListener.
package com.umeng.update;

public interface d {

	/** onUpdateReturned; status 0 = update, 1 = no update */
	void a(int updateStatus, f response);
}
