package elvetec.Xcall.blackwhite;

/**
 * One black/white list entry. BlackWhiteInfos saves the list with Gson, so the field names are the
 * JSON keys of the stored file.
 * type is the intercept type (0 calls and messages, 1 calls only, 2 messages only); userType is
 * the list (0 black, 1 white); seg marks a prefix ("segment") entry that matches every number
 * starting with it.
 */
public class BlackWhiteInfo {
	private String number;
	private String name;
	private String notes;
	private int type;
	private int userType;
	private boolean seg;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isSeg() {
		return seg;
	}

	public void setSeg(boolean seg) {
		this.seg = seg;
	}
}
