/*
 * Runs an HTML search through WebSearcher with the engine name "Baidu", and reads a result count
 * out of a saved page by taking the text between two fixed markers.
 */
package elvetec.Xcall.WebSearch;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.XcallCallback;

public class BaiduSearcher extends WebSearcher{
	private String logTag = ".BaiduSearcher";
	
    public void searchHtml(String keyword, XcallCallback cb)
    {
    	super.searchHtml(keyword, cb,"Baidu");	
    }
    
	/**
	 * Returns 0 when the file is empty, a marker is missing or the text between the markers isn't
	 * an integer. Example: "<div id=resultStats>About 1234 results<nobr>" yields " 1234 ", which
	 * trims and parses to 1234.
	 */
	protected int resolveWebSearchCount(String fname) {
		String datastr = Common.readFileToString(fname);

		Debug.Log(logTag, "resolveWebSearchCount, datastr("+ datastr.length()+"):"+datastr);
		int count = 0;
		if ("".equals(datastr))
		{
			return count;
		}
		String startMarker = "<div id=resultStats>About";
		String endMarker = "results<nobr>";

		try {
			int start = datastr.indexOf(startMarker);
			if (start >= 0) {
				int end = datastr.indexOf(endMarker, start + startMarker.length());
				if (end > start + startMarker.length()) {
					String countText = datastr.substring(start + startMarker.length(), end);
					Debug.Log(logTag, "resolveWebSearchCount countText=["+countText+"]");
					count	= Integer.valueOf(countText.trim());
				}
				else
				{
					Debug.Log(logTag, "Not found endMarker");
				}
			}
			else
			{
				Debug.Log(logTag, "Not found startMarker");
			}
		} 
		catch(IndexOutOfBoundsException e)
		{
			Debug.printStackTrace(e);
		}
		catch(NumberFormatException e)
		{
			Debug.printStackTrace(e);			
		}
		return count;
	}
}
