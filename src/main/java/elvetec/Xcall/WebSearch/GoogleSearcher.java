/*
 * Adds a JSON API search to WebSearcher's HTML search. searchApi downloads the API reply for a
 * keyword into a temporary file, and when the download ends well it parses the file into a
 * GoogleResponse. It then deletes the file and forwards the Message to the caller's callback.
 */
package elvetec.Xcall.WebSearch;

import android.os.Message;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.Download;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.net.URLEncoder;

public class GoogleSearcher extends WebSearcher{
	private String logTag = ".GoogleSearcher";
	private String baseUrlApi = "http://ajax.googleapis.com/ajax/services/search/web?v=1.0";
	/**
	 * Searches through the web search API.
	 * @param keyword the search keyword
	 * @param cb receives the download Message; when msg.what is 2 and msg.arg1 is 0,
	 * msg.obj holds the parsed GoogleResponse.
	 */
	public void searchApi(String keyword, XcallCallback cb)
	{
		String url = baseUrlApi+"&q="+URLEncoder.encode(keyword);
		// The default is stored in the shared options field, so later calls on this object,
		// searchHtml included, reuse it instead of their own defaults.
		if (options == null)
		{
			options = "&hl=en&rsz=small";
		}
		url += options;

		File file = Common.getTmpFile(".gsr");
		String fname = file.getAbsolutePath();
		Download.downloadFile(url, fname, new XcallCallback(){
			@Override
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "search execute msg="+msg.toString());
				switch(msg.what)
				{
				case WhatCode.END:
				{
					// On the end message obj is cleared first, so a failed download hands the
					// caller null.
					msg.obj = null;
					switch(msg.arg1)
					{
					case RetCode.OK:
						msg.obj = new GoogleResponse(fname);
						break;
					default:
						break;
					}
					file.delete();
				}
				break;
				default:
					break;
				}
				if (cb != null)
				{
					cb.execute(msg);
				}
			}});
	}

    public void searchHtml(String keyword, XcallCallback cb)
    {
    	super.searchHtml(keyword, cb,"Google");	
    }
}
