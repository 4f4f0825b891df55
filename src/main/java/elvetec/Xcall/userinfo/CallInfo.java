/*
 * Plain holder for one call-log entry; type -1 means unset.
 */
package elvetec.Xcall.userinfo;

public class CallInfo {
	public String number;
	public String name;
	public int type;
	public long time;

	public CallInfo() {
		number = "";
		name = "";
		type = -1;
		time = 0;
	}
}
