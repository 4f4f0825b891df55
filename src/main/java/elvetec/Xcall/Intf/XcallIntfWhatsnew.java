/*
 * Loads two lists from a downloaded or local JSON file: NewInfoObject entries under the key nis
 * and AdInfoObject entries under ads. loadFromRemote fetches the endpoint into a temp file with
 * the .wsn suffix and parses it through loadFromFile. It deletes that file once the download ends.
 * Assign copies both lists from a freshly parsed instance. No save step exists, so the parsed data
 * is held only in memory.
 */
package elvetec.Xcall.Intf;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.util.ArrayList;

public class XcallIntfWhatsnew extends XcallIntfResult {
	public class NewInfoObject{
		// Field names are the JSON keys read by Gson.
		private String n;
		private String m;
		private String d;
		private String u;
		
		public String getN() {
			return n;
		}
		public void setN(String n) {
			this.n = n;
		}
		public String getM() {
			return m;
		}
		public void setM(String m) {
			this.m = m;
		}
		public String getU() {
			return u;
		}
		public void setU(String u) {
			this.u = u;
		}
		public String getD() {
			return d;
		}
		public void setD(String d) {
			this.d = d;
		}
	}
	public class AdInfoObject{
		// Field names are the JSON keys read by Gson.
		private String l;
		private String m;
		
		public String getL() {
			return l;
		}
		public void setL(String l) {
			this.l = l;
		}
		public String getM() {
			return m;
		}
		public void setM(String m) {
			this.m = m;
		}
	}
	/**
	 * Either list is null before any successful load, or when its key is absent from the JSON.
	 */
	private ArrayList<NewInfoObject> nis;
	private ArrayList<AdInfoObject> ads;

	public XcallIntfWhatsnew(){
	}
	/**
	 * Load failure is not reported; both lists simply stay null.
	 */
	public XcallIntfWhatsnew(String fname){
		loadFromFile(fname);
	}
	/**
	 * A null result returns false without touching either list; otherwise both references are
	 * taken over from the parsed object.
	 */
	protected boolean Assign(XcallIntfWhatsnew result){
		if(result==null) return false;
		super.Assign(result);
		nis = result.nis;
		ads = result.ads;
		return true;
	}
	/**
	 * Returns the live list, so a caller's changes show up in this object.
	 */
	public ArrayList<NewInfoObject> getNIS() {
		return nis;
	}
	public void setNIS(ArrayList<NewInfoObject> nis) {
		this.nis = nis;
	}
	public ArrayList<AdInfoObject> getADS() {
		return ads;
	}
	public void setADS(ArrayList<AdInfoObject> ads) {
		this.ads = ads;
	}
	@Override
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfWhatsnew";
			String jsonData=Common.readFileToString(fname);
			// Empty content returns false and keeps the current lists.
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			// Parsing into a separate instance means a partial or null result never overwrites
			// this object directly.
			XcallIntfWhatsnew result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			try{
				// Malformed JSON is removed, so it is not read again; a refused delete is only
				// logged.
				File file = new File(fname);
				file.delete();
			}catch(SecurityException e1){
				Debug.printStackTrace(e1);
			}
			return false;
		}
	}
	public void loadFromRemote(final XcallCallback cb){
		String url = CheckRunning.getAvailableBaseUrl()+"/whatsnew.php";
		// Example: base URL B and key string K give B/whatsnew.php?K.
		url+="?"+Common.getUKeyStr(0);
		final File file = Common.getTmpFile(".wsn");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfWhatsnew", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						// The boolean from loadFromFile is dropped, so the caller cannot tell from
						// the message whether parsing worked.
						loadFromFile(file.getAbsolutePath());
						break;
					default:
						break;
					}
					// Deleted on every END message, success or not.
					file.delete();
					break;
				}
				default:break;
				}
				// Every message is passed on after local handling; a null callback is allowed.
				if(cb !=null)cb.execute(msg);
			}
		});
	}
}
