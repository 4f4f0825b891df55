/*
 * Delays a callback by 2000 ms: run sleeps on this worker thread, then posts an empty message
 * whose handler calls the callback.
 */
package elvetec.Xcall.AD;

import android.os.Handler;
import android.os.Message;

import elvetec.Xcall.Debug;
import elvetec.Xcall.XcallCallback;

/*
 * 异步延迟加载广告
 */
public class AsyncLoadAD extends Thread
{
	XcallCallback cb = null;
	
	public AsyncLoadAD(XcallCallback cb) {
		this.cb = cb;
	}
	
	public void run() {
		try {
			sleep(2000);
			sendMessage(handler);
		}
		catch(InterruptedException e) {
			Debug.printStackTrace(e);
		}
    }
	
    private void sendMessage(Handler handler) {
    	if(handler != null)
    	{
    		handler.sendMessage(new Message());
    	}
    }
    
	/**
	 * Built during construction, so it binds to the constructing thread's Looper and the callback
	 * runs there, not on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(cb != null)
			{
				cb.execute(null);
			}
		}
	};
}
