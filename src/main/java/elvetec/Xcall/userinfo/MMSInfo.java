/*
 * Holds one MMS entry; only name starts non-null, as empty.
 */
package elvetec.Xcall.userinfo;

/**
 * MMSの情報
 *
 */
public class MMSInfo {
	public String name;
	public String number;
	public long time;
	public String mmstitle;
	public int readflg;
	public int box;

	public MMSInfo() {
		name="";
	}
}
