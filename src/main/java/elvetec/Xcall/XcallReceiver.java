/*
 * Broadcast receiver that passes intercept-related actions to Intercept and only logs other
 * actions. When Intercept reports it handled an event, delivery to later receivers is stopped, the
 * event is saved to history, a status-bar notice is posted, and an update broadcast is sent so
 * history views can refresh.
 */
package elvetec.Xcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvetec.Xcall.intercept.Intercept;

public class XcallReceiver extends BroadcastReceiver {
	
	public final static String ACT_UPDATE_LIB = "elvetec.xcall.BC.UpdateLib";

	public final static String ACT_INSTALL_APK = "elvetec.xcall.BC.InstallApk";
	public final static String ACT_UPDATE_APK  = "elvetec.xcall.BC.UpdateApk";

	/**
	 * 发送更新拦截历史的广播
	 */
	public final static String ACT_UPDATE_INTERCEPT_VIEW = "elvetec.xcall.BC.updateInterceptView";
	
	private String logTag = "Xcall.Receiver";

	public XcallReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();

		Debug.Log(logTag, "onReceive, Action:"+act);
		
		// abortBroadcast only has effect on an ordered broadcast, where it keeps lower-priority
		// receivers from getting the event. The history, notice and refresh steps run only for
		// handled events.
		if (Intercept.isInterceptEvent(act)){
			Bundle bundle = intent.getExtras();
			String type = intent.getType();
						
			if (context != null)
				XcallActivity.setAppContext(context.getApplicationContext());
			
			// 处理拦截
			if (Intercept.processInterceptEvent(context, act, bundle, type)){
				// 截断后续广播
				this.abortBroadcast();

				// 保存拦截历史
				Intercept.saveInterceptHistroy(context, act, bundle, type);
	
				// 发送状态栏提示信息
				Intercept.notifyStatusbar(context, act, bundle, type);

				// 发送广播以刷新拦截历史纪录
				sendUpdateInterceptView(context);
			}
			return;
		}
	}

	/**
	 * The refresh broadcast carries only its action, with no extras.
	 */
	private void sendUpdateInterceptView(Context context) {
		Intent intent = new Intent();
		intent.setAction(XcallReceiver.ACT_UPDATE_INTERCEPT_VIEW);
		context.sendBroadcast(intent);
	}
	
}
