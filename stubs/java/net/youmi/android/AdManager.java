// Stand-in for the Youmi ad SDK (net.youmi.android): the SDK set-up. The stand-in talks to no server,
// so there is nothing to set up.
package net.youmi.android;

import android.content.Context;

public class AdManager
{
	/** appId/appSecret identify the app, interval is the refresh time in seconds, landscape the orientation. */
	public static void init(Context context, String appId, String appSecret, int interval, boolean landscape) {
	}
}
