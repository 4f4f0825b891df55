/*
 * Keeps a list of number rules, each with a number, a prefix flag, a name, notes, an intercept
 * type and a user type, and stores the list as JSON in one file. loadFromFile fills the list
 * through Gson and Assign. The edit methods change entries in memory: some write the file at once
 * through Save or saveToFile, and others leave that to the caller. queryCTSByNumberType scans the
 * list in order and returns the user type of the first rule matching a number for a call or
 * message, or -1 if none matches.
 */
package elvetec.Xcall.blackwhite;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.XcallIntfResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BlackWhiteInfos extends XcallIntfResult {

	/**
	 * Null until a load or setCTS runs; addInfoToCTS does nothing and returns false while it is
	 * null.
	 */
	private ArrayList<BlackWhiteInfo> cts = null;

	public BlackWhiteInfos() {

	}

	public BlackWhiteInfos(String fname) {
		loadFromFile(fname);
	}

	/**
	 * Takes the parsed object's list reference rather than a copy. Returns false when Gson
	 * produced null, so loadFromFile reports that nothing was loaded.
	 */
	protected boolean Assign(BlackWhiteInfos result) {
		boolean ret;
		if (result == null) {
			ret = false;
		} else {
			super.Assign(result);
			cts = result.cts;			
			ret = true;
		}
		return ret;
	}

	public ArrayList<BlackWhiteInfo> getCTS() {
		return cts;
	}

	public void setCTS(ArrayList<BlackWhiteInfo> cts) {
		this.cts = cts;
	}

	public void clearCTS(int usertype) {
		boolean flag = false;
		if (cts != null && cts.size() > 0) {
			for (int i = 0; i < cts.size(); i++) {
				BlackWhiteInfo info = cts.get(i);
				if (info.getUserType() == usertype) {
					cts.remove(i);
					// Stepping back re-checks the element that slid into the freed slot. For
					// entries A and B of the same user type, removing A at 0 moves B to 0, and B
					// would be skipped without this step.
					i--;
					flag = true;					
				}
			}
			if (flag) {
				saveToFile(BlackWhiteActivity.bkwfilename);
			}
		}
	}

	/**
	 * Removes only the first entry matching both the number (ignoring case) and the user type, and
	 * does not write the file.
	 */
	public boolean clearCTSByNumber(String number, int usertype) {
		boolean ret = false;
		if (cts != null && cts.size() > 0) {

			for (int i = 0; i < cts.size(); i++) {
				BlackWhiteInfo info = cts.get(i);
				if (info.getNumber().equalsIgnoreCase(number)&&info.getUserType()==usertype) {
					cts.remove(i);
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Works as an upsert keyed on the number, ignoring case. A match has its fields overwritten in
	 * place and keeps its object; otherwise info is appended. The file is not written.
	 */
	public boolean addInfoToCTS(BlackWhiteInfo info) {
		boolean ret = false;

		if (cts == null) {

		} else if (cts.size() > 0) {
			int i = 0;
			while (i < cts.size()) {
				BlackWhiteInfo tempinfo = cts.get(i);
				if (tempinfo.getNumber().equalsIgnoreCase(info.getNumber())) {
					tempinfo.setSeg(info.isSeg());
					tempinfo.setName(info.getName());
					tempinfo.setNotes(info.getNotes());
					tempinfo.setType(info.getType());
					tempinfo.setUserType(info.getUserType());
					ret = true;
					break;
				}
				i++;
			}
			if (i >= cts.size()) {
				cts.add(info);
				ret = true;
			}
		} else {
			cts.add(info);
			ret = true;
		}
		return ret;
	}

	public boolean modifyInterceptType(String number, int itype) {
		boolean ret = false;
		if (number == null || cts == null) {
			return ret;
		}
		for (int i = 0; i < cts.size(); i++) {
			BlackWhiteInfo ti = cts.get(i);
			// Only user type 0 entries are touched, and only when the type really changes, so
			// setting the same type again returns false and skips the write.
			if (ti.getUserType()==0&&ti.getNumber().equalsIgnoreCase(number)&&ti.getType() != itype) {
				ti.setType(itype);					
				this.Save();
				ret=true;
				break;
			}
		}
		return ret;
	}

	public boolean modifyUserType(String number, int utype) {

		boolean flag = false;
		if (number == null || cts == null) {

		} else {
			for (int i = 0; i < cts.size(); i++) {
				BlackWhiteInfo ti = cts.get(i);
				if (number.equals(ti.getNumber())) {
					ti.setUserType(utype);
					// A type of -1 becomes 0, which queryCTSByNumberType treats as matching both
					// calls and messages.
					if (ti.getType() == -1) {
						ti.setType(0);
					}					
					this.Save();
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	public int queryCTSByNumberType(String number,boolean isCall){
		
		int ret=-1;
		
		if (number == null || cts == null) {

		} else {
			// Type 0 matches either event, 1 only calls and 2 only messages. Example: a prefix
			// rule "138" with type 0 and user type 1 matches the call "13812345678" through
			// startsWith and returns 1.
			int eventType=isCall?1:2;
			// The first match in list order wins, so an earlier prefix rule can hide a later exact
			// one.
			for (int i = 0; i < cts.size(); i++) {
				BlackWhiteInfo tempinfo = cts.get(i);								
				int type = tempinfo.getType();
							
				if (type == 0 || type == eventType) {
					if (tempinfo.isSeg()) {
						if (number.startsWith(tempinfo.getNumber())) {
							ret=tempinfo.getUserType();
							break;
						}
					} else {
						if (number.equals(tempinfo.getNumber())) {
							ret=tempinfo.getUserType();
							break;
						}
					}
				}
			}
		}		
		
		return ret;	
	}


	@Override
	public boolean loadFromFile(String fname) {
		boolean ret = false;
		try {
			String jsonData = Common.readFileToString(fname);
			// An empty read keeps the current list, creating one if needed, yet still returns
			// false.
			if ("".equals(jsonData)) {
				if (cts == null) {
					cts = new ArrayList<BlackWhiteInfo>();
				}
				ret = false;

			} else {

				Gson gson = new Gson();
				BlackWhiteInfos result = gson.fromJson(jsonData, this.getClass());
				ret = Assign(result);
			}
		} catch (final JsonSyntaxException e) {

			// Unparseable JSON deletes the file so the next load starts empty. cts keeps whatever
			// it held before, or starts empty so later adds work.
			Debug.printStackTrace(e);
			if (cts == null) {
				cts = new ArrayList<BlackWhiteInfo>();
			}

			try {
				File file = new File(fname);
				file.delete();

			} catch (SecurityException e1) {
				Debug.printStackTrace(e1);
			}
		}
		return ret;
	}

	public boolean saveToFile(String fname) {
		boolean ret = false;

		Gson gson = new Gson();
		// Gson also serialises inherited fields, so the file holds everything loadFromFile reads
		// back.
		String jsonData = gson.toJson(this);

		FileOutputStream foutputStream = null;
		try {
			File file = new File(fname);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opening the stream truncates an existing file, so the write replaces the old
			// content. getBytes uses the platform default charset.
			foutputStream = new FileOutputStream(file);
			byte[] buf = jsonData.getBytes();
			foutputStream.write(buf);
			foutputStream.flush();
			ret = true;
		} catch (final FileNotFoundException fe) {
			Debug.printStackTrace(fe);
		} catch (IOException ioe) {
			Debug.printStackTrace(ioe);
		} finally {
			if (foutputStream != null) {
				try {
					foutputStream.close();
				} catch (IOException e) {
					Debug.printStackTrace(e);
				}
			}
		}
		return ret;
	}

	public boolean Save() {
		return saveToFile(BlackWhiteActivity.bkwfilename);
	}

}
