package elvetec.Xcall.Intf;

import android.os.Message;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;
import elvetec.Xcall.follow.FollowCommon;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The followed numbers and the time of the last check (d), kept in FollowCommon.filePathName as
 * Gson JSON. The reply of /follow.php has the same shape: the followed numbers that got comments
 * newer than the d sent, and the server's new d.
 */
public class XcallIntfFollow extends XcallIntfResult {
	public class FollowObject{
		// Field names are the JSON keys read and written by Gson.
		private String n;	// the followed number
		private int m;		// 1 while it has new comments not yet looked at, else 0

		public String getN() {
			return n;
		}
		public void setN(String n) {
			this.n = n;
		}
		public int getM() {
			return m;
		}
		public void setM(int m) {
			this.m = m;
		}
	}
	private String d;
	private ArrayList<FollowObject> follows;

	public XcallIntfFollow(){
	}
	public XcallIntfFollow(String fname){
		loadFromFile(fname);
	}
	/**
	 * d and the list are replaced together; the list is shared, not copied.
	 */
	@Override
	protected boolean Assign(XcallIntfResult r){
		if(r==null) return false;
		super.Assign(r);
		XcallIntfFollow result = (XcallIntfFollow) r;
		d = result.d;
		follows = result.follows;
		return true;
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	public ArrayList<FollowObject> getFollows() {
		return follows;
	}
	/**
	 * FollowObject is an inner class, so callers get new entries from here.
	 */
	public FollowObject createFollowObject() {
		return new FollowObject();
	}
	/**
	 * Appends obj to the list (creating it when there is none) and saves the list.
	 */
	public boolean insertFollow(FollowObject obj) {
		if(follows == null)
			follows = new ArrayList<FollowObject>();
		follows.add(obj);
		return saveToFile();
	}
	public boolean loadDefault() {
		return loadFromFile(FollowCommon.filePathName);
	}
	/**
	 * request is d + "|" + the followed numbers joined by ",", or "" when nothing is followed.
	 * Asks /follow.php which of the numbers got comments newer than d. cb gets:
	 * END_ALL, arg1 0, obj a new XcallIntfFollow holding the numbers with new comments and the new d;
	 * NOT_NEW, arg1 0, obj the new d (String) when no number has new comments;
	 * END with arg1 the RetCode of a failed download (100, 102, 103), STATUS_NOT_OK (obj the
	 * status text) or FAIL for an unreadable reply, NOT_ANY_DATA for an empty request;
	 * and the download's progress messages (what 1) as they come.
	 */
	public void loadFromRemote(String request, final XcallCallback cb){
		if(request == null || "".equals(request)){
			Message msg = new Message();
			msg.what = WhatCode.END;
			msg.arg1 = RetCode.NOT_ANY_DATA;
			if(cb !=null)cb.execute(msg);
			return;
		}
		int sep = request.indexOf('|');
		String date = request.substring(0, sep);
		String numbers = request.substring(sep+1);
		String url = CheckRunning.getAvailableBaseUrl()+"/follow.php";
		url+="?"+Common.getUKeyStr(0);
		url+="&d="+URLEncoder.encode(date)+"&n="+URLEncoder.encode(numbers);
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfFollow", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						// The reply goes into its own object; this one keeps the stored list.
						XcallIntfFollow newFollow = new XcallIntfFollow();
						if(!newFollow.loadFromFile(file.getAbsolutePath())){
							msg.arg1 = RetCode.FAIL;
						}else if(!"OK".equals(newFollow.getStatus())){
							msg.arg1 = RetCode.STATUS_NOT_OK;
							msg.obj = newFollow.getStatus();
						}else if(newFollow.getFollows() == null || newFollow.getFollows().size() <= 0){
							msg.what = WhatCode.NOT_NEW;
							msg.obj = newFollow.getD();
						}else{
							msg.what = WhatCode.END_ALL;
							msg.obj = newFollow;
						}
						break;
					default:
						break;
					}
					file.delete();
					break;
				}
				default:break;
				}
				if(cb !=null)cb.execute(msg);
			}
		});
	}
	public boolean saveToFile(){
		return saveToFile(FollowCommon.filePathName);
	}
}
