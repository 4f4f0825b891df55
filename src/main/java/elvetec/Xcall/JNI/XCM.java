/*
 * Loads hwkxcm and initializes it at class load with the XCC lib directory and key; Check then
 * tests a number.
 */
package elvetec.Xcall.JNI;

public class XCM {
	public static String key = "";
	
	static {
		System.loadLibrary("hwkxcm");
		Init();
	}
	
	public static void Init()
	{
		Init(XCC.getFileDir(), key);
	}
	
	public static native void Init(String szLibDir, String szKey);
	public static native boolean Check(String szNum);
	public static native void Release();
}
