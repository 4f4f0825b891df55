package elvetec.Xcall.Intf;

import android.content.Context;
import android.os.Message;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Reply of /checkrunning.php: the state of one interface server, the ad type, the share texts,
 * the Baidu stat switch and the lists of interface servers (main and backup). Kept only in
 * memory; CheckRunning copies what it needs into hosts.list.
 */
public class XcallIntfCheckRunning extends XcallIntfResult {
	public class ServerObject{
		// Field names are the JSON keys read by Gson.
		private String ul;		// base URL of an interface server

		public String getUl() {
			return ul;
		}
	}
	private String dbstatus;
	private String ad;
	private String apkurl;
	private String introurl;
	private String shm;
	private String shm1;
	private String shm2;
	private String bdmtj;
	private ArrayList<ServerObject> hosts;
	private ArrayList<ServerObject> hosts_bak;

	public XcallIntfCheckRunning(){
	}
	/**
	 * Every field is replaced together; a key missing from the JSON sets its field to null.
	 */
	@Override
	protected boolean Assign(XcallIntfResult r){
		if(r==null) return false;
		super.Assign(r);
		XcallIntfCheckRunning result = (XcallIntfCheckRunning) r;
		dbstatus = result.dbstatus;
		ad = result.ad;
		apkurl = result.apkurl;
		introurl = result.introurl;
		shm = result.shm;
		shm1 = result.shm1;
		shm2 = result.shm2;
		bdmtj = result.bdmtj;
		hosts = result.hosts;
		hosts_bak = result.hosts_bak;
		return true;
	}
	public String getDbstatus() {
		return dbstatus;
	}
	public String getAd() {
		return ad;
	}
	public String getApkUrl() {
		return apkurl;
	}
	public String getIntroUrl() {
		return introurl;
	}
	public String getShm() {
		return shm;
	}
	public String getShm1() {
		return shm1;
	}
	public String getShm2() {
		return shm2;
	}
	public String getBdmtj() {
		return bdmtj;
	}
	public ArrayList<ServerObject> getHosts() {
		return hosts;
	}
	public ArrayList<ServerObject> getHostsBak() {
		return hosts_bak;
	}
	/**
	 * Asks the server that CheckRunning currently picks (the default one while no list is known).
	 */
	public void loadFromRemote(Context context, final XcallCallback cb){
		loadFromRemote(context, CheckRunning.getAvailableBaseUrl(), cb);
	}
	/**
	 * Asks the server at baseUrl. cb gets every download message; when what is 2 with arg1 0 the
	 * reply has been parsed into this object first, so getStatus() tells whether that server runs
	 * (null when the reply could not be parsed).
	 */
	public void loadFromRemote(Context context, String baseUrl, final XcallCallback cb){
		String url = baseUrl+"/checkrunning.php";
		url+="?"+Common.getUKeyStr(0);
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback(){
			@Override
			public void execute(Object result){
				Message msg = (Message) result;
				Debug.Log(".XcallIntfCheckRunning", "downloadFile.execute msg="+msg.toString());
				switch(msg.what){
				case WhatCode.END:{
					switch(msg.arg1){
					case RetCode.OK:
						loadFromFile(file.getAbsolutePath());
						break;
					default:
						break;
					}
					file.delete();
					break;
				}
				default:break;
				}
				if(cb !=null)cb.execute(msg);
			}
		});
	}
}
