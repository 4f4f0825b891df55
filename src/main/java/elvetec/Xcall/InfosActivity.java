/*
 * Shows the messages reported about one phone number, passed in the "number" extra, and has a
 * second tab with web search results for that number. The message list is cached as one file per
 * number under infodir. loadMessage parses that file when it exists and then asks the server only
 * for newer entries; when no file exists it downloads the whole list first. Each download or parse
 * step reports through XcallCallback messages whose what codes (START, NEW, NEW_AT_FIRST,
 * NEW_AT_LAST, END_ALL) loadCB turns into view changes and toasts. layoutContent is shared by both
 * tabs: a base-info panel at index 0, then message rows and a trailing "more" row, or the web view
 * in place of the rows.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.Intf.Download;
import elvetec.Xcall.Intf.XcallIntfInfos;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.WebSearch.GoogleResponse;
import elvetec.Xcall.WebSearch.GoogleSearcher;
import elvetec.Xcall.WebSearch.WebResponseHtml;
import elvetec.Xcall.WebSearch.WebSearcher;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.follow.FollowCommon;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class InfosActivity extends Activity implements View.OnClickListener {	
	/**
	 * Root of the per-number cache. Files go in a subdirectory named after the first three digits
	 * of the number.
	 */
	public  static String infodir = Common.getBasePath() + "/infos";
	TextView titleInfo;
	LinearLayout layoutContent;
	XcallPopupWin popupWin;
	WebView webView;

	private AdapterView.OnItemClickListener listener;
	/**
	 * fnameMain is the cached full list, fnameMore receives older pages and fnameNew receives
	 * newer entries. lastTime is the time of the last row appended, which is sent as the d= cursor
	 * when more entries are requested.
	 */
	private String number, fnameMain, fnameMore, fnameNew, lastTime;
	/**
	 * Id of the selected tab button. insertItem and insertMoreItem do nothing while it is
	 * btnTabOther.
	 */
	private int currTabId;
	private String logTag = ".InfosActivity";
	ProgressBar progressMain, progressTitle;
	View layoutBaseInfo;
	ScrollView scrollBox;
	/**
	 * In-memory copy of the main list. loadNewMessage merges new entries into it and saves it back
	 * to fnameMain.
	 */
	XcallIntfInfos XcInfos;
    /**
     * Index into WebSearcher.getSupportSE(), advanced on each web tab click so that the search
     * engines take turns.
     */
    private int seId = 0;
	
   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The window feature must be requested before setContentView adds content, so this comes
    	// first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	XcallAd.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.infos);

    	Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
    	btnRefresh.setOnClickListener(this);

    	Button btnNewMsg = (Button)findViewById(R.id.btnNewMsg);
    	btnNewMsg.setOnClickListener(this);

    	Button btnTabInfo = (Button)findViewById(R.id.btnTabInfo);
    	btnTabInfo.setOnClickListener(this);

    	Button btnTabOther = (Button)findViewById(R.id.btnTabOther);
    	btnTabOther.setOnClickListener(this);
    	
    	Button btnOptions = (Button)findViewById(R.id.btnOptions);
    	btnOptions.setOnClickListener(this);
    	
    	Button titleBack = (Button)findViewById(R.id.titleBack);
    	titleBack.setOnClickListener(this);

    	layoutContent = (LinearLayout)findViewById(R.id.layoutContent);

    	titleInfo = (TextView)findViewById(R.id.titleInfo);
    	
    	scrollBox = (ScrollView)findViewById(R.id.scrollBox);
    	    	
    	progressMain = (ProgressBar)findViewById(R.id.progress_main);
    	progressTitle = (ProgressBar)findViewById(R.id.progress_title);

    	Intent startIntent = getIntent();
    	Bundle bundle = startIntent.getExtras();
    	if( bundle != null )
    	{
    		Debug.Log(logTag, "Bundle key:" + bundle.keySet().toString());
    	}else
    	{
    		Debug.Log(logTag, "Bundle is null");    		
    	}
        number = startIntent.getStringExtra("number");
        Debug.Log(logTag, "onCreate, number=" + number);

        // The first three characters become the cache subdirectory name, so shorter numbers are
        // rejected and the activity closes at once.
        if( this.number == null || this.number.equals("") || this.number.length() < 3 )
        {
        	Common.showToast(this, "号码参数错误");
        	this.finish();
        	return;
        }
        else
        {
        	String subdir = number.substring(0,3);
        	// Example: number "13800000000" gives infodir/138/13800000000.info, plus _more.info
        	// and _new.info beside it.
        	fnameMain = infodir + "/" + subdir + "/" + number + ".info";
        	fnameMore = infodir + "/" + subdir + "/" + number + "_more.info";
        	fnameNew = infodir + "/" + subdir + "/" + number + "_new.info";
        	// The number is pasted into a path. A value with ".." segments could resolve outside
        	// infodir, so every one of the three paths is checked before any file is read or
        	// written.
        	if( !isInsideDir(infodir, fnameMain) || !isInsideDir(infodir, fnameMore) || !isInsideDir(infodir, fnameNew) )
        	{
        		Common.showToast(this, "号码参数错误");
        		this.finish();
        		return;
        	}
        }
          
        currTabId = R.id.btnTabInfo;
        // Starts on the info tab. This either parses the cached file and fetches newer entries, or
        // downloads the full list.
        this.loadMessage(this.number, loadCB);
        
    	titleInfo = (TextView)findViewById(R.id.titleInfo);
        if( number != null )
        {
		    String loc = LOP.getLocation(number);

       		// The title shows the number followed by the result of LOP.getLocation in parentheses.
       		titleInfo.setText(number + "(" + loc + ")");
       	}
        	
        LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
        // Ads load asynchronously into the adview container. Loading does not block creation.
        XcallAd.loadAdAsync(ad_container);	
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Both paths are made canonical, so "." and ".." segments and links are resolved before the
     * comparison. The trailing separator rejects the base directory itself and sibling names that
     * share its prefix, such as infos2. An IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String path)
    {
    	try
    	{
    		String basePath = new File(base).getCanonicalPath();
    		String filePath = new File(path).getCanonicalPath();
    		return filePath.startsWith(basePath + File.separator);
    	}
    	catch(IOException e)
    	{
    		return false;
    	}
    }
    
    /**
     * Title spinner follows visible. The large central spinner shows only while layoutContent is
     * empty, so it does not cover rows already shown. Hiding also hides the "more" row's spinner
     * if that row exists.
     */
    void progressShow(int visible)
    {
    	this.progressTitle.setVisibility(visible);
    	this.progressTitle.invalidate();
    	if( layoutContent.getChildCount() <= 0 )
    		this.progressMain.setVisibility(visible);
    	else
    	{
    		this.progressMain.setVisibility(View.INVISIBLE);
    	}
    	if( visible == View.INVISIBLE )
    	{
	    	ProgressBar progressMore = (ProgressBar)findViewById(R.id.progress_more);
	    	if( progressMore != null )
	    		progressMore.setVisibility(View.INVISIBLE);
    	}    	
    }
    
    /**
     * When the cached file loads, newMessage then fetches only entries newer than the cached ones.
     * Otherwise the full list is downloaded, and loadFromLocal then parses it.
     */
    void loadMessage(final String number, final XcallCallback cb)
    {
    	if( number != null )
    	{
    		if( !this.loadFromLocal(number, cb) )
    		{
    			loadFromRemote(number, cb);
    		}
    		else
    			newMessage(number, cb);
    	}
    }
    
    /**
     * Returns true only when fnameMain exists as a regular file. In that case the rows are cleared
     * and refilled, and the whole START, NEW, NEW_AT_LAST... END_ALL sequence is sent to cb before
     * this returns.
     */
    boolean loadFromLocal(final String number, final XcallCallback cb)
    {
    	boolean ret = false;
    	
    	Debug.Log(logTag, "loadFromLocal number=" + number);
    	File infoFile = new File(fnameMain);
    	
    	if( infoFile.exists() && infoFile.isFile() )
    	{
    		ret = true;
    		progressShow(View.VISIBLE);
    		clearItems();
    		
    		// One Message is reused for every callback, with its fields rewritten before each
    		// execute call.
    		Message msg = new Message();
    		
    		if( cb != null )
    		{
    			msg.what = WhatCode.START;
    			cb.execute(msg);
    		}
    		
    		// Rebuilt from the file, which replaces any earlier in-memory list.
    		XcInfos = new XcallIntfInfos(fnameMain);
    		if( "OK".equals(XcInfos.getStatus()) )
    		{
	    		if( cb != null )
	    		{
	    			// NEW carries the whole object, so loadCB can fill the base-info panel before
	    			// any row is added.
	    			msg.what = WhatCode.NEW;
	    			msg.obj = XcInfos;
	    			cb.execute(msg);
	    		}    			

	    		ArrayList<XcallIntfInfos.InfoObject> cts = XcInfos.getCTS();
	    		if( cts != null )
	    		{
		    		Iterator<XcallIntfInfos.InfoObject> iterator = cts.iterator();
		    		while(iterator.hasNext())
		    		{
		    			XcallIntfInfos.InfoObject info = iterator.next();
		    			if( cb != null )
		    			{
		    				msg.what = WhatCode.NEW_AT_LAST;
		    				msg.obj = info;
		    				cb.execute(msg);
		    			}
		    		}
		    		
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.OK;
		    		// arg2 carries the number of rows, which loadCB shows in its toast. Zero rows
		    		// still count as OK.
		    		msg.arg2 = cts.size();
	    		}
	    		else
	    		{
	    			Debug.Log(logTag, "cts == null");	    			
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.NOT_ANY_DATA;    				    			
	    		}
    		}
    		else
    		{
	    		msg.what = WhatCode.END_ALL;
	    		msg.arg1 = RetCode.STATUS_NOT_OK;
	    		// The bad status text travels in obj.
	    		msg.obj = XcInfos.getStatus();
	    		// XcInfos is reset to an empty list with status "OK", so that the newMessage call
	    		// that follows can merge fresh entries into it and save it.
	    		this.XcInfos.setCTS(null);
	    		this.XcInfos.setStatus("OK");
    		}
    		
    		if( cb != null )
    		{
    			cb.execute(msg);
    		}  		    		
    		
    	}

    	return ret;
    }
    
    /**
     * Always returns true. The result arrives later through the download callback.
     */
    boolean loadFromRemote(final String number, final XcallCallback cb)
    {
    	progressShow(View.VISIBLE);
    	Debug.Log(logTag, "loadFromRemote number=" + number);
    	
    	// Without a d= parameter the server is asked for the full list, and it is written straight
    	// to fnameMain.
    	String url = CheckRunning.getAvailableBaseUrl() + "/infos.php?n=" + URLEncoder.encode(number);
    	url = url + "&" + Common.getUKeyStr(0);
    	Download.downloadFile(url, fnameMain, new XcallCallback(){

			@Override
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "downloadFile.execute msg=" + msg.toString());
				switch(msg.what)
				{
				case WhatCode.END:
					switch( msg.arg1 )
					{
					case RetCode.OK:
						// The downloaded file is parsed at once. loadFromLocal sends its own START
						// to END_ALL sequence to cb.
						loadFromLocal(number, cb);
						break;
					default:
						// Any failed download becomes a single END_ALL with NET_ERROR, so loadCB
						// hides the spinners and shows the network error toast.
						msg.what = WhatCode.END_ALL;
						msg.arg1 = RetCode.NET_ERROR;
						break;
					}
					break;					
				default:
					break;
				}
				
	    		// Every message is passed on, including the END that follows a successful parse.
	    		// loadCB has no END case, so with loadCB that message has no effect.
	    		if( cb != null )
	    		{
	    			cb.execute(msg);
	    		}				
			}
    		
    	});
    	return true;
    }
	
    /**
     * Fetches older entries into fnameMore. The d= cursor is the time of the last row shown, so
     * the page continues the list. Without a cursor the request matches the plain full-list
     * request.
     */
    boolean moreMessage(final String number, final XcallCallback cb)
    {
    	ProgressBar progressMore = (ProgressBar)findViewById(R.id.progress_more);
    	if( progressMore != null )
    		progressMore.setVisibility(View.VISIBLE);
    	
    	Debug.Log(logTag, "moreMessage number=" + number);
    	
    	String url = CheckRunning.getAvailableBaseUrl() + "/infos.php?n=" + URLEncoder.encode(number);
    	url = url + "&" + Common.getUKeyStr(0);
    	if( lastTime != null )
    		url = url + "&d=" + URLEncoder.encode(lastTime);
    	Download.downloadFile(url, fnameMore, new XcallCallback(){
			@Override
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "downloadFile.execute msg=" + msg.toString());
				switch(msg.what)
				{
				case WhatCode.END:
					switch( msg.arg1 )
					{
					case RetCode.OK:
						loadMoreMessage(number, cb);
						break;
					default:
						msg.what = WhatCode.END_ALL;
						msg.arg1 = RetCode.NET_ERROR;
						break;
					}
					break;					
				default:
					break;
				}
				
	    		if( cb != null )
	    		{
	    			cb.execute(msg);
	    		}					
			}
    		
    	});
    	
    	return true;
    }

    /**
     * Appends each parsed entry as NEW_AT_LAST, so lastTime moves to the newest last row each
     * time. The NEW message also refreshes the base-info counts. Nothing happens if the file is
     * missing.
     */
    protected void loadMoreMessage(final String number, final XcallCallback cb) {
    	Debug.Log(logTag, "loadMoreMessage number=" + number);
    	File infoFile = new File(fnameMore);
    	
    	if( infoFile.exists() && infoFile.isFile() )
    	{
    		progressShow(View.VISIBLE);    		    		
    		
    		Message msg = new Message();
    		if( cb != null )
    		{
    			msg.what = WhatCode.START;
    			cb.execute(msg);
    		}
    		
    		XcallIntfInfos moreInfos = new XcallIntfInfos(fnameMore);
    		if( "OK".equals(moreInfos.getStatus()) )
    		{
	    		if( cb != null )
	    		{
	    			msg.what = WhatCode.NEW;
	    			msg.obj = moreInfos;
	    			cb.execute(msg);
	    		}
	    		
	    		ArrayList<XcallIntfInfos.InfoObject> cts = moreInfos.getCTS();
	    		if( cts != null )
	    		{
		    		Iterator<XcallIntfInfos.InfoObject> iterator = cts.iterator();
		    		while(iterator.hasNext())
		    		{
		    			XcallIntfInfos.InfoObject info = iterator.next();
		    			if( cb != null )
		    			{
		    				msg.what = WhatCode.NEW_AT_LAST;
		    				msg.obj = info;
		    				cb.execute(msg);
		    			}
		    		}
		    		
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.OK;
		    		msg.arg2 = cts.size();
	    		}
	    		else
	    		{
	    			Debug.Log(logTag, "cts == null");	    			
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.NOT_ANY_DATA;    				    			
	    		}
    		}
    		else
    		{
	    		msg.what = WhatCode.END_ALL;
	    		msg.arg1 = RetCode.STATUS_NOT_OK;
	    		msg.obj = moreInfos.getStatus();    			
    		}
    		
    		if( cb != null )
    		{
    			cb.execute(msg);
    		}  		    		
    		
    		// The page file is removed after parsing, and this method only acts when it exists, so
    		// an old page is never parsed twice.
    		infoFile.delete();
    	}
		
	}
    
    /**
     * Turns load progress into UI changes. START shows spinners. NEW updates the summary panel.
     * NEW_AT_FIRST and NEW_AT_LAST insert one row at the top or bottom. END_ALL hides spinners and
     * shows a toast chosen by arg1. Other what codes, such as END, are ignored.
     */
    private XcallCallback loadCB = new XcallCallback(){
		@Override
		public void execute(Object result) {
    		Message msg = (Message)result;
    		Debug.Log(logTag, "loadCB.execute msg=" + msg.toString());
    		
    		switch(msg.what)
			{
			case WhatCode.START:
				progressShow(View.VISIBLE);
				break;
			case WhatCode.END_ALL:
				progressShow(View.INVISIBLE);
				switch( msg.arg1 )
				{
				case RetCode.OK:
					// Only a successful load adds the "more" row. insertMoreItem adds it at most
					// once.
					insertMoreItem();
					if( msg.arg2 == 0 )
						Common.showToast(InfosActivity.this, getString(R.string.ok_not_data));
					else
						Common.showToast(InfosActivity.this, String.format(getString(R.string.ok_with_count), msg.arg2));
					break;
				case RetCode.NOT_ANY_DATA:
					Common.showToast(InfosActivity.this,getString(R.string.not_any_data));
					break;
				case RetCode.NET_ERROR:
					Common.showToast(InfosActivity.this, getString(R.string.net_error));
					break;
				case RetCode.STATUS_NOT_OK:
					Common.showToast(InfosActivity.this, getString(R.string.status_not_ok));
					break;
				}
				break;
				
			case WhatCode.NEW:
				updateBaseInfo((XcallIntfInfos)msg.obj);
				// For a number that is already followed, each NEW also calls
				// FollowCommon.UpdateStatus with 0.
				if( FollowCommon.isExistFollow(InfosActivity.this.number) )
				{
					FollowCommon.UpdateStatus(InfosActivity.this.number, 0);
				}				
				break;
				
			case WhatCode.NEW_AT_FIRST:
				insertItem((XcallIntfInfos.InfoObject)msg.obj, true);
				break;

			case WhatCode.NEW_AT_LAST:
				XcallIntfInfos.InfoObject info = (XcallIntfInfos.InfoObject)msg.obj;
				// Entries are assumed to arrive oldest last, so the last one seen becomes the
				// cursor for moreMessage.
				lastTime = info.getEd();
				
				insertItem(info, false);
				break;
			}
		}
    };
    
    /**
     * Asks only for entries after the first cached entry's time (new=1&d=). With no cached
     * entries, the plain full-list query is sent, and the result goes to fnameNew, not fnameMain.
     */
    private void newMessage(String number, XcallCallback cb)
    {
    	Debug.Log(logTag, "newMessage number=" + number);
    	
    	// If no list has been parsed yet, an empty list marked "OK" is used, so loadNewMessage has
    	// something to merge into.
    	if( XcInfos == null )
    	{
    		XcInfos = new XcallIntfInfos(fnameMain);
    		XcInfos.setStatus("OK");
    	}
    	
    	progressShow(View.VISIBLE);
    	
    	String firstTime = null;
    	ArrayList<XcallIntfInfos.InfoObject> cts = this.XcInfos.getCTS();
    	if( cts != null && cts.size() > 0 )
    	{
    		// The first element is taken as the newest entry. The server is asked for anything
    		// after its time.
    		firstTime = cts.get(0).getEd();
    	}
    	
    	String url = CheckRunning.getAvailableBaseUrl() + "/infos.php?n=" + URLEncoder.encode(number);
    	url = url + "&" + Common.getUKeyStr(0);
    	if( firstTime != null )
    		url = url + "&new=1&d=" + URLEncoder.encode(firstTime);    	
    	Download.downloadFile(url, fnameNew, new XcallCallback(){

			@Override
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "downloadFile.execute msg=" + msg.toString());
				switch(msg.what)
				{
				case WhatCode.END:
					// The spinner is hidden here before parsing. loadNewMessage shows it again,
					// and its END_ALL hides it.
					progressShow(View.INVISIBLE);
					
					switch( msg.arg1 )
					{
					case RetCode.OK:
						loadNewMessage(number, cb);
						break;
					default:
						msg.what = WhatCode.END_ALL;
						msg.arg1 = RetCode.NET_ERROR;
						break;
					}
					break;					
				default:
					break;
				}
				
	    		if( cb != null )
	    		{
	    			cb.execute(msg);
	    		}				
			}
    		
    	});
    }
    
    /**
     * Merges new entries into the top of both the screen and XcInfos, trims the list and saves it
     * to fnameMain, so the next launch starts from the merged list.
     */
    protected void loadNewMessage(String number, XcallCallback cb) {
    	Debug.Log(logTag, "loadNewMessage number=" + number);
    	File infoFile = new File(fnameNew);
    	
    	if( infoFile.exists() && infoFile.isFile() )
    	{
    		progressShow(View.VISIBLE);    		    		
    		
    		Message msg = new Message();
    		if( cb != null )
    		{
    			msg.what = WhatCode.START;
    			cb.execute(msg);
    		}
    		
    		XcallIntfInfos newInfos = new XcallIntfInfos(fnameNew);
    		if( "OK".equals(newInfos.getStatus()) )
    		{
	    		if( cb != null )
	    		{
	    			msg.what = WhatCode.NEW;
	    			msg.obj = newInfos;
	    			cb.execute(msg);
	    		}    			

	    		// ctsNew is assumed to be newest first, like the main list.
	    		ArrayList<XcallIntfInfos.InfoObject> ctsNew = newInfos.getCTS();
	    		ArrayList<XcallIntfInfos.InfoObject> ctsMain;
	    		if( ctsNew != null )
	    		{	    			
	    			if(XcInfos == null )
	    			{
	    				XcInfos = new XcallIntfInfos(fnameMain);
	    				XcInfos.setStatus("OK");
	    			}
	    			
	    			ctsMain = XcInfos.getCTS();
	    			if( ctsMain == null )
					{
						XcInfos.setCTS(new ArrayList<XcallIntfInfos.InfoObject>());
	    				ctsMain = XcInfos.getCTS();
					}
	    			
	    			// newest entries end up at the front of the main list
	    			for(int i = ctsNew.size() - 1; i >= 0; i--)
	    			{
	    				// Example: ctsNew [A,B,C] and main [D,E]. Adding C, then B, then A at
	    				// index 0 gives [A,B,C,D,E], and each row view goes to the top the same
	    				// way.
	    				XcallIntfInfos.InfoObject info = ctsNew.get(i);
	    				// A null entry is skipped, and so is every entry when cb is null, since
	    				// the list add sits inside this check.
	    				if( cb != null && info != null )
		    			{
		    				msg.what = WhatCode.NEW_AT_FIRST;
		    				msg.obj = info;
		    				cb.execute(msg);
		    				if( ctsMain != null )
		    					ctsMain.add(0,info);
		    			}
	    			}
	    			
	    			if( XcInfos != null )
	    			{
	    				// keep only the first 20 entries
	    				int i = 0;
	    				while( i < ctsMain.size() )
	    	    		{
	    					// Removing at index i shifts the tail down, so i stays put. Example:
	    					// 23 entries lose index 20 three times and end at 20.
	    					if( i >= 20 )
	    					{
	    						ctsMain.remove(i);
	    						continue;
	    					}
	    					i++;
	    	    		}
	    				XcInfos.saveToFile(fnameMain);
	    			}
		    		
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.OK;
		    		// The count is of entries received, not of rows added.
		    		msg.arg2 = ctsNew.size();
	    		}
	    		else
	    		{
	    			Debug.Log(logTag, "cts == null");	    			
		    		msg.what = WhatCode.END_ALL;
		    		msg.arg1 = RetCode.NOT_ANY_DATA;    				    			
	    		}
    		}
    		else
    		{
	    		msg.what = WhatCode.END_ALL;
	    		msg.arg1 = RetCode.STATUS_NOT_OK;
	    		msg.obj = newInfos.getStatus();    			
    		}
    		
    		if( cb != null )
    		{
    			cb.execute(msg);
    		}  		    		
    		
    		// Removed after parsing, so a later refresh cannot parse the same batch again.
    		infoFile.delete();
    	}
	}

	/**
	 * Keeps the first child, taken to be the base-info panel, and the last child, taken to be the
	 * "more" row, when there are more than two. Example: 5 children remove indices 1 to 3. With
	 * two children only the second goes. With one or none everything goes.
	 */
	protected void clearItems() {
		if(layoutContent != null )
    	{
			if( layoutContent.getChildCount() > 2 )
				layoutContent.removeViews(1, layoutContent.getChildCount() - 2);
			else if( layoutContent.getChildCount() > 1 )
				layoutContent.removeViews(1, layoutContent.getChildCount() - 1);
			else
				layoutContent.removeAllViews();
    	}
		
	}

	/**
	 * Rows are dropped while the web tab is shown. A row at the front goes below the base-info
	 * panel when that panel exists. A row at the end goes before the "more" row, which is found
	 * through its progress_more spinner.
	 */
	protected void insertItem(XcallIntfInfos.InfoObject info, boolean atfirst)
	{
		if( currTabId == R.id.btnTabOther )
			return;
		
		if( info == null )
		{
			Debug.Log(logTag, "insertAtLast info is null");
		}
		else
		{
    		View layout = View.inflate(this, R.layout.info, null);
    		TextView txvOrigin = (TextView)layout.findViewById(R.id.txvOrigin);
    		txvOrigin.setText(info.getOn() + " " + getString(R.string.say) +":");
    		
    		TextView txvTime = (TextView)layout.findViewById(R.id.txvTime);
    		txvTime.setText(info.getEd());
    		
    		TextView txvContent = (TextView)layout.findViewById(R.id.txvContent);
    		txvContent.setText(info.getCt());
    		
    		TextView txvFrom = (TextView)layout.findViewById(R.id.txvFrom);
    		txvFrom.setText(getString(R.string.from) + ": " + info.getOl());
    		
    		Debug.Log(logTag, "insertAtLast content=" + info.getCt());
    		
    		if( atfirst )
    		{
    			layoutBaseInfo = findViewById(R.id.layoutBaseInfo); 
    			if( layoutBaseInfo == null )
    				layoutContent.addView(layout,0);
    			else
    				layoutContent.addView(layout,1);
    		}
    		else
    		{
    	    	ProgressBar progressMore = (ProgressBar)findViewById(R.id.progress_more); 
    			if( progressMore != null )
    				layoutContent.addView(layout,layoutContent.getChildCount()-1);
    			else
    				layoutContent.addView(layout,layoutContent.getChildCount());
    		}
		}
		
	}

	/**
	 * A findable progress_more is taken to mean the "more" row is already in the layout, which
	 * keeps it from being added twice.
	 */
	protected void insertMoreItem() {
		if( currTabId == R.id.btnTabOther )
			return;
		ProgressBar progressMore = (ProgressBar)findViewById(R.id.progress_more); 
		if( progressMore == null )
		{
			View layout = View.inflate(this, R.layout.moreitem, null);
			Button btnMore = (Button)layout.findViewById(R.id.btnMore);
			btnMore.setOnClickListener(this);
			layoutContent.addView(layout,layoutContent.getChildCount());
		}
		
	}

	/**
	 * Copies the summary fields into XcInfos, so the next saveToFile in loadNewMessage keeps them.
	 * Then fills the base-info panel, adding it at index 0 on first use.
	 */
	protected void updateBaseInfo(XcallIntfInfos obj) {
		
		if( obj != null )
		{
			if( this.XcInfos != null )
			{
				this.XcInfos.setExc(obj.getExc());
				this.XcInfos.setSc(obj.getSc());
				this.XcInfos.setAi(obj.getAi());
				this.XcInfos.setEsc(obj.getEsc());
				this.XcInfos.setEsv(obj.getEsv());
				this.XcInfos.setEst(obj.getEst());
			}
			
			boolean isfirst = false;
			layoutBaseInfo = findViewById(R.id.layoutBaseInfo); 
			if( layoutBaseInfo == null )
			{
				View layout = View.inflate(this, R.layout.baseinfo, null);
				layoutContent.addView(layout, 0);
				layoutBaseInfo = findViewById(R.id.layoutBaseInfo); 
				isfirst = true;
			}
			
			if( layoutBaseInfo != null )
			{			
	    		TextView txvExpo = (TextView)layoutBaseInfo.findViewById(R.id.txvExpoCount);
	    		if( txvExpo != null )
	    			txvExpo.setText(String.format(getString(R.string.expo_count_str), obj.getExc()));	 

	    		TextView txvHot = (TextView)layoutBaseInfo.findViewById(R.id.txvHotCount);
	    		if( txvHot != null )
	    			txvHot.setText(String.format(getString(R.string.hot_count_str), obj.getSc()));	    			

	    		TextView txvAlert = (TextView)layoutBaseInfo.findViewById(R.id.txvAlertIndex);
	    		if( txvAlert != null )
	    			txvAlert.setText(obj.getAi() + "");

	    		RelativeLayout layoutAI = (RelativeLayout)layoutBaseInfo.findViewById(R.id.layoutAI); 
	    		if( layoutAI != null )
	    		{
		    		int ai = obj.getAi();
		    		// Example: ai 120 gives altidx2, 75 gives altidx1, and 50 or less gives
		    		// altidx, since both tests are strict.
		    		if( ai > 100 )
		    		{
		    			layoutAI.setBackgroundResource(R.drawable.altidx2);
		    		}
		    		else if( ai > 50 )
		    		{
		    			layoutAI.setBackgroundResource(R.drawable.altidx1);
		    		}
		    		else
		    		{
		    			layoutAI.setBackgroundResource(R.drawable.altidx);
		    		}
	    		}
	    		
	    		Button btn = (Button)layoutBaseInfo.findViewById(R.id.btnFollow);
	    		btn.setOnClickListener(this);
	    		// The button label follows the current follow state. UpdateFollow toggles both the
	    		// state and the label.
	    		if( FollowCommon.isExistFollow(number) )
	    		{
	    			btn.setText("取消关注");
	    		}
	    		else
	    		{
	    			btn.setText("关注它");
	    		}
	    		
	    		// The web hit count is fetched only when the panel is first created. It shows "0"
	    		// until the search answers, and stays "0" if the search fails.
	    		if( isfirst )
	    		{
    	    		TextView txvWeb = (TextView)layoutBaseInfo.findViewById(R.id.txvWebCount);
    	    		if( txvWeb != null )
    	    		{
    	    			txvWeb.setText(String.format(getString(R.string.websc_count_str), "0")); 	    		
    	    		}
    	    		getWebSearchCount(number, new XcallCallback(){

						@Override
						public void execute(Object result) {
							String scstr = "0";
				    		Message msg = (Message)result;
				    		switch(msg.what)
							{
							case WhatCode.END:
								switch( msg.arg1 )
								{
								case RetCode.OK:
									if( msg.obj != null )
									{
										scstr = (String)msg.obj;
				                		long scv = Common.StrToLong(scstr);
				                		// Counts above ten thousand are shown in units of 万 with
				                		// one decimal. Example: 123456 gives 12.3456, shown as
				                		// "12.3万". 10000 itself stays as written.
				                		if( scv > 10000 )
				                		{
				                			double dscv = scv / 10000.0;
				                			scstr = String.format("%.1f万", dscv);
				                		}										
									}
									break;
								default:
									break;
								}
								break;
								
							default:
								break;
							}

		    	    		TextView txvWeb = (TextView)layoutBaseInfo.findViewById(R.id.txvWebCount);
		    	    		if( txvWeb != null )
		    	    		{
		    	    			txvWeb.setText(String.format(getString(R.string.websc_count_str), scstr)); 	    		
		    	    		}							
						}
    	    			
    	    		});
	    		}
					
			}
			
		}		
	}

	/**
	 * Runs an API search for the number. On OK with response status 200, msg.obj is replaced by
	 * the estimated result count. Otherwise obj becomes null, which leaves the caller's default.
	 * Messages are always passed on to cb.
	 */
	private void getWebSearchCount(final String number, final XcallCallback cb) {
        GoogleSearcher gs = new GoogleSearcher();
    	gs.setOptions("&hl=en&rsz=small");
    	gs.searchApi(number, new XcallCallback(){
			@Override
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "gs.searchApi msg=" + msg.toString());
				switch(msg.what)
				{
				case WhatCode.END:
					switch( msg.arg1 )
					{
					case RetCode.OK:
						GoogleResponse gr = (GoogleResponse)msg.obj;
						if( gr != null )
		            	{		                	
		                	if( gr.getResponseStatus() == 200 )
		                	{
		                		msg.obj = gr.getResponseData().getCursor().getEstimatedResultCount();
		                	}
		                	else
		                		msg.obj = null;
		            	}
						else
							msg.obj = null;
						break;
					}
					break;
					
				default:
					break;
				}
				
				if( cb != null )
				{
					cb.execute(msg);
				}
			}
    	});
		
	}

	protected void loadWebView() {
		ArrayList<String> supportSE = WebSearcher.getSupportSE();
		// The modulo keeps the index in range before use. Example: with three engines, successive
		// clicks use 0, 1, 2, 0.
		this.seId = this.seId % supportSE.size();
		String currSE = supportSE.get(seId);
		
		Button btn = (Button)findViewById(R.id.btnTabOther);
		if( btn != null )
			btn.setText(currSE);
		
		seId++;
		
    	webView = (WebView)findViewById(R.id.webview);    	

    	// The web view is added only once. It goes after the base-info panel when that panel
    	// exists.
    	if( webView == null )
    	{
			View layout = View.inflate(this, R.layout.webview, null);
			if( layoutBaseInfo != null )
				layoutContent.addView(layout,1);
			else
				layoutContent.addView(layout,0);
    	}
    	
		progressShow(View.VISIBLE);
    	
        WebSearcher ws = new WebSearcher();
        ws.searchHtml(this.number, new XcallCallback() {
			@Override
			public void execute(Object result) {
	    		Message msg = (Message)result;
	    		Debug.Log(logTag, "gs.search2 msg=" + msg.toString());
	    		
	    		switch(msg.what)
				{
					case WhatCode.DOING:
						// DOING fills a web view found for the first time with the loading text. A
						// view already held keeps its current page until END.
						if( webView == null )
						{
							webView = (WebView)findViewById(R.id.webview);
							if( webView != null )
							{
								webView.loadDataWithBaseURL(null, getString(R.string.loading), "text/html", "utf-8", null);
							}
							
						}
						break;
					case WhatCode.END:
						progressShow(View.INVISIBLE);
						
						switch( msg.arg1 )
						{
						case RetCode.OK:
							WebResponseHtml page = (WebResponseHtml)msg.obj;
		                	

		                	if( webView == null )
		                	{
		                		webView = (WebView)findViewById(R.id.webview);
		                	}
		                	
		                	if( page != null )
		                	{
				                if( webView != null )
		                		{
				                	// The page's base URL is passed, so relative links and
				                	// resources in the HTML resolve against the search site.
				                	webView.loadDataWithBaseURL(page.getBaseUrl(), page.getHtmlData(), "text/html", "utf-8", null);
		                		}	                    
		                	}
		                	else
		                	{
				                if( webView != null )
		                		{
				                	webView.loadDataWithBaseURL(null, getString(R.string.load_fail), "text/html", "utf-8", null);
		                		}	                    
		                	}
							break;
						// Any non-OK result shows the load_fail text.
						default:
							if( webView == null )
							{
								webView = (WebView)findViewById(R.id.webview);
							}
							if( webView != null )
							{
								webView.loadDataWithBaseURL(null, getString(R.string.load_fail), "text/html", "utf-8", null);
							}
	                		break;
						}
						break;
		        	default:
		        		break;					
				}
			}
		}, currSE);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid)
		{
		case R.id.btnFollow:
			{
				UpdateFollow();
			}
			break;
			
		case R.id.titleBack:
			this.finish();
			break;
			
		case R.id.btnOptions:
			showPopupWin(false);
			break;
			
		case R.id.btnRefresh:
			// From the web tab, refresh returns to the info tab and reloads everything. On the
			// info tab it fetches only newer entries.
			if( currTabId != R.id.btnTabInfo )
			{
				switchTab(R.id.btnTabInfo);
				loadMessage(this.number, loadCB);
			}
			else
			{
				newMessage(this.number, loadCB);
			}
			break;
			
		case R.id.btnNewMsg:
        	if( number != null )
        	{        		
        		Intent reportIntent = new Intent(this, ReportActivity.class); 
        		reportIntent.putExtra("number", number);
                Debug.Log(logTag, "startActivity(ReportActivity), number=" + number);
        		startActivity(reportIntent); 
        	}
			break;
		
		case R.id.btnTabInfo:
			switchTab(R.id.btnTabInfo);
			loadMessage(this.number, loadCB);
			break;
		
		case R.id.btnTabOther:
			// Each click on this tab, even when it is already selected, moves to the next search
			// engine.
			switchTab(R.id.btnTabOther);
			loadWebView();
			break;
			
		case R.id.btnMore:
			// The cursor in lastTime comes from the last row shown, so this continues the list.
			moreMessage(this.number, loadCB);
			break;
		}
	}
	
	/**
	 * Updates tab backgrounds and labels, then swaps the shared layoutContent. Entering the web
	 * tab strips everything but the base-info panel, unless a web view is already there. Leaving
	 * it removes only the web view. The caller reloads the rows.
	 */
	private void switchTab(int vid)
	{
		this.currTabId = vid;
		if( currTabId != R.id.btnTabInfo )
			findViewById(R.id.btnTabInfo).setBackgroundResource(R.drawable.tabnormal_button);

		if( currTabId != R.id.btnTabOther )
		{
			findViewById(R.id.btnTabOther).setBackgroundResource(R.drawable.tabnormal_button);
			Button btn = (Button)findViewById(R.id.btnTabOther);
			if( btn != null )
				btn.setText(this.getString(R.string.web));
		}
		
		{
			Button btn = (Button)findViewById(currTabId);
			if( btn != null )
				btn.setBackgroundResource(R.drawable.tabselected_button);
		}
		
		if( layoutContent != null )
    	{
			if( currTabId == R.id.btnTabOther )
			{
		    	webView = (WebView)findViewById(R.id.webview);				
		    	if( webView == null )
		    	{
		    		layoutBaseInfo = findViewById(R.id.layoutBaseInfo);
		    		// Removes everything after index 0, where the base-info panel sits.
		    		if( layoutBaseInfo != null )
		    			layoutContent.removeViews(1, layoutContent.getChildCount() - 1);
		    		else
		    			layoutContent.removeAllViews();
		    	}				
			}
			else
			{
		    	webView = (WebView)findViewById(R.id.webview);
		    	if( webView != null )
		    	{
		    		layoutContent.removeView(webView);
		    	}
			}
    	}		
	}
	
	@Override
	protected void onPause() {
		Debug.Log(logTag, "onPause");
		if( popupWin != null )
		{
			// The popup is hidden, so it is not left showing over a paused activity.
			popupWin.hide();
		}
		// StatService is paused and resumed only when CheckRunning.getBaiduMTJ() allows it. The
		// same check guards both calls, so they stay paired.
		if(CheckRunning.getBaiduMTJ())
		{
			StatService.onPause(this);
    	}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CheckRunning.getBaiduMTJ())
		{
			StatService.onResume(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			if( popupWin != null )
			{
				// Flags the popup as opened by the menu key before it is shown from the bottom.
				popupWin.setMenuKeyOpen(true);
			}			
			showPopupWin(true);
			Debug.Log(logTag, "onKeyUp");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the popup once and reuses it. toUp selects showAtBottom, used for the menu key, and
	 * otherwise showToDown, used for the options button.
	 */
	private void showPopupWin(boolean toUp)
	{
		if( popupWin == null )
		{
	        // pic array
	        int[] pictures = new int[] {
	                R.drawable.popup_menu_item_follow,
	                R.drawable.popup_menu_item_reportit,
	                R.drawable.popup_menu_item_addblack,
	                R.drawable.popup_menu_item_addwhite
	        };

	        // title array
	        String[] titles = new String[] {
	                getString(R.string.add_to_follow),
	                getString(R.string.report_it),
	                getString(R.string.add_to_black),
	                getString(R.string.add_to_white)
	        };

	        // listener
			listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
					popupWin.hide();
					// The same check as in onCreate. Item actions need a usable number.
					if( number == null || number.length() < 3 )
						return;
					
					// pictures doubles as the item id. idx picks the same slot in pictures and
					// titles, so both arrays must stay in the same order.
					switch(pictures[idx])
				    {
				    case R.drawable.popup_menu_item_addblack:
				    	{
				        	Intent blackIntent = new Intent(InfosActivity.this, BlackEditActivity.class); 
				        	blackIntent.putExtra("number", number);
				            Debug.Log(logTag, "startActivity(BlackEditActivity), number=" + number);
				        	startActivity(blackIntent); 
        				}
				        break;
				    case R.drawable.popup_menu_item_addwhite:
				    	{
				        	Intent whiteIntent = new Intent(InfosActivity.this, WhiteEditActivity.class); 
				        	whiteIntent.putExtra("number", number);
				            Debug.Log(logTag, "startActivity(WhiteEditActivity), number=" + number);
				        	startActivity(whiteIntent); 
				    	}
				        break;
				    case R.drawable.popup_menu_item_follow:
				    	{
				    		UpdateFollow();
				    		if( FollowCommon.isExistFollow(number) )
				    		{
				    			// The follow item's title is flipped to match the new state and
				    			// pushed back into the popup, so the next opening shows the
				    			// opposite action.
				    			titles[0] = getString(R.string.cancel_to_follow);
				    		}
				    		else
				    		{
				    			titles[0] = getString(R.string.add_to_follow);
				    		}
				    		popupWin.updateItemData(InfosActivity.this, pictures, titles, listener);
				    	}
				        break;
				    case R.drawable.popup_menu_item_reportit:
				    	{
				    		Intent reportIntent = new Intent(InfosActivity.this, ReportActivity.class); 
				    		reportIntent.putExtra("number", number);
				    		startActivity(reportIntent);
				    	}
				        break;
				    }		
	            }
			};
			
			// The first title reflects whether the number is already followed when the popup is
			// built.
			if( FollowCommon.isExistFollow(number) )
			{
				titles[0] = getString(R.string.cancel_to_follow);
			}
			else
			{
				titles[0] = getString(R.string.add_to_follow);
			}
			
			popupWin = new XcallPopupWin(this, pictures, titles, listener);
		}
		
		Button btn = (Button)findViewById(R.id.btnOptions);
		if( toUp )
			popupWin.showAtBottom(btn);
		else
			popupWin.showToDown(btn);
	}
	
	/**
	 * Toggles follow state for the number. The base-info button label is updated only if that
	 * panel has been created. The popup keeps its own title in sync separately.
	 */
	public void UpdateFollow()
	{
		if( this.number == null || this.number.length() < 3 )
			return;
		
		Button btn = null;
		if( layoutBaseInfo != null )
			btn = (Button)layoutBaseInfo.findViewById(R.id.btnFollow);
		
		if( FollowCommon.isExistFollow(number) )
		{
			FollowCommon.CancelFollow(number, this);
			if( btn != null )
				btn.setText("关注它");
		}
		else
		{
			FollowCommon.AddFollow(number, this, true);
			if( btn != null )
				btn.setText("取消关注");
		}		
	}
}
