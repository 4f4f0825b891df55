/*
 * Shows intercepted calls and messages in two tabs that share one ListView. The rows come from the
 * record store returned by Intercept.getIrList and are split by record type into two lists of row
 * maps, each behind its own XcallAdapter. Row actions (context menu, per-row popup, left image)
 * open other screens with the row's number, restore a record into the system call log or SMS/MMS
 * inbox, or delete it. A finished restore or delete removes the record from the store and from the
 * matching row list, then calls RefreshListView. Selection is held in each row map's "select"
 * flag, with nChkNum counting the selected rows, and the row listeners save the clicked row in
 * shared fields that the popup actions read later. A receiver registered in onCreate and
 * unregistered in onDestroy rebuilds both lists whenever the store broadcasts a change.
 */
package elvetec.Xcall.intercept.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Adapter.IViewHolder;
import elvetec.Xcall.Adapter.XcallAdapter;
import elvetec.Xcall.Common;
import elvetec.Xcall.Config;
import elvetec.Xcall.Debug;
import elvetec.Xcall.InfosActivity;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.ReportActivity;
import elvetec.Xcall.SettingActivity;
import elvetec.Xcall.XcallActivity;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.BlackWhiteActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.follow.FollowCommon;
import elvetec.Xcall.google.mmssys.MmsException;
import elvetec.Xcall.google.mmssys.pdu.GenericPdu;
import elvetec.Xcall.google.mmssys.pdu.PduParser;
import elvetec.Xcall.google.mmssys.pdu.PduPersister;
import elvetec.Xcall.google.mmssys.util.SqliteWrapper;
import elvetec.Xcall.intercept.Intercept;
import elvetec.Xcall.intercept.InterceptRecords;
import elvetec.Xcall.notification.NotificationOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the click handler for the title, tab and bottom-bar buttons, and onClick
 * dispatches on the view id.
 */
