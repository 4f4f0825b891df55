/*
 * Declares byte-array and string transforms implemented in the native hwklop library, which the
 * static block loads when the class is first initialized.
 */
package elvetec.Xcall.JNI;

public class Encrypt {
	static {
		System.loadLibrary("hwklop");
	}
	
	public static native byte[] DataReversibleEncrypt(byte[] btValue);
	public static native byte[] DataReversibleUnencrypt(byte[] btValue);

	public static native String StrReversibleEncrypt(String sValue);
	public static native String StrReversibleUnencrypt(String sValue);
	public static native String StrEncrypt(String sValue);
	public static native String DynamicStrEncryptEx(String sValue, String sKey);
	public static native String DynamicStrEncrypt(String sValue, short nKey);
}
