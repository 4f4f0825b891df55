/*
 * Integer result codes; ReportActivity reads OK from a download callback's arg1 and treats every
 * other value as a network error.
 */
package elvetec.Xcall;

public class RetCode {
	
	public static final int OK = 0;
	public static final int FAIL = 1;
	public static final int IO_ERROR = 101;
	public static final int NET_ERROR = 100;
	public static final int URL_ERROR = 103;
	public static final int RENAME_ERROR = 102;
	public static final int NEED_TO_UPDATE = 11;
	public static final int NOT_NEED_UPDATE = 10;
	public static final int NOT_ANY_DATA = 12;
	public static final int STATUS_NOT_OK = 13;
}
