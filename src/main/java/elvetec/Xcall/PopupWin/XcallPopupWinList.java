/*
 * Shows a single-column list of titles in a popup that opens below or above an anchor view, with
 * nCurPos handed to the adapter as the current item. show picks the direction from the anchor's
 * height on screen, and each showTo method sets the matching list animation and background before
 * showing. The same two closing paths as the grid popup apply: a menu key event after the first
 * key event, or a touch on the content view.
 */
package elvetec.Xcall.PopupWin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import elvetec.Shipian.R;
import elvetec.Xcall.Debug;

public class XcallPopupWinList extends PopupWindow{

	
	private String logTag = ".XcallPopupWinList";
	private ListView listView;
	/**
	 * Starts true; the first key event only clears it, and menu key events after that close the
	 * popup.
	 */
	private boolean isMenuKeyOpen=true;
	
	/**
	 * Leaves listView null, so the show and updateItemData methods work only on instances built by
	 * the other constructor.
	 */
	public XcallPopupWinList(){};
	
	 
	@SuppressLint("InlinedApi")
	public XcallPopupWinList(Context context,String[] mTitles, int nCurPos,OnItemClickListener itemListener){
		super(context);
		View view=View.inflate(context, R.layout.popup_list_menu, null);
		listView=(ListView)view.findViewById(R.id.lvGroupList);
		PopupListMenuAdapter adapter=new PopupListMenuAdapter(context,mTitles,nCurPos);
		listView.setAdapter(adapter);
		listView.setItemChecked(1,true); 
		listView.setOnItemClickListener(itemListener);
		this.setContentView(view);
		// A non-null background lets PopupWindow handle outside touches and the back key for
		// dismissal.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.PopupListAnimDown);
		//设置点击外面收回popupWindow
		this.setFocusable(true);
		//设置屏幕可点击
		this.setOutsideTouchable(true);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置消失监听  
		this.setOnDismissListener(dismissListener);
		
		listView.setOnKeyListener(keyListener);  
		view.setOnTouchListener(touchListener);
	}
			
	public void showToDown(View anchor){
		this.setAnimationStyle(R.style.PopupListAnimDown);
		listView.setBackgroundResource(R.drawable.poplistmenu_bg);
		showAsDropDown(anchor,0,0);//选择的位置
	}
		
	public void showToUp(View anchor,Display display){
		int[] location=new int[2];
		anchor.getLocationOnScreen(location);
		// The bottom-gravity offset is display height minus the anchor's top, which puts the
		// popup's bottom edge at the anchor's top edge. Height 1280 with the anchor at y 900 gives
		// 380.
		this.setAnimationStyle(R.style.PopupListAnimUp);
		listView.setBackgroundResource(R.drawable.poplistmenu_down_bg);
		//vertGravity=Bottom,horizGravity=Right
		this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT,//显示的形式放在anchor的下面，或上面
				0,//x,y偏移
				display.getHeight()-location[1]);  
	}
	
	public void showAtBottom(View anchor)
	{
		// Unlike showToUp, this keeps the drop-down background while using the upward animation.
		// Offset 0,0 pins the popup to the display's bottom-right corner.
		this.setAnimationStyle(R.style.PopupListAnimUp);
		listView.setBackgroundResource(R.drawable.poplistmenu_bg);
		this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT,//显示的形式放在anchor的下面，或上面
				0,//x,y偏移
				0);
	}
	
	
	public void show(View anchor,Display display){
		int[] location=new int[2];
		anchor.getLocationOnScreen(location);
		Debug.Log(logTag, "show: x="+location[0]+",y="+location[1]+",h="+listView.getHeight()+",w="+listView.getWidth());
		// Opens upward only when the anchor's top is strictly below five eighths of the display.
		// With height 1280 the cutoff is 800, so y 801 goes up and y 800 goes down.
		if(location[1]>(display.getHeight()*5/8)){
			showToUp(anchor,display);
		}else{
			showToDown(anchor);
		}
	}
	
	private OnKeyListener keyListener=new OnKeyListener() {
				
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent evnt) {
			Debug.Log(logTag, "onKey isMenuKeyOpen="+isMenuKeyOpen);
			// The flag is cleared by the first key event, whatever the key. Only a menu key event
			// after that dismisses, and false is returned so the event still propagates.
			if(keyCode==KeyEvent.KEYCODE_MENU&&!isMenuKeyOpen){
				if(isShowing()){
					dismiss();
				}
			}else{
				isMenuKeyOpen=false;//按键已经执行过一次了
			}
			
			return false;
		}
	};
	
	private OnDismissListener dismissListener=new OnDismissListener() {
		
		@Override
		public void onDismiss() {
			Debug.Log(logTag, "onDismiss");
		}
	};
	
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			 // Closes on each touch the content view receives and returns false, leaving the event
			 // unhandled.
			 dismiss();
			 Debug.Log(logTag, "onTouch");
			 return false; 
		}
	};

	public boolean isMenuKeyOpen() {
		return isMenuKeyOpen;
	}

	public void setMenuKeyOpen(boolean isMenuKeyOpen) {
		this.isMenuKeyOpen = isMenuKeyOpen;
	}
	
	public void hide()
	{
		if(isShowing()){
			dismiss();
		}
	}
	
	public void updateItemData(Context context,String[] mTitles, int nCurPos,OnItemClickListener itemListener)
	{
		// A new adapter carries the new titles and current position. The old window and its
		// animation and background settings stay in place.
		PopupListMenuAdapter adapter=new PopupListMenuAdapter(context,mTitles,nCurPos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemListener);
	}

}
