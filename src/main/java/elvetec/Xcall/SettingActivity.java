/*
 * A settings screen that loads on/off switches and option choices from a private SharedPreferences
 * store, shows them on SlipButton toggles and text rows, and writes each change back. Each toggle
 * reports to OnChanged with the index it was given in initview, and that index picks the
 * preference key and which dependent rows are enabled or greyed. Tapping an option row sets rowTag
 * and opens one shared popup list, whose item listener reads rowTag to learn which label and key
 * to update. Two rows bind to UpdateService to run a version or library check, and onDestroy
 * unbinds whichever connections were made.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.PopupWin.XcallPopupWinList;
import elvetec.Xcall.Update.UpdateService;
import elvetec.Xcall.component.OnChangedListener;
import elvetec.Xcall.component.SlipButton;
import elvetec.Xcall.notification.NotificationOp;

public class SettingActivity extends Activity implements OnChangedListener {
	/**
	 * Fetched again from saveData.edit() on every toggle change, so it carries nothing from one
	 * change to the next.
	 */
	private SharedPreferences.Editor localEditor = null;
	/**
	 * Reused in onCreate for each stored choice in turn; each stored value indexes the matching
	 * label array, so it must lie inside that array's range.
	 */
	private int idx = 0;
	/**
	 * Toggles registered in initview with listener indices 0 to 8, in the order notification,
	 * call, message, incoming, outgoing, check comments, show comments, version update, library
	 * update.
	 */
	private SlipButton notifitionBar,callInteBtn, msgInteBtn, inCallLocation,outCallLocation,chkComments,showComments,autoUpdateLib,autoUpdateVer;
	/**
	 * Defaults of true, overwritten from preferences and read only in onCreate; later toggle
	 * changes go straight to the preferences and do not update these fields.
	 */
	private boolean bBarFlag = true, bCallInteFlag = true, bMsgInteFlag = true,bInCallLocationFlag=true,bOutCallLocationFlag=true,bChkComments=true,bshowComments=true,bAutoUpdateLibFlag=true,bAutoUpdateVerFlag=true;
	private SharedPreferences saveData;
	private TableRow setting_reject_type_row,setting_doubtful_type_row,setting_sms_tip_row,latestVer_row,latestLib_row,rate_row,netText_row,netLibText_row,traffic_row;
	private TextView callRejectText,dealTypeText,smsTipText,netText,netLibText,dealText,reject_text,setupSmsTipText,setup_dl_text,setup_lib_text;
	/**
	 * Set by btclick when an option row is tapped: 0 reject type, 1 SMS tip, 2 version network, 3
	 * library network, 4 deal type. The popup item listener reads it at click time, so it refers
	 * to the last row tapped.
	 */
	private int rowTag=0;
	/**
	 * Message codes for mHandler; SetupCallRejectType maps reject choices 1, 2 and 3 to the three
	 * REGISTER codes and choice 0 to CANCEL.
	 */
	private static final int REGISTER_OFF = 100;
	private static final int REGISTER_STOP = 200;
	private static final int REGISTER_INVALID = 300;
	private static final int CANCEL = 400;
	/**
	 * Label arrays whose positions are the integers stored in preferences; the order of
	 * mCallRowText must match the cases in SetupCallRejectType.
	 */
	private String[] mCallRowText={"正在通话中","用户已关机","用户已停机","号码是空号"};
	private String[] mMsgRowText={"状态栏通知","振动提示","声音提示"};
	private String[] mNetRowText={"仅Wi-Fi","全部网络"};
	private String[] mDealTypeText={"提示","拦截"};
	/**
	 * Created on first use and then reused for every option row.
	 */
	private XcallPopupWinList popupWin;
	/**
	 * Shared by both update rows; set by either connection's onServiceConnected and cleared when
	 * the service disconnects.
	 */
	private UpdateService updateService = null;
	/**
	 * Non-null from the time a bind is requested, which is what onDestroy checks to decide whether
	 * to unbind.
	 */
	private ServiceConnection connUpdateApk = null;
	private ServiceConnection connUpdateLib = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XcallAd.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must run after setContentView and before reading preferences, because the code below
		// writes into the toggles and TextViews it looks up.
		initview();
		
		saveData = getSharedPreferences(Config.getSettingName(),MODE_PRIVATE);
		if(saveData != null){
			bBarFlag = saveData.getBoolean(Config.keyNotificationBar,true);
			bCallInteFlag = saveData.getBoolean(Config.keyCallIntercept,true);
			bMsgInteFlag = saveData.getBoolean(Config.keyMsgIntercept,true);
			bInCallLocationFlag = saveData.getBoolean(Config.keyIncallLocation,true);
			bOutCallLocationFlag = saveData.getBoolean(Config.keyOutcallLocation,true);
			bChkComments = saveData.getBoolean(Config.keyChkComments,true);
			bshowComments = saveData.getBoolean(Config.keyShowComments,true);
			bAutoUpdateLibFlag = saveData.getBoolean(Config.keyAutoUpdateLib,true);
			bAutoUpdateVerFlag = saveData.getBoolean(Config.keyAutoUpdateVer,true);
			// Each stored int selects its label, e.g. a stored keyRejectType of 2 shows the third
			// entry of mCallRowText; a missing key gives 0, the first label.
			idx = saveData.getInt(Config.keyRejectType, 0);
			callRejectText.setText(mCallRowText[idx]);
			idx = saveData.getInt(Config.keyDealType,0);
			dealTypeText.setText(mDealTypeText[idx]);
			idx = saveData.getInt(Config.keyTipType,0);
			smsTipText.setText(mMsgRowText[idx]);	
			idx=saveData.getInt(Config.keyNetType,0);
			netText.setText(mNetRowText[idx]);
			idx=saveData.getInt(Config.keyNetLibType,0);
			netLibText.setText(mNetRowText[idx]);
			
		}
		// Pushes the loaded flags onto the toggles; when saveData is null the field defaults of
		// true are shown.
		notifitionBar.setStatus(bBarFlag);
		callInteBtn.setStatus(bCallInteFlag);
		msgInteBtn.setStatus(bMsgInteFlag);
		inCallLocation.setStatus(bInCallLocationFlag);
		outCallLocation.setStatus(bOutCallLocationFlag);
		chkComments.setStatus(bChkComments);
		showComments.setStatus(bshowComments);
		autoUpdateLib.setStatus(bAutoUpdateLibFlag);
		autoUpdateVer.setStatus(bAutoUpdateVerFlag);
		LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
		// Greys out rows whose parent switch is off, e.g. with call intercept off both the deal
		// type and reject type rows are disabled.
		ChgEnableStatus(dealText, setting_doubtful_type_row,bCallInteFlag);
		ChgEnableStatus(reject_text, setting_reject_type_row,bCallInteFlag);
		ChgEnableStatus(setupSmsTipText, setting_sms_tip_row,bMsgInteFlag);
		ChgEnableStatus(setup_dl_text, netText_row,bAutoUpdateVerFlag);
		ChgEnableStatus(setup_lib_text, netLibText_row,bAutoUpdateLibFlag);
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds only the connections that were actually created; setting them to null keeps a
		// second pass from unbinding twice.
		if (null != connUpdateApk) {
			this.unbindService(connUpdateApk);
			connUpdateApk = null;
		}
		if (null != connUpdateLib) {
			this.unbindService(connUpdateLib);
			connUpdateLib = null;
		}
		super.onDestroy();
	}

	@Override
	public void OnChanged(boolean CheckState, int index) {
		String key=null;
		switch (index) {
		case 0:
			key = Config.keyNotificationBar;
			break;
		case 1:
			key=Config.keyCallIntercept;
			// Call intercept controls both the deal type and reject type rows, so both follow the
			// new state.
			ChgEnableStatus(dealText, setting_doubtful_type_row,CheckState);
			ChgEnableStatus(reject_text, setting_reject_type_row,CheckState);
			break;
		case 2:
			key=Config.keyMsgIntercept;
			ChgEnableStatus(setupSmsTipText, setting_sms_tip_row,CheckState);
			break;
		case 3:
			key = Config.keyIncallLocation;
			break;
		case 4:
			key = Config.keyOutcallLocation;
			break;
		case 5:
			key = Config.keyChkComments;
			break;
		case 6:
			key =  Config.keyShowComments;
			break;
		case 7:
			key =  Config.keyAutoUpdateVer;
			ChgEnableStatus(setup_dl_text, netText_row,CheckState);
			break;
		case 8:
			key =  Config.keyAutoUpdateLib;
			ChgEnableStatus(setup_lib_text, netLibText_row,CheckState);
			break;}
		// A fresh editor is used for each change, and commit writes synchronously, so the check
		// for index 0 below reads the value just stored.
		if (key != null && saveData != null && (localEditor = saveData.edit()) != null) {
			localEditor.putBoolean(key, CheckState);
			localEditor.commit();
		}
		// For the notification toggle, reads the flag back and either refreshes the persistent
		// notification with the default text or cancels it.
		if (index == 0) {
			if (saveData.getBoolean(Config.keyNotificationBar, true)) {
				NotificationOp.updateNotification(SettingActivity.this, getString(R.string.main_notify_default_text));
			} else {
				NotificationOp.CancelNotifition(SettingActivity.this, R.id.main_notify_layout);
			}
		}
	}
	public void initview() {
		notifitionBar = (SlipButton) findViewById(R.id.slipBtnBar);
		// The second argument is the index OnChanged switches on; changing an index here needs the
		// matching case changed there.
		notifitionBar.SetOnChangedListener(this,0);
		callInteBtn = (SlipButton) findViewById(R.id.slipBtn_call_inte);
		callInteBtn.SetOnChangedListener(this,1);
		msgInteBtn = (SlipButton) findViewById(R.id.slipBtn_msg_inte);
		msgInteBtn.SetOnChangedListener(this,2);
		inCallLocation=(SlipButton)findViewById(R.id.slipBtn_incall_Location);
		inCallLocation.SetOnChangedListener(this,3);
		outCallLocation=(SlipButton)findViewById(R.id.slipBtn_outcall_Location);
		outCallLocation.SetOnChangedListener(this,4);
		chkComments=(SlipButton)findViewById(R.id.slipBtn_auto_follow);
		chkComments.SetOnChangedListener(this,5);
		showComments=(SlipButton)findViewById(R.id.slipBtn_new_comm);
		showComments.SetOnChangedListener(this,6);
		autoUpdateVer=(SlipButton)findViewById(R.id.slipBtn_auto_update);
		autoUpdateVer.SetOnChangedListener(this,7);
		autoUpdateLib=(SlipButton)findViewById(R.id.slipBtn_auto_update_lib);
		autoUpdateLib.SetOnChangedListener(this,8);
		setting_reject_type_row = (TableRow) findViewById(R.id.setting_reject_type_row);
		// Every row gets its own btclick instance; they share state only through this activity's
		// fields such as rowTag and updateService.
		setting_reject_type_row.setOnClickListener(new btclick());
		setting_doubtful_type_row = (TableRow) findViewById(R.id.setting_doubtful_type_row);
		setting_doubtful_type_row.setOnClickListener(new btclick());
		setting_sms_tip_row = (TableRow) findViewById(R.id.setting_sms_tip_type);
		setting_sms_tip_row.setOnClickListener(new btclick());
		netText_row = (TableRow) findViewById(R.id.setting_net_ver);
		netText_row.setOnClickListener(new btclick());
		netLibText_row = (TableRow) findViewById(R.id.setting_net_lib);
		netLibText_row.setOnClickListener(new btclick());
		latestVer_row = (TableRow) findViewById(R.id.setting_latest_version);
		latestVer_row.setOnClickListener(new btclick());
		latestLib_row=(TableRow)findViewById(R.id.setting_latest_lib);
		latestLib_row.setOnClickListener(new btclick());
		rate_row = (TableRow) findViewById(R.id.setting_rate);
		rate_row.setOnClickListener(new btclick());
		
		callRejectText=(TextView)findViewById(R.id.reject_type);
		dealTypeText=(TextView)findViewById(R.id.deal_type);
		smsTipText=(TextView)findViewById(R.id.setupSmsTipType);
		netText=(TextView)findViewById(R.id.setup_dl_condition);
		netLibText=(TextView)findViewById(R.id.setting_lib_condition);
		dealText=(TextView)findViewById(R.id.deal_text);
		reject_text=(TextView)findViewById(R.id.reject_text);
		setupSmsTipText=(TextView)findViewById(R.id.setupSmsTipText);
		setup_dl_text = (TextView)findViewById(R.id.setup_dl_text);
		setup_lib_text = (TextView)findViewById(R.id.setting_lib_text);
		
	}

	/**
	 * Dispatches row taps by view id: option rows open the popup with the stored choice
	 * preselected, the two update rows go through UpdateService, and the rate row opens the app
	 * market.
	 */
	public class btclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_doubtful_type_row:
				// The stored deal type is passed as the preselected position, so the popup opens
				// on the current choice.
				showPopupWin(v,mDealTypeText,saveData.getInt(Config.keyDealType, 0));
				// Set after the popup is shown, but before any item can be clicked, so the
				// listener still sees this row's tag.
				rowTag=4;
				break;
			case R.id.setting_reject_type_row:
				showPopupWin(v,mCallRowText,saveData.getInt(Config.keyRejectType, 0));
				rowTag=0;
				break;
			case R.id.setting_sms_tip_type:
				showPopupWin(v,mMsgRowText,saveData.getInt(Config.keyTipType,0));
				rowTag=1;
				break;
			case R.id.setting_net_ver:
				showPopupWin(v,mNetRowText,saveData.getInt(Config.keyNetType,0));
				rowTag=2;
				break;
			case R.id.setting_latest_version:
				// updateService is shared by both update rows. Once either connection is bound, the other
				// row reuses it instead of binding again; a tap while the row's own binding is
				// still connecting does nothing, as the check runs once it connects.
				if (null == updateService && null == connUpdateApk) {
					connUpdateApk = new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name,
								IBinder service) {
							// 绑定更新服务
							updateService = (UpdateService) ((XcallBinder) service).getService();
							// Runs the version check once the binding connects; this is how the
							// first tap gets its check.
							updateService.checkApk(null, true);
						}

						@Override
						public void onServiceDisconnected(ComponentName name) {
							updateService = null;
						}
					};
					Intent intentUpdS = new Intent(getApplicationContext(),UpdateService.class);
					bindService(intentUpdS, connUpdateApk,Service.BIND_AUTO_CREATE);
				} else if (null != updateService) {
					// Service already connected, possibly through the library row's binding, so
					// the check runs at once.
					updateService.checkApk(null, true);
				}
				break;
			case R.id.setting_rate:
				Common.launchMarket(SettingActivity.this);
				break;
				
			case R.id.setting_net_lib:
				showPopupWin(v,mNetRowText,saveData.getInt(Config.keyNetLibType,0));
				rowTag=3;
				break;
				
			case R.id.setting_latest_lib:
				// Same pattern as the version row but with its own connection field; if the
				// version row has already connected, updateService is reused here.
				if (null == updateService && null == connUpdateLib) {
					connUpdateLib = new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name,
								IBinder service) {
							// 绑定更新服务
							updateService = (UpdateService) ((XcallBinder) service).getService();
							// Runs the library check as soon as this binding connects.
							updateService.checkLib(true);
						}
						@Override
						public void onServiceDisconnected(ComponentName name) {
							updateService = null;
						}
					};
					Intent intentUpdS = new Intent(getApplicationContext(), UpdateService.class);
					bindService(intentUpdS, connUpdateLib,Service.BIND_AUTO_CREATE);
				} else if (null != updateService) {
					updateService.checkLib(true);
				}
			}
		}
	}
	/**
	 * Hides any popup that is open, builds an item listener, then shows the single shared popup at
	 * anchor with nCurPos selected.
	 */
	private void showPopupWin(View anchor,String[] text,int nCurPos) {
		if (null != popupWin && popupWin.isShowing())
			popupWin.hide();
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int idx, long arg3) {
				// idx is the tapped position and indexes the label array for the row named by
				// rowTag; the same position is what gets stored.
				String key = null;
				if (rowTag ==0 ) {
					callRejectText.setText(mCallRowText[idx]);
					key = Config.keyRejectType;
					// Only the reject type row does more than store a value: it also starts the
					// matching call through SetupCallRejectType.
					SetupCallRejectType(idx);
				}
				else if (rowTag ==1){
					smsTipText.setText(mMsgRowText[idx]);
					key=Config.keyTipType;
				}
				else if (rowTag ==2) {
					netText.setText(mNetRowText[idx]);
					key=Config.keyNetType;
				}
				else if (rowTag ==3) {
					netLibText.setText(mNetRowText[idx]);
					key=Config.keyNetLibType;
				}
				else if (rowTag ==4) {
					dealTypeText.setText(mDealTypeText[idx]);
					key=Config.keyDealType;
				}
				// Writes the chosen position under the row's key, and the next open of that row
				// reads it back as the preselected item.
				Config.setControlInteger(SettingActivity.this, key, idx);
				
				if (null != popupWin && popupWin.isShowing())
					popupWin.hide();
				
			}
		};
		// Built once; updateItemData then swaps in this row's labels, selection and listener,
		// since one popup serves all five rows.
		if (popupWin == null)
			popupWin = new XcallPopupWinList(SettingActivity.this, text,nCurPos, listener);
		popupWin.updateItemData(SettingActivity.this, text, nCurPos, listener);
		popupWin.show(anchor, getWindowManager().getDefaultDisplay());
	}
	/**
	 * Maps a reject position to a message code: 0 to CANCEL, 1 to REGISTER_OFF, 2 to
	 * REGISTER_STOP, 3 to REGISTER_INVALID; any other value sends nothing.
	 */
	private void SetupCallRejectType(int status) {
		boolean isSend = true;
		Message message=mHandler.obtainMessage();
		switch (status) {
		case 0:
			message.what = CANCEL;
			break;
		case 1:
			message.what = REGISTER_OFF;
			break;
		case 2:
			message.what = REGISTER_STOP;
			break;
			
		case 3:
			message.what =REGISTER_INVALID;
			break;
		default:
			isSend = false;
			break;
		}
		// dispatchMessage runs handleMessage at once on the calling thread instead of queueing the
		// message, so the call starts before the popup is hidden.
		if(isSend)mHandler.dispatchMessage(message);
	}
	
	/**
	 * Each known code starts an android.intent.action.CALL intent with its own fixed tel: dial
	 * string; a code with no case does nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent localIntent;
			switch (msg.what) {
			case REGISTER_OFF:
				localIntent = new Intent("android.intent.action.CALL");
				localIntent.setData(Uri.parse("tel:**67*13810538911%23"));// 用户已关机
				startActivity(localIntent);
				break;
			case REGISTER_STOP:
				localIntent = new Intent("android.intent.action.CALL");
				localIntent.setData(Uri.parse("tel:**67*15500000000%23"));// 用户已停机
				startActivity(localIntent);
				break;
			case REGISTER_INVALID:
				localIntent = new Intent("android.intent.action.CALL");
				localIntent.setData(Uri.parse("tel:**67*13800000000%23"));// 号码是空号
				startActivity(localIntent);
				break;
			case CANCEL:
				localIntent = new Intent("android.intent.action.CALL");
				localIntent.setData(Uri.parse("tel:%23%2367%23"));// 取消设置
				startActivity(localIntent);
				break;
			}
		}
	};
	
	
	/**
	 * Dark grey for enabled labels and a lighter grey for disabled ones, both given as opaque ARGB
	 * values.
	 */
	private void ChgTextColor(TextView tv, boolean status) {
		if (status) {
			tv.setTextColor(0xFF333333);
		} else {
			tv.setTextColor(0xFF888888);
		}
	}
	/**
	 * Keeps a label's colour in step with its row's enabled state; a disabled row does not deliver
	 * clicks to its btclick listener.
	 */
	private void ChgEnableStatus(TextView tv, TableRow tr, boolean status) {
		ChgTextColor(tv, status);
		tr.setEnabled(status);
	}
	/**
	 * Turns every switch on. A switch is changed only if it is off, so the redraw, the
	 * notification refresh and the row enabling run only for settings that actually change.
	 */
	public void displayFullMode(View view) {
		if (!Config.getControlBoolean(this,Config.keyNotificationBar)){
			Config.setControlBoolean(this, Config.keyNotificationBar, true);
			notifitionBar.redraw(true);
			// Turning the notification switch on here also shows the persistent notification, as
			// OnChanged would for index 0.
			NotificationOp.updateNotification(SettingActivity.this, getString(R.string.main_notify_default_text));
		}
		if (!Config.getControlBoolean(this,Config.keyCallIntercept)){
			Config.setControlBoolean(this, Config.keyCallIntercept, true);
			callInteBtn.redraw(true);
			ChgEnableStatus(dealText, setting_doubtful_type_row,true);
			ChgEnableStatus(reject_text, setting_reject_type_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyMsgIntercept)){
			Config.setControlBoolean(this, Config.keyMsgIntercept, true);
			msgInteBtn.redraw(true);
			ChgEnableStatus(setupSmsTipText, setting_sms_tip_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyIncallLocation)){
			Config.setControlBoolean(this, Config.keyIncallLocation, true);
			inCallLocation.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyOutcallLocation)){
			Config.setControlBoolean(this, Config.keyOutcallLocation, true);
			outCallLocation.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyChkComments)){
			Config.setControlBoolean(this, Config.keyChkComments, true);
			chkComments.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyShowComments)){
			Config.setControlBoolean(this, Config.keyShowComments, true);
			showComments.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyAutoUpdateVer)){
			Config.setControlBoolean(this, Config.keyAutoUpdateVer, true);
			autoUpdateVer.redraw(true);
			ChgEnableStatus(setup_dl_text, netText_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyAutoUpdateLib)){
			Config.setControlBoolean(this, Config.keyAutoUpdateLib, true);
			autoUpdateLib.redraw(true);
			ChgEnableStatus(setup_lib_text, netLibText_row,true);
		}
		// The toast is shown even when every switch was already on and nothing changed.
		Common.showToast(this, "已一键设置为“完整模式”");
	}
	/**
	 * Turns off the notification, comment and both auto-update switches, and turns on call
	 * intercept, message intercept and both location switches.
	 */
	public void displaySimpleMode(View view) {
		if (Config.getControlBoolean(this,Config.keyNotificationBar)){
			Config.setControlBoolean(this, Config.keyNotificationBar, false);
			notifitionBar.redraw(false);
			// Turning the notification off also cancels the notification that is showing.
			NotificationOp.CancelNotifition(SettingActivity.this, R.id.main_notify_layout);
		}
		if (!Config.getControlBoolean(this,Config.keyCallIntercept)){
			Config.setControlBoolean(this, Config.keyCallIntercept, true);
			callInteBtn.redraw(true);
			ChgEnableStatus(dealText, setting_doubtful_type_row,true);
			ChgEnableStatus(reject_text, setting_reject_type_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyMsgIntercept)){
			Config.setControlBoolean(this, Config.keyMsgIntercept, true);
			msgInteBtn.redraw(true);
			ChgEnableStatus(setupSmsTipText, setting_sms_tip_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyIncallLocation)){
			Config.setControlBoolean(this, Config.keyIncallLocation, true);
			inCallLocation.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyOutcallLocation)){
			Config.setControlBoolean(this, Config.keyOutcallLocation, true);
			outCallLocation.redraw(true);
		}
		if (Config.getControlBoolean(this,Config.keyChkComments)){
			Config.setControlBoolean(this, Config.keyChkComments, false);
			chkComments.redraw(false);
		}
		if (Config.getControlBoolean(this,Config.keyShowComments)){
			Config.setControlBoolean(this, Config.keyShowComments, false);
			showComments.redraw(false);
		}
		if (Config.getControlBoolean(this,Config.keyAutoUpdateVer)){
			Config.setControlBoolean(this, Config.keyAutoUpdateVer, false);
			autoUpdateVer.redraw(false);
			// With auto-update off, the matching network condition row is greyed and cannot be
			// tapped.
			ChgEnableStatus(setup_dl_text, netText_row,false);
		}
		if (Config.getControlBoolean(this,Config.keyAutoUpdateLib)){
			Config.setControlBoolean(this, Config.keyAutoUpdateLib, false);
			autoUpdateLib.redraw(false);
			ChgEnableStatus(setup_lib_text, netLibText_row,false);
		}
		Common.showToast(this, "已一键设置为“简洁模式”");
	}
	/**
	 * Turns on everything except the two auto-update switches, which are turned off along with
	 * their network condition rows.
	 */
	public void displayFavoriteMode(View view) {
		if (!Config.getControlBoolean(this,Config.keyNotificationBar)){
			Config.setControlBoolean(this, Config.keyNotificationBar, true);
			notifitionBar.redraw(true);
			NotificationOp.updateNotification(SettingActivity.this, getString(R.string.main_notify_default_text));
		}
		if (!Config.getControlBoolean(this,Config.keyCallIntercept)){
			Config.setControlBoolean(this, Config.keyCallIntercept, true);
			callInteBtn.redraw(true);
			ChgEnableStatus(dealText, setting_doubtful_type_row,true);
			ChgEnableStatus(reject_text, setting_reject_type_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyMsgIntercept)){
			Config.setControlBoolean(this, Config.keyMsgIntercept, true);
			msgInteBtn.redraw(true);
			ChgEnableStatus(setupSmsTipText, setting_sms_tip_row,true);
		}
		if (!Config.getControlBoolean(this,Config.keyIncallLocation)){
			Config.setControlBoolean(this, Config.keyIncallLocation, true);
			inCallLocation.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyOutcallLocation)){
			Config.setControlBoolean(this, Config.keyOutcallLocation, true);
			outCallLocation.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyChkComments)){
			Config.setControlBoolean(this, Config.keyChkComments, true);
			chkComments.redraw(true);
		}
		if (!Config.getControlBoolean(this,Config.keyShowComments)){
			Config.setControlBoolean(this, Config.keyShowComments, true);
			showComments.redraw(true);
		}
		if (Config.getControlBoolean(this,Config.keyAutoUpdateVer)){
			Config.setControlBoolean(this, Config.keyAutoUpdateVer, false);
			autoUpdateVer.redraw(false);
			ChgEnableStatus(setup_dl_text, netText_row,false);
		}
		if (Config.getControlBoolean(this,Config.keyAutoUpdateLib)){
			Config.setControlBoolean(this, Config.keyAutoUpdateLib, false);
			autoUpdateLib.redraw(false);
			ChgEnableStatus(setup_lib_text, netLibText_row,false);
		}
		// As in the other presets, only switches that differ from the target are written and
		// redrawn.
		Common.showToast(this, "已一键设置为“常用模式”");
	}
	// 返回键
	public void titleBackOnClick(View view) {
		// Closes the screen; onDestroy then unbinds any update service connection made here.
		finish();
	}
}
