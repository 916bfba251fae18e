// Stand-in for the Umeng update SDK: UmengDialogButtonListener.
package com.umeng.update;

public interface a_2 {

	/** onClick */
	void a(int status);
}
