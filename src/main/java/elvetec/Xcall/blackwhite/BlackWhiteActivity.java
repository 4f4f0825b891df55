/*
 * Shows the stored black list and white list numbers in two tabs, each backed by a list of row
 * maps built from the shared static BlackWhiteInfos store and shown through its own XcallAdapter.
 * initdata rebuilds both row lists from the store. RefreshData and switchTab attach the current
 * tab's adapter and set the title count, and RefreshListView shows or hides the checkboxes and the
 * bottom button bar from the selected-row count nChkNum. A row's menu button or checkbox records
 * that row in the currItem fields, and the popup menu acts on it: delete, edit block type, move
 * between lists, follow, text, call, report or view details. After any change to the store the
 * rows are rebuilt, and both delete paths also call Save.
 */
package elvetec.Xcall.blackwhite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import elvetec.Xcall.InfosActivity;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.ReportActivity;
import elvetec.Xcall.follow.FollowCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class BlackWhiteActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener {
	/**
	 * Request codes for the two add screens; onActivityResult compares the returned result code
	 * against these same values.
	 */
	public static final int BLACK_EDIT_REQUEST_CODE = 200;
	public static final int WHITE_EDIT_REQUEST_CODE = 201;

	public static String bkwfilename;
	static {
		bkwfilename = Common.getBasePath() + "/blackwhite.list";
	}
	public static BlackWhiteInfos blackwhiteinfos;
	static {
		blackwhiteinfos = new BlackWhiteInfos(bkwfilename);
	}

	/**
	 * Row maps keyed by number, notes, type, name, usertype, isSeg and select; initdata clears and
	 * refills these same list objects rather than replacing them, so the adapters built in
	 * onCreate keep using them.
	 */
	private ArrayList<HashMap<String, Object>> whiteListItem;
	private ArrayList<HashMap<String, Object>> blackListItem;
	private XcallAdapter mWhiteAdapter;
	private XcallAdapter mBlackAdapter;

	private ListView ictList;
	/**
	 * Number of rows in the current tab whose select flag is true; above zero it turns on the
	 * checkboxes and the select/delete bar in RefreshListView, so every path that changes select
	 * flags must adjust it to match.
	 */
	private int nChkNum = 0;
	XcallPopupWin popupWin;
	int[] mPictures = null;
	String[] mTitles = null;

	/**
	 * The row last touched through its menu button or checkbox; the popup menu and its delete
	 * dialog act on these fields.
	 */
	private IViewHolder currItemViewHolder;
	private Map<String, Object> currItemData;
	private int currItemPosition;

	private View btnlayout;
	private Button btnSelectAll, btnDel, btnCancelAll;


	private Dialog dialog = null;

	/**
	 * Menu icons for the black tab; each index pairs with the same index of the title array built
	 * in showPopupWin, and the click handler picks the action by icon id, so both arrays must keep
	 * the same order.
	 */
	int[] mBlackPictures = { R.drawable.popup_menu_item_moreinfo,
			R.drawable.popup_menu_item_reportit,
			R.drawable.popup_menu_item_select,
			R.drawable.popup_menu_item_edit, R.drawable.popup_menu_item_delete,
			R.drawable.popup_menu_item_follow,
			R.drawable.popup_menu_item_addwhite,
			R.drawable.popup_menu_item_sendmsg,
			R.drawable.popup_menu_item_callit };

	/**
	 * The white-tab menu has no edit entry and offers move-to-black instead of move-to-white, so
	 * it is one entry shorter than the black menu.
	 */
	int[] mWhitePictures = { R.drawable.popup_menu_item_moreinfo,
			R.drawable.popup_menu_item_reportit,
			R.drawable.popup_menu_item_select,
			R.drawable.popup_menu_item_delete,
			R.drawable.popup_menu_item_follow,
			R.drawable.popup_menu_item_addblack,
			R.drawable.popup_menu_item_sendmsg,
			R.drawable.popup_menu_item_callit };

	/**
	 * Only records which row the checkbox belongs to, read from tags the adapter puts on the view;
	 * it changes neither the select flag nor nChkNum.
	 */
	CompoundButton.OnCheckedChangeListener chkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>) v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder) v.getTag(R.id.vhk_holder);
		}

	};

	/**
	 * Picks the menu for the current tab, keeps it in mPictures and mTitles for the click handler,
	 * and reuses a single popup window.
	 */
	private void showPopupWin(final View anchor) {
		if (popupWin != null && popupWin.isShowing()) {
			popupWin.hide();
		}

		if (currTabId == R.id.btnTabBlack) {
			String[] mBlackTitles = { getString(R.string.view_more_info),
					getString(R.string.report_it),
					getString(R.string.select_mode),
					getString(R.string.mod_inter_mode),
					getString(R.string.delete),
					getString(R.string.add_to_follow),
					"转为白名单用户",
					getString(R.string.sendmsg),
					getString(R.string.call) };
			mPictures = mBlackPictures;
			mTitles = mBlackTitles;
		} else {
			String[] mWhiteTitles = { getString(R.string.view_more_info),
					getString(R.string.report_it),
					getString(R.string.select_mode),
					getString(R.string.delete),
					getString(R.string.add_to_follow),
					"转为黑名单用户",
					getString(R.string.sendmsg), getString(R.string.call) };
			mPictures = mWhitePictures;
			mTitles = mWhiteTitles;
		}

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int idx, long arg3) {
				if (currItemData != null) {
					final String phoneNum = (String) currItemData
							.get("number");
					popupWin.hide();
					// Dispatches on the icon id at the tapped index rather than on the index
					// itself, so one case serves both menus even though entries sit at different
					// positions; for example, delete is index 4 in the black menu and 3 in the
					// white menu.
					switch (mPictures[idx]) {
					case R.drawable.popup_menu_item_select:
						if (currItemViewHolder != null) {
							boolean wasSelected = (Boolean) currItemData.put("select", true);
							currItemViewHolder.setData(currItemPosition,
									currItemData);
							// Entering select mode counts this row, unless it was already counted,
							// so RefreshListView shows the checkboxes and the button bar.
							if (!wasSelected)
								nChkNum++;
							RefreshListView();
						}
						break;

					case R.drawable.popup_menu_item_delete:
						AlertDialog.Builder dlg = new AlertDialog.Builder(
								BlackWhiteActivity.this);
						dlg.setIcon(android.R.drawable.ic_dialog_alert);
						dlg.setTitle(R.string.delete);
						dlg.setMessage(R.string.delete_confirm);
						// The OK handler reads currItemData and currItemPosition when it runs,
						// removes that row from the tab's list, deletes the number from the store
						// with user type 0 for black or 1 for white, saves, and rewrites the title
						// count.
						dlg.setPositiveButton(R.string.ok,
								new Dialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										int usertype;
										// A selected row leaves the selected count with it.
										if (currItemData.get("select").equals(true))
											nChkNum--;
										if (currTabId == R.id.btnTabBlack) {
											usertype = 0;
											blackListItem
													.remove(currItemPosition);
										} else {
											usertype = 1;
											whiteListItem
													.remove(currItemPosition);
										}
										blackwhiteinfos
												.clearCTSByNumber(phoneNum,
														usertype);
										blackwhiteinfos.Save();
										if (currTabId == R.id.btnTabBlack) {
											TextView titleInfo = (TextView) findViewById(R.id.titleInfo);
											titleInfo.setText("黑名单("
													+ mBlackAdapter.getCount()
													+ ")");
										} else {
											TextView titleInfo = (TextView) findViewById(R.id.titleInfo);
											titleInfo.setText("白名单("
													+ mWhiteAdapter.getCount()
													+ ")");
										}
										RefreshListView();
									}
								});
						dlg.setNegativeButton(R.string.cancel, null);
						dlg.show();
						break;

					case R.drawable.popup_menu_item_edit:
						if (currItemData != null)
							modifyInterceptType(
									BlackWhiteActivity.this,
									currItemData);
						break;
					case R.drawable.popup_menu_item_follow:
						FollowCommon.AddFollow(phoneNum, BlackWhiteActivity.this, true);
						break;

					case R.drawable.popup_menu_item_sendmsg:
						Uri smsToUri = Uri.parse("smsto:" + phoneNum);
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// number.
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						startActivity(intent);
						break;

					case R.drawable.popup_menu_item_callit:
						Uri uri = Uri.parse("tel:" + phoneNum);
						// ACTION_CALL places the call without a confirmation screen, which
						// requires the call-phone permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
						break;

					case R.drawable.popup_menu_item_reportit:
						Intent reportIntent = new Intent(
								BlackWhiteActivity.this,
								ReportActivity.class);
						reportIntent.putExtra("number", phoneNum);
						String content = (String) currItemData
								.get("content");
						// The content extra is added only when the row has non-empty content, and
						// dttype 0 is sent only from the black tab.
						if (content != null && !content.equals("")) {
							reportIntent.putExtra("content", content);
						}
						if (currTabId == R.id.btnTabBlack) {
							reportIntent.putExtra("dttype", 0);
						}
						startActivity(reportIntent);
						break;

					case R.drawable.popup_menu_item_moreinfo:
						Intent infoIntent = new Intent(
								BlackWhiteActivity.this,
								InfosActivity.class);
						infoIntent.putExtra("number", phoneNum);
						startActivity(infoIntent);
						break;

					case R.drawable.popup_menu_item_addwhite:
						// Changes the number's user type in the store to white and rebuilds both
						// lists, so the row moves to the other tab.
						blackwhiteinfos.modifyUserType(phoneNum, 1);
						RefreshData();
						break;

					case R.drawable.popup_menu_item_addblack:
						blackwhiteinfos.modifyUserType(phoneNum, 0);
						RefreshData();
						break;
					}

				}
			}
		};
		// The popup is created on first use and then reloaded with the current tab's items on
		// every call, since the two tabs have different menus.
		if (popupWin == null) {
			popupWin = new XcallPopupWin(this, mPictures, mTitles, listener);
		}
		popupWin.updateItemData(this, mPictures, mTitles, listener);
		popupWin.show(anchor, getWindowManager().getDefaultDisplay());
	}

	/**
	 * Each row's menu button carries its position, data map and view holder as tags; they are
	 * copied into the currItem fields before the menu opens.
	 */
	View.OnClickListener btnMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currItemPosition = ((Integer) v.getTag(R.id.vhk_position))
					.intValue();
			currItemData = (Map<String, Object>) v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder) v.getTag(R.id.vhk_holder);

			showPopupWin(v);
		}
	};

	/**
	 * Starts at 0, which matches no resource id, so the first switchTab call in onCreate always
	 * takes effect.
	 */
	private int currTabId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		XcallAd.init(this);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackwhite_n);

		Button btn = (Button) findViewById(R.id.btnTabBlack);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnTabWhite);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnAdd);
		btn.setOnClickListener(this);
		

		ictList = (ListView) findViewById(R.id.ictList);
		ictList.setOnTouchListener(this);
		// Tapping a row toggles its select flag and moves nChkNum by one; with two rows selected,
		// tapping a third gives 3 and tapping a selected one gives 1. RefreshListView then shows
		// or hides the bar.
		ictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				IViewHolder holder = (IViewHolder) arg1.getTag();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) ictList
						.getItemAtPosition(position);
				if (hashMap.get("select").equals(true)) {
					nChkNum--;
					hashMap.put("select", false);
				} else {
					nChkNum++;
					hashMap.put("select", true);
				}
				holder.setData(position, hashMap);
				RefreshListView();
			}
		});

		btnlayout = findViewById(R.id.btnlayout);
		// The select/delete bar starts hidden, and RefreshListView shows it once a row is
		// selected.
		btnlayout.setVisibility(View.GONE);
		btnSelectAll = (Button) findViewById(R.id.ict_select_btn);
		btnSelectAll.setOnClickListener(this);
		btnDel = (Button) findViewById(R.id.ict_del_btn);
		btnDel.setOnClickListener(this);
		btnCancelAll = (Button) findViewById(R.id.ict_cancel_btn);
		btnCancelAll.setOnClickListener(this);

		whiteListItem = new ArrayList<HashMap<String, Object>>();
		blackListItem = new ArrayList<HashMap<String, Object>>();
		// initdata runs after the lists exist and before the adapters wrap them, so the adapters
		// start with the loaded rows.
		initdata();

		mWhiteAdapter = new XcallAdapter(this, whiteListItem,
				R.layout.multiitem, BlackWhiteViewHolder.class);
		mWhiteAdapter.setBtnMenuClickListener(btnMenuClickListener);
		mWhiteAdapter.setChkBoxChangeListener(chkBoxChangeListener);

		mBlackAdapter = new XcallAdapter(this, blackListItem,
				R.layout.multiitem, BlackWhiteViewHolder.class);
		mBlackAdapter.setBtnMenuClickListener(btnMenuClickListener);
		mBlackAdapter.setChkBoxChangeListener(chkBoxChangeListener);

		// The black tab is shown first; this also gives the list its adapter, which RefreshData
		// later expects to be present.
		switchTab(R.id.btnTabBlack);
		
		
		LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
	}

	@Override
	protected void onPause() {
		// The Baidu statistics pause and resume calls run only when CheckRunning enables them.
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
	/**
	 * Rebuilds both tab lists from the store: user type 0 goes to the black list, any other value
	 * goes to the white list, and every row starts unselected.
	 */
	private void initdata() {
		blackListItem.clear();
		whiteListItem.clear();
		ArrayList<BlackWhiteInfo> cts = blackwhiteinfos.getCTS();
		if (cts != null && cts.size() > 0) {
			for (int i = 0; i < cts.size(); i++) {
				BlackWhiteInfo cti = cts.get(i);

				HashMap<String, Object> map = new HashMap<String, Object>();
				String name = cti.getName();
				String number = cti.getNumber();
				// A blank name, or the literal text "null" in any letter case, is stored as null.
				if (name == null || name.trim().length() == 0
						|| name.trim().equalsIgnoreCase("null")) {
					name = null;
				}

				map.put("number", number);
				map.put("notes", cti.getNotes());
				map.put("type", cti.getType());
				map.put("name", name);
				map.put("usertype", cti.getUserType());
				map.put("isSeg", cti.isSeg());
				map.put("select", false);
				if (cti.getUserType() == 0)
					blackListItem.add(map);
				else
					whiteListItem.add(map);
			}
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		// Returning false leaves the touch unconsumed, so the list still scrolls and handles item
		// clicks.
		return false;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// Opens the add screen for the current tab with the matching request code.
		case R.id.btnAdd:
			if (currTabId == R.id.btnTabBlack) {
				Intent intent = new Intent(this, BlackEditActivity.class);
				startActivityForResult(intent, BLACK_EDIT_REQUEST_CODE);
			} else {
				Intent intent = new Intent(this, WhiteEditActivity.class);
				startActivityForResult(intent, WHITE_EDIT_REQUEST_CODE);
			}
			break;
		case R.id.btnTabBlack:
		case R.id.btnTabWhite:
			switchTab(vid);
			break;	
		// Select all marks every row of the shown adapter and sets the count to the row count;
		// cancel below clears them and sets the count to 0.
		case R.id.ict_select_btn: {
			XcallAdapter xcallAdapter = (XcallAdapter) ictList
					.getAdapter();
			if (xcallAdapter != null) {
				for (int i = 0; i < xcallAdapter.getCount(); ++i) {
					Map<String, Object> map = (Map<String, Object>) xcallAdapter
							.getItem(i);
					map.put("select", true);
				}
				nChkNum = xcallAdapter.getCount();
				RefreshListView();
			}
			break;
		}

		case R.id.ict_cancel_btn: {
			XcallAdapter xcallAdapter = (XcallAdapter) ictList
					.getAdapter();
			if (xcallAdapter != null) {
				for (int i = 0; i < xcallAdapter.getCount(); ++i) {
					Map<String, Object> map = (Map<String, Object>) xcallAdapter
							.getItem(i);
					map.put("select", false);
				}
				nChkNum = 0;
				RefreshListView();
			}
			break;
		}
		case R.id.ict_del_btn: {
			XcallAdapter xcallAdapter = (XcallAdapter) ictList
					.getAdapter();
			// Collects the numbers of the selected rows in the shown tab and removes them from the
			// store.
			if (xcallAdapter != null && xcallAdapter.getCount() > 0) {
				Vector<String> args = new Vector<String>();
				for (int i = 0; i < xcallAdapter
						.getCount(); i++) {
					Map<String, Object> map = (Map<String, Object>) xcallAdapter
							.getItem(i);
					boolean blSelect = (Boolean) map.get("select");
					if (blSelect) {
						args.add((String) map.get("number"));
					}
				}
				if (args.size() > 0) {
					// 0 = black list, 1 = white list
					int usertype = currTabId == R.id.btnTabBlack ? 0 : 1;
					// When every row is selected, the whole list of that user type is cleared at
					// once; otherwise each number is removed separately, so 2 of 5 selected means
					// two clearCTSByNumber calls.
					if (args.size() == xcallAdapter.getCount()) {
						blackwhiteinfos.clearCTS(usertype);
					} else {
						// toArray fills the given one-slot array when a single number is selected
						// and allocates a new one otherwise, so strArgs always holds exactly
						// args.size() entries.
						String[] strArgs = args.toArray(new String[1]);
						for (int i = 0; i < args.size(); i++) {
							blackwhiteinfos
									.clearCTSByNumber(strArgs[i], usertype);
						}
					}
					// Rows are rebuilt from the store before saving; RefreshData then rebuilds
					// them again and reattaches the current adapter.
					initdata();
					nChkNum = 0;
					blackwhiteinfos.Save();
					RefreshData();
				}
			}
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, so the lists reload only when the add screen finishes with
		// result code 200 or 201; requestCode is not read.
		switch (resultCode) {
		case BLACK_EDIT_REQUEST_CODE:
		case WHITE_EDIT_REQUEST_CODE:
			RefreshData();
			break;
		}
	}

	/**
	 * Reloads both lists, clears the selection, writes the title with the row count (3 white rows
	 * gives "白名单(3)") and reattaches the current tab's adapter. It expects ictList to already have
	 * an adapter, which switchTab in onCreate provides.
	 */
	private void RefreshData() {
		initdata();
		nChkNum = 0;
		XcallAdapter xcallAdapter = (XcallAdapter) ictList
				.getAdapter();
		for (int i = 0; i < xcallAdapter.getCount(); i++) {
			Map<String, Object>  hashMap = (Map<String, Object>) xcallAdapter
					.getItem(i);
			hashMap.put("select", false);
		}
		TextView titleInfo = (TextView) findViewById(R.id.titleInfo);
		ImageView titleImage = (ImageView) findViewById(R.id.titleImage);
		if (currTabId == R.id.btnTabBlack) {
			titleInfo.setText("黑名单(" + mBlackAdapter.getCount() + ")");
			titleImage.setImageResource(R.drawable.tab_blackpeople);
			ictList.setAdapter(mBlackAdapter);
		} else {
			titleInfo.setText("白名单(" + mWhiteAdapter.getCount() + ")");
			titleImage.setImageResource(R.drawable.tab_whitepeople);
			ictList.setAdapter(mWhiteAdapter);
		}
		RefreshListView();
	}

	/**
	 * Without an adapter it only redraws the list. Otherwise the slide-up animation plays only
	 * when the bar goes from hidden to shown, and the slide-down only from shown to hidden, so
	 * repeated calls with the same count don't replay it.
	 */
	private void RefreshListView() {
		XcallAdapter xcallAdapter = (XcallAdapter) ictList
				.getAdapter();
		if (xcallAdapter == null) {
			this.ictList.invalidate();
		} else {
			if (nChkNum > 0) {
				xcallAdapter.setShowCheckBox(true);
				if (btnlayout.getVisibility() == View.GONE) {
					Animation anim = AnimationUtils
							.loadAnimation(this,
									R.anim.trans_up);
					btnlayout.startAnimation(anim);
				}
				btnlayout.setVisibility(View.VISIBLE);
			} else {
				if (btnlayout.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils
							.loadAnimation(this,
									R.anim.trans_down);
					btnlayout.startAnimation(anim);
					btnlayout.setVisibility(View.GONE);
				}
				xcallAdapter.setShowCheckBox(false);
			}
			xcallAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a single-choice dialog of block types with the row's stored type as the preselected
	 * index among all, incoming call and message; picking one stores it for the number, rebuilds
	 * the lists and closes the dialog.
	 */
	private void modifyInterceptType(Context context, Map<String, Object> item) {
	final	String number = (String) item.get("number");
	int type = (Integer) item.get("type");

		final String[] typeitems = { getString(R.string.allblocktype),
				getString(R.string.incomingcall),
				getString(R.string.message) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.notibar);
		builder.setTitle(context.getString(R.string.blocktype));
		builder.setSingleChoiceItems(typeitems, type,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (blackwhiteinfos != null) {
							blackwhiteinfos.modifyInterceptType(number, which);
							// The rebuilt rows are unselected, so the count starts again.
							initdata();
							nChkNum = 0;
							RefreshListView();
						}
						dialog.cancel();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	public void titleBackOnClick(View view) {
		this.finish();
	}
	
	private void switchTab(int vid)
	{
		// Does nothing when the tab is already shown; otherwise it clears the select flags of the
		// tab being left, so that tab shows no old selection on return.
		if (currTabId != vid) {
			if (nChkNum > 0) {
				XcallAdapter xcallAdapter = (XcallAdapter) ictList
						.getAdapter();
				if (xcallAdapter != null) {
					int size = xcallAdapter.getCount();
					for (int i = 0; i < size; ++i) {
						Map<String, Object> map = (Map<String, Object>) xcallAdapter.getItem(i);
						map.put("select", false);
					}
				}
			}
			nChkNum = 0;
			currTabId = vid;
			// Every tab button other than the chosen one gets the normal background, then the
			// chosen one gets the selected background.
			if (currTabId != R.id.btnTabBlack)
				findViewById(R.id.btnTabBlack)
						.setBackgroundResource(R.drawable.tabnormal_button);
			if (currTabId != R.id.btnTabWhite)
				findViewById(R.id.btnTabWhite)
						.setBackgroundResource(R.drawable.tabnormal_button);
			Button btn = (Button) findViewById(currTabId);
			if (btn != null) {
				btn.setBackgroundResource(R.drawable.tabselected_button);
			}

			TextView titleInfo = (TextView) findViewById(R.id.titleInfo);
			ImageView titleImage = (ImageView) findViewById(R.id.titleImage);
			Button btnAdd = (Button) findViewById(R.id.btnAdd);
			if (currTabId == R.id.btnTabBlack) {
				titleInfo.setText("黑名单(" + mBlackAdapter.getCount() + ")");
				titleImage.setImageResource(R.drawable.tab_blackpeople);
				btnAdd.setBackgroundResource(R.drawable.addblack_button);
				ictList.setAdapter(mBlackAdapter);
			} else {
				titleInfo.setText("白名单(" + mWhiteAdapter.getCount() + ")");
				titleImage.setImageResource(R.drawable.tab_whitepeople);
				btnAdd.setBackgroundResource(R.drawable.addwhite_button);
				ictList.setAdapter(mWhiteAdapter);
			}
			RefreshListView();
		}
	}
}
