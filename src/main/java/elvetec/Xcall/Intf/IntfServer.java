package elvetec.Xcall.Intf;

/**
 * One interface server as CheckRunning keeps it in hosts.list: its base URL and the last status
 * and database status it reported ("OK" when usable, "FAIL" when it could not be reached).
 */
public class IntfServer {
	// Field names are the JSON keys CheckRunning writes to hosts.list through Gson.
	private String baseUrl;
	private String status;
	private String dbstatus;

	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDbstatus() {
		return dbstatus;
	}
	public void setDbstatus(String dbstatus) {
		this.dbstatus = dbstatus;
	}
}
