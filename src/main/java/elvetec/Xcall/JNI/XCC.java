/*
 * Gives the lib directory under Common's private dir, which LOP and XCM pass to their native Init.
 */
package elvetec.Xcall.JNI;

import elvetec.Xcall.Common;

public class XCC {
	static {
		System.loadLibrary("hwklop");
	}
	
	public static String getFileDir() {
		return Common.getPrivateDir() + "/lib";
	}
	
	public static native boolean checkLibNeedUpdate(String szSrc, byte loadType, int exceptVer);
	public static native String filterCC(String szNum);
}
