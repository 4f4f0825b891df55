/*
 * Builds a search URL from a keyword and an engine name, and downloads the result page to a
 * temporary file. When the download ends successfully, the callback receives a WebResponseHtml
 * with the base URL and page text as msg.obj. The options field is shared by all searches on one
 * object.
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
import java.util.ArrayList;

public class WebSearcher {
	protected String options;
	private String logTag = ".WebSearcher";

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public static ArrayList<String> getSupportSE()
	{
		ArrayList<String> supportSE = new ArrayList<String>();
		supportSE.add("Baidu");
		supportSE.add("Google");
		return supportSE;
	}

	/**
	 * Any se other than "Baidu", null included, takes the second branch. options gets a default
	 * only while it is null and keeps that value afterwards, so the first engine searched on an
	 * object sets the query suffix for later searches on the other engine too.
	 */
	public void searchHtml(String keyword, XcallCallback cb, String se) {
		String baseUrl;
		String url;
		if ("Baidu".equals(se)) {
			baseUrl = "http://www.baidu.com";
			url = baseUrl + "/s?wd=" + URLEncoder.encode(keyword);
			if (options == null) {
				options = "&rn=20&cl=3&pn=10";
			}
		} else {
			baseUrl = "http://www.google.com.hk";
			url = baseUrl + "/search?q=" + URLEncoder.encode(keyword);
			if (options == null) {
				options = "&num=20&sa=G&site=webhp&prmd=imvns&nomo=1&biw=360&bih=640&oe=utf-8&newwindow=0";
			}
		}

		url += options;
		File file = Common.getTmpFile(".html");
		final WebResponseHtml page = new WebResponseHtml();
		page.setBaseUrl(baseUrl);

		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback() {
			@Override
			public void execute(Object result) {
				Message msg = (Message) result;
				Debug.Log(logTag, "search2 execute msg=" + msg.toString());
				switch (msg.what) {
				case WhatCode.END: {
					switch (msg.arg1)
					{
					case RetCode.OK:
						page.setHtmlData(Common.readFileToString(file.getAbsolutePath()));
						msg.obj = page;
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
				if (cb != null) {
					cb.execute(msg);
				}
			}
		});
	}
}
