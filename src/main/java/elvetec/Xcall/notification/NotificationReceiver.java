package elvetec.Xcall.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elvetec.Xcall.XcallService;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context != null)
		{
			NotificationOp.updateNotification(context, "");
			Intent serviceIntent = new Intent(context, XcallService.class);
			serviceIntent.putExtra("elvetec.Xcall.extra.XCS_START_FROM", ".NotificationReceiver");
			context.startService(serviceIntent);
		}
	}

}
