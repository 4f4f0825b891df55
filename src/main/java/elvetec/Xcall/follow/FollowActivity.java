/*
 * Shows the followed numbers as a list where rows can be selected, deleted or added, and checks a
 * remote service for new comments on them. XcallIntfFollow is loaded from its default store,
 * getData turns each follow into a row map with the keys "no", "lo", "m" and "select", and
 * XcallAdapter draws those maps. Row clicks and menu actions flip "select" and keep checkedNum in
 * step; RefreshListView uses checkedNum to swap the add bar for the selection action bar. The row
 * listeners record the touched row's position, data and holder from view tags, and the popup menu
 * acts on that record.
 */
package elvetec.Xcall.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import elvetec.Xcall.Intf.XcallIntfFollow;
import elvetec.Xcall.Intf.XcallIntfFollow.FollowObject;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.PopupWin.XcallPopupWin;
import elvetec.Xcall.ReportActivity;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallCallback;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FollowActivity extends Activity {
	private static final String logTag = "FollowActivity";
	private ListView lv;
	/**
	 * The row context is set by the three row listeners from view tags, and the popup menu reads
	 * it, so it must be recorded before showPopupWin runs.
	 */
	private IViewHolder currItemViewHolder;
	private Map<String, Object> currItemData;
	private int currItemPosition;
	private Button add_btn;
	private ImageButton btn_reload;
	private LinearLayout layoutBtn;
	private View layAdd;
	private ProgressBar proBar;
	
	/**
	 * Number of rows whose "select" is true. Any value above zero puts the screen in selection
	 * mode, so every change to a row's flag must adjust it.
	 */
	private int checkedNum = 0;
	private XcallAdapter mFollowAdapter;
	/**
	 * Row maps shared with the adapter: "no" is the number, "lo" is LOP.getLocation of it, "m" is
	 * the follow's M value, and "select" is a Boolean.
	 */
	private List<Map<String, Object>> followData;
	private XcallIntfFollow followIntf;
	private FollowObject obj;
	private XcallPopupWin popupWin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which is why it runs ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		XcallAd.init(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_main);
		
		followIntf = new XcallIntfFollow();
		// The stored follows must be loaded before getData reads getFollows.
		followIntf.loadDefault();
		
        layoutBtn = (LinearLayout) findViewById(R.id.btn_layout);
        add_btn = (Button)findViewById(R.id.btn_add);
		btn_reload = (ImageButton)findViewById(R.id.btnReload);
		proBar = (ProgressBar)findViewById(R.id.progress_title_reload);
		layAdd = findViewById(R.id.layAdd);

		lv = (ListView) findViewById(R.id.list);
		View emptyView = findViewById(android.R.id.empty);
		// With no rows, the android empty view is shown in place of the list.
		lv.setEmptyView(emptyView);
        lv.setOnItemClickListener(new OnItemClickListener() {
        	@SuppressWarnings("unchecked")
			@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
        		// Tapping a row toggles its "select" flag and the count. setData redraws that row
        		// at once, and RefreshListView shows or hides the action bar, for example when
        		// checkedNum goes from 0 to 1 or from 1 to 0.
        		IViewHolder holder = (IViewHolder)arg1.getTag();
        		HashMap<String, Object> hashMap = (HashMap<String, Object>) lv.getItemAtPosition(idx);
        		// "select" must be present: getData and AddOnClickEvent always put it, and a
        		// missing key would throw here.
        		Object object = hashMap.get("select");
        		if(object.equals(true))
        		{
        			checkedNum--;
        			hashMap.put("select", false);
        		}
        		else
        		{
        			checkedNum++;
        			hashMap.put("select", true);
        		}
        		holder.setData(idx, hashMap);
        		RefreshListView();
        	}
        });
		
		// followData is the list object the adapter keeps, so later code changes it in place
		// rather than replacing it.
		followData = getData();
		mFollowAdapter = new XcallAdapter(this, followData,R.layout.follow_list_item,FollowViewHolder.class);
		mFollowAdapter.setBtnMenuClickListener(btnMenuClickListener);
		mFollowAdapter.setChkBoxChangeListener(chkBoxChangeListener);
		mFollowAdapter.setImgLeftClickListener(imgLeftClickListener);
		lv.setAdapter(mFollowAdapter);
		
		// The checkbox mirrors the stored keyChkComments flag, which SetOnClickEvent toggles.
		boolean flag = Config.getControlBoolean(this, Config.keyChkComments);
		CheckBox ckbSet = (CheckBox)findViewById(R.id.ckbSet);
		ckbSet.setChecked(flag);
		LinearLayout ad_container = (LinearLayout)findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
	}
	
	@Override
	protected void onPause() {
		if(CheckRunning.getBaiduMTJ())
			StatService.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncing on every resume picks up "m" values changed by other screens, such as the
		// info screen.
		RefreshListData();
		if(CheckRunning.getBaiduMTJ())
			StatService.onResume(this);
	}
	
	/**
	 * Reloads the stored follows and copies each follow's M into every row with the same number.
	 * Rows are neither added nor removed, and rows with no matching follow keep their old "m".
	 */
	private void RefreshListData(){
		if(followData == null || followIntf == null)
			return;
		followIntf.loadDefault();
		ArrayList<FollowObject> objList = followIntf.getFollows();
		if(objList == null)
			return;
		
		Iterator<FollowObject> itFollow = objList.iterator();
		while(itFollow.hasNext()){
			FollowObject follow = itFollow.next();
			int idx = 0;
			for(idx=0; idx<followData.size(); idx++)
			{
				Map<String, Object> map = followData.get(idx);
				// Every row needs a non-null "no", or the equals call throws.
				if(map.get("no").equals(follow.getN()))
					map.put("m", follow.getM());
			}
		}
		
		RefreshListView();
	}
	
	/**
	 * Builds the request as D, then "|", then the comma-joined numbers. For follows "111" and
	 * "222" it is D + "|111,222". With no numbers the request is the empty string.
	 */
	public void ReloadFollowClick(View view){
		String numList = "";
		followIntf.loadDefault();
		ArrayList<FollowObject> objList = followIntf.getFollows();
		if(objList != null)
		{
			for(int idx=0; idx<objList.size(); idx++){
				obj = objList.get(idx);
				numList += obj.getN();
				// The comma goes between numbers only, so none trails the last.
				if(idx != objList.size()-1)
					numList += ",";
			}
		}

		String strUrl = "";
		if(objList != null){
			strUrl = followIntf.getD();
			strUrl += "|";
		    strUrl += numList;
		    if(numList == null || numList.trim().length() <= 0)
		    	strUrl = "";
		}
		
		// The reload button gives way to the progress bar only when there is something to send;
		// loadFromRemote is called either way.
		if(strUrl != null && strUrl.length() > 0)
		{
			btn_reload.setVisibility(View.INVISIBLE);
			proBar.setVisibility(View.VISIBLE);
		}
		
		followIntf.loadFromRemote(strUrl, new XcallCallback() {
			@Override
			public void execute(Object result) {
				Message msg = (Message) result;
				Debug.Log(logTag,"loadFromRemote : "+msg.what);
				switch(msg.what)
				{
				// loading failed
				case WhatCode.END:
				{
					// Every failure gives the reload button back; arg1 100 or 103 (no network)
					// also shows the network toast.
					proBar.setVisibility(View.INVISIBLE);
					btn_reload.setVisibility(View.VISIBLE);
					switch(msg.arg1)
					{
					case RetCode.NET_ERROR:
					case RetCode.URL_ERROR:
					{
						Common.showToast(FollowActivity.this, getString(R.string.follow_net_invalid));
						break;
					}
					}
					break;
				}
				// new comments loaded
				case WhatCode.END_ALL:
				{
					// Only arg1 RetCode.OK is handled in this branch.
					switch(msg.arg1)
					{
					case RetCode.OK:
					{
						proBar.setVisibility(View.INVISIBLE);
						btn_reload.setVisibility(View.VISIBLE);
						
						// msg.obj holds an XcallIntfFollow whose follows are the numbers with new
						// comments, and whose D is the value to store.
						XcallIntfFollow newFollow = (XcallIntfFollow)msg.obj;
						ArrayList<FollowObject> newFollowList = newFollow.getFollows();
						
						// The stored list is reloaded so that M is set to 1 on fresh follows
						// before saveToFile writes them.
						followIntf.loadDefault();
						ArrayList<FollowObject> objList = followIntf.getFollows();
						
						Iterator<FollowObject> itFollow = newFollowList.iterator();
						while(itFollow.hasNext()){
							FollowObject follow = itFollow.next();
							for(int idx = 0; idx < objList.size(); idx++) {
								FollowObject obj = objList.get(idx);
								if(obj.getN().equals(follow.getN()))
									obj.setM(1);
							}
							
							// The matching rows get "m" 1 as well, so the list shows the mark
							// without a reload.
							for(int idx = 0; idx < followData.size(); idx++){
								Map<String, Object> map = followData.get(idx);
								if(map.get("no").equals(follow.getN()))
									map.put("m", 1);
							}
						}

						RefreshListView();
						// Stores the new D and saves it together with the M flags set above, so
						// the next reload sends the updated D.
						followIntf.setD(newFollow.getD());
						followIntf.saveToFile();
						Common.showToast(FollowActivity.this, getString(R.string.follow_new_comment));
						break;
					}
					}
					break;
				}
				// no new comments
				case WhatCode.NOT_NEW:
				{
					if(followIntf != null){
						proBar.setVisibility(View.INVISIBLE);
						btn_reload.setVisibility(View.VISIBLE);
						
						// For NOT_NEW, msg.obj carries the new D value as a String.
						followIntf.setD((String) msg.obj);
						followIntf.saveToFile();
						Common.showToast(FollowActivity.this, getString(R.string.follow_not_new_comment));
					}
					break;
				}
				}
		}});
	}
	
	public void AddOnClickEvent(View view){
		// The dialog callback receives the entered number as a String. The new row starts
		// unselected with "m" 0, and only followData is changed here.
		FollowCommon.showAddFollowDialog("", this, new XcallCallback(){
			@Override
			public void execute(Object result) {
					Map<String, Object> obj = new HashMap<String, Object>();
					obj.put("no", (String)result);
					obj.put("lo", LOP.getLocation((String)result));
					obj.put("m", 0);
					obj.put("select", false);
					followData.add(obj);
					RefreshListView();
			}});
	}
	
	public void SetOnClickEvent(View view){
		boolean flag = Config.getControlBoolean(this, Config.keyChkComments);
		// Inverts the stored flag, then writes it back and updates the checkbox to match.
		if(flag == true)
			flag = false;
		else
			flag = true;
		Config.setControlBoolean(this, Config.keyChkComments, flag);
		
		CheckBox ckbSet = (CheckBox)findViewById(R.id.ckbSet);
		ckbSet.setChecked(flag);
	}
	
	public void SelOnClickEvent(View view){
		// Marks every row selected and sets checkedNum to the row count. The loop bound is
		// followData.size(), so the adapter must hold the same rows.
		XcallAdapter xcallAdapter = (XcallAdapter)lv.getAdapter();
		if(followData != null)
		{
			for (int idx = 0; idx < followData.size(); idx++) {
				Map<String, Object> data = (Map<String, Object>) xcallAdapter.getItem(idx);
				data.put("select", true);
			}
			checkedNum = followData.size();
			RefreshListView();
		}
	}
	
	public void CancelOnClickEvent(View view){
		// Clears every row's flag and resets checkedNum to 0, which makes RefreshListView leave
		// selection mode.
		XcallAdapter xcallAdapter = (XcallAdapter)lv.getAdapter();
		if(followData != null)
		{
			for (int idx = 0; idx < followData.size(); idx++) {
				Map<String, Object> data = (Map<String, Object>) xcallAdapter.getItem(idx);
				data.put("select", false);
			}
			checkedNum = 0;
			RefreshListView();
		}
	}
	
	/**
	 * Keeps only unselected rows. Each row's stored follow is found by its number, because a
	 * screen opened from here (the number's info) may have cancelled or re-added follows since the
	 * rows were built; a row whose follow is gone keeps no stored follow.
	 */
	public void DelOnClickEvent(View view){
		followIntf.loadDefault();
		if(followData != null)
		{
			followIntf.loadDefault();
			ArrayList<FollowObject> objList = followIntf.getFollows();
			// Kept rows and kept follows are collected in parallel. For rows A (selected), B and
			// C, both lists end up as B and C, and checkedNum drops by 1.
			Vector<Map<String, Object>> keptRows = new Vector<Map<String, Object>>();
			Vector<FollowObject> keptFollows = new Vector<FollowObject>();
			Map<String, Object> map = new HashMap<String, Object>();
			XcallAdapter xcallAdapter = (XcallAdapter)lv.getAdapter();
			for (int idx = 0; idx < followData.size(); idx++) {
				Map<String, Object> data = (Map<String, Object>) xcallAdapter.getItem(idx);
				boolean flag = (Boolean)data.get("select");
				map = followData.get(idx);
				FollowObject obj = null;
				// When several follows share a number, the last match wins.
				for(FollowObject o : objList)
					if(o.getN().equals(map.get("no")))
						obj = o;
				if(flag == true)
					checkedNum--;
				else
				{
					keptRows.add(map);
					if(obj != null)
						keptFollows.add(obj);
				}
			}
			
			// followData is cleared and refilled in place because the adapter holds this same list
			// object.
			followData.clear();
			for(int idx=0; idx<keptRows.size(); idx++)
				followData.add(idx, keptRows.get(idx));
			
			// objList is the list returned by getFollows, refilled in place before saveToFile
			// runs.
			objList.clear();
			for(int idx=0; idx<keptFollows.size(); idx++)
				objList.add(keptFollows.get(idx));
			
			followIntf.saveToFile();
			RefreshListView();
		}
	}
	
	/**
	 * Makes one unselected row map per stored follow, in stored order. It returns an empty list
	 * when getFollows gives null.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		ArrayList<FollowObject> objList = followIntf.getFollows();
		
		if(objList != null)
		{
			for(int idx=0; idx<objList.size(); idx++)
			{
				FollowObject obj = objList.get(idx);
				map = new HashMap<String, Object>();
				map.put("no", obj.getN());
				map.put("lo", LOP.getLocation(obj.getN()));
				map.put("m", obj.getM());
				map.put("select", false);
				list.add(map);
			}
		}
		
		return list;
	}
	
	private void showPopupWin(View anchor)
	{
		// Any menu still open for another row is hidden first.
		if(popupWin != null && popupWin.isShowing())
			popupWin.hide();
		// The drawable ids double as menu ids: the click handler switches on pictures[idx].
		// pictures and titles must therefore keep the same order and length.
		final int [] pictures = new int[]{
				R.drawable.popup_menu_item_moreinfo,
				R.drawable.popup_menu_item_reportit,
				R.drawable.popup_menu_item_select,
				R.drawable.popup_menu_item_delete,
				R.drawable.popup_menu_item_addblack,
				R.drawable.popup_menu_item_addwhite,
				};
		
		final String[] titles = new String[]{
				getString(R.string.view_more_info),
				getString(R.string.report_it),
				getString(R.string.select_mode),
				getString(R.string.delete),
				getString(R.string.add_to_black),
				getString(R.string.add_to_white),
				};
		
		AdapterView.OnItemClickListener popup_click = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
				
				// Menu actions need a recorded row, and do nothing without one.
				if(currItemData != null){
				final String phoneNum = (String)currItemData.get("no");
				// The menu closes before the chosen action starts.
				popupWin.hide();
				switch(pictures[idx])
				{
				case (R.drawable.popup_menu_item_addblack):
				{
					final Intent intent = new Intent(FollowActivity.this, BlackEditActivity.class);
            		intent.putExtra("number", phoneNum);
            		startActivity(intent);
            		break;
				}
				case R.drawable.popup_menu_item_addwhite:
				{
					final Intent intent = new Intent(FollowActivity.this, WhiteEditActivity.class);
            		intent.putExtra("number", phoneNum);
            		startActivity(intent);
            		break;
				}
				case R.drawable.popup_menu_item_delete:
				{
					AlertDialog.Builder dlg = new AlertDialog.Builder(FollowActivity.this);
            		dlg.setIcon(android.R.drawable.ic_dialog_alert);
            		dlg.setTitle(R.string.delete);
            		dlg.setMessage(R.string.delete_confirm);
            		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface arg0, int arg1) {
            				// The confirmed delete cancels the follow through FollowCommon and
            				// then updates the list.
            				FollowCommon.CancelFollow(phoneNum, FollowActivity.this);
            				// Removes the row at the position recorded when the menu was opened,
            				// and from the selected count if it was selected.
            				// RefreshListData then re-syncs "m" and redraws.
            				if(currItemData.get("select").equals(true))
            					checkedNum--;
            				followData.remove(currItemPosition);
            				RefreshListData();
            			}});
            		dlg.setNegativeButton(R.string.cancel, null);
            		dlg.show();
				}
				break;
				case R.drawable.popup_menu_item_moreinfo:
				{
					final Intent intent = new Intent(FollowActivity.this,InfosActivity.class);
            		intent.putExtra("number", phoneNum);
            		startActivity(intent);
            		break;
				}
				
				case R.drawable.popup_menu_item_select:
				{
					// Selecting from the menu raises checkedNum, unless the row was already
					// selected, so that RefreshListView shows the action bar.
					if(currItemViewHolder != null)
					{
						// Map.put returns the previous Boolean, so a row that was already selected
						// is not counted twice.
						boolean wasSelected = (Boolean)currItemData.put("select", true);
						currItemViewHolder.setData(currItemPosition, currItemData);
						if(!wasSelected)
							checkedNum++;
						RefreshListView();
					}
					break;
				}
				case R.drawable.popup_menu_item_reportit:
				{
					final Intent intent = new Intent(FollowActivity.this,ReportActivity.class);
            		intent.putExtra("number", phoneNum);
            		// The report screen gets "content" only when the row has a non-empty value
            		// under that key.
            		String strContent = (String)currItemData.get("content");
            		if(strContent != null && !strContent.equals(""))
            			intent.putExtra("content", strContent);
            		startActivity(intent);
            		break;
				}
				}
				}
					}
		};
		
		// The window is built once and then given the current arrays and listener on every show,
		// so the listener's captured pictures array always matches the items shown.
		if(popupWin == null)
			popupWin = new XcallPopupWin(this, pictures, titles, popup_click);
		
		popupWin.updateItemData(this, pictures, titles, popup_click);
		popupWin.show(anchor, this.getWindowManager().getDefaultDisplay());
	}
	
	/**
	 * Only records the row context; it changes neither "select" nor checkedNum.
	 */
	CompoundButton.OnCheckedChangeListener chkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>)v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder)v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "Call.onCheckedChanged position=" + currItemPosition + ", data=" + currItemData.toString());
		}
	};
	
	OnClickListener btnMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position, data and holder come from tags that the adapter's view holder sets
			// under the vhk_ ids.
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>)v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder)v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "btnMenuClickListener.onClick position=" + currItemPosition + ", data=" + currItemData.toString());
			// The popup is anchored at the tapped menu button.
			showPopupWin(v);
		}
	};
	
	OnClickListener imgLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currItemPosition = (Integer) v.getTag(R.id.vhk_position);
			currItemData = (Map<String, Object>)v.getTag(R.id.vhk_data);
			currItemViewHolder = (IViewHolder)v.getTag(R.id.vhk_holder);
			Debug.Log(logTag, "imgLeftClickListener.onClick position=" + currItemPosition + ", data=" + currItemData.toString());
			// Tapping a row's left image opens the info screen for that number directly, without
			// the menu.
			String phoneNum = (String)currItemData.get("no");
			final Intent intent = new Intent(FollowActivity.this,InfosActivity.class);
    		intent.putExtra("number", phoneNum);
    		startActivity(intent);
		}
	};
	
	
	/**
	 * Switches the bars on checkedNum. Above zero, the checkboxes show, the action bar slides in
	 * only if it was GONE, and the add bar slides out. At zero, the reverse happens.
	 * notifyDataSetChanged then redraws every row.
	 */
	private void RefreshListView(){
		XcallAdapter adapter = (XcallAdapter)lv.getAdapter();
		// There is no adapter before setAdapter runs in onCreate, so only an invalidate happens
		// then.
		if(adapter == null){
			lv.invalidate();
			return;
		}
		
		if(checkedNum > 0){
			adapter.setShowCheckBox(true);
			
			if(layoutBtn.getVisibility() == View.GONE)
			{
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_up);
            	layoutBtn.startAnimation(anim);
			}
    		layoutBtn.setVisibility(View.VISIBLE);
    		
    		if(layAdd.getVisibility() == View.VISIBLE)
    		{
    			Animation anim_btn = AnimationUtils.loadAnimation(this, R.anim.trans_down);
               	layAdd.startAnimation(anim_btn);
            	layAdd.setVisibility(View.GONE);
    		}
		}else{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_down);
        	layoutBtn.startAnimation(anim);
    		layoutBtn.setVisibility(View.GONE);
    		
    		adapter.setShowCheckBox(false);
    		
    		if(layAdd.getVisibility() == View.GONE)
    		{
    			Animation anim_btn = AnimationUtils.loadAnimation(this, R.anim.trans_up);
               	layAdd.startAnimation(anim_btn);
    		}
    		layAdd.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void titleBackOnClick(View view)
	{
		// Closing the screen is all the title's back button does.
		finish();
	}
}
