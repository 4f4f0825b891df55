/*
 * Shows a splash layout without a title bar for two seconds, then opens XcallActivity with a fade
 * and finishes itself. A java.util.Timer fires on its own background thread and posts a message to
 * a Handler created on the main thread. The activity switch therefore runs on the UI thread.
 */
package elvetec.Xcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import elvetec.Shipian.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends Activity {
	private Timer tExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash);
		
		tExit = new Timer();
		// timerTask is a field, so it already exists when it is scheduled here; a TimerTask can be
		// scheduled only once.
		tExit.schedule(timerTask, 2000);
	}

	@Override
	protected void onDestroy() {
		// Leaving (back, rotation) or having switched ends the timer's thread and a pending switch.
		tExit.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	Handler handler = new Handler(){   
        @Override  
        public void handleMessage(Message msg) {  
             
        	startActivity(new Intent(FlashActivity.this, XcallActivity.class));
        	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        	
            finish();
         }
    };

    TimerTask timerTask = new TimerTask() {  
    @Override  
        public void run() {  
        	// Any message triggers the switch, and its content is never read.
        	handler.sendMessage(new Message());
         }
    };
    
   
 
}
