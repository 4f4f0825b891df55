package elvetec.Xcall.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import elvetec.Shipian.R;
import elvetec.Xcall.Config;
import elvetec.Xcall.Debug;
import elvetec.Xcall.XcallActivity;
import elvetec.Xcall.intercept.Intercept;
import elvetec.Xcall.intercept.InterceptRecords;
import elvetec.Xcall.intercept.record.InterceptRecordActivity;

import java.lang.reflect.Method;

public class NotificationOp 
{
	public static final int DEFAULT_MODE = 0x00;
	public static final int CALL_MODE = 0x01;
	public static final int MESSAGE_MODE = 0x2;
	
	private static NotificationManager notificationManager = null;
	private static Notification notification = null;
	public static int notifyType = -1;
	public static String strNotifyType = "NOTIFYTYPE";
	private static boolean lastNetVisible = true;
	private static String lastNetStr = "";
	private static String lastMemStr = "";

	public static void updateNotification(Context context, String title)
	{
		int dialnum = 0;
		int messagenum = 0;
		String smsnum = "";
		String callnum = "";
		String name = "";
		String number = "";
		int dttype = -1;
		String internotes = context.getString(R.string.internotes);
		InterceptRecords IrList = Intercept.getIrList();
		if (IrList!=null)
		{
			dialnum = IrList.getUnreadCount(0);// 未读拦截电话数
		    messagenum = IrList.getUnreadCount(1);
		    InterceptRecords.InterceptObject obj = null;
		    if(dialnum>0)
		    {
		    	obj = IrList.FindNewest(0);
		    }
		    else if(messagenum>0)
		    {
		    	obj = IrList.FindNewest(1);
		    }
		    if (obj!=null)
		    {
		    	name = obj.getName();
		    	number = obj.getNumber();
		    	dttype = obj.getDttype();
		    }
		}
		smsnum = messagenum+"";
		callnum = dialnum+"";
		Intent notificationIntent = null;
		{
			if (notificationManager == null)
			{
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notification = new Notification(R.drawable.notibar, "", System.currentTimeMillis());
			if(!Config.getControlBoolean(context, Config.keyNotificationBar))
			{
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			}
			else
			{
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			}
			if (title.contains( (context.getString(R.string.intermessage)).substring(0,5)))
			{
				notification.icon = R.drawable.msicon;
				notifyType = MESSAGE_MODE;
				notificationIntent = new Intent(context, InterceptRecordActivity.class);
			}
			else if (title.contains((context.getString(R.string.intercall)).substring(0,5)))
			{
				notification.icon = R.drawable.callicon;
				notifyType = CALL_MODE;
				notificationIntent = new Intent(context, InterceptRecordActivity.class);
			}
			else
			{
				if(dialnum>0)
				{
					notification.icon = R.drawable.callicon;
					notifyType = CALL_MODE;
					title = context.getString(R.string.intercall);
					notificationIntent = new Intent(context, InterceptRecordActivity.class);					
				}
				else if(messagenum>0)
				{
					notification.icon = R.drawable.msicon;
					notifyType = MESSAGE_MODE;
					title = context.getString(R.string.intermessage);
					notificationIntent = new Intent(context, InterceptRecordActivity.class);					
				}
				else
				{
					notification.icon = R.drawable.notibar;
					notifyType = DEFAULT_MODE;
					title = context.getString(R.string.main_notify_default_text);
					notificationIntent = new Intent(context, XcallActivity.class);
				}
				
				if( name != null && !name.equalsIgnoreCase("") && !name.equalsIgnoreCase("null"))
				{
					title = String.format(title,name);
				}
				else
				{
					title = String.format(title,number);
				}
					
				switch(dttype)
				{
				case 0:
					title = title + String.format(internotes,context.getString(R.string.blacklist));
					break;
				case 1:
					title = title + String.format(internotes,context.getString(R.string.problemnumber));
					break;
				case 2:
                    title = title + String.format(internotes,context.getString(R.string.onecall));
					break;
				case 3:
					title = title + String.format(internotes,context.getString(R.string.interkeyword));				
					break;
				}
			}
			writeToSP(context,notifyType);

			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notificationview);
			contentView.setTextViewText(R.id.main_notify_text, title);			
			contentView.setTextViewText(R.id.main_notify_sms, smsnum);
			contentView.setTextViewText(R.id.main_notify_call, callnum);
			Intent callListIntent = new Intent(context, InterceptRecordActivity.class);
			callListIntent.setAction("elvetec.Xcall.ACTION_SHOW_CALL_LIST");
			callListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, callListIntent, 0);
			contentView.setOnClickPendingIntent(R.id.layInterCall, pendingIntent);

			Intent smsListIntent = new Intent(context, InterceptRecordActivity.class);
			smsListIntent.setAction("elvetec.Xcall.ACTION_SHOW_SMS_LIST");
			smsListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent = PendingIntent.getActivity(context, 0, smsListIntent, 0);
			contentView.setOnClickPendingIntent(R.id.layInterSMS, pendingIntent);

			notification.contentView = contentView;
			notification.contentIntent = contentIntent;

			notificationManager.notify(R.id.main_notify_layout, notification);					
		}
	}
	/** 取消未接来电通知
	 * @param context
	 */
	public static void cancelMissedCallsNotification(Context context)
	{
		Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
		Class c = tm.getClass();
		Method getTel = null;
		try 
		{
			getTel = c.getDeclaredMethod("getITelephony");
		}
		catch (Exception e) 
		{
			Debug.printStackTrace(e);
			return;
		}
		getTel.setAccessible(true);
		try 
		{
			Object telephony = getTel.invoke(tm);
			telephony.getClass().getDeclaredMethod("cancelMissedCallsNotification").invoke(telephony);
		}
		catch (Exception e)
		{
			Debug.printStackTrace(e);
		}
	}
	private static void writeToSP(Context context,int notifyType)
	{
		SharedPreferences saveData = context.getSharedPreferences(Config.getSettingName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saveData.edit();
		editor.putInt(strNotifyType,notifyType);
		editor.commit();
	}
	//响应取消显示通知事件
	public static void CancelNotifition(Context context,int notiID)
	{
		if(notificationManager == null)
		{
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(notiID);
	}
}
