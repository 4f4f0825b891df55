/*
 * Reads mobile-network received and sent byte totals from the hwktraffic native library.
 */
package elvetec.Xcall.JNI;

public class TrafficStats {
	static {
		System.loadLibrary("hwktraffic");
	}
	
	public final static int UNSUPPORTED = -1;

	public native static long getMobileRxBytes();
	public native static long getMobileTxBytes();
}
