/*
 * A background service that tracks whether the screen is on and checks followed numbers for new
 * comments. onCreate starts an hourly daemon timer and registers a screen on/off receiver. onStart
 * also triggers a check, unless it was started from XcallActivity.onResume. Both paths only post
 * CHECK_FOLLOW to handler, so CheckFollow runs on the thread that created the service. That check
 * sends the saved numbers with their date to the server, marks the matches, saves the file and
 * notifies the user. onDestroy unregisters the receiver and cancels the timers.
 */
package elvetec.Xcall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import elvetec.Shipian.R;
import elvetec.Xcall.Intf.XcallIntfFollow;
import elvetec.Xcall.follow.FollowActivity;
import elvetec.Xcall.follow.FollowCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 来电服务
 * 电话关注提示
 */	
public class XcallService extends Service {
	
	private Context context;
	
	/**
	 * Static and starting as true, this flag is updated only by LocalReceiver.
	 */
	public static boolean SreenOn = true;
	
    private final IBinder mBinder = new XcallBinder<XcallService>(this);
	
    public static final String EXTRA_XCS_START_FROM = "elvetec.Xcall.extra.XCS_START_FROM";
    
    private String logTag = ".XcallService";
    private boolean pauseRefreshStatus = false;
    
    /**
     * Of these codes, only CHECK_FOLLOW is acted on by handler.
     */
    private static final int REFRESH_STATUS = 100;
    private static final int CHECK_FOLLOW = REFRESH_STATUS+1;
    private static final int UPDATE_TRAFFIC = REFRESH_STATUS+2;
    private static final int FOLLOW_INTERVAL_TIME = 3600; // 1小时, 单位：秒
    
    /**
     * Static, so the timers outlive a service instance. onCreate cancels any earlier timerFollow
     * so that a recreated service does not run two of them.
     */
    private static Timer timerRefresh = null;
    private static Timer timerFollow = null;
    private static Timer timerTraffic = null;

