/*
 * Screen for reporting a phone number to a remote server with a rating and a description. onCreate
 * fills the number, description and rating from the starting Intent. Changing the rating rewrites
 * the description only while it is empty or still equals a rating label. Typing a number of three
 * or more characters shows the add-from-SMS button when the inbox holds messages from it. After
 * confirmation, posting sends the fields as a URL query through Download into a temporary file,
 * parses the reply and can also add a follow or open the blacklist editor. One options popup,
 * built on first use and shared by the options button and the menu key, offers info, follow,
 * blacklist and whitelist actions on the typed number.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.Intf.Download;
import elvetec.Xcall.Intf.XcallIntfResult;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.follow.FollowCommon;
import elvetec.Xcall.userinfo.SMSHistory;
import elvetec.Xcall.userinfo.SMSInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Vector;

public class ReportActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private String logTag = ".ReportActivity";
	private String number;
	private ProgressBar progressTitle;
	private Spinner spnAppraise;
	private String[] apprItems;
	/**
	 * Value posted as v for each spinner position, so it must keep the same length and order as
	 * apprItems: position 2 posts -3 and position 5 posts 0.
	 */
	private int[] apprVals = {-5, -4, -3, -1, 3, 0};
	private EditText edtContent; 
	private EditText edtNumber;
	AlertDialog dlgSelectSMS;
	XcallPopupWin popupWin;
	
	public void onCreate(Bundle savedInstanceState) {
		// no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        XcallAd.init(this);
        super.onCreate(savedInstanceState);

        // The no-title feature requested above must come before setContentView, or Android throws.
        setContentView(R.layout.report);
        // The third entry joins two labels into one item; the positions here line up with
        // apprVals.
        apprItems = new String[] {
        		getString(R.string.appr_5_faker),
        		getString(R.string.appr_4_fee),
        		getString(R.string.appr_3_harass) + getString(R.string.appr_2_garbage),
        		getString(R.string.appr_1_seller),
        		getString(R.string.appr_p3_good),
        		getString(R.string.appr_0_nop)
        };
  		Intent startintent = getIntent();
		number = startintent.getStringExtra("number");
		String content = startintent.getStringExtra("content");
		// The default rating is the last entry (index 5, value 0); dttype 2 or 3 switches it to
		// index 2 (value -3).
		int appridx = 5;
		
		// dttype only supplies a preset description when no content was passed; 0 and 1 set a
		// label but keep the default rating, and any other non-negative value besides 2 and 3
		// leaves content unchanged.
		int dttype = startintent.getIntExtra("dttype", -1);
		if (dttype >= 0 && (content == null || content.equals(""))) {
			String strType = "";
			if (dttype == 0) {
				strType = "被拉黑的号码";
			} else if (dttype == 1) {
				strType = "被拦截的号码";
			}  else if (dttype == 2) {
				strType = "响一声骚扰电话";
				appridx = 2;
			} else if (dttype == 3) {
				strType = "乱发垃圾短信";
				appridx = 2;
			}
			if (!(strType.equals("") || strType == null)) {
				content = strType;
			}
		}
		edtNumber = (EditText)findViewById(R.id.edtNumber);
		// The watcher is attached before setText, so a prefilled number also decides whether the
		// SMS button is visible.
		edtNumber.addTextChangedListener(numberWatcher);
		if (!(number == null || number.equals("")))
			edtNumber.setText(number);
		
		edtContent = (EditText)findViewById(R.id.edtContent);
		if (!(content == null || content.equals("")))
			edtContent.setText(content);
		
		spnAppraise = (Spinner)findViewById(R.id.spnAppraise);
		ArrayAdapter<String> spnData = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, apprItems);
		spnData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAppraise.setAdapter(spnData);
		spnAppraise.setOnItemSelectedListener(apprListener);
		// Once the spinner reports this selection, apprListener runs updateContentIfNeed, so an
		// empty description receives the selected label.
		spnAppraise.setSelection(appridx);
		
		progressTitle = (ProgressBar)findViewById(R.id.progress_title);
		
		// add button event
		Button clearButton = (Button)findViewById(R.id.btnClear);
		clearButton.setOnClickListener(this);
		
		Button postButton = (Button)findViewById(R.id.btnPost);
		postButton.setOnClickListener(this);
		
		Button optionsButton = (Button)findViewById(R.id.btnOptions);
		optionsButton.setOnClickListener(this);
		
		Button add_sms = (Button)findViewById(R.id.btnAddSMS);
		add_sms.setOnClickListener(this);
		
		Button backButton = (Button)findViewById(R.id.titleBack);
		backButton.setOnClickListener(this);
		
		RelativeLayout layoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
		// Touches on the background reach onTouch, which hides the keyboard.
		layoutMain.setOnTouchListener(this);
		
		LinearLayout ad_container = (LinearLayout)findViewById(R.id.adview);
		
		XcallAd.loadAdAsync(ad_container);
	}
	
	protected void onPause() {
		Debug.Log(logTag, "onPause");
		if (null != popupWin) {
			// The popup is hidden so it is not left open while the activity is paused.
			popupWin.hide();
		}
		super.onPause();
	}
	
	/**
	 * The menu key opens the options popup upward instead of a standard menu; setMenuKeyOpen is
	 * called only when popupWin already exists, so the first press skips it.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// return false if you want to block the menu key
		if (null != popupWin) {
			popupWin.setMenuKeyOpen(true);
		}
		showPopupWin(true);
		Debug.Log(logTag, "onPrepareOptionsMenu");
		return true;
	}
	
	/**
	 * Replaces the description with the selected label only when it is empty or exactly equals one
	 * of the labels, so text the user typed is kept. Example: the description equals the "good"
	 * label and the user picks index 0, so it becomes that label. A typed sentence stays as it is.
	 * After a replacement the cursor moves to the end.
	 */
	protected void updateContentIfNeed() {
		int pos = spnAppraise.getSelectedItemPosition();
		if (-1 == pos || pos >= apprItems.length)
			return;
		String apprType = apprItems[pos];
		String content = edtContent.getText().toString();
		if (content == null || (edtContent.length() == 0)) {
			edtContent.setText(apprType);
			edtContent.setSelection(edtContent.length());
		} else {
			boolean need = false;
			for (int i=0; i<apprItems.length; i++) {
				if (content.equals(apprItems[i])) {
					need = true;
					break;
				}
			}
			if (need) {
				edtContent.setText(apprType);
				edtContent.setSelection(edtContent.length());
			}
		}
	}
	
	private AdapterView.OnItemSelectedListener apprListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			updateContentIfNeed();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	private TextWatcher numberWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// 只有短信库有相应数据的时候 才显示 add from sms 按钮
			Button add_sms = (Button)findViewById(R.id.btnAddSMS);
			if (null == add_sms) {
				return ;
			}
			// Every edit queries the inbox once the number has at least 3 characters; shorter
			// input hides the button, and INVISIBLE keeps its layout space.
			if (edtNumber.length() >= 3) {
				String number = edtNumber.getText().toString();
				if (SMSHistory.hasInboxSMS(ReportActivity.this, number)) {
					add_sms.setVisibility(View.VISIBLE);
				} else {
					add_sms.setVisibility(View.INVISIBLE);
				}
			} else {
				add_sms .setVisibility(View.INVISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};
	
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid) {
		case R.id.titleBack: {
			finish();
		} break;
		case R.id.btnOptions: {
			// Same 3-character minimum as posting; from the button the popup opens downward.
			if (edtNumber.length() >= 3) {
				showPopupWin(false);
			}
		} break;
		case R.id.btnPost: {
			if (edtContent.length() == 0 || edtNumber.length() < 3) {
				Common.showToast(this, 
						getString(R.string.number_too_short_or_content_is_empty));
			} else {
				AlertDialog.Builder dlgPost = new AlertDialog.Builder(this);
				dlgPost.setIcon(android.R.drawable.ic_dialog_alert);
				dlgPost.setTitle(R.string.post_content);
				dlgPost.setMessage(R.string.hint_post_content);
				// Runs only when the user confirms. It posts first, then adds a follow and opens
				// the blacklist editor for the same number if the matching boxes are checked.
				dlgPost.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String number = edtNumber.getText().toString();
						String content = edtContent.getText().toString();
						int apprValue = 0;
						int pos = spnAppraise.getSelectedItemPosition();
						// With no valid spinner selection the posted value falls back to 0.
						if (pos  >= 0 && pos < apprVals.length) {
							apprValue = apprVals[pos];
						}
						postContent(number, content, apprValue);
						CheckBox ckbFollow = (CheckBox)findViewById(R.id.ckbFollow);
						if (ckbFollow != null) {
							if (ckbFollow.isChecked()) {
								FollowCommon.AddFollow(number, ReportActivity.this, false);
							}
						}
						CheckBox ckbBlack = (CheckBox)findViewById(R.id.ckbBlack);
						if (ckbBlack != null) {
							if (ckbBlack.isChecked()) {
								Intent intent = new Intent(ReportActivity.this, BlackEditActivity.class);
								intent.putExtra("number", number);
								startActivity(intent);
							}
						}
					}
				});
				dlgPost.setNegativeButton(R.string.cancel, null);
				dlgPost.show();
			}
		} break;
		case R.id.btnClear: {
			// An empty description has nothing to clear, so no dialog is shown.
			if (edtContent.length() == 0) 
				;
			else {
				AlertDialog.Builder dlgClear = new AlertDialog.Builder(this);
				dlgClear.setIcon(android.R.drawable.ic_dialog_alert);
				dlgClear.setTitle(R.string.clear_content);
				dlgClear.setMessage(R.string.hint_clear_content);
				dlgClear.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						edtContent.setText("");
					}
				});
				dlgClear.setNegativeButton(R.string.cancel, null);
				dlgClear.show();
			}
		} break;
		case R.id.btnAddSMS: {
			if (edtNumber.length() >= 3) {
				AddFromSMS(edtNumber.getText().toString());
			}
		} break;
		}
	}
	
	private void AddFromSMS (String number) {
		Vector<SMSInfo> smsInfos = SMSHistory.getUserInBoxSmsInfo(this, number, 20);
		if (smsInfos != null ) {
			Vector<String> bodyV = new Vector<String>();
			for (int i = 0; i < smsInfos.size(); i++) {
				bodyV.add(smsInfos.get(i).smsbody);
			}
			final String[] bodies = bodyV.toArray(new String[1]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.pls_select_a_sms));
			// Item 0 starts checked, but tapping any item, including the first, appends its body
			// to the description after a newline and closes the dialog. The dialog is kept in
			// dlgSelectSMS so this listener can dismiss it.
			builder.setSingleChoiceItems(bodies, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Debug.Log(logTag, "SingleChoice.onClick which="+which);
							if (which >= 0 && which < bodies.length) {
								edtContent.setText(edtContent.getText().toString() + 
										"\n" + bodies[which]);
							}
							if (null != dlgSelectSMS) {
								dlgSelectSMS.dismiss();
							}
						}
					});
			builder.setNegativeButton(this.getString(R.string.cancel), null);
			dlgSelectSMS = builder.create();
			dlgSelectSMS.show();
		}
	}
	
	protected void postContent(String number, String content, int apprValue) {
		// The progress bar stays visible until the callback receives WhatCode.END.
		progressTitle.setVisibility(View.VISIBLE);
		// Number and content are URL-encoded and v is the raw integer; for the third rating the
		// query ends in &v=-3, followed by the key string from Common.
		String url = CheckRunning.getAvailableBaseUrl() + "/post.php" +
				"?n=" + URLEncoder.encode(number) + "&c=" + URLEncoder.encode(content) + "&v=" + apprValue;
		url += "&" + Common.getUKeyStr(0);
		// The server reply is written to this temporary file, read by XcallIntfResult and deleted
		// once END arrives.
		final File file = Common.getTmpFile(".tmp");
		Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback() {
			public void execute(Object result) {
				Message msg = (Message)result;
				Debug.Log(logTag, "downloadFile.execute msg=" + msg.toString());
				// Only END is handled; other message codes leave the progress bar and the file as
				// they are.
				switch (msg.what) {
				case WhatCode.END:
					progressTitle.setVisibility(View.INVISIBLE);
					switch (msg.arg1) {
					case RetCode.OK:
						XcallIntfResult intfResult = new XcallIntfResult(file.getAbsolutePath());
						// Only a status of exactly "OK" closes the screen; any other status text
						// is shown as a toast, and the user stays on the screen to retry.
						if ("OK".equals(intfResult.getStatus())) {
							Common.showToast(ReportActivity.this, getString(R.string.ok_post));
							finish();
						} else {
							Common.showToast(ReportActivity.this, intfResult.getStatus());
						}
						break;
					default: {
							Common.showToast(ReportActivity.this, getString(R.string.net_error));
						}
						break;
					}
					file.delete();
					break;
				}
			}
		});
	}

	/**
	 * Returns false so the touch is not consumed. In onCreate only the background layout registers
	 * this listener, so the id check normally passes.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		// hide keyboard when both focus is not
		// in edtContent or edtNumber not touch
		// those edts
		if (view.getId() != edtContent.getId()
				&& view.getId() != edtNumber.getId()) {
			InputMethodManager imm =
				(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edtNumber.getWindowToken(), 0);
		}
		return false;
	}
	
	/**
	 * Builds the popup once and reuses it. toUp chooses showAtBottom (menu key) over showToDown
	 * (options button).
	 */
	private void showPopupWin(boolean toUp) {
		if (popupWin == null) {
			final int[] pictures = new int[] {
					R.drawable.popup_menu_item_moreinfo,
					R.drawable.popup_menu_item_follow, 
					R.drawable.popup_menu_item_addblack,
					R.drawable.popup_menu_item_addwhite,
			};
			String[] titles = new String[] {
					getString(R.string.view_more_info),
					getString(R.string.add_to_follow), 
					getString(R.string.add_to_black),
					getString(R.string.add_to_white)
			};
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int idx, long id) {
					// The popup is hidden before the length check, so it closes even when the
					// number is too short to act on.
					popupWin.hide();
					final String number = edtNumber.getText().toString();
					if (number.length() < 3) {
						return ;
					}
					Intent intent;
					// Dispatch goes by the drawable at idx, so pictures and titles must stay in
					// the same order.
					switch (pictures[idx]) {
					case R.drawable.popup_menu_item_moreinfo: 
						intent = new Intent(ReportActivity.this, InfosActivity.class);
						intent.putExtra("number", number);
						Debug.Log(logTag, "startActivity(InfosActivity), number=" + number);
						startActivity(intent);
						break;
					case R.drawable.popup_menu_item_follow: {
						// The follow item toggles: it cancels an existing follow and otherwise
						// adds one.
						if (FollowCommon.isExistFollow(number)) {
							FollowCommon.CancelFollow(number, ReportActivity.this);
						} else {
							FollowCommon.AddFollow(number, ReportActivity.this, true);
						}
					} break;
					case R.drawable.popup_menu_item_addblack: {
						intent = new Intent(ReportActivity.this, BlackEditActivity.class);
						intent.putExtra("number", number);
						Debug.Log(logTag, "startActivity(BlackEditActivity), number=" + number);
						startActivity(intent);
					} break;
					case R.drawable.popup_menu_item_addwhite: {
						intent = new Intent(ReportActivity.this, WhiteEditActivity.class);
						intent.putExtra("number", number);
						Debug.Log(logTag, "startActivity(WhiteEditActivity), number=" + number);
						startActivity(intent);
					} break;
					default:
						break;
					}
				}
			};
			popupWin = new XcallPopupWin(this, pictures, titles, listener);
		}
		Button optionsButton = (Button)findViewById(R.id.btnOptions);
		if (toUp) {
			popupWin.showAtBottom(optionsButton);
		} else {
			popupWin.showToDown(optionsButton);
		}
	}
}
