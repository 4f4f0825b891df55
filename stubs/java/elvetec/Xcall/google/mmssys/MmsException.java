// Stand-in for the MMS library of the Android platform (com.google.android.mms.MmsException), kept in
// the app's own package elvetec.Xcall.google.mmssys: thrown when an MMS cannot be stored.
package elvetec.Xcall.google.mmssys;

public class MmsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MmsException(String message) {
		super(message);
	}
}
