/*
 * Runs the main number-lookup screen. Text typed into the box is checked through LOP and XCM and
 * the result is written into resultInfo. While the box is empty, a timer posts ticks to a
 * UI-thread handler, which rotates entries and periodic ads from XcallIntfWhatsnew. The flags
 * stopRefreshWhatsnew and dataLoaded decide when those ticks do work. The fields currNumber and
 * currAdUrl record what the report, follow and more-info buttons act on. Broadcasts from the
 * update service open update dialogs, and those dialogs bind UpdateService through shared
 * connection fields that onDestroy unbinds.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.Intf.XcallIntfWhatsnew;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.JNI.XCM;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.Update.UpdateActivity;
import elvetec.Xcall.Update.UpdateService;
import elvetec.Xcall.blackwhite.BlackWhiteActivity;
import elvetec.Xcall.follow.FollowActivity;
import elvetec.Xcall.follow.FollowCommon;
import elvetec.Xcall.intercept.record.InterceptRecordActivity;
import elvetec.Xcall.notification.NotificationOp;
import elvetec.Xcall.share.ShMsgSelActivity;
import elvetec.Xcall.share.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Every button and layout tap is routed to the single onClick switch, which dispatches on the view
 * id. The onTouch override is attached only to the root layout, where it hides the keyboard.
 */
public class XcallActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{

	private String logTag = ".XcallActivity";

	/**
	 * Static fields, so they outlive this instance. thisContext is cleared in onDestroy, while
	 * appContext keeps the last non-null value it was given.
	 */
	private static Context appContext = null;
	private static XcallActivity thisContext = null;
	
	private AutoCompleteTextView edittext;
	private TextView resultInfo;
	/**
	 * Built on a background thread by loadUserdata and attached on the UI thread by the
	 * REQUEST_USERDATA_CODE message. It stays null until that message arrives.
	 */
	private ArrayAdapter<String> adapter = null;
	
	private Button btnWarning;
	private Button btnMoreInfo;
	private Button btnReportIt;
	private Button btnFollowIt;
	private Button btnClearInput;
	
	ProgressDialog pbarDialog;
	private XcallPopupWin popupWin;
	private Thread userdataThread = null;
	/**
	 * Message codes for the shared handler. They must differ: SHOW_MSG is also the default branch,
	 * so any code other than REQUEST_USERDATA_CODE falls into the feed-refresh path.
	 */
	private final int REQUEST_USERDATA_CODE = 200;
	private final int SHOW_MSG = 202;
	private XcallIntfWhatsnew whatsNew;
	/**
	 * Static, so the positions in the feed and ad lists are shared by all instances and survive a
	 * re-created activity. nisId also counts the feed entries shown, and the ad cadence is based
	 * on it.
	 */
	private static int nisId = 0;	
	private static int adsId = 0;
	/**
	 * At most one of these is set at a time while the feed runs. currNumber selects
	 * report/follow/info targets, and currAdUrl is opened by more-info only when currNumber is
	 * null.
	 */
	private String currNumber;
	private String currAdUrl;
	private PopupWindow mPopupWindow = null;

	/**
	 * Preference flag read twice in onCreate. It is set only after the shortcut is created, so on
	 * first run both checks see false and run setDefaultConfig and createShortCut.
	 */
	private String keyReEnter = "XCALLFIRSTENTER";
	/**
	 * Set on the first timer tick, so suggestions and the feed are loaded once per instance.
	 */
	private boolean dataLoaded = false;
	/**
	 * Starts true, so ticks do nothing until onResume finds the box empty. Pause, save-state,
	 * destroy and non-empty input set it back to true.
	 */
	boolean stopRefreshWhatsnew = true;
	private XcallService xcallService = null;
	private Button closebtn= null;
	private Button suggestbtn= null;
	private Button updatebtn= null;
	private Button btnAppr= null;
	private Button btnShare = null;
	private Button btnInOut = null;
	private View funcview = null;
	private View ctrlview = null;

