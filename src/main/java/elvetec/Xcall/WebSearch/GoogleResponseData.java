/*
 * Data part of a search-API reply as Gson fills it: a GoogleCursor and the GoogleResult list, each
 * null when absent from the JSON.
 */
package elvetec.Xcall.WebSearch;

import java.util.ArrayList;

public class GoogleResponseData {
	private GoogleCursor cursor ;
	public GoogleCursor getCursor() {
		return cursor;
	}
	public void setCursor(GoogleCursor cursor) {
		this.cursor = cursor;
	}
	public ArrayList<GoogleResult> getResults() {
		return results;
	}
	public void setResults(ArrayList<GoogleResult> results) {
		this.results = results;
	}
	private ArrayList<GoogleResult>results ;
	
}
