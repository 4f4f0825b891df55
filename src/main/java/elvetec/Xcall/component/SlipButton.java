/*
 * Toggle switch view that draws one of two background bitmaps according to its on/off state and
 * flips state when a finger lifts. Turning off any of four particular switches, picked by view id,
 * first asks for confirmation, and the state changes only when OK is pressed. After each change
 * the registered OnChangedListener receives the new state and the index given at registration, so
 * one listener can tell several switches apart.
 */
package elvetec.Xcall.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import elvetec.Shipian.R;
import elvetec.Xcall.XcallCallback;

public class SlipButton extends View implements View.OnTouchListener{ 
	
	private boolean isOn = true;		//开关现在的状态,false时为关 

	 private Rect Btn_Off;				//关闭区域 

	 private Rect Btn_On;				//打开区域 

	 private boolean hasChangeListener = false;
	 private OnChangedListener changeListener; 

	 private Bitmap bg_on;				//当处于开状态时候的背景图片 

	 private Bitmap bg_off;				//当处于关状态时候的背景图片 

	 private Bitmap slip_btn;			//手柄的图片 
	 
	 

	 public SlipButton(Context context) 
	 { 
		 super(context); 
		 init();
		 this.context = context;
	 } 
	  
	 public SlipButton(Context context,AttributeSet attrs) 
	 {
		 super(context,attrs); 
		 init();
		 this.context = context;
	 }

	 /**
	  * Sets the state without invalidate, so the view shows it only at its next draw; redraw
	  * repaints at once.
	  */
	 public void setStatus(boolean bChoose){
		 isOn = bChoose;
	 }
	 public void redraw(boolean bChoose){
		 isOn = bChoose;
		 invalidate();
	 }
	
	 //初始化
	 private void init() 
	 {
		 //读取图片资源 
		 bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_on); 
		 bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_off); 
		 //初始化相应的矩形区域 
		 Btn_Off = new Rect(0, 0, bg_off.getWidth(), bg_off.getHeight()); 
		 Btn_On = new Rect(0, 0, bg_on.getWidth(), bg_on.getHeight()); 
		 //设置监听
		 setOnTouchListener(this);
	 }
	 
	 @Override 
	 protected void onDraw(Canvas canvas) 
	 {	
		 super.onDraw(canvas); 
		 //background
		 Matrix matrix = new Matrix(); 
		 Paint paint = new Paint(); 
		 float x;
		 // The chosen bitmap is drawn unscaled at the view's top-left with an identity matrix.
		 if(isOn)
		 {
			 canvas.drawBitmap(bg_on, matrix, paint); 
			 x=Btn_On.left; 
		 }
		 else
		 {		
			 canvas.drawBitmap(bg_off, matrix, paint); 
			 x=Btn_Off.left; 
		 }
	}
 
	 @Override 
	 public boolean onTouch(View v, MotionEvent event) 
	 { 
		 // Returning true for every event keeps the gesture coming to this view so ACTION_UP
		 // arrives; only the lift acts, so a tap or a drag each toggles once.
		 switch (event.getAction()) 
		 { 
		 case MotionEvent.ACTION_DOWN: 
			 break; 
		 case MotionEvent.ACTION_MOVE: 
			 break; 
		 // Switching one of the four listed ids from on to off waits for the dialog; isOn stays
		 // true if Cancel is pressed.
		 case MotionEvent.ACTION_UP: 
			 //滑动控制反转
			 if(isOn && (v.getId() == R.id.slipBtn_incall_Location
					 || v.getId() == R.id.slipBtn_outcall_Location
					 || v.getId() == R.id.slipBtn_call_inte
					 || v.getId() == R.id.slipBtn_msg_inte))
			 {
				 this.ConfirmCallback(R.string.setting_confirm_msg, 
						 new XcallCallback(){

							@Override
							public void execute(Object result) {
								// Runs from the dialog's OK button after onTouch has returned, so
								// it repaints by itself.
								isOn = false;
								if(hasChangeListener)
								{
									changeListener.OnChanged(isOn,number);
								}
								 SlipButton.this.invalidate();
							}});
			 } else
			 {
				 // All other cases, including turning those four switches back on, toggle
				 // immediately.
				 if(isOn)
				 {
					 isOn = false;
				 } else
				 {
					 isOn = true;
				 }
				 if(hasChangeListener)
				 {
					 changeListener.OnChanged(isOn,number);
				 }
			 }
			 break;
		 default: 
		 } 
		 //重画控件 
		 invalidate();
		 return true; 
	 }
	 private int number = 0;
	 /**
	  * index is passed back unchanged in every OnChanged call.
	  */
	 public void SetOnChangedListener(OnChangedListener l,int index){
		 hasChangeListener = true;
		 changeListener=l;
		 number = index;
	 }
	 
	 /**
	  * Set by both constructors after init; ConfirmCallback builds its dialog from it.
	  */
	 Context context;
	 private void ConfirmCallback(int messageId,final XcallCallback cb) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		dlg.setTitle(R.string.setting_confirm_title);
		dlg.setMessage(messageId);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (cb != null)
					cb.execute(null);
			}
		});
		dlg.setNegativeButton(R.string.cancel, null);
		dlg.show();
	} 
 }
