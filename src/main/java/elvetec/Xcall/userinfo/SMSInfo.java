/*
 * Plain holder for one SMS row, filled in by SMSHistory's queries.
 */
package elvetec.Xcall.userinfo;

public class SMSInfo {
	
	public String name = "";
	public String number;
	public long time;
	public String smsbody;
	public int box;
	public int readflg;

}
