package elvetec.Xcall.Intf;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the interface replies. Every reply of the interface server carries status, "OK" or an
 * error text; the subclasses add their own Gson fields and copy them in Assign.
 */
public class XcallIntfResult {
	// Field names are the JSON keys read and written by Gson.
	private String status;

	public XcallIntfResult(){
	}
	public XcallIntfResult(String fname){
		loadFromFile(fname);
	}
	/**
	 * Copies the fields of this class from result; a null result fails.
	 */
	protected boolean Assign(XcallIntfResult result){
		if(result==null) return false;
		status = result.status;
		return true;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfResult";
			String jsonData=Common.readFileToString(fname);
			// An empty read leaves the current status unchanged and reports failure.
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			XcallIntfResult result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			// A file that is not valid JSON is deleted so it is not parsed again.
			try{
				File file = new File(fname);
				file.delete();
			}catch(SecurityException e1){
				Debug.printStackTrace(e1);
			}
			return false;
		}
	}
	/**
	 * Writes this object's Gson JSON to fname.
	 */
	public boolean saveToFile(String fname){
		final String tag = ".XcallIntfResult";
		Gson gson= new Gson();
		String jsonData= gson.toJson(this);
		Debug.Log(tag,jsonData);
		boolean ret = false;
		OutputStream out = null;
		try {
			File file = new File(fname);
			// This overwrites the whole file; a write error returns false and can leave it partial.
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes());
			out.flush();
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
