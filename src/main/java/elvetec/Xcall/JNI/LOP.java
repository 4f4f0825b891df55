/*
 * Looks up a location string for a phone number through native code. The native state is set up at
 * class load from the XCC lib directory and from the static key, cur_cc and lang fields.
 */
package elvetec.Xcall.JNI;

import android.content.Context;
import android.content.Intent;

import elvetec.Xcall.Debug;
import elvetec.Xcall.XcallActivity;
import elvetec.Xcall.XcallService;

public class LOP {
	public static String key = "";
	public static short cur_cc = 86;
	public static String lang="cn";
	
	static {
		System.loadLibrary("hwklop");
		Init();
	}
	
	public static void Init()
	{
		Init(XCC.getFileDir(), key, cur_cc, lang);
	}
	
	public static native void Init(String szLibDir, String szKey, short nCurCC, String szLAN);
	public static native byte[] getLocationArray(String szNum);
	private static native String getLocationString(String szNum);
	public static native void Release();

	public static String getLocation(String szNum)
    {
        String szLoc = getLocationString(szNum);
        // On null, or on a result starting with the fixed prefix below, it starts XcallService,
        // releases and re-initializes the native state, and queries once more. It returns that
        // second result even if it is still null.
        if (szLoc == null || szLoc.startsWith("库未准备好")) {
        	Debug.Log(".LOP", "Reinit LOP");
        	Context ctx = XcallActivity.getAppContext();
        	if (ctx != null) {
        		Intent serviceIntent = new Intent(ctx, XcallService.class); 
        		ctx.startService(serviceIntent); 
        	}
        	Release();
        	Init();        	
        	szLoc = getLocationString(szNum);
        }
        return szLoc;    	
    }

}
