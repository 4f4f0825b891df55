/*
 * Holds a plain list of strings, refreshed from a remote endpoint and cached in the file named by
 * WhiteNumber.fileName. loadFromRemote downloads to a temp file, loadFromFile parses it with Gson,
 * and Assign copies the list in. Only when that parse succeeds does saveToFile write this object
 * back as JSON. As a result, the cache file is replaced only by content that parsed.
 */
package elvetec.Xcall.Intf;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.WhiteNumber;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class XcallIntfWhitenumber extends XcallIntfResult{
	/**
	 * Read from the JSON key list as an array of strings; null until a load succeeds or setList is
	 * called.
	 */
	private ArrayList<String> list;

	public XcallIntfWhitenumber(){
	}
	public XcallIntfWhitenumber(String fname){
		loadFromFile(fname);
	}
	/**
	 * A null result returns false and keeps the current list; otherwise the parsed list reference
	 * is adopted as is.
	 */
	protected boolean Assign(XcallIntfWhitenumber result){
		if(result==null) return false;
		super.Assign(result);
		list = result.list;
		return true;
	}
	public ArrayList<String> getList() {
		return list;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
	@Override
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfWhitenumber";
			String jsonData=Common.readFileToString(fname);
			// Empty content returns false before any parsing.
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			// Parses into a new instance, so this object changes only when Assign accepts it.
			XcallIntfWhitenumber result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			try{
				// Malformed JSON is deleted, so it is not parsed again; a refused delete is only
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
		String url = CheckRunning.getAvailableBaseUrl()+"/whitenumber.php";
		// Example: base URL B and key string K give B/whitenumber.php?K.
		url+="?"+Common.getUKeyStr(0);
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfWhitenumber", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						// Writing only after a successful parse keeps a bad download from
						// replacing the cached file.
						if(loadFromFile(file.getAbsolutePath())){
							saveToFile();
						}
						break;
					default:
						break;
					}
					// Removed on every END message, whatever the result code.
					file.delete();
					break;
				}
				default:break;
				}
				// Each message is forwarded after local handling; a null callback is skipped.
				if(cb !=null)cb.execute(msg);
			}
		});
	}
	public boolean saveToFile(){
		final String tag = ".XcallIntfWhitenumber";
		Gson gson= new Gson();
		// The whole object is serialized, inherited fields included.
		String jsonData= gson.toJson(this);
		Debug.Log(tag,jsonData);
		boolean ret = false;
		OutputStream out = null;
		try {
			File file = new File(WhiteNumber.fileName);
			// Opening truncates the existing cache file.
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes());
			out.flush();
			// True only after write and flush succeed; a close failure is logged without changing
			// it.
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
