/*
 * Pairs a downloaded page's HTML text with the base URL of the site it came from.
 */
package elvetec.Xcall.WebSearch;

public class WebResponseHtml {
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getHtmlData() {
		return htmlData;
	}
	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}
	private String baseUrl ;
	private String htmlData ;
}
