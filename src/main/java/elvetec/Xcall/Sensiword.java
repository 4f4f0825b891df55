/*
 * Holds one shared list of sensitive-word rules, loaded in a static initializer from a private
 * file, and tests text against it. update reloads from the remote source when more than an hour
 * has passed since a stored timestamp, and otherwise reloads the file. check scans the rules in
 * order and returns true on the first match.
 */
package elvetec.Xcall;

import android.content.Context;

import elvetec.Xcall.Intf.XcallIntfSensiword;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 敏感词匹配: 每条规则由敏感词 w 和以 ';' 分隔的附加词 x 组成。
 * 附加词不含 '~' 时, 内容中出现即匹配;
 * 以 '~' 开头时, 须出现在敏感词之后; '~' 在其他位置时, 须出现在敏感词之前。
 */
public class Sensiword {
	static XcallIntfSensiword sensiwordIntf;
	static String logTag = ".Sensiword";
	public static String fileName = Common.getPrivateDir() + "/" + "sensiword.list";
	
	static {
		sensiwordIntf = new XcallIntfSensiword(fileName);
	}
	
	public static void update(Context context) {
		long last = Config.getControlLong(context, Config.keyLastUpdateSensiword);
		// 1000 * 60 * 60 is one hour in milliseconds; the timestamp is stored right after
		// loadFromRemote returns, with no check of its outcome.
		if (System.currentTimeMillis() - last > 1000 * 60 * 60) {
			sensiwordIntf.loadFromRemote(null);
			Config.setControlLong(context, Config.keyLastUpdateSensiword, System.currentTimeMillis());
		} else {
			sensiwordIntf.loadFromFile(fileName);
		}
	}
	
	public static boolean isEmpty() {
		// True when there is no interface object, when its list is null, or when the list has no
		// entries.
		return (sensiwordIntf == null || (sensiwordIntf != null && (sensiwordIntf.getList() == null 
				|| (sensiwordIntf.getList() != null && sensiwordIntf.getList().size() <= 0))));
	}

	// 返回true代表此内容包含敏感词
	public static boolean check(String str) {
		Debug.Log(logTag, "check str=" + str);
		ArrayList<XcallIntfSensiword.SensiwordObject> list = sensiwordIntf.getList();
		if (list != null && str != null) {
			// 去除所有的空格作为非完美匹配
			str = str.replaceAll(" ", "");
			Debug.Log(logTag, "replaceAll str=" + str);
			Iterator<XcallIntfSensiword.SensiwordObject> iterator = list.iterator();
			while (iterator.hasNext()) {
				XcallIntfSensiword.SensiwordObject so = iterator.next();
				// 此处要求敏感词存在
				int widx = str.indexOf(so.getW());
				if (widx >= 0) {
					String sxstr = so.getX();
					if (sxstr == null || (sxstr != null && sxstr.equals(""))) {
						return true;
					}
					String[] sxarr = sxstr.split(";");
					if (sxarr != null && sxarr.length > 0) {
						for (int i = 0; i < sxarr.length; i++) {
							String sx = sxarr[i];
							if (sx == null || (sx != null && sx.equals(""))) {
								continue;
							}
							int midx = sx.indexOf('~');
							if (midx < 0) {
								if (str.indexOf(sx) >= 0) {
									return true;
								}
							} else {
								// 去除所有~后再判别前置或后置
								sx = sx.replace("~", "");
								// ~开头表示后置
								if (midx == 0) {
									// The search starts just past the first occurrence of the
									// word: with str "abXYZcd" and w "XYZ" at widx 2, it begins at
									// index 5.
									if (str.indexOf(sx, widx + so.getW().length()) >= 0) {
										return true;
									}
								} else {
									int sidx = str.indexOf(sx);
									// The first occurrence of the extra word must start before the
									// last occurrence of the sensitive word.
									if (sidx >=0 && sidx < str.lastIndexOf(so.getW())) {
										// ~不在开头表示前置
										return true;
									}
								}
							}
						}
					} else {
						// Reached when x holds only ';' characters, because split then drops every
						// trailing empty string and returns an empty array; such a rule matches on
						// the word alone.
						return true;
					}
				}
			}
		}
		return false;
	}
}
