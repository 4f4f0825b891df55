/*
 * A screen where the user writes feedback with a star rating and can page through earlier feedback
 * fetched from the server. onCreate wires four buttons to onClick and loads an ad into its
 * container. Submitting builds a query URL and passes it to Download.downloadFile with a callback.
 * The callback reads the saved response and toasts the outcome, while the activity itself finishes
 * at once. The get and more buttons both call loadFromRemote, which uses the number of rows
 * already shown as the offset, so each page is appended below the earlier ones.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.Intf.Download;
import elvetec.Xcall.Intf.XcallIntfResult;
import elvetec.Xcall.Intf.XcallIntfSuggest;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class SuggestActivity extends Activity implements View.OnClickListener {

	private ProgressBar progressTitle;

	private String logTag = ".SuggestActivity";
	private EditText sugedit = null;
	private EditText unameedit = null;
	private LinearLayout layoutContent = null;
		
	private Button getSuggest = null;
	private LinearLayout layoutMore = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XcallAd.init(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.suggest);
		// The local btn is reused for the submit, cancel and more buttons, since only their clicks
		// matter. getSuggest is kept in a field because loadFromRemote hides it after the first
		// page.
		Button btn = (Button) this.findViewById(R.id.submitbtn);
		btn.setOnClickListener(this);

		btn = (Button) this.findViewById(R.id.cancelbtn);
		btn.setOnClickListener(this);
		
		getSuggest = (Button) this.findViewById(R.id.getbtn);
		getSuggest.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.btnMore);
		btn.setOnClickListener(this);
		
		// After each successful load this row is shown or hidden, depending on whether the server
		// reports more rows than are displayed.
		layoutMore = (LinearLayout) this.findViewById(R.id.layoutMore);
		
		sugedit = (EditText) this.findViewById(R.id.sugedit);
		sugedit.requestFocus();
		
		unameedit = (EditText) this.findViewById(R.id.unameedit);
		// Holds one inflated row per suggestion. Its child count is the offset for the next page
		// request.
		layoutContent = (LinearLayout) this.findViewById(R.id.layoutContent);

		// Visible while a load is in flight, and loadFromRemote reads it as a busy flag.
		progressTitle = (ProgressBar) findViewById(R.id.progress_title);
		
		
		LinearLayout ad_container = (LinearLayout) this.findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
	}
	

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.submitbtn:
			// The network is checked before anything else, so when offline nothing is sent and the
			// screen stays open with the typed text.
			if (!Common.isNetAvailable(this)) {
				Common.showToast(this, getString(R.string.submitnonet));
				break;
			}
			String content = sugedit.getText().toString();
			String uname = unameedit.getText().toString();
			// Whitespace-only feedback counts as empty, but the user name may be left blank.
			if (content.trim().length() <= 0) {
				Common.showToast(this, getString(R.string.submittip));
				break;
			}
			
			RatingBar rbRank = (RatingBar) findViewById(R.id.rbRank);
			float rating = rbRank.getRating();
			
			sendSuggestionToServer(uname, content, rating);
			// The screen closes as soon as the request starts, so the result is reported only by
			// the callback's toast.
			finish();
			break;
		case R.id.cancelbtn:
			finish();
			break;
			
		// Both buttons run the same load. With no rows shown the first tap asks from offset 0, and
		// later taps continue from the current row count.
		case R.id.btnMore: 
		case R.id.getbtn: 
			loadFromRemote();
			break;
		}
	}

	private void sendSuggestionToServer(String user, String content, float rating) {
		// Content and user name are URL-encoded, while the rating is appended as float text, so
		// 3.5 stars gives "&rk=3.5". A version name "1.2" with code 15 gives "&vc=1.2.15".
		String url = CheckRunning.getAvailableBaseUrl() + "/suggest.php";
		url += "?" + Common.getUKeyStr(0);
		url += "&ct=" + URLEncoder.encode(content) + "&ur=" + URLEncoder.encode(user) + "&rk=" + rating;
		url += "&vc=" + Common.getVerName(this)+ "." + Common.getVerCode(this);
		url += "&app=" + Common.getAppName();
		
		Debug.Log(logTag, url);
		
		// The response goes to a temp file and is parsed from that path only after an END message
		// with RetCode.OK.
		final File file = Common.getTmpFile(".tmp");
		XcallCallback cb = new XcallCallback() {
			@Override
			public void execute(Object object) {
				Message msg = (Message) object;
				// Only END messages are acted on. Success needs both a transport result of OK and
				// a status of "OK" in the file, and every other outcome shows the same error
				// toast.
				switch (msg.what) {
				case WhatCode.END:
					switch (msg.arg1) {
					case RetCode.OK: // 成功
						XcallIntfResult result = new XcallIntfResult(file.getAbsolutePath());
						if ("OK".equals(result.getStatus()))
							Common.showToast(SuggestActivity.this, getString(R.string.submitsuccess));
						else {
							Common.showToast(SuggestActivity.this, getString(R.string.submiterror));
						}
						break;
					default:
						Common.showToast(SuggestActivity.this, getString(R.string.submiterror));
						break;
					}
					break;
				}
			}
		};
		Download.downloadFile(url, file.getAbsolutePath(), cb);
	}

	
	
	/**
	 * Returns false without requesting when a load is already running, and true once a request has
	 * been started.
	 */
	boolean loadFromRemote(){
		// While a page is loading (its spinner shows) a second tap would ask for the same page.
		if (progressTitle.getVisibility() == View.VISIBLE) return false;

		// Captured before the request: with 20 rows on screen, the next request asks from offset
		// 20.
		final int from = layoutContent.getChildCount();

		progressTitle.setVisibility(View.VISIBLE);
		final XcallIntfSuggest suggest = new XcallIntfSuggest();
		XcallCallback loadCB = new XcallCallback() {
			@Override
			public void execute(Object object) {
				Message msg = (Message) object;
				Debug.Log(logTag, "loadCB.execute msg="+ msg.toString());
				switch (msg.what) {
					case WhatCode.END:
						// The spinner is hidden on every END result, whatever the return code, so
						// the next tap is accepted again.
						progressTitle.setVisibility(View.INVISIBLE);
						switch (msg.arg1) {
							case RetCode.OK: // 成功
								if ("OK".equals(suggest.getStatus())){
									ArrayList<XcallIntfSuggest.SuggestObject> list = suggest.getList();
									// A null list with an OK status is reported as no data and
									// leaves the buttons unchanged.
									if (list == null){
										Common.showToast(SuggestActivity.this, getString(R.string.ok_not_data));
										break;
									}
									Iterator<XcallIntfSuggest.SuggestObject> iter = list.iterator();
									while (iter.hasNext()){
										XcallIntfSuggest.SuggestObject info = iter.next();
										insertItem(info, false);
									}
									// After the first good page the get button is removed. The
									// more row is shown only when the server's total exceeds the
									// rows now displayed: a total of 45 with 40 rows shows it,
									// while 40 of 40 makes it invisible but keeps its space.
									getSuggest.setVisibility(View.GONE);
									
									if (suggest.getCount() > layoutContent.getChildCount()){
										layoutMore.setVisibility(View.VISIBLE);
									} else {
										layoutMore.setVisibility(View.INVISIBLE);
									}
																		
									// The toast counts the rows in this page only, not the running
									// total.
									Common.showToast(SuggestActivity.this, String.format(getString(R.string.ok_with_count), list.size()));
								}else{
									Common.showToast(SuggestActivity.this, getString(R.string.ok_not_data));
								}
								break;
							case RetCode.NET_ERROR: // 网络错误
								Common.showToast(SuggestActivity.this, getString(R.string.net_error));
								break;
							case RetCode.NOT_ANY_DATA: // 没有数据
								Common.showToast(SuggestActivity.this, getString(R.string.not_any_data));
								break;
							case RetCode.STATUS_NOT_OK: // 状态不是OK
								Common.showToast(SuggestActivity.this, getString(R.string.status_not_ok));
								break;
						}
						break;
				}
		}};
		suggest.loadFromRemote(from, loadCB);
		return true;
	}
	
	/**
	 * Removes every row, so a later loadFromRemote would start again from offset 0.
	 */
	protected void clearItems() {
		if (layoutContent != null)
			layoutContent.removeAllViews();
	}
	
	/**
	 * Inflates one feedback row and fills it from info. A null info is logged and skipped, and
	 * atfirst puts the row at the top instead of the bottom.
	 */
	protected void insertItem(XcallIntfSuggest.SuggestObject info, boolean atfirst) {
		if (info == null){
			Debug.Log(logTag, "insertItem info is null");
			return;
		}

		View layout = View.inflate(this, R.layout.suggest_info, null);

		TextView txvOrigin = (TextView) layout.findViewById(R.id.txvOrigin);
		txvOrigin.setText(info.getN()+" " + getString(R.string.say)+":");
		
		TextView txvTime = (TextView) layout.findViewById(R.id.txvTime);
		txvTime.setText(info.getD());
		
		TextView txvContent = (TextView) layout.findViewById(R.id.txvContent);
		txvContent.setText(info.getM());
		
		TextView txvVer = (TextView) layout.findViewById(R.id.txvVersion);
		txvVer.setText("版本: "+ info.getV());
		
		TextView txvDevType = (TextView) layout.findViewById(R.id.txvDevType);
		txvDevType.setText(info.getU());
		
		RatingBar rtbRank = (RatingBar) layout.findViewById(R.id.rtbRank);
		// The server value is halved for the stars, so 7 shows as 3.5.
		rtbRank.setRating( (float)(info.getR() / 2.0) );
		
		
		if (atfirst)
			layoutContent.addView(layout, 0);
		else
			layoutContent.addView(layout, layoutContent.getChildCount());
	}

	/**
	 * Its public void method taking a View fits an XML onClick handler, and it simply closes the
	 * screen.
	 */
	public void titleBackOnClick(View view) {
		finish();
	}
	
}
