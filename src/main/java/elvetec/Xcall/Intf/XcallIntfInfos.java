package elvetec.Xcall.Intf;

import java.util.ArrayList;

/**
 * Reply of /infos.php for one number: the base info counters and a page of comments, newest
 * first. InfosActivity downloads it into its cache files, reads them through this class and
 * saves the merged main list back with saveToFile.
 */
public class XcallIntfInfos extends XcallIntfResult {
	public class InfoObject{
		// Field names are the JSON keys read and written by Gson.
		private String on;		// who said it (the poster)
		private String ed;		// time of the comment, "yyyy-MM-dd HH:mm:ss"
		private String ct;		// the comment text
		private String ol;		// where the poster is from (location)

		public String getOn() {
			return on;
		}
		public String getEd() {
			return ed;
		}
		public String getCt() {
			return ct;
		}
		public String getOl() {
			return ol;
		}
	}
	private int exc;	// exposure count
	private int sc;		// query count (hotness)
	private int ai;		// alert index
	private int esc;
	private int esv;
	private int est;
	private ArrayList<InfoObject> cts;

	public XcallIntfInfos(){
	}
	public XcallIntfInfos(String fname){
		loadFromFile(fname);
	}
	/**
	 * The counters and the comment list are replaced together; the list is shared, not copied.
	 */
	@Override
	protected boolean Assign(XcallIntfResult r){
		if(r==null) return false;
		super.Assign(r);
		XcallIntfInfos result = (XcallIntfInfos) r;
		exc = result.exc;
		sc = result.sc;
		ai = result.ai;
		esc = result.esc;
		esv = result.esv;
		est = result.est;
		cts = result.cts;
		return true;
	}
	public int getExc() {
		return exc;
	}
	public void setExc(int exc) {
		this.exc = exc;
	}
	public int getSc() {
		return sc;
	}
	public void setSc(int sc) {
		this.sc = sc;
	}
	public int getAi() {
		return ai;
	}
	public void setAi(int ai) {
		this.ai = ai;
	}
	public int getEsc() {
		return esc;
	}
	public void setEsc(int esc) {
		this.esc = esc;
	}
	public int getEsv() {
		return esv;
	}
	public void setEsv(int esv) {
		this.esv = esv;
	}
	public int getEst() {
		return est;
	}
	public void setEst(int est) {
		this.est = est;
	}
	public ArrayList<InfoObject> getCTS() {
		return cts;
	}
	public void setCTS(ArrayList<InfoObject> cts) {
		this.cts = cts;
	}
}
