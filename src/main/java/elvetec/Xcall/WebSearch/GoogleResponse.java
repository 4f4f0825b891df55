/*
 * Holds a parsed search-API reply made of a data section, a details string and a numeric status.
 * loadFromFile reads a saved reply file and parses it with Gson into a new object of the runtime
 * class. It then copies that object's three fields into this one through Assign. The file
 * constructor does the same load and drops its success flag.
 */
package elvetec.Xcall.WebSearch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.io.File;

public class GoogleResponse {
	private GoogleResponseData responseData ;

	public GoogleResponseData getResponseData() {
		return responseData;
	}
	public void setResponseData(GoogleResponseData responseData) {
		this.responseData = responseData;
	}
	public String getResponseDetails() {
		return responseDetails;
	}
	public void setResponseDetails(String responseDetails) {
		this.responseDetails = responseDetails;
	}
	public int getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}
	private String responseDetails ;
	private int responseStatus ;	
	
	public GoogleResponse()
	{
	}
	public GoogleResponse(String fname)
	{
		loadFromFile(fname);
	}
	/**
	 * Copies field references from result; a null result leaves this object unchanged and returns
	 * false.
	 */
	protected boolean Assign(GoogleResponse result) {
		boolean assigned = false;
		if (result == null) {
			assigned = false;
		} else {
			this.responseData = result.responseData;
			this.responseDetails = result.responseDetails;
			this.responseStatus = result.responseStatus;
			assigned = true;
		}
		return assigned;
	}
	public boolean loadFromFile(String fname) {
		boolean ret;
		try {
			String tag = ".GoogleResponse";
			String jsonData = Common.readFileToString(fname);
			if ("".equals(jsonData)) {
				ret = false;
			} else {
				Debug.Log(tag, jsonData);
				Gson gson = new Gson();
				GoogleResponse result = gson.fromJson(jsonData, this.getClass());
				ret = this.Assign(result);
			}
		} catch (JsonSyntaxException e) {
			Debug.printStackTrace(e);
			ret = false;
			try {
				File file = new File(fname);
				file.delete();
			} catch (SecurityException se) {
				Debug.printStackTrace(se);
			}
		}
		return ret;
	}	

}
