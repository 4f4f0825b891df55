/*
 * Fetches SuggestObject entries plus a count from a remote endpoint and loads them into this
 * object. loadFromRemote builds a URL carrying the app name, the caller's from value and a key
 * string, then downloads it to a temp file. On success it hands that file to loadFromFile, which
 * parses it with Gson and copies the result in through Assign. Nothing is written back to disk, so
 * the data lives only in this instance.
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

public class XcallIntfSuggest extends XcallIntfResult{
	public class SuggestObject{
		// Field names are the JSON keys read by Gson.
		private String n;
		private String m;
		private String u;
		private String d;
		private String v;
		/**
		 * The only numeric key; a missing r leaves the int default of 0.
		 */
		private int r;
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
		public String getV() {
			return v;
		}
		public void setV(String v) {
			this.v = v;
		}
		public int getR() {
			return r;
		}
		public void setR(int r) {
			this.r = r;
		}
	}
	private ArrayList<SuggestObject> list;
	/**
	 * Read from its own JSON key and set independently of list, so it is not derived from
	 * list.size().
	 */
	private int count;

	public XcallIntfSuggest(){
	}
	public XcallIntfSuggest(String fname){
		// A failed load is not reported here; list stays null and count stays 0.
		loadFromFile(fname);
	}
	/**
	 * A null result returns false and leaves list and count as they were. Otherwise list is taken
	 * by reference and count by value from the parsed object.
	 */
	protected boolean Assign(XcallIntfSuggest result){
		if(result==null) return false;
		super.Assign(result);
		this.list = result.list;
		this.count = result.count;
		return true;
	}
	public ArrayList<SuggestObject> getList() {
		return list;
	}
	public void setList(ArrayList<SuggestObject> list) {
		this.list = list;
	}
	@Override
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfSuggest";
			String jsonData=Common.readFileToString(fname);
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			// Any failure leaves state unchanged: empty content, malformed JSON (which also
			// deletes the file) or a null parse all return false.
			XcallIntfSuggest result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			try{
				File file = new File(fname);
				file.delete();
			}catch(SecurityException e1){
				Debug.printStackTrace(e1);
			}
			return false;
		}
	}
	public void loadFromRemote(int uAngent, final XcallCallback cb){
		// Example: app name A and uAngent 3 give B/getsuggest.php?app=A&from=3, and the next line
		// appends &K. It uses & because a query string already exists.
		String url = CheckRunning.getAvailableBaseUrl()+"/getsuggest.php?app="+Common.getAppName()+"&from="+uAngent;
		url+="&"+Common.getUKeyStr(0);
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfSuggest", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						// The parse result is ignored, so after a successful download getList can
						// still be null.
						loadFromFile(file.getAbsolutePath());
						break;
					default:
						break;
					}
					// Deleted on every END message, whatever arg1 holds.
					file.delete();
					break;
				}
				default:break;
				}
				// Forwarded for every message after local handling; a null callback is skipped.
				if(cb !=null)cb.execute(msg);
			}
		});
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