	@Override
	public IBinder onBind(Intent intent) {
        Debug.Log(logTag, "onBind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
        Debug.Log(logTag, "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        Debug.Log(logTag, "onCreate");
      
        pauseRefreshStatus = false;
        context = getApplicationContext();
        
  		// 来电关注 -----开始-----
  		if (timerFollow != null)
  			timerFollow.cancel();
  		// First run comes one hour after creation, then hourly. The setting and network are read
  		// on each tick, so turning the setting off stops checks without a restart.
  		timerFollow = new Timer(true); // 守护线程, 每小时检查一次
  		timerFollow.schedule(new TimerTask(){
  			@Override
  			public void run() {
  				if (Config.getControlBoolean(context, Config.keyChkComments)){
	  				if (Common.checkNetwork(context)){
	  					Message msg = new Message();
	  					msg.what = CHECK_FOLLOW;
	  					handler.sendMessage(msg);
	  				}
  				}
  			}}, 1000*60*60, 1000*60*60);
  		// 来电关注 -----结束-----
  		
  		// 监听屏幕开关
  		IntentFilter intentFilter = new IntentFilter();
  		intentFilter.addAction("android.intent.action.SCREEN_ON");
  		intentFilter.addAction("android.intent.action.SCREEN_OFF");
  		localReceiver = new LocalReceiver();
  		// Screen on and off broadcasts reach only receivers registered in code, which is why this
  		// one is not declared statically.
  		registerReceiver(localReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
        Debug.Log(logTag, "onDestroy");
        
        if (localReceiver != null)
        	unregisterReceiver(localReceiver);

		pauseRefreshStatus = true;
        if (timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}

		if (timerFollow != null) {
			timerFollow.cancel();
			timerFollow = null;
		}

		if (timerTraffic != null) {
			timerTraffic.cancel();
			timerTraffic = null;
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
        // Checks by default. The intent can be null when the system restarts the service, and in
        // that case a check also runs.
        boolean bCheckComments = true;
        Debug.Log(logTag, "onStart");
        
        if (intent != null) {
			String startFrom = intent.getStringExtra(EXTRA_XCS_START_FROM);
			Debug.Log(logTag, "onStart, startFrom:"+startFrom);
			
			// 从XcallActivity对象调用过来
			if (startFrom != null && startFrom.equals(".XcallActivity.onResume"))
				bCheckComments = false;
        }

        // Uses the same gate as the timer: the setting must be on and the network up.
        if (bCheckComments && Config.getControlBoolean(context, Config.keyChkComments)){
	  		if (Common.checkNetwork(context)){
				Message msg = new Message();
				msg.what = CHECK_FOLLOW;
				handler.sendMessage(msg);
	  		}
        }
	}
	
	BroadcastReceiver localReceiver = null;
	private final class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			Debug.Log(logTag, "LocalReceiver.onReceive, Action:"+act);
			if (act.equals(Intent.ACTION_SCREEN_OFF)){
				SreenOn = false;
			} else if (act.equals(Intent.ACTION_SCREEN_ON)){
				SreenOn = true;
			}
		}
	};
	
	/**
	 * Created with no Looper argument, so it posts to the thread that built the service. This
	 * moves timer ticks off the Timer thread.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CHECK_FOLLOW:
				CheckFollow();
				break;
			}
		}
	};
	
	protected void CheckFollow() {
		// Follows "123" and "456" with stored date D give the request "D|123,456". No follows, or
		// only blank numbers, send an empty request.
		String numList = "";
		XcallIntfFollow followIntf = new XcallIntfFollow(FollowCommon.filePathName);
		ArrayList<XcallIntfFollow.FollowObject> objList = followIntf.getFollows();
		String request; 
		if (objList != null) {
			for (int i = 0; i < objList.size(); i++) {
				XcallIntfFollow.FollowObject obj = objList.get(i);
				numList += obj.getN();
				if (i != objList.size() - 1)
					numList += ",";
			}
			String date = followIntf.getD();
			request = date + "|" + numList;
			if (numList != null && numList.trim().length() > 0){
				// 有关注记录，执行自动关注更新
			}else{
				request = "";
			}
		}else{
			request = "";
		}

		// END_ALL with OK raises a notification if the reply lists any follows. It then marks each
		// saved follow whose number is in the reply, and stores the reply's date. NOT_NEW only
		// stores the date carried in msg.obj.
		followIntf.loadFromRemote(request, new XcallCallback() {
			@Override
			public void execute(Object object) {
				Message msg = (Message) object;
				switch (msg.what) {
				case WhatCode.END_ALL:
					switch (msg.arg1) {
					case RetCode.OK: // 成功
						// 显示有新评论提示，并保存
						XcallIntfFollow newFollow = (XcallIntfFollow) msg.obj;
						ArrayList<XcallIntfFollow.FollowObject> newFollowList = newFollow.getFollows(); 
						Iterator<XcallIntfFollow.FollowObject> iter = newFollowList.iterator();
						if (newFollowList.size() > 0) {
							showFollowNotification();
						}
						
						while (iter.hasNext()) {
							XcallIntfFollow.FollowObject newObj = iter.next();
							for (int i = 0; i < objList.size(); i++){
								XcallIntfFollow.FollowObject obj = objList.get(i);
								if( obj.getN().equals(newObj.getN()))
									obj.setM(1); // mark new
							}
						}
						
						// The saved date is what the next check sends in front of the number list.
						followIntf.setD(newFollow.getD());
						followIntf.saveToFile();
						break;
					}
					break;
				case WhatCode.NOT_NEW:
					// 无新的评论内容，仅更新日期
					followIntf.setD((String) msg.obj);
					followIntf.saveToFile();
					break;
				}
			}
		});
	}
	
	// 通知状态栏
	public void showFollowNotification() {
		// 创建Notification
		Notification notification = new Notification(R.drawable.icon, getString(R.string.follow_notification_title),
				System.currentTimeMillis());
		// 使用默认的声音、振动和灯光
		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notice once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(this, FollowActivity.class);
		PendingIntent pt = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getString(R.string.follow_notification_title), 
				getString(R.string.follow_notification_context), pt);
		
		// 将我们的通知发送到通知栏
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed id means a later follow notice replaces the earlier one instead of stacking.
		nm.notify(R.id.kid_follow, notification);
	}
}
