/*
 * Keeps a list of w/x string pairs in step between a remote endpoint, a temporary download and a
 * local JSON file. loadFromRemote downloads into a temp file. loadFromFile then parses that file
 * with Gson into a fresh instance, and Assign copies that instance's fields into this one. Only
 * after a successful parse does saveToFile write the whole object to Sensiword.fileName. Callers
 * learn the outcome from the forwarded download Message, not from a return value.
 */
package elvetec.Xcall.Intf;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.Sensiword;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class XcallIntfSensiword extends XcallIntfResult{
	public class SensiwordObject{
		// Field names are the JSON keys read and written by Gson.
		private String w;
		private String x;
		
		public String getW() {
			return w;
		}
		public void setW(String w) {
			this.w = w;
		}
		public String getX() {
			return x;
		}
		public void setX(String x) {
			this.x = x;
		}
	}
	private ArrayList<SensiwordObject> list;

	public XcallIntfSensiword(){
	}
	public XcallIntfSensiword(String fname){
		loadFromFile(fname);
	}
	/**
	 * Overloads rather than overrides the base Assign, because the parameter type differs. A null
	 * parse result returns false and leaves this object unchanged. The list reference is shared
	 * with the parsed object, not copied.
	 */
	protected boolean Assign(XcallIntfSensiword result){
		if(result==null) return false;
		super.Assign(result);
		list = result.list;
		return true;
	}
	public ArrayList<SensiwordObject> getList() {
		return list;
	}
	public void setList(ArrayList<SensiwordObject> list) {
		this.list = list;
	}
	@Override
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfSensiword";
			String jsonData=Common.readFileToString(fname);
			// Empty content returns false before Gson runs, leaving the current list as it was.
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			// Parses into a new instance of the runtime class, so this object changes only if
			// Assign accepts the result.
			XcallIntfSensiword result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			// Malformed JSON is deleted, so the same bad file is not parsed again; a refused
			// delete is only logged.
			try{
				File file = new File(fname);
				file.delete();
			}catch(SecurityException e1){
				Debug.printStackTrace(e1);
			}
			return false;
		}
	}
	public void loadFromRemote(final XcallCallback cb){
		// Example: with base URL B and key string K from getUKeyStr(0), the request is
		// B/sensiword.php?K.
		String url = CheckRunning.getAvailableBaseUrl()+"/sensiword.php";
		url+="?"+Common.getUKeyStr(0);
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfSensiword", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						// Saving only after a successful parse keeps a bad download from
						// overwriting the stored file.
						if(loadFromFile(file.getAbsolutePath())){
							saveToFile();
						}
						break;
					default:
						break;
					}
					// The temp file is removed on every END message, success or not; non-END
					// messages leave it in place.
					file.delete();
					break;
				}
				default:break;
				}
				// Every message, END or not, reaches the caller after local handling; a null
				// callback is allowed.
				if(cb !=null)cb.execute(msg);
			}
		});
	}
	public boolean saveToFile(){
		final String tag = ".XcallIntfSensiword";
		Gson gson= new Gson();
		// Gson includes fields inherited from XcallIntfResult, so those are written too.
		String jsonData= gson.toJson(this);
		Debug.Log(tag,jsonData);
		boolean ret = false;
		OutputStream out = null;
		try {
			File file = new File(Sensiword.fileName);
			// FileOutputStream truncates an existing file, so the previous contents are replaced
			// rather than appended to.
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes());
			out.flush();
			// Set only once write and flush both succeed; a failing close is logged but does not
			// change the result.
			ret = true;
		} catch (FileNotFoundException e) {
			Debug.printStackTrace(e);
		} catch (IOException e) {
			Debug.printStackTrace(e);
		} finally{
			try {
				if(out !=null)out.close();
			} catch (IOException e) {
				Debug.printStackTrace(e);
			}
		}
		return ret;
	}
}
