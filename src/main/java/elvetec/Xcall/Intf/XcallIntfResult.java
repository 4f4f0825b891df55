package elvetec.Xcall.Intf;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.io.File;

/**
 * Base of the interface replies. Every reply of the interface server carries status, "OK" or an
 * error text; the subclasses add their own Gson fields and overload Assign with their own type.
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
}