	/**
	 * Recomputes the result area on every edit. Input of 3 to 20 characters is looked up. Input
	 * under 3 characters restores the hint. Longer input matches neither branch, so the old text
	 * stays while currNumber remains null.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable arg0)
		{
			if (edittext.length() > 0)
			{
				stopRefreshWhatsnew = true;
				btnClearInput.setVisibility(View.VISIBLE);
			} else
			{
				stopRefreshWhatsnew = false;
				btnClearInput.setVisibility(View.INVISIBLE);
			}

			// Cleared first so a stale feed number or ad URL never survives an edit. Report,
			// follow and more-info then act only on a freshly accepted number.
			currNumber = null;
			currAdUrl = null;

			int len = edittext.getText().length();
			// Example: "1008" (4 chars) is looked up, "10" shows the hint, and a 21-character
			// string changes nothing but the clear button and these two fields.
			if (len >= 3 && len <= 20)
			{
				currNumber = edittext.getText().toString();
				String loc = LOP.getLocation(currNumber);
				String showstr = getString(R.string.number) + ": " + currNumber;
				showstr += ("<br>" + getString(R.string.location) + ": " + loc);
				boolean isbad = XCM.Check(currNumber);
				if (isbad)
				{
					showstr += ("<br><br>" + getString(R.string.hint_warning));

					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Standard Vibrator pattern: wait 50 ms, vibrate 200 ms. The -1 plays it once
					// with no repeat.
					long[] pattern =
					{
							50, 200
					};
					vibrator.vibrate(pattern, -1);

					if (btnWarning != null)
					{
						btnWarning.setVisibility(View.VISIBLE);
					}
					
					// On a flagged number the keyboard is hidden so the warning text is not
					// covered.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				}
				else
				{
					showstr += ("<br><br>" + getString(R.string.hint_normal));

					if (btnWarning != null)
					{
						btnWarning.setVisibility(View.INVISIBLE);
					}
				}
				
				if (resultInfo != null)
				{
					resultInfo.setText(Html.fromHtml(showstr));
				}
				
				if (ctrlview != null)
					ctrlview.setVisibility(View.VISIBLE);

				if (btnFollowIt != null)
				{
					if (FollowCommon.isExistFollow(currNumber))
						btnFollowIt.setText("已关注");
					else
						btnFollowIt.setText("加关注");
				}
			} else if (len < 3)
			{
				// Below 3 characters, both the warning and the action bar are hidden and the main
				// hint is restored.
				if (resultInfo != null)
				{
					resultInfo.setText(R.string.MainHint);
				}

				if (btnWarning != null)
				{
					btnWarning.setVisibility(View.INVISIBLE);
				}

				if (ctrlview != null)
					ctrlview.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after)
		{
			if(edittext != null)
			{
				// Shows suggestions after 2 typed characters. This undoes the threshold of 100 set
				// when a suggestion is picked, so the next real edit shows the dropdown again.
				edittext.setThreshold(2);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	private ServiceConnection connXcallService = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			xcallService = (XcallService) ((XcallBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			xcallService = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		thisContext = this;

		// Release runs before Init on every creation, so the lookup engines are re-initialised
		// even when a previous instance left them set up.
		LOP.Release();
		XCM.Release();

		LOP.Init();
		XCM.Init();

		// Defaults are written only on the first entry, which keyReEnter tracks.
		if(!Config.getControlBoolean(this, keyReEnter)){
			Config.setDefaultConfig(this);
		}
		
		// 注册广播，接收APK lib更新信息
		localReceiver = new LocalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("elvetec.xcall.BC.UpdateApk");
		filter.addAction("elvetec.xcall.BC.UpdateLib");
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(localReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(localReceiver, filter);
		}
		
		// These refreshes run before the layout is set, on every creation.
		CheckRunning.update(this);
		Sensiword.update(this);
		WhiteNumber.update(this);

		setContentView(R.layout.main);

		edittext = (AutoCompleteTextView) findViewById(R.id.edittext);
		edittext.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String info = parent.getItemAtPosition(position).toString();
				// Suggestions look like "number description". Only the text before the first space
				// is kept. If there is no space, or it is the first character, the whole entry is
				// used.
				int end = info.indexOf(" ");
				String subinfo;
				if (end > 0)
				{
					subinfo = info.substring(0, info.indexOf(" "));
				} else
				{
					subinfo = info;
				}
				edittext.setText(subinfo);// 把选择的选项内容显示在EditText上
				edittext.setSelection(subinfo.length());
				// Set after setText, because setText runs beforeTextChanged, which resets the
				// threshold to 2. The high value keeps the dropdown from reopening over the chosen
				// number.
				edittext.setThreshold(100);

				//隐藏输入法  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			}
		});
		resultInfo = (TextView) findViewById(R.id.resultInfo);
		btnWarning = (Button) findViewById(R.id.warningbtn);
		btnMoreInfo = (Button) findViewById(R.id.moreinfo);
		btnMoreInfo.setOnClickListener(this);
		btnReportIt = (Button) findViewById(R.id.reportbtn);
		btnReportIt.setOnClickListener(this);
		btnFollowIt = (Button) findViewById(R.id.followbtn);
		btnFollowIt.setOnClickListener(this);
		btnInOut = (Button) findViewById(R.id.btnInOut);
		btnInOut.setOnClickListener(this);
		
		View v = findViewById(R.id.layBlock);
		v.setOnClickListener(this);
		v = findViewById(R.id.layBW);
		v.setOnClickListener(this);
		v = findViewById(R.id.layFollow);
		v.setOnClickListener(this);
		v = findViewById(R.id.layConfig);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.btnBlock);
		v.setOnClickListener(this);
		v = findViewById(R.id.btnBW);
		v.setOnClickListener(this);
		v = findViewById(R.id.btnFollow);
		v.setOnClickListener(this);
		v = findViewById(R.id.btnConfig);
		v.setOnClickListener(this);
		View titleback = findViewById(R.id.titleBack);
		titleback.setOnClickListener(this);

		edittext.addTextChangedListener(textWatcher);
		Button btn = (Button) findViewById(R.id.sina);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.tengxun);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.share2sms);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.shareApk);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.share2more);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.moremenu);
		btn.setOnClickListener(this);
		btnClearInput = (Button) findViewById(R.id.btnClearInput);
		btnClearInput.setOnClickListener(this);

		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		layoutMain.setOnTouchListener(this);
		// Without external storage the dialog closes the activity and no timer is created, so the
		// feed and suggestions never load.
		if (!Common.isHasSdcard())
		{
			showSDDialog(this);
		} else
		{
			timer = new Timer();
			// The first tick comes after 1 s and the next ones every 5 s. Each runs on the Timer
			// thread, so it only posts a message for the UI thread.
			timer.schedule(timerTask, 1000, 5000);
		}

		// Init runs before the asynchronous ad load into the adview container.
		XcallAd.init(this);

		LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);

		// 快捷键
		if (!Config.getControlBoolean(this, keyReEnter))
		{
			// Runs once, on first entry, before the flag is stored.
			createShortCut();
			Config.setControlBoolean(this, keyReEnter, true);
		}

		// 检测更新（每24小时检测一次）
		long lastCheckTimeStamp = Config.getControlLong(this, Config.keyLastCheckTimestamp);
		// 24*60*60*1000 = 86,400,000 ms, so the check runs only with a network and at least one
		// day after the stored timestamp.
		if(Common.checkNetwork(this)&&System.currentTimeMillis()-lastCheckTimeStamp>24*60*60*1000){
			connUpdateService = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder)
				{
					updateService = (UpdateService) ((XcallBinder) binder).getService();
					updateService.checkApk(null, false);
					updateService.checkLib(false);
					// The timestamp is written only once the service is connected and both checks
					// have started. If the binding never connects, the next launch checks again.
					Config.setControlLong(XcallActivity.this, Config.keyLastCheckTimestamp, System.currentTimeMillis());
				}
	
				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					updateService = null;
				}
			};
			Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
			startService(updateServiceIntent);
			bindService(updateServiceIntent, connUpdateService, Context.BIND_AUTO_CREATE);
		}
		
		ctrlview = findViewById(R.id.ctrlview);
		
		funcview = findViewById(R.id.funcview);
		// If the function area starts visible, it collapses itself 2 s after launch. The toggle
		// button is hidden during the animation and comes back showing the expand icon.
		if(funcview.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.func_exit);
			anim.setStartOffset(2000);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					funcview.setVisibility(View.GONE);
					btnInOut.setBackgroundResource(R.drawable.out);
					btnInOut.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation){}
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					btnInOut.setVisibility(View.INVISIBLE);
				}
			});
			
			// setAnimation only attaches the animation, so it begins when the view is next drawn.
			// The start offset then delays it.
			funcview.setAnimation(anim);
		}
		
	}

	@Override
	protected void onPause()
	{
		Debug.Log(logTag, "onPause");
		// The popup menu is hidden and feed rotation paused while the screen is in the background.
		stopRefreshWhatsnew = true;
		if (popupWin != null)
		{
			popupWin.hide();
		}
		//百度统计
		if(CheckRunning.getBaiduMTJ()){
			StatService.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Debug.Log(logTag, "onResume");
		// Rotation resumes only when the box is empty, so a typed number is not overwritten by
		// feed entries.
		if (edittext.length() == 0)
		{
			stopRefreshWhatsnew = false;
		}
		Intent intent = new Intent(getApplicationContext(), XcallService.class);
		intent.putExtra("elvetec.Xcall.extra.XCS_START_FROM", ".XcallActivity.onResume");
		// The extra records the caller for XcallService. startService is sent on every resume.
		startService(intent);

		//功能区收起时显示分享提示
		if(funcview == null || funcview.getVisibility() != View.VISIBLE){
			// Shown only when the function area is collapsed. It fades out and is then removed
			// from the layout.
			final TextView tvShare = (TextView) findViewById(R.id.txvShareHint);
			tvShare.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_hint);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					tvShare.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			
			tvShare.startAnimation(animation);
		}
		//百度统计
		if(CheckRunning.getBaiduMTJ()){
			StatService.onResume(this);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Debug.Log(logTag, "onSaveInstanceState");
		if (outState != null)
			Debug.Log(logTag, outState.toString());
		// Rotation stops here too, so the tick that follows a state save does not change the
		// screen.
		stopRefreshWhatsnew = true;
	}

	private void showPopupMenu(boolean toUp)
	{
		// The menu is built lazily on first use and then reused. Later calls only choose the
		// anchor direction.
		if (popupWin == null)
		{
			int[] pictures =
			{
					R.drawable.popup_menu_item_blocked,
					R.drawable.popup_menu_item_myfollow,
					R.drawable.popup_menu_item_black_white,
					R.drawable.popup_menu_item_update,
					R.drawable.popup_menu_item_setting,
					R.drawable.popup_menu_item_about
			};
			String[] titles =
			{
					getString(R.string.recordInfo),
					getString(R.string.my_follow),
					getString(R.string.black_white_list),
					getString(R.string.net_update),
					getString(R.string.setting_center),
					getString(R.string.settingabout)
			};
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Dispatch keys on the drawable at the clicked position. So pictures and
					// titles must stay in the same order, and each new item needs a case here.
					switch (pictures[position])
					{
					case R.drawable.popup_menu_item_blocked:
						startActivity(new Intent(XcallActivity.this, InterceptRecordActivity.class));
						break;
					case R.drawable.popup_menu_item_black_white:
						startActivity(new Intent(XcallActivity.this, BlackWhiteActivity.class));
						break;
					case R.drawable.popup_menu_item_update:
						startActivity(new Intent(XcallActivity.this, UpdateActivity.class));
						break;
					case R.drawable.popup_menu_item_about:
						showAboutDialog(XcallActivity.this);
						if (popupWin != null)
						{
							popupWin.hide();
						}
						break;
					case R.drawable.popup_menu_item_friend:
						Utils.showMoreShareDialog(XcallActivity.this);
						if (popupWin != null)
						{
							popupWin.hide();
						}
						break;
					case R.drawable.popup_menu_item_setting:
						startActivity(new Intent(XcallActivity.this, SettingActivity.class));
						break;
					case R.drawable.popup_menu_item_myfollow:
						startActivity(new Intent(XcallActivity.this, FollowActivity.class));
						break;
					default:
						break;
					}
				}
			};

			popupWin = new XcallPopupWin(this, pictures, titles, listener);
		}

		Button btn = (Button) findViewById(R.id.moremenu);
		// The menu key passes true and shows the menu at the bottom. The moremenu button passes
		// false and drops it down from the button.
		if (toUp)
			popupWin.showAtBottom(btn);
		else
			popupWin.showToDown(btn);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 2:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case 3:
			showAboutDialog(this);
			break;
		case 4:
			startActivity(new Intent(this, UpdateActivity.class));
			break;
		default:
			break;
		}
		// Returns false whatever the item, after starting any matching screen.
		return false;
	}

	private void showAboutDialog(Context context)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new about view and rebinds the five button fields to it. The newest
		// PopupWindow replaces the one held in mPopupWindow.
		View aboutpopunwindwow = layoutInflater.inflate(R.layout.dialog_about, null);
		closebtn = (Button) aboutpopunwindwow.findViewById(R.id.closebtn);
		closebtn.setOnClickListener(this);
		suggestbtn = (Button) aboutpopunwindwow.findViewById(R.id.suggestbtn);
		suggestbtn.setOnClickListener(this);
		updatebtn = (Button) aboutpopunwindwow.findViewById(R.id.updatebtn);
		updatebtn.setOnClickListener(this);
		btnAppr = (Button) aboutpopunwindwow.findViewById(R.id.btnAppr);
		btnAppr.setOnClickListener(this);
		btnShare = (Button) aboutpopunwindwow.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		TextView tvVer = (TextView) aboutpopunwindwow.findViewById(R.id.txvVersion);
		// Example: version name "2.1" and code 15 display as "V2.1.15".
		tvVer.setText("V"+Common.getVerName(this)+"."+Common.getVerCode(this));

		mPopupWindow = new PopupWindow(aboutpopunwindwow,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAboutAnim);
		mPopupWindow.showAtLocation((View) this.findViewById(R.id.layoutMain), Gravity.CENTER, 0, 0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes the about popup and consumes the key. Only without that popup does
		// back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (mPopupWindow != null && mPopupWindow.isShowing())
			{
				return true;
			}
			// On the first menu press the popup does not exist yet, so this flag is not set until
			// a later press. The key then still goes on to super.onKeyDown.
			if (popupWin != null)
				popupWin.setMenuKeyOpen(true);
			showPopupMenu(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	Timer timer;

	/**
	 * Only posts a message while rotation is enabled. The view work is done by the handler on the
	 * UI thread.
	 */
	TimerTask timerTask = new TimerTask()
	{
		public void run()
		{
			if (!stopRefreshWhatsnew)
			{
				Message message = new Message();
				message.what = SHOW_MSG;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Created on the UI thread, so both message kinds are handled on the thread that owns the
	 * views.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message paramMessage)
		{
			switch (paramMessage.what)
			{
			case REQUEST_USERDATA_CODE:
				// The adapter is attached only here, on the UI thread, after the background build
				// is done.
				if (edittext != null && adapter != null)
				{
					edittext.setAdapter(adapter);
				}
				// The notification is refreshed only when the notification-bar setting is on.
				if(Config.getControlBoolean(XcallActivity.this, Config.keyNotificationBar)){
					NotificationOp.updateNotification(XcallActivity.this, getString(R.string.main_notify_default_text));
				}
				break;
			// Timer ticks arrive here on the UI thread. The first tick loads suggestions and the
			// feed once, guarded by dataLoaded. Each tick then shows one feed entry, but only while
			// the comments setting is on, the feed object exists and the input is empty.
			case SHOW_MSG:
			default:
				if (!dataLoaded)
				{
					dataLoaded = true;
					loadUserdata();
					loadWhatsnew();
				}

				// The edittext length is checked again here because a tick may already be queued
				// when typing starts.
				if (Config.getControlBoolean(XcallActivity.this, Config.keyShowComments) && whatsNew != null && resultInfo != null && edittext.getText().length() == 0)
				{
					currNumber = null;

					ArrayList<XcallIntfWhatsnew.AdInfoObject> ads = whatsNew.getADS();
					// 上次未显示广告时，每5条新信息后插入一条广告
					if ((currAdUrl == null || currAdUrl.equals("")) && nisId > 0 && nisId % 5 == 0 && ads != null && ads.size() > 0)
					{
						// An ad is shown when the last tick showed none and nisId is a positive
						// multiple of 5. Example: after five entries nisId is 5, so an ad appears.
						// The next tick shows entry 5 and clears currAdUrl, so two ads never run
						// back to back.
						adsId = adsId % ads.size();
						XcallIntfWhatsnew.AdInfoObject aio = ads.get(adsId);
						if (aio != null)
						{
							currAdUrl = aio.getL();
							String mstr = aio.getM();

							if (mstr != null)
							{
								// Ad text over 60 characters is cut to 60 plus "...".
								if (mstr.length() > 60)
									mstr = mstr.substring(0, 60) + "...";
								Spanned showstr = Html.fromHtml("<font color=#808080>[" + getString(R.string.ad) + "]</font><br/><a href='" + currAdUrl + "'>" + mstr + "</a>");
								resultInfo.setText(showstr);

								if (ctrlview != null)
									ctrlview.setVisibility(View.VISIBLE);
								if (btnMoreInfo != null)
									btnMoreInfo.setVisibility(View.VISIBLE);
								if (btnReportIt != null)
									btnReportIt.setVisibility(View.INVISIBLE);
								if (btnFollowIt != null)
									btnFollowIt.setVisibility(View.INVISIBLE);
							}
						}
						// Advanced even when the entry or its text is null, so a bad ad is skipped
						// next time.
						adsId++;
					} else
					{
						// Clearing the URL here re-arms the ad check for the next multiple of 5.
						currAdUrl = null;

						ArrayList<XcallIntfWhatsnew.NewInfoObject> nis = whatsNew.getNIS();
						if (nis != null && nis.size() > 0)
						{
							// Wraps the shared index when the list is shorter than the count.
							// Example: with 7 entries, after index 6 nisId is 7, and this sets it
							// to 0 before use.
							nisId = nisId % nis.size();
							XcallIntfWhatsnew.NewInfoObject nio = nis.get(nisId);
							if (nio != null)
							{
								currNumber = nio.getN();
								String loc = LOP.getLocation(currNumber);
								String mstr = nio.getM();

								if (mstr != null)
								{
									// Entry text over 25 characters is cut to 25 plus "...".
									if (mstr.length() > 25)
										mstr = mstr.substring(0, 25) + "...";

									Spanned showstr = Html.fromHtml(
											"<font color=#808080>" + getString(R.string.number) + ":</font> <font color=#683818>" + currNumber + "</font><br/><font color=#808080>" + getString(R.string.location) + ":</font> <font color=#683818>" + loc + "</font><br/><br>"
													+ mstr + "<br><font color=#808080>" + "(" + nio.getD() + ")" + "</font>");
									resultInfo.setText(showstr);

									if (ctrlview != null)
										ctrlview.setVisibility(View.VISIBLE);
									if (btnMoreInfo != null)
										btnMoreInfo.setVisibility(View.VISIBLE);
									if (btnReportIt != null)
										btnReportIt.setVisibility(View.VISIBLE);
									if (btnFollowIt != null)
									{
										btnFollowIt.setVisibility(View.VISIBLE);

										if (FollowCommon.isExistFollow(currNumber))
											btnFollowIt.setText("已关注");
										else
											btnFollowIt.setText("加关注");
									}
								}
							}
							// Advanced even when the entry is null or has no text, so the next
							// tick moves on.
							nisId++;
						}
					}
				} else
				{
					// When rotation is not shown (setting off, no feed, or text in the box), the
					// hint is restored and the action bar hidden.
					if (resultInfo != null)
					{
						resultInfo.setText(R.string.MainHint);
					}
					if (ctrlview != null)
						ctrlview.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	private void loadUserdata()
	{
		// The suggestion list is read off the UI thread. Its result reaches the views only through
		// the handler message.
		userdataThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Vector<String> infos = Common.getAutoListInfos(XcallActivity.this);
				// With no stored entries, a single fixed entry is used, so the adapter is never
				// empty.
				if (infos.size() == 0)
				{
					adapter = new ArrayAdapter<String>(XcallActivity.this, android.R.layout.simple_dropdown_item_1line, new String[]
					{
						"10086"
					});
				} else
				{
					// toArray returns a correctly sized array, because the list is non-empty here.
					adapter = new ArrayAdapter<String>(XcallActivity.this, android.R.layout.simple_dropdown_item_1line, infos.toArray(new String[1]));
				}
				Message msg = new Message();
				msg.what = REQUEST_USERDATA_CODE;
				handler.sendMessage(msg);
			}
		});
		userdataThread.start();
	}

	private void loadWhatsnew()
	{
		// A new feed object is created and loaded once per instance, on the first tick.
		whatsNew = new XcallIntfWhatsnew();
		whatsNew.loadFromRemote(null);
	}

	private void showSDDialog(Context context)
	{
		// Not cancelable, so the only way out is OK, which closes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.sdstatus);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface paramDialogInterface, int paramInt)
			{
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}


	@Override
	protected void onDestroy()
	{
		// Rotation stops and the timer is cancelled before the views go away, so no queued tick
		// keeps working after destroy.
		stopRefreshWhatsnew = true;

		if (timer != null)
		{
			timer.cancel();
		}

		if (localReceiver != null)
			unregisterReceiver(localReceiver);
		if (connUpdateService != null)
		{
			unbindService(connUpdateService);
			connUpdateService = null;
			
		}
		// The two load connections are unbound only when their bindService call succeeded. They
		// may exist without ever being bound.
		if (connLoadApk != null && isLoadApkBound)
		{
			unbindService(connLoadApk);
			connLoadApk = null;
		}
		if (connLoadLib != null && isLoadLibBound)
		{
			unbindService(connLoadLib);
			connLoadLib = null;
		}
		if (connCheckApk != null)
		{
			unbindService(connCheckApk);
			connCheckApk = null;
		}

		// The ads are released and the static activity reference is cleared before the framework
		// teardown.
		XcallAd.release();
		thisContext = null;
		super.onDestroy();
	}

	public void onClick(View paramView)
	{
		Intent localIntent = null;
		// Ids from the main layout and from the about popup share this switch.
		int vid = paramView.getId();
		switch (vid)
		{
		case R.id.reportbtn:
			// Report, follow and more-info on a number act only when currNumber is set, which
			// means valid input or a shown feed entry.
			if (currNumber != null)
			{
				localIntent = new Intent(this, ReportActivity.class);
				localIntent.putExtra("number", currNumber);
				Debug.Log(logTag, "startActivity(ReportActivity), number=" + currNumber);
				startActivity(localIntent);
			}
			break;
		case R.id.sina:
		case R.id.tengxun:
		case R.id.share2sms:
			// The clicked view id is passed as the share type, so the target screen can tell the
			// three buttons apart.
			localIntent = new Intent(this, ShMsgSelActivity.class);
			localIntent.putExtra("sharetype", vid);
			startActivity(localIntent);
			break;
		case R.id.followbtn:
			if (currNumber != null)
			{
				// Toggles the follow state. The label changes only if the add or cancel call
				// reports success.
				if (FollowCommon.isExistFollow(currNumber))
				{
					if (FollowCommon.CancelFollow(currNumber, this))
						btnFollowIt.setText("加关注");
				} else
				{
					if (FollowCommon.AddFollow(currNumber, this, true))
						btnFollowIt.setText("已关注");
				}
			}
			break;
		case R.id.share2more:
			Utils.showMoreShareDialog(this);
			break;
		case R.id.btnShare:
			Utils.showMoreShareDialog(this);
			break;
		case R.id.moreinfo:
			// Ads leave currNumber null, so this button opens the ad URL in a browser.
			if (currNumber != null)
			{
				localIntent = new Intent(this, InfosActivity.class);
				localIntent.putExtra("number", currNumber);
				Debug.Log(logTag, "startActivity(InfosActivity), number=" + currNumber);
				startActivity(localIntent);
			} else if (currAdUrl != null)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(currAdUrl));
				startActivity(intent);
			}
			break;
		case R.id.shareApk:
			AlertDialog.Builder dlg = new AlertDialog.Builder(thisContext);
			dlg.setTitle("蓝牙分享");
			dlg.setMessage(Html.fromHtml("分享“微看识骗”应用包给近邻好友？<br /><br />注意：对方接收完成后，需把文件后缀名<b>zip</b>改为<b>apk</b>才可安装。"));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The Bluetooth share runs from handlerPackage after the dialog button is
					// clicked.
					XcallActivity.this.handlerPackage.sendMessage(new Message());
				}
			});
			dlg.setNegativeButton(R.string.cancel, null);
			dlg.show();
			break;
		case R.id.moremenu:
			showPopupMenu(false);
			break;
		case R.id.layConfig:
		case R.id.btnConfig:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.layFollow:
		case R.id.btnFollow:
			startActivity(new Intent(this, FollowActivity.class));
			break;
		case R.id.btnBW:
		case R.id.layBW:
			startActivity(new Intent(this, BlackWhiteActivity.class));
			break;
		case R.id.btnBlock:
		case R.id.layBlock:
			startActivity(new Intent(this, InterceptRecordActivity.class));
			break;
		case R.id.titleBack:
			finish();
			break;
		case R.id.closebtn:
			if (mPopupWindow != null && mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			break;
		case R.id.btnAppr:
			Common.launchMarket(this);
			break;
		case R.id.suggestbtn:
			if (mPopupWindow != null && mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			startActivity(new Intent(this, SuggestActivity.class));
			break;
		case R.id.updatebtn:
			if (mPopupWindow != null && mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			// Reuses a bound update service; otherwise it starts and binds one, then checks once
			// connected (a tap while it connects binds no second one). This path passes true,
			// while the daily check in onCreate passes false.
			if (updateService == null && connCheckApk == null) // 如果服务connection未启动
			{
				connCheckApk = new ServiceConnection()
				{
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder)
					{
						updateService = (UpdateService) ((XcallBinder) binder).getService();
						updateService.checkApk(null, true);

					}

					@Override
					public void onServiceDisconnected(ComponentName name)
					{
						updateService = null;
					}
				};
				Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
				startService(updateServiceIntent);
				bindService(updateServiceIntent, connCheckApk, Context.BIND_AUTO_CREATE);
			} else if (updateService != null)
			{
				updateService.checkApk(null, true);
			}
			break;
		case R.id.btnInOut:
			// This local lookup of the same view hides the field of the same name. The listeners
			// below use it.
			final View funcview = findViewById(R.id.funcview);
			Animation animation = null;
			// The toggle hides itself while either animation runs. Visibility and the in/out icon
			// are set only at the end, so a tap during an animation is not possible.
			if(funcview.getVisibility() == View.VISIBLE){
				//收起
				animation = AnimationUtils.loadAnimation(this, R.anim.func_exit);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						funcview.setVisibility(View.GONE);
						btnInOut.setBackgroundResource(R.drawable.out);
						btnInOut.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation){}
					
					@Override
					public void onAnimationStart(Animation animation)
					{
						btnInOut.setVisibility(View.INVISIBLE);
					}
				});
			}else{
				//展开
				animation = AnimationUtils.loadAnimation(this, R.anim.func_enter);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						funcview.setVisibility(View.VISIBLE);
						btnInOut.setBackgroundResource(R.drawable.in);
						btnInOut.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation){}
					
					@Override
					public void onAnimationStart(Animation animation)
					{
						btnInOut.setVisibility(View.INVISIBLE);
					}
				});
			}
			if(animation != null)
			{
				funcview.startAnimation(animation);
			}
			break;
		case R.id.btnClearInput:
			// Setting empty text runs the text watcher, which hides this button, restores the hint
			// and re-enables rotation.
			edittext.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		// Touches on the root layout hide the keyboard.
		if (arg0.getId() != edittext.getId())
		{
			//隐藏输入法  
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
		
		// Returning false lets the touch go on to normal handling.
		return false;
	}

	public void createShortCut()
	{
		Intent intent = new Intent();
		intent.setClass(this, FlashActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Sends the launcher's install-shortcut broadcast, whose icon opens FlashActivity.
		Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// Asks the launcher not to add a second shortcut with the same name.
		addShortcut.putExtra("duplicate", false);
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		this.sendBroadcast(addShortcut);

	}
	
	public static Context getAppContext()
	{
		return appContext;
	}

	public static void setAppContext(Context appctx)
	{
		// A null argument is ignored, so the previous context is kept.
		if (appctx != null)
			appContext = appctx;
	}


	// 分享apk蓝牙包
	Handler handlerPackage = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Uses the static activity reference, which onDestroy sets to null.
			Utils.shareApkByBT(thisContext);
		};
	};

	// 检查更新
	// APK
	private UpdateService updateService = null;

	/**
	 * Each path that binds UpdateService keeps its own connection, but all of them write the one
	 * shared updateService field when connected.
	 */
	private ServiceConnection connUpdateService = null;
	private ServiceConnection connLoadApk = null;
	private ServiceConnection connLoadLib = null;
	// A connection is made before the user answers the update dialog; only a bound one is unbound.
	private boolean isLoadApkBound = false;
	private boolean isLoadLibBound = false;
	private ServiceConnection connCheckApk = null;

	// 用于接收更新提示信息的广播
	private LocalReceiver localReceiver = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Each action opens its own update flow,
	 * and unknown or missing actions are ignored.
	 */
	private class LocalReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context p_context, Intent p_intent)
		{
			String action = p_intent.getAction();
			if (action != null)
			{
				if (action.equals("elvetec.xcall.BC.UpdateApk"))// APK有新版本
				{
					// 显示更新提示框
					showUpdateApkDialog();
				} else if (action.equals("elvetec.xcall.BC.UpdateLib"))// lib库有新版本
				{
					// 显示更新提示框
					showUpdateLibDialog();
				}
			}
		}
	}

	private void showUpdateApkDialog()
	{
		// The connection is created once, and only while no service is bound. Later calls reuse it
		// or call the bound service directly.
		if (updateService == null && connLoadApk == null) // 如果服务connection未启动
		{
			connLoadApk = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder)
				{
					updateService = (UpdateService) ((XcallBinder) binder).getService();
					updateService.loadApkFromRemote(null);
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					updateService = null;
				}
			};
		}
		boolean isAutoUpdate = Config.getControlBoolean(XcallActivity.this, Config.keyAutoUpdateVer);
		long nNetType = Config.getControlInteger(XcallActivity.this, Config.keyNetType);
		// Network type 0 needs Wi-Fi enabled and 1 goes ahead on any network. Any other value, or
		// auto-update turned off, shows the dialog instead.
		if (isAutoUpdate && ((nNetType == 0 && Common.isWifiEnabled(this)) || nNetType == 1))
		{
			if (updateService == null) // 如果服务connection未启动
			{
				Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
				startService(updateServiceIntent);
				// The bind result is kept so onDestroy only unbinds when this connection was
				// actually bound.
				isLoadApkBound = bindService(updateServiceIntent, connLoadApk, Context.BIND_AUTO_CREATE);
			} else
			{
				updateService.loadApkFromRemote(null);
			}
		} else
		{
			AlertDialog.Builder apkdlg = new AlertDialog.Builder(this);
			apkdlg.setTitle(R.string.app_name);
			apkdlg.setMessage(R.string.updatemessage);
			// The download starts only when the positive button is clicked. The negative button
			// just closes the dialog.
			apkdlg.setPositiveButton(R.string.updatenotes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (updateService == null) // 如果服务connection未启动
					{
						Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
						startService(updateServiceIntent);
						isLoadApkBound = bindService(updateServiceIntent, connLoadApk, Context.BIND_AUTO_CREATE);
					} else
					{
						updateService.loadApkFromRemote(null);
					}
				}
			});
			apkdlg.setNegativeButton(R.string.callupdate, null);
			apkdlg.show();
		}
	}

	// 显示更新lib库
	private void showUpdateLibDialog()
	{
		// Same auto-update rule as the APK path, but it uses the library's own auto-update and
		// network-type settings.
		boolean bAutoUpdateLibFlag = Config.getControlBoolean(XcallActivity.this, Config.keyAutoUpdateLib);
		long nNetType = Config.getControlInteger(XcallActivity.this, Config.keyNetLibType);
		if (updateService == null && connLoadLib == null) // 如果服务connection未启动
		{
			connLoadLib = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder)
				{
					updateService = (UpdateService) ((XcallBinder) binder).getService();
					// The flag was captured when this connection was created. When it is false,
					// the update screen opens after the update starts.
					updateService.autoUpdateLib();

					// 不需要后台更新，就进入更新lib页面
					if(!bAutoUpdateLibFlag)
					{
						startActivity(new Intent(XcallActivity.this, UpdateActivity.class));
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					updateService = null;
				}
			};
		}
		// Automatic library update runs in the background without opening the update screen,
		// unless the connection was created while the flag was false.
		if (bAutoUpdateLibFlag && (nNetType == 1 || (nNetType == 0 && Common.isWifiEnabled(XcallActivity.this))))
		{
			if (updateService == null) // 如果服务connection未启动
			{
				Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
				startService(updateServiceIntent);
				isLoadLibBound = bindService(updateServiceIntent, connLoadLib, Context.BIND_AUTO_CREATE);
			} else
			{
				updateService.autoUpdateLib();
			}
		} else
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.net_update);
			dlg.setMessage(R.string.hint_needupdate);
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// When no service is bound, the bind is made and the connection callback
					// decides whether to open the update screen.
					if (updateService == null) // 如果服务connection未启动
					{
						Intent updateServiceIntent = new Intent(getApplicationContext(), UpdateService.class);
						startService(updateServiceIntent);
						isLoadLibBound = bindService(updateServiceIntent, connLoadLib, Context.BIND_AUTO_CREATE);
					} else
					{
						// Already bound: the update starts and the update screen always opens.
						updateService.autoUpdateLib();
						startActivity(new Intent(XcallActivity.this, UpdateActivity.class));
					}
				}
			});
			dlg.setNegativeButton(R.string.cancel, null);
			dlg.show();
		}
	}

}
