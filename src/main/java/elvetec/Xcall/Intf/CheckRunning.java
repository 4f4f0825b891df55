/*
 * Keeps a JSON-persisted list of server base URLs, split into a primary and a backup list, each
 * entry with its own health statuses. The same state also holds share messages, ad type, intro and
 * APK URLs and a bdmtj flag. Static entry points reload this state from hosts.list on every call.
 * getAvailableBaseUrl rotates through the healthy entries and returns one of them. update fetches
 * the host list or re-checks entries remotely, and each reply is merged into the lists and saved
 * back to the same file.
 */
package elvetec.Xcall.Intf;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Config;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallActivity;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class CheckRunning {

	static final String tag = ".CheckRunning";

	/**
	 * Index into intfs of the entry last handed out by getAvailableBaseUrl; -1 means none yet, so
	 * the first search starts at index 0. currPositionBak does the same for intfs_bak, and both
	 * are serialized with the other fields.
	 */
	private int currPosition = -1;
	private int currPositionBak = -1;
	private String shm;
	private String shm1;
	private String shm2;
	private String introurl;
	private String apkurl;
	private String adtype;
	private String bdmtj;		// baidu mtj
	/**
	 * An entry counts as usable only when both its status and its dbstatus equal "OK".
	 */
	private ArrayList<IntfServer> intfs;
	private ArrayList<IntfServer> intfs_bak;
	
	public String getShm() {
		return shm;
	}
	public void setShm(String shm) {
		this.shm = shm;
	}
	public String getShm1() {
		return shm1;
	}
	public void setShm1(String shm1) {
		this.shm1 = shm1;
	}
	public String getShm2() {
		return shm2;
	}
	public void setShm2(String shm2) {
		this.shm2 = shm2;
	}
	public String getIntroUrl() {
		return introurl;
	}
	public void setIntroUrl(String introurl) {
		this.introurl = introurl;
	}

	public ArrayList<IntfServer> getIntfs() {
		return intfs;
	}
	public void setIntfs(ArrayList<IntfServer> intfs) {
		this.intfs = intfs;
	}
	public ArrayList<IntfServer> getIntfsBak() {
		return intfs_bak;
	}
	public void setIntfsBak(ArrayList<IntfServer> intfs) {
		this.intfs_bak = intfs;
	}
	public String getApkUrl() {
		return apkurl;
	}
	public void setApkUrl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getAdType() {
		return adtype;
	}
	public void setAdType(String adtype) {
		this.adtype = adtype;
	}
	public int getCurrPosition() {
		return currPosition;
	}
	public void setCurrPosition(int position) {
		currPosition = position;
	}


	/**
	 * Copies every field from a freshly parsed instance into this one; the two lists are shared by
	 * reference, not copied. Returns false for null, so loadFromFile reports failure.
	 */
	protected boolean Assign(CheckRunning result) {
		if (result == null)
				return false;
		
		currPosition = result.currPosition;
		currPositionBak = result.currPositionBak;
		intfs = result.intfs;
		intfs_bak= result.intfs_bak;
		adtype = result.adtype;
		introurl = result.introurl;
		apkurl = result.apkurl;
		shm = result.shm;
		shm1 = result.shm1;
		shm2 = result.shm2;
		bdmtj = result.bdmtj;

		return true;
	}

	public CheckRunning() {}

	public CheckRunning(String fname) {
		loadFromFile(fname);
	};

	/**
	 * Returns true only when the file held non-empty JSON that Gson parsed into an object;
	 * otherwise the fields keep their defaults.
	 */
	public boolean loadFromFile(String fname) {
		boolean ret = false;
		CheckRunning result = null;
		
		try{
			String jsonData = Common.readFileToString(fname);

			if ("".equals(jsonData)) {
				ret = false;
			} else {
				Debug.Log(tag, jsonData);
				Gson gson = new Gson();
				result = gson.fromJson(jsonData, getClass());
				ret = Assign(result);
			}
		} catch (JsonSyntaxException e) {
			Debug.printStackTrace(e);
			// Unparseable content is deleted so the same bad data is not read again on later
			// loads; the method still returns false.
			try {
				File file = new File(fname);
				file.delete();
			}
			catch (SecurityException e1) {
				Debug.printStackTrace(e1);
			}
		}

		return ret;
	}

	public boolean saveToFile() {
		return saveToFile(getFileName());
	}

	/**
	 * Serializes every non-transient field, including both lists and both positions, and
	 * overwrites the file; returns true only if the write and flush succeeded.
	 */
	public boolean saveToFile(String fname) {
		boolean ret = false;
		Gson gson = new Gson();
		String jsonData = gson.toJson(this);
		Debug.Log(tag, jsonData);

		OutputStream fos = null;
		try {
			File file = new File(fname);
			fos = new FileOutputStream(file);
			byte []bytes = jsonData.getBytes();
			fos.write(bytes);
			fos.flush();
			ret = true;
		} catch (FileNotFoundException e) {
			Debug.printStackTrace(e);
		} catch (IOException e) {
			Debug.printStackTrace(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch ( IOException e) {
					Debug.printStackTrace(e);
				}
			}
		}

		return ret;
	}

	/**
	 * Checks the primary list, then the backup list; results arrive through callbacks rather than
	 * being returned here.
	 */
	protected void UpdateStatus(Context conext) {
		UpdateStatus(intfs, conext);
		UpdateStatus(intfs_bak, conext);
	}
	
	/**
	 * Sends one remote check per entry with a non-empty base URL. Every OK reply overwrites the
	 * shared ad, URL, shm and bdmtj fields, so whichever reply is handled last decides them. It
	 * also sets that entry's statuses and merges any hosts it lists. Any other end code marks the
	 * entry FAIL on both statuses.
	 */
	protected void UpdateStatus(ArrayList<IntfServer> intflist, Context conext) {
		
		if (isEmpty(intflist))
			return;
		
		Iterator<IntfServer> iterator = intflist.iterator();
		while (iterator.hasNext()) {
			final IntfServer is = iterator.next();
			if (is.getBaseUrl() == null || is.getBaseUrl().equals(""))
				continue;
			
			final String baseUrl = is.getBaseUrl();
			final XcallIntfCheckRunning reply = new XcallIntfCheckRunning();
			reply.loadFromRemote(conext, baseUrl, new XcallCallback() {
				@Override
				public void execute(Object result) {
					Message msg = (Message) result;
					switch (msg.what) {
						case WhatCode.END:
							switch (msg.arg1) {
							case RetCode.OK:
								setAdType(reply.getAd());
								setApkUrl(reply.getApkUrl());
								setIntroUrl(reply.getIntroUrl());
								setShm(reply.getShm());
								setShm1(reply.getShm1());
								setShm2(reply.getShm2());
								setBdmtj(reply.getBdmtj());
								
								is.setStatus(reply.getStatus());
								// A null dbstatus in the reply keeps the old value instead of
								// clearing it.
								if (reply.getDbstatus() != null)
									is.setDbstatus(reply.getDbstatus());
								
								MergeToServerList(reply);
								
								break;
							default:
								is.setStatus("FAIL");
								is.setDbstatus("FAIL");
								break;
							}
							
							// Saved after either outcome, so a FAIL mark persists and the rotation
							// skips that entry on later calls.
							saveToFile();
							break;
					}
				}
			});
		}
	}
	
	
	/**
	 * A missing list is created only when the reply actually lists hosts for it, so a reply
	 * without backup hosts leaves intfs_bak null.
	 */
	protected void MergeToServerList(XcallIntfCheckRunning reply) {
		if (reply == null)
			return;
		
		if (reply.getHosts() != null) {
			if (intfs == null)
				intfs = new ArrayList<IntfServer>();
			
			MergeToServerList(intfs, reply.getHosts());
		}
		
		if (reply.getHostsBak() != null) {
			if (intfs_bak == null)
				intfs_bak = new ArrayList<IntfServer>();
			
			MergeToServerList(intfs_bak, reply.getHostsBak());
		}
	}

	/**
	 * Appends each reply host whose URL is non-empty and not already present, compared
	 * case-insensitively; new entries start as OK on both statuses. Because the check sees entries
	 * added earlier in this loop, duplicates inside one reply are added once. Existing entries are
	 * never removed or changed here.
	 */
	protected void MergeToServerList(ArrayList<IntfServer> intflist, ArrayList<XcallIntfCheckRunning.ServerObject> list) {
		if (list == null || intflist == null)
			return;

		for (int i=0;i<list.size();i++) {
			XcallIntfCheckRunning.ServerObject so = list.get(i);
			if (so.getUl() != null && !"".equals(so.getUl()) && !includeIntfServer(intflist, so.getUl())) {
				IntfServer is = new IntfServer();
				is.setBaseUrl(so.getUl());
				is.setStatus("OK");
				is.setDbstatus("OK");
				
				intflist.add(is);
			}
		} 
	}

	/**
	 * Entries with a null or empty base URL are ignored, and a null list or URL gives false.
	 */
	protected boolean includeIntfServer(ArrayList<IntfServer> intflist, String baseUrl) {
		if (intflist == null || baseUrl == null)
			return false;
		
		Iterator<IntfServer> iterator = intflist.iterator();
		while (iterator.hasNext()) {
			IntfServer is = iterator.next();
			if (is.getBaseUrl() == null || is.getBaseUrl().equals(""))
				continue;
			
			String url = is.getBaseUrl();
			if (url.equalsIgnoreCase(baseUrl)) return true;
		}
		
		return false;
	}

	protected boolean isEmpty(ArrayList<IntfServer> intflist) {
		return intflist==null || intflist.size()<=0;
	}

	/**
	 * Uses hosts.list in the private dir, or under the base path when the private dir is null.
	 */
	private static String getFileName() {
		String fileName = null;
		fileName = Common.getPrivateDir();
		if (fileName != null) {
			fileName += "/hosts.list";
		} else {
			fileName = Common.getBasePath() + "/hosts.list";
		}
		Debug.Log(tag, "fileName=" + fileName);

		return fileName;
	}


	public static String getDefaultBaseUrl() {
		return "http://appintf.vendor.example";
	}
	
	/**
	 * Round-robin: it starts at the entry after currPosition and returns the first usable one,
	 * saving the new position so the next call starts one further on. Example: with three usable
	 * entries and currPosition 0, it returns entry 1 and saves 1, and the next call returns entry
	 * 2. If no primary entry is usable it tries the backup list, which yields the default URL if
	 * it finds nothing either.
	 */
	public static String getAvailableBaseUrl() {
		String baseUrl = getDefaultBaseUrl();
		CheckRunning cring = new CheckRunning(getFileName());
		ArrayList<IntfServer> intflist =cring.getIntfs();
		
		if (!cring.isEmpty(intflist)) {
			boolean found = false;
			// The walk visits each index once and stops on reaching currPosition again; with
			// currPosition 1 and size 3 it visits 2, 0, 1. When currPosition is -1 it can never be
			// reached, so the second test stops at the last index instead, e.g. 0, 1, 2.
			int i=cring.currPosition;

			// walk the list once, starting after the current position
			do {
				i++;
				i%=intflist.size();
				IntfServer is = intflist.get(i);
				// In a do-while, continue still evaluates the loop condition, so a blank entry
				// also counts toward ending the walk.
				if (is.getBaseUrl() == null || is.getBaseUrl().equals(""))
					continue;

				if ("OK".equals(is.getStatus()) && "OK".equals(is.getDbstatus())) {
					baseUrl = is.getBaseUrl();
					if (i != cring.currPosition) {
						cring.currPosition = i;
						cring.saveToFile();
					}
					found = true;
					break;
				}

			} while (i != cring.currPosition && (cring.currPosition != -1 || i != intflist.size()-1));
			
			if (!found) {
				baseUrl = cring.getAvailableBaseUrlFromBak();
			}
		} else {
			baseUrl = cring.getAvailableBaseUrlFromBak();
		}
		
		return baseUrl;
	}

	/**
	 * Same walk over intfs_bak using currPositionBak, saving when the position moves; returns the
	 * default URL when no backup entry is usable.
	 */
	private String getAvailableBaseUrlFromBak() {
		String baseUrl = getDefaultBaseUrl();
		ArrayList<IntfServer> intflist =getIntfsBak();

		if (!isEmpty(intflist)) {
			int i = currPositionBak;

			do {
				i++;
				i %= intflist.size();
				IntfServer is = intflist.get(i);
				if (is.getBaseUrl() == null || is.getBaseUrl().equals(""))
					continue;

				if ("OK".equals(is.getStatus()) && "OK".equals(is.getDbstatus())) {
					baseUrl = is.getBaseUrl();
					if (i != currPositionBak) {
						currPositionBak = i;
						saveToFile();
					}
					
					break;
				}

			} while (i != currPositionBak && (currPositionBak != -1 || i != intflist.size()-1));
		}

		return baseUrl;
	}

	/**
	 * With no primary entries, it first fetches a host list through the two-argument
	 * loadFromRemote. Only if that reply's own status is OK does it store the reply's fields and
	 * hosts, save them and then check every entry. Otherwise it re-checks only when no entry is
	 * usable or the last re-check is more than two hours old.
	 */
	public static void update(final Context context) {

		final CheckRunning cring = new CheckRunning(getFileName());

		if (cring.isEmpty(cring.getIntfs())) {
			final XcallIntfCheckRunning reply = new XcallIntfCheckRunning();
			reply.loadFromRemote(context, new XcallCallback() {
				@Override
				public void execute(Object result) {
					Message msg = (Message) result;
					
					switch (msg.what) {
					case WhatCode.END:
						switch (msg.arg1) {
						case RetCode.OK:
							if ("OK".equals(reply.getStatus())) {
								cring.setAdType(reply.getAd());
								cring.setApkUrl(reply.getApkUrl());
								cring.setIntroUrl(reply.getIntroUrl());
								cring.setShm(reply.getShm());
								cring.setShm1(reply.getShm1());
								cring.setShm2(reply.getShm2());
								cring.setBdmtj(reply.getBdmtj());
								cring.MergeToServerList(reply);
								cring.saveToFile();
								
								cring.UpdateStatus(context);
							}
						}
					}
				}
				});
		} else {
			boolean update = false;

			// check status first
			ArrayList<IntfServer> intflist =cring.getIntfs();
			if (cring.isEmpty(intflist)) {
				update = true;
			}
			
			int i;
			for (i=0;i<intflist.size();i++) {
				IntfServer is = intflist.get(i);
				if (is.getBaseUrl() == null || is.getBaseUrl().equals(""))
					continue;

				if ("OK".equals(is.getStatus()) && "OK".equals(is.getDbstatus()))
					break;
			}
			// i reaches size only when the loop never hit break, meaning no entry is usable.
			if (i == intflist.size()) update = true;
			
			// then check time
			if (!update) {
				long last = Config.getControlLong(context, Config.keyLastUpdateCheckRunning);
				long curr = System.currentTimeMillis();
				// 2 hour = 60*60*1000*2
				if (curr-last > 7200000L) {
					update = true;
				}
			}

			if (update) {
				cring.UpdateStatus(context);
				// The time is recorded when the checks are sent, not when replies arrive, so a
				// round that gets no replies still delays the next timed re-check by two hours.
				Config.setControlLong(context, Config.keyLastUpdateCheckRunning, System.currentTimeMillis());
			}
		}
	}

	public static String getCurrAdType() {
		CheckRunning cring = new CheckRunning(getFileName());

		return cring.getAdType();
	}

	/**
	 * Fills R.string.recommend with the intro and APK URLs, building fallback vendor URLs from the
	 * app name when either is null or empty.
	 */
	private String getShareDefaultMsg() {
		String introUrl = getIntroUrl();
		if (introUrl == null || introUrl.equals("")) 
			introUrl = "http://vendor.example/product.php?pid=" + Common.getAppName(); 

		String apkUrl = getApkUrl();
		if (apkUrl == null || apkUrl.equals(""))
			apkUrl = "http://vendor.example/download/apk/" + Common.getAppName() + ".apk"; 
			
		return String.format(XcallActivity.getAppContext().getString(R.string.recommend), introUrl, apkUrl);
	}
	
	/**
	 * Each of the three share getters reloads the file and falls back to the same default message
	 * when its own shm field is null or empty.
	 */
	public static String getShareMsg() {
		CheckRunning cring = new CheckRunning(getFileName());
		
		String msg = cring.getShm(); 
		if (msg == null || msg.equals("")) {
			msg = cring.getShareDefaultMsg();
		}
			
		return msg; 
	}
	public static String getShareMsg1() {
		CheckRunning cring = new CheckRunning(getFileName());
		
		String msg = cring.getShm1(); 
		if (msg == null || msg.equals("")) {
			msg = cring.getShareDefaultMsg();
		}
			
		return msg; 
	}
	public static String getShareMsg2() {
		CheckRunning cring = new CheckRunning(getFileName());
		
		String msg = cring.getShm2(); 
		if (msg == null || msg.equals("")) {
			msg = cring.getShareDefaultMsg();
		}
			
		return msg; 
	}

	/**
	 * True unless the saved bdmtj value is exactly "DIS", so a file that gives no value also
	 * yields true.
	 */
	public static boolean getBaiduMTJ() {
		CheckRunning cring = new CheckRunning(getFileName());
		String bdmtj = cring.getBdmtj();
		return !"DIS".equals(bdmtj) ;
	}

	public String getBdmtj() {
		return bdmtj;
	}

	public void setBdmtj(String bdmtj) {
		this.bdmtj = bdmtj;
	}
}
