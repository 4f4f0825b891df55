/*
 * One-method callback; the callers shown pass an android.os.Message.
 */
package elvetec.Xcall;

public interface XcallCallback {
	void execute(Object object);
}
