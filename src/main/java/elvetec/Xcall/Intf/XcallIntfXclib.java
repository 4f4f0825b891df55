/*
 * Reads and writes a tree of XclibObject entries as JSON, with no network step in this class.
 * loadFromFile parses a file with Gson into a new instance, and Assign copies its libs list in.
 * saveToFile writes the whole object to the path from UpdateService.getXclibListFile(), replacing
 * what was there. A save after a load writes the same fields back out, nested f lists included.
 */
package elvetec.Xcall.Intf;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Update.UpdateService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class XcallIntfXclib extends XcallIntfResult{
	public class XclibObject{
		// Field names are the JSON keys read and written by Gson.
		private String n;
		/**
		 * Held as a Java byte, so its range is -128 to 127.
		 */
		private byte v;
		private int r;
		private int sz;
		/**
		 * Each element may hold its own f list, so entries nest to any depth; null where the key
		 * is absent.
		 */
		private ArrayList<XclibObject> f;
		
		public String getN() {
			return n;
		}
		public void setN(String n) {
			this.n = n;
		}
		public byte getV() {
			return v;
		}
		public void setV(byte v) {
			this.v = v;
		}
		public int getR() {
			return r;
		}
		public void setR(int r) {
			this.r = r;
		}
		public int getSZ() {
			return sz;
		}
		public void setSZ(int sz) {
			this.sz = sz;
		}
		public ArrayList<XclibObject> getF() {
			return f;
		}
		public void setF(ArrayList<XclibObject> f) {
			this.f = f;
		}
	}
	/**
	 * Read from the JSON key libs; Gson follows this field name, not the getter and setter names.
	 */
	private ArrayList<XclibObject> libs;

	public XcallIntfXclib(){
	}
	public XcallIntfXclib(String fname){
		loadFromFile(fname);
	}
	/**
	 * A null result returns false and keeps libs; otherwise the parsed list reference is adopted
	 * without copying.
	 */
	protected boolean Assign(XcallIntfXclib result){
		if(result==null) return false;
		super.Assign(result);
		libs = result.libs;
		return true;
	}
	public ArrayList<XclibObject> getLibaraies() {
		return libs;
	}
	public void setLibaraies(ArrayList<XclibObject> libaraies) {
		this.libs = libaraies;
	}
	@Override
	public boolean loadFromFile(String fname){
		try{
			final String tag = ".XcallIntfXclib";
			String jsonData=Common.readFileToString(fname);
			// Empty content returns false and leaves libs unchanged.
			if("".equals(jsonData))
				return false;
			Debug.Log(tag,jsonData);
			Gson gson= new Gson();
			// Parsing into a separate instance keeps a failed parse from touching this object.
			XcallIntfXclib result=gson.fromJson(jsonData,this.getClass());
			return Assign(result);
		} catch(JsonSyntaxException e){
			Debug.printStackTrace(e);
			try{
				// Malformed JSON is deleted so it is not read again; a refused delete is only
				// logged.
				File file = new File(fname);
				file.delete();
			}catch(SecurityException e1){
				Debug.printStackTrace(e1);
			}
			return false;
		}
	}
	public boolean saveToFile(){
		final String tag = ".XcallIntfXclib";
		Gson gson= new Gson();
		// Gson includes inherited fields, so base fields are written alongside libs.
		String jsonData= gson.toJson(this);
		Debug.Log(tag,jsonData);
		boolean ret = false;
		OutputStream out = null;
		try {
			File file = new File(UpdateService.getXclibListFile());
			// The target file is truncated on open, so the old list is replaced.
			out = new FileOutputStream(file);
			out.write(jsonData.getBytes());
			out.flush();
			// Set only after write and flush succeed; a close failure is logged but the result
			// stays true.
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