public class InterceptRecordActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	private static final String TAG = "InterceptRecordActivity";
	XcallPopupWin popupWin;

	/**
	 * Tag for the row-listener logs; TAG is used by the context-menu logs.
	 */
	private String logTag = ".InterceptRecordActivity";
	private ListView ictList;
	private View btnlayout;
	/**
	 * Backing lists given to the two adapters. The activity removes rows from these lists directly
	 * and then calls RefreshListView so the adapter redraws.
	 */
	private ArrayList<HashMap<String, Object>> callsListItem;
	private ArrayList<HashMap<String, Object>> msgListItem;
	private XcallAdapter mInterceptCallsAdapter;
	private XcallAdapter mInterceptMsgAdapter;
	/**
	 * Number of rows in the shown tab whose "select" flag is true. It is reset to zero on tab
	 * switch, cancel, delete and rebuild, and RefreshListView turns checkbox mode on while it is
	 * above zero.
	 */
	private int nChkNum = 0;
	/**
	 * Lets onResume apply the launch intent's tab choice only on the first resume, so coming back
	 * from a child screen keeps the tab the user picked.
	 */
	private boolean launchIntentHandled = false;

	/**
	 * Launch actions read in onResume: the SMS action opens the message tab, and any other
	 * non-null action opens the call tab.
	 */
	public static final String ACT_SHOW_CALL_LIST = "elvetec.Xcall.ACTION_SHOW_CALL_LIST";
	public static final String ACT_SHOW_SMS_LIST = "elvetec.Xcall.ACTION_SHOW_SMS_LIST";

	private UpdateViewReceiver updateReceiver = null;

	/**
	 * Set by the three row listeners from the view tags vhk_position, vhk_data and vhk_holder, and
	 * read by the popup actions and their dialogs, so they always describe the row last touched.
	 */
	private Map<String, Object> currItemData;
	private int currItemPosition;
	private IViewHolder currItemViewHolder;

	/**
	 * Only records which row was touched; it changes neither the "select" flag nor nChkNum.
	 */
	CompoundButton.OnCheckedChangeListener chkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>) v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder) v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "Call.onCheckedChanged position=" + currItemPosition + ", data=" + currItemData.toString());
		}

	};

	/**
	 * Records the row behind the menu button, then opens the popup anchored on that button.
	 */
	View.OnClickListener btnMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>) v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder) v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "Call.onClick position=" + currItemPosition + ", data=" + currItemData.toString());
			showPopupWin(v);
		}
	};

	/**
	 * Opens InfosActivity for the row's number without changing the selection.
	 */
	View.OnClickListener imgLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>) v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder) v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "imgLeftClickListener.onClick position=" + currItemPosition + ", data=" + currItemData.toString());
			String phoneNum = (String) currItemData.get("number");
			Intent infosIntent = new Intent(InterceptRecordActivity.this, InfosActivity.class);
			infosIntent.putExtra("number", phoneNum);
			startActivity(infosIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		XcallAd.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercept_record_n);

		Button btnTabCall = (Button) findViewById(R.id.btnTabCall);
		btnTabCall.setOnClickListener(InterceptRecordActivity.this);

		Button btnTabSMS = (Button) findViewById(R.id.btnTabSMS);
		btnTabSMS.setOnClickListener(this);

		Button btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);

		Button btnBlackWhite = (Button) findViewById(R.id.btnBlackWhite);
		btnBlackWhite.setOnClickListener(this);

		Button btnTitleBack = (Button) findViewById(R.id.titleBack);
		btnTitleBack.setOnClickListener(this);

		ictList = (ListView) findViewById(R.id.ictList);
		ictList.setOnTouchListener(this);
		// Toggles the tapped row's "select" flag and moves nChkNum by one; holder.setData redraws
		// that row at once. For example, with no rows selected, tapping one makes nChkNum 1 and
		// RefreshListView slides the button bar in; with two selected, tapping a selected row
		// leaves 1 and the bar stays.
		ictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				IViewHolder holder = (IViewHolder) v.getTag();
				HashMap<String, Object> item = (HashMap<String, Object>) ictList.getItemAtPosition(position);
				if (item.get("select").equals(true)) {
					--nChkNum;
					item.put("select", false);
				} else {
					++nChkNum;
					item.put("select", true);
				}
				holder.setData(position, item);
				RefreshListView();

			}
		});
		// Reads the row from the adapter of the current tab, puts its number in the header, and
		// offers the restore entry that matches that tab.
		ictList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				XcallAdapter adapter = (currTabId == R.id.btnTabCall) ? mInterceptCallsAdapter : mInterceptMsgAdapter;
				HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(info.position);

				menu.setHeaderIcon(R.drawable.notibar);
				menu.setHeaderTitle((String) map.get("number"));
				menu.add(0, R.id.kid_moreinfo, 0, "查更多信息");
				menu.add(0, R.id.kid_reportit, 0, "举报此号码");
				menu.add(0, R.id.kid_follow, 0, "加入关注");

				if (currTabId == R.id.btnTabCall) {
					menu.add(0, R.id.kid_restoretocall, 0, "恢复到通话记录");
				} else {
					menu.add(0, R.id.kid_restoretomsg, 0, "恢复到手机短信");
				}
				menu.add(0, R.id.kid_sendmsg, 0, "发送信息");
				menu.add(0, R.id.kid_callit, 0, "呼叫");
				menu.add(0, R.id.kid_addto, 0, "将号码添加到");
			}
		});

		btnlayout = findViewById(R.id.btnlayout);
		// The bar starts hidden; RefreshListView shows it once a row is selected.
		btnlayout.setVisibility(View.GONE);
		btnSelectAll = (Button) findViewById(R.id.ict_select_btn);
		btnSelectAll.setOnClickListener(this);
		btnDel = (Button) findViewById(R.id.ict_del_btn);
		btnDel.setOnClickListener(this);
		btnCancelAll = (Button) findViewById(R.id.ict_cancel_btn);
		btnCancelAll.setOnClickListener(this);

		callsListItem = new ArrayList<HashMap<String, Object>>();
		msgListItem = new ArrayList<HashMap<String, Object>>();

		// Fills both row lists before the adapters are built, so each adapter starts with its
		// rows.
		initdata();
		mInterceptCallsAdapter = new XcallAdapter(InterceptRecordActivity.this, callsListItem,
				R.layout.intercept_listview_call_style, CallViewHolder.class);
		mInterceptCallsAdapter.setBtnMenuClickListener(btnMenuClickListener);
		mInterceptCallsAdapter.setChkBoxChangeListener(chkBoxChangeListener);
		mInterceptCallsAdapter.setImgLeftClickListener(imgLeftClickListener);

		mInterceptMsgAdapter = new XcallAdapter(InterceptRecordActivity.this, msgListItem, R.layout.intercept_listview_msg_style,
				MsgViewHolder.class);
		mInterceptMsgAdapter.setBtnMenuClickListener(btnMenuClickListener);
		mInterceptMsgAdapter.setChkBoxChangeListener(chkBoxChangeListener);
		mInterceptMsgAdapter.setImgLeftClickListener(imgLeftClickListener);

		// currTabId starts at 0, so this first call always installs the call adapter, sets the
		// title count and marks call records through updateRecordFlag.
		switchTab(R.id.btnTabCall);

		LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);

		// The receiver rebuilds the lists when the store sends the update broadcast.
		updateReceiver = new UpdateViewReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("elvetec.xcall.BC.updateInterceptView");
		registerReceiver(updateReceiver, intentFilter);
	}

	private Button btnSelectAll;
	private Button btnDel;
	private Button btnCancelAll;

	/**
	 * Dialog id passed to showDialog and handled by onCreateDialog.
	 */
	private static final int DIALOG_COPY = 2;
	// The number and list choice of the DIALOG_COPY dialog, which is built once and reused.
	private String addtoNumber;
	private int addtoWhich = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		switch (id) {
		case DIALOG_COPY: {
			final View copyView = factory.inflate(R.layout.alert_dialog_copy, null);
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.notibar).setTitle("将号码添加到...").setView(copyView)
					.setSingleChoiceItems(R.array.select_dialog_items2, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							addtoWhich = whichButton;
						}
					}).setPositiveButton("提交", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 0 is 黑名单 and 1 is 白名单, the order of select_dialog_items2.
							Intent intent = new Intent(InterceptRecordActivity.this, addtoWhich == 0 ? BlackEditActivity.class : WhiteEditActivity.class);
							intent.putExtra("number", addtoNumber);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create();
		}
			break;

		}
		return dialog;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		HashMap<String, Object> map;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (currTabId == R.id.btnTabCall) {
			map = (HashMap<String, Object>) mInterceptCallsAdapter.getItem(info.position);
		} else {
			map = (HashMap<String, Object>) mInterceptMsgAdapter.getItem(info.position);
		}

		if (map == null) {
			return super.onContextItemSelected(item);
		}

		String phoneNum = (String) map.get("number");
		if (phoneNum == null) {
			return super.onContextItemSelected(item);
		}

		switch (item.getItemId()) {
		case R.id.kid_moreinfo:
			Intent infosIntent = new Intent(this, InfosActivity.class);
			infosIntent.putExtra("number", phoneNum);
			Debug.Log(TAG, "startActivity(InfosActivity), number=" + phoneNum);
			startActivity(infosIntent);
			break;
		case R.id.kid_reportit:
			Intent reportIntent = new Intent(this, ReportActivity.class);
			reportIntent.putExtra("number", phoneNum);
			String content = (String) map.get("content");
			// Call rows have no "content" key (initdata sets it only for messages), so for a call
			// only the number is sent.
			if ((content != null) && (!content.equals(""))) {
				reportIntent.putExtra("content", content);
			}
			Debug.Log(TAG, "startActivity(ReportActivity), number=" + phoneNum);
			startActivity(reportIntent);
			break;
		case R.id.kid_sendmsg:
			Uri smsToUri = Uri.parse("smsto:" + phoneNum);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			startActivity(smsIntent);
			break;
		case R.id.kid_callit:
			Uri uri = Uri.parse("tel:" + phoneNum);
			// ACTION_CALL places the call directly rather than opening the dialer.
			Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(callIntent);
			break;
		case R.id.kid_addto:
			// Stored in a field because the dialog is built once and its submit button reads the
			// number when clicked.
			addtoNumber = phoneNum;
			showDialog(DIALOG_COPY);
			break;
		case R.id.kid_restoretomsg:
			RestoreMsg(info.position);
			break;
		case R.id.kid_restoretocall:
			RestoreCall(info.position);
			break;
		case R.id.kid_follow:
			FollowCommon.AddFollow(phoneNum, this, true);
			break;
		}
		return super.onContextItemSelected(item);

	}

	/**
	 * Rebuilds both row lists from the store, walking it from last to first so the last stored
	 * record becomes the top row. For example, a store of [A call, B sms, C call] gives calls [C,
	 * A] and messages [B]. Every row gets number, id, name, time, dttype, location and type, and
	 * every row's "select" flag starts false.
	 */
	private void initdata() {
		callsListItem.clear();
		msgListItem.clear();

		InterceptRecords IrList = Intercept.getIrList();
		if (IrList != null) {
			ArrayList<InterceptRecords.InterceptObject> list = IrList.getList();
			for (int i = (list.size() - 1); i >= 0; --i) {
				InterceptRecords.InterceptObject obj = list.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				String number = obj.getNumber();
				map.put("number", number);
				map.put("id", obj.getId());
				map.put("name", obj.getName());
				map.put("time", obj.getTime());
				map.put("dttype", obj.getDttype());
				// Location is looked up from the number when the row is built.
				map.put("location", LOP.getLocation(number));
				int type = obj.getType();
				map.put("type", type);

				// type 0 is a call; everything else is a message (2 = MMS)
				if (type != 0) {
					if (type == 2) {
						map.put("pdu", obj.getWapurl());
					}
					map.put("content", obj.getContent());
					msgListItem.add(map);
				} else {
					callsListItem.add(map);
				}
				// The flag is set after the add, but it is the same map object, so the row in the
				// list gets it too.
				map.put("select", false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is created in onCreate; the null check covers a destroy that happens before
		// registration.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		XcallAdapter xcallAdapter;
		switch (vId) {
		case R.id.titleBack:
			finish();
			break;
		// Marks every row of the shown tab and sets nChkNum to the row count.
		case R.id.ict_select_btn:
			xcallAdapter = (XcallAdapter) ictList.getAdapter();
			if (xcallAdapter != null) {
				int size = xcallAdapter.getCount();
				for (int i = 0; i < size; ++i) {
					HashMap<String, Object> item = (HashMap<String, Object>) xcallAdapter.getItem(i);
					item.put("select", true);
				}
				nChkNum = size;
				RefreshListView();
			}
			break;
		// Collects the ids of the selected rows in the shown tab; deleteRecord then removes them
		// from the store and the row list.
		case R.id.ict_del_btn:
			xcallAdapter = (XcallAdapter) ictList.getAdapter();
			if (xcallAdapter != null) {
				ArrayList<Integer> Ids = new ArrayList<Integer>();
				int size = xcallAdapter.getCount();
				for (int i = 0; i < size; ++i) {
					HashMap<String, Object> item = (HashMap<String, Object>) xcallAdapter.getItem(i);
					boolean selected = (Boolean) item.get("select");
					if (selected == true) {
						Ids.add((Integer) item.get("id"));
					}
				}
				deleteRecord(xcallAdapter, Ids);
			}
			break;
		case R.id.ict_cancel_btn:
			// Clears every row's flag and zeroes the count, which hides the bar and the
			// checkboxes.
			xcallAdapter = (XcallAdapter) ictList.getAdapter();
			if (xcallAdapter != null) {
				int size = xcallAdapter.getCount();
				for (int i = 0; i < size; ++i) {
					HashMap<String, Object> item = (HashMap<String, Object>) xcallAdapter.getItem(i);
					item.put("select", false);
				}
				nChkNum = 0;
				RefreshListView();
			}
			break;
		case R.id.btnSetting:
			startActivity(new Intent(InterceptRecordActivity.this, SettingActivity.class));
			break;
		case R.id.btnBlackWhite:
			startActivity(new Intent(InterceptRecordActivity.this, BlackWhiteActivity.class));
			break;
		// Both tab buttons go through switchTab, which does nothing if that tab is already shown.
		case R.id.btnTabCall:
		case R.id.btnTabSMS:
			switchTab(vId);
			break;
		}

	}

	/**
	 * Deletes the given ids from the store, then removes every row whose "select" flag is true
	 * from the list of the current tab, using the adapter index as the list index. Nothing happens
	 * if either argument is null.
	 */
	private void deleteRecord(XcallAdapter xcallAdapter, ArrayList<Integer> Ids) {
		if ((xcallAdapter == null) || (Ids == null))
			return;
		int type = (currTabId == R.id.btnTabCall) ? 0 : 1;
		InterceptRecords IrList = Intercept.getIrList();
		if (IrList != null) {
			IrList.deleteRecords(Ids);
		}
		// the count shrinks as selected items are removed
		for (int i = 0; i < xcallAdapter.getCount();) {
			HashMap<String, Object> item = (HashMap<String, Object>) xcallAdapter.getItem(i);
			boolean selected = (Boolean) item.get("select");
			// i advances only past kept rows. For example, with flags [F,T,T,F]: i=0 is kept; at
			// i=1 one row is removed, leaving [F,T,F]; at i=1 again another is removed, leaving
			// [F,F]; at i=1 it is kept, and at i=2 the loop stops.
			if (selected == true) {
				if (type == 1) {
					msgListItem.remove(i);
				} else {
					callsListItem.remove(i);
				}
				continue;
			}
			++i;
		}
		nChkNum = 0;
		RefreshListView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Deletes one message row by position from the store and from msgListItem. It returns false
	 * and changes nothing if the row or its id is missing.
	 */
	private boolean deleteMsg(int postion) {
		HashMap<String, Object> item = (HashMap<String, Object>) mInterceptMsgAdapter.getItem(postion);
		if (item == null) {
			return false;
		}

		Integer intId = (Integer) item.get("id");
		if (intId == null) {
			return false;
		}

		ArrayList<Integer> Ids = new ArrayList<Integer>();
		Ids.add(intId);

		InterceptRecords IrList = Intercept.getIrList();
		if (IrList != null) {
			IrList.deleteRecords(Ids);
		}

		msgListItem.remove(postion);

		// The count drops only if the removed row had been selected, so nChkNum still matches the
		// flags that remain.
		if (item.get("select").equals(true))
			--nChkNum;
		RefreshListView();

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			launchIntentHandled = false;
			Intent intent = new Intent(this, XcallActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the menu arrays and listener on every call. The popup object is created once, and
	 * updateItemData gives it the fresh arrays and listener before each show, so the restore label
	 * follows the row's type.
	 */
	private void showPopupWin(View anchor) {
		if (popupWin != null && popupWin.isShowing()) {
			popupWin.hide();
		}

		// pictures and titles are parallel arrays: the popup shows title i beside picture i.
		// Clicks are dispatched on the picture id, so reordering is fine as long as both arrays
		// move together.
		final int pictures[] = new int[] { R.drawable.popup_menu_item_moreinfo, R.drawable.popup_menu_item_reportit,
				R.drawable.popup_menu_item_select, R.drawable.popup_menu_item_delete, R.drawable.popup_menu_item_follow,
				R.drawable.popup_menu_item_addblack, R.drawable.popup_menu_item_addwhite, R.drawable.popup_menu_item_restore,
				R.drawable.popup_menu_item_sendmsg, R.drawable.popup_menu_item_callit, };

		final String titles[] = new String[] { getString(R.string.view_more_info), "举报此号码", getString(R.string.select_mode),
				getString(R.string.delete), getString(R.string.add_to_follow), getString(R.string.add_to_black),
				getString(R.string.add_to_white), getString(R.string.restore_to), getString(R.string.sendmsg),
				getString(R.string.call), };

		final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
				// Without a recorded row there is no number to act on, so the click is ignored.
				if (currItemData == null)
					return;

				// The number is captured before any action, so it stays available to later dialogs
				// even after a restore removes the row.
				final String phoneNum = (String) currItemData.get("number");
				popupWin.hide();
				switch (pictures[idx]) {

				case R.drawable.popup_menu_item_delete:
					AlertDialog.Builder dlg = new AlertDialog.Builder(InterceptRecordActivity.this);
					dlg.setIcon(android.R.drawable.ic_dialog_alert);
					dlg.setTitle(R.string.delete);
					dlg.setMessage(R.string.delete_confirm);
					dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the id when OK is pressed, from whichever row currItemData
							// refers to at that moment.
							Integer intId = (Integer) currItemData.get("id");
							if (intId != null) {
								ArrayList<Integer> Ids = new ArrayList<Integer>();
								Ids.add(intId);
								XcallAdapter xcallAdapter = (XcallAdapter) ictList.getAdapter();
								// Other rows' selection is cancelled and this row's flag set first,
								// because deleteRecord removes list rows by the "select" flag;
								// without that the list and the store would differ.
								btnCancelAll.performClick();
								currItemData.put("select", true);
								deleteRecord(xcallAdapter, Ids);
							}
						}
					});
					dlg.setNegativeButton(R.string.cancel, null);
					dlg.show();
					break;
				case R.drawable.popup_menu_item_moreinfo:
					Intent infosIntent = new Intent(InterceptRecordActivity.this, InfosActivity.class);
					infosIntent.putExtra("number", phoneNum);
					startActivity(infosIntent);
					break;
				case R.drawable.popup_menu_item_select:
					// Acts only on an unselected row, so a row is never counted twice in nChkNum.
					if (currItemViewHolder != null && !currItemData.get("select").equals(true)) {
						currItemData.put("select", true);
						currItemViewHolder.setData(currItemPosition, currItemData);
						++nChkNum;
						RefreshListView();
					}
					break;
				case R.drawable.popup_menu_item_addblack:
					Intent blackIntent = new Intent(InterceptRecordActivity.this, BlackEditActivity.class);
					blackIntent.putExtra("number", phoneNum);
					startActivity(blackIntent);
					break;
				case R.drawable.popup_menu_item_sendmsg:
					Uri smsToUri = Uri.parse("smsto:" + phoneNum);
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					startActivity(smsIntent);
					break;
				case R.drawable.popup_menu_item_callit:
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
					break;
				case R.drawable.popup_menu_item_reportit:
					Intent reportIntent = new Intent(InterceptRecordActivity.this, ReportActivity.class);
					reportIntent.putExtra("number", phoneNum);
					String content = (String) currItemData.get("content");
					if ((content != null) && (!content.equals(""))) {
						reportIntent.putExtra("content", content);
					}
					// Every row gets "dttype" in initdata, so the unboxing has a value here.
					int dttype = (Integer) currItemData.get("dttype");
					reportIntent.putExtra("dttype", dttype);
					startActivity(reportIntent);
					break;
				case R.drawable.popup_menu_item_restore:
					// The row's own type chooses the restore path: 0 restores a call, anything
					// else a message.
					int msgtype = (Integer) currItemData.get("type");
					if (msgtype != 0) {
						RestoreMsg(currItemPosition);
					} else {
						RestoreCall(currItemPosition);
					}
					// After the restore, offers to open WhiteEditActivity for the same number.
					dlg = new AlertDialog.Builder(InterceptRecordActivity.this);
					dlg.setIcon(android.R.drawable.ic_dialog_alert);
					dlg.setTitle(R.string.white_list_add);
					dlg.setMessage(R.string.restore_after_addto_white);
					dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent whiteIntent = new Intent(InterceptRecordActivity.this, WhiteEditActivity.class);
							whiteIntent.putExtra("number", phoneNum);
							startActivity(whiteIntent);
						}
					});
					dlg.setNegativeButton(R.string.cancel, null);
					dlg.show();
					break;
				case R.drawable.popup_menu_item_addwhite:
					Intent whiteIntent = new Intent(InterceptRecordActivity.this, WhiteEditActivity.class);
					whiteIntent.putExtra("number", phoneNum);
					startActivity(whiteIntent);
					break;
				case R.drawable.popup_menu_item_follow:
					FollowCommon.AddFollow(phoneNum, InterceptRecordActivity.this, true);
					break;
				}
			}
		};
		if (popupWin == null) {
			popupWin = new XcallPopupWin(this, pictures, titles, listener);
		}
		// The label of entry 7 depends on the type of the row whose button was pressed.
		int msgType = (Integer) currItemData.get("type");
		if (msgType != 0) {
			// Index 7 is the restore entry, matching popup_menu_item_restore in pictures. It gets
			// a tab-specific label before each show.
			titles[7] = getString(R.string.restore_to_sms_inbox);
		} else {
			titles[7] = getString(R.string.restore_to_call_record);
		}
		popupWin.updateItemData(this, pictures, titles, listener);
		popupWin.show(anchor, getWindowManager().getDefaultDisplay());
	}

	/**
	 * With selected rows it turns checkboxes on and slides the bar up, but only when the bar was
	 * hidden, so repeated refreshes don't replay the animation. With none it slides the bar down
	 * only if it was visible. notifyDataSetChanged runs last so the rows redraw in the new mode.
	 */
	private void RefreshListView() {
		XcallAdapter xcallAdapter = (XcallAdapter) ictList.getAdapter();
		if (xcallAdapter == null) {
			Debug.Log(".IntercaptActivity", "xcallAdapter == null");
			ictList.invalidate();
		} else {
			Debug.Log(".IntercaptActivity", "xcallAdapter getCount=" + xcallAdapter.getCount());
			if (nChkNum > 0) {
				xcallAdapter.setShowCheckBox(true);
				if (btnlayout.getVisibility() == View.GONE) {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_up);
					btnlayout.startAnimation(anim);
				}

				btnlayout.setVisibility(View.VISIBLE);
			} else {
				if (btnlayout.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_down);
					btnlayout.startAnimation(anim);
					btnlayout.setVisibility(View.GONE);
				}
				xcallAdapter.setShowCheckBox(false);
			}
			xcallAdapter.notifyDataSetChanged();

		}
	}

	private void RestoreMsg(int position) {
		HashMap<String, Object> item = (HashMap<String, Object>) mInterceptMsgAdapter.getItem(position);
		if (item != null) {
			String number = (String) item.get("number");
			String time = (String) item.get("time");
			String content = (String) item.get("content");
			Integer msgType = (Integer) item.get("type");
			if ((msgType != null) && (msgType.intValue() == 2)) {
				String pdustr = (String) item.get("pdu");
				byte[] pdubytes = Common.DecodeToBytes(pdustr);
				if (pdubytes != null) {
					PduParser parser = new PduParser(pdubytes);
					GenericPdu pdu = parser.parse();
					if (pdu != null) {
						PduPersister persister = PduPersister.getPduPersister(this);
						ContentResolver cr = this.getContentResolver();
						Uri msgUri = null;
						try {
							msgUri = persister.persist(pdu, Telephony.Mms.Inbox.CONTENT_URI);
						} catch (MmsException e) {
							Debug.printStackTrace(e);
							return;
						} finally {
							// This runs in finally, but only a persisted message gets the status
							// update; a failed restore returns with the record kept.
							ContentValues contentValues = new ContentValues(1);
							contentValues.put("st", 130);
							if (msgUri != null)
								SqliteWrapper.update(this, cr, msgUri, contentValues, null, null);
						}

					} else return;
				} else return;
			} else {
				// only the time string is stored; it is converted back to a timestamp
				ContentValues values = new ContentValues();
				values.put("address", number);
				values.put("read", 0);
				values.put("status", -1);
				values.put("date", Common.StrToTimestamp(time));
				values.put("type", 1);
				values.put("body", content);
				this.getContentResolver().insert(Uri.parse("content://sms"), values);
			}

			// Reached only once the message is restored. deleteMsg removes the record from the store
			// and from msgListItem, decrements nChkNum for a selected row and refreshes the list.
			deleteMsg(position);
		}
	}

	/**
	 * Puts one call row back into the call log as a new incoming call with zero duration. A blank
	 * number or time returns before anything is written. A row without an id is inserted into the
	 * call log but stays in the list and the store.
	 */
	private void RestoreCall(int position) {
		HashMap<String, Object> item = (HashMap<String, Object>) mInterceptCallsAdapter.getItem(position);
		if (item != null) {
			String number = (String) item.get("number");
			String time = (String) item.get("time");
			if ((number == null) || "".equals(number.trim()))
				return;
			if ((time == null) || "".equals(time.trim()))
				return;

			long dateMillis = Common.StrToTimestamp(time);

			// only the time string is stored; it is converted back to a timestamp
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, number);
			values.put(CallLog.Calls.DATE, dateMillis);
			values.put(CallLog.Calls.DURATION, 0);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			values.put(CallLog.Calls.NEW, 1); // 0=已看，1=未看
			getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);

			Integer intId = (Integer) item.get("id");
			if (intId == null)
				return;

			ArrayList<Integer> Ids = new ArrayList<Integer>();
			Ids.add(intId);

			InterceptRecords IrList = Intercept.getIrList();
			if (IrList != null) {
				IrList.deleteRecords(Ids);
			}

			callsListItem.remove(position);

			RefreshListView();
		}
	}

	@Override
	protected void onPause() {
		// Statistics pause and resume are reported only when CheckRunning.getBaiduMTJ allows it.
		if (CheckRunning.getBaiduMTJ()) {
			StatService.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (CheckRunning.getBaiduMTJ()) {
			StatService.onResume(this);
		}

		// -1 means the notify type has not been loaded yet, so the stored value is read once and
		// cached in NotificationOp.
		if (NotificationOp.notifyType == -1) {
			NotificationOp.notifyType = readFromSP();
		}

		// For example, a launch with ACT_SHOW_SMS_LIST opens the message tab. A launch with no
		// action and a stored type matching neither mode keeps the call tab chosen in onCreate.
		if (!launchIntentHandled) {
			launchIntentHandled = true;
			Intent intent = getIntent();
			String act = intent.getAction();
			if (act != null) {
				if (act.equals(ACT_SHOW_SMS_LIST)) {
					switchTab(R.id.btnTabSMS);
				} else {
					switchTab(R.id.btnTabCall);
				}
			} else {
				// notify type 2 shows messages, 1 shows calls
				if (NotificationOp.MESSAGE_MODE == NotificationOp.notifyType) {
					switchTab(R.id.btnTabSMS);
				} else if (NotificationOp.CALL_MODE == NotificationOp.notifyType) {
					switchTab(R.id.btnTabCall);
				}
			}
		}

	}

	/**
	 * Returns the stored notify type, or -1 when the key or the preferences are missing, so a
	 * later resume reads it again.
	 */
	private int readFromSP() {
		int type = -1;

		SharedPreferences mySharedPreferences = getSharedPreferences(Config.getSettingName(), Activity.MODE_PRIVATE);
		if (mySharedPreferences != null) {
			type = mySharedPreferences.getInt(NotificationOp.strNotifyType, -1);
		}

		return type;
	}

	/**
	 * Passes the shown tab's record type to the store (0 calls, 1 messages) and, when the
	 * notification-bar setting is on, resets the notification text.
	 */
	private void updateRecordFlag(int type) {
		InterceptRecords IrList = Intercept.getIrList();
		if (IrList != null) {
			IrList.updateRecordFlag(type);
		}
		if (Config.getControlBoolean(this, Config.keyNotificationBar)) {
			NotificationOp.updateNotification(this, getString(R.string.main_notify_default_text));
		}
	}

	/**
	 * Id of the tab button whose list is shown; 0 until the first switchTab.
	 */
	private int currTabId = 0;

	/**
	 * Does nothing if vid is already shown. Otherwise it clears the flags of the old tab's rows so
	 * no selection carries across, resets the tab backgrounds, puts the row count in the title,
	 * installs the matching adapter, marks that record type through updateRecordFlag, and
	 * refreshes.
	 */
	private void switchTab(int vid) {
		if (currTabId != vid) {
			if (nChkNum > 0) {
				XcallAdapter xcallAdapter = (XcallAdapter) ictList.getAdapter();
				if (xcallAdapter != null) {
					int size = xcallAdapter.getCount();
					for (int i = 0; i < size; ++i) {
						HashMap<String, Object> item = (HashMap<String, Object>) xcallAdapter.getItem(i);
						item.put("select", false);
					}
				}
			}
			nChkNum = 0;
			currTabId = vid;
			if (currTabId != R.id.btnTabCall) {
				findViewById(R.id.btnTabCall).setBackgroundResource(R.drawable.tabnormal_button);
			}
			if (currTabId != R.id.btnTabSMS) {
				findViewById(R.id.btnTabSMS).setBackgroundResource(R.drawable.tabnormal_button);
			}
			// The null check covers an id that does not name a Button in this layout.
			Button btn = (Button) findViewById(currTabId);
			if (btn != null)
				btn.setBackgroundResource(R.drawable.tabselected_button);
			TextView titleInfo = (TextView) findViewById(R.id.titleInfo);
			ImageView titleImage = (ImageView) findViewById(R.id.titleImage);
			if (currTabId == R.id.btnTabCall) {
				titleInfo.setText("拦截记录/来电" + "(" + mInterceptCallsAdapter.getCount() + ")");
				titleImage.setImageResource(R.drawable.tab_intercept_call);
				ictList.setAdapter(mInterceptCallsAdapter);
				updateRecordFlag(0);
			} else {
				titleInfo.setText("拦截记录/信息" + "(" + mInterceptMsgAdapter.getCount() + ")");
				titleImage.setImageResource(R.drawable.tab_intercept_sms);
				ictList.setAdapter(mInterceptMsgAdapter);
				updateRecordFlag(1);
			}

			RefreshListView();
		}
	}

	/**
	 * An inner class, so it can rebuild the activity's row lists directly.
	 */
	private class UpdateViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilding resets every "select" flag to false, because initdata recreates each row
			// map, so the counter is reset with them.
			initdata();
			nChkNum = 0;
			RefreshListView();
		}

	}

}
