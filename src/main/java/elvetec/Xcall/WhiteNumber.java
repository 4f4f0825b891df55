/*
 * Holds a static list of number prefixes, loaded either from a private file or from the server.
 * update picks the source by the stored time of the last remote update, and check tests a number
 * against the prefixes.
 */
package elvetec.Xcall;

import android.content.Context;

import elvetec.Xcall.Intf.XcallIntfWhitenumber;

import java.util.ArrayList;
import java.util.Iterator;

public class WhiteNumber {

	static String logTag = ".WhiteNumber";
	public static String fileName = Common.getPrivateDir() + "/whitenumber.list";

	static XcallIntfWhitenumber whiteNumberIntf = new XcallIntfWhitenumber(fileName);

	public static void update(Context context) {
		// 距上次更新超过1小时则从服务器更新, 否则从本地文件加载
		long last = Config.getControlLong(context, Config.keyLastUpdateWhiteNumber);
		// A last update 30 minutes ago reads the local file, while 61 minutes loads from remote.
		// The timestamp is stored as soon as the remote load is started, whatever its result.
		if (System.currentTimeMillis() - last > 1 * 3600000) {
			whiteNumberIntf.loadFromRemote(null);
			Config.setControlLong(context, Config.keyLastUpdateWhiteNumber, System.currentTimeMillis());
		} else
			whiteNumberIntf.loadFromFile(fileName);
	}

	public static boolean isEmpty(){
		if ((whiteNumberIntf.getList() == null) || (whiteNumberIntf.getList().size() <= 0))
			return true;
		return false;
	}
	
	public static boolean check(String num) {
		boolean found = false;
		ArrayList<String> list = whiteNumberIntf.getList();
		// A null list or a null number returns false, and the first matching prefix ends the scan.
		if (list != null && num != null) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String prefix = it.next();
				if (num.startsWith(prefix)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
}
