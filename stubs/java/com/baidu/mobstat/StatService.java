// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat): the screens report their
// pause/resume to it; nothing here is sent anywhere and nothing reads it back, so both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService
{
	/** The screen left the foreground (the real SDK ends the page visit here). */
	public static void onPause(Context context) {
	}

	/** The screen came to the foreground (the real SDK starts a page visit here). */
	public static void onResume(Context context) {
	}
}
