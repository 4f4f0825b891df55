/*
 * Decides whether incoming calls, SMS and MMS are blocked and reacts to each telephony broadcast.
 * processInterceptEvent sends each action to a checker that consults the black/white list,
 * WhiteNumber, XCM and Sensiword. A blocked call is ended and the ringer silenced. The saved
 * ringer mode is restored at IDLE, when the call-log entry may be deleted, one-ring calls are
 * recorded and the location window is removed. All state is static and shared between broadcasts,
 * so a call's RINGING event must arrive before its IDLE event for that cleanup to work.
 */
package elvetec.Xcall.intercept;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Config;
import elvetec.Xcall.Debug;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.JNI.XCM;
import elvetec.Xcall.Sensiword;
import elvetec.Xcall.WhiteNumber;
import elvetec.Xcall.blackwhite.BlackWhiteActivity;
import elvetec.Xcall.google.mmssys.pdu.GenericPdu;
import elvetec.Xcall.google.mmssys.pdu.PduParser;
import elvetec.Xcall.notification.NotificationOp;
import elvetec.Xcall.userinfo.CallHistory;
import elvetec.Xcall.userinfo.ContactInfos;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members, so every receiver invocation in the process sees the same flags,
 * start-time list and record store.
 */
public class Intercept {
	
	//	Actions
	public static final String ACT_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
	/**
	 * processInterceptEvent compares these actions with equals, which is case-sensitive, while
	 * isInterceptEvent ignores case.
	 */
	public static final String ACT_PHONE_STATE = "android.intent.action.PHONE_STATE";
	public static final String ACT_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String ACT_WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	
	public static final String DATABASE_BLOCKRECORDLIST_TABLE = "blockrecords";
	
	//	Extras
	public static final String EXTRA_XCS_START_FROM = "elvetec.Xcall.extra.XCS_START_FROM";	
	
	/**
	 * Fetched by reflection each time a call is blocked; the endCall call on it is used only below
	 * SDK 28.
	 */
	private static ITelephony iTelephony;	
	private static AudioManager mAudioManager;
	/**
	 * Holds the ringer mode saved just before a blocked call silences the phone; before any block
	 * it defaults to normal.
	 */
	private static int OldRingMode = AudioManager.RINGER_MODE_NORMAL;
	
	/**
	 * Created at class load; shows the number, location and warning status for calls that are not
	 * blocked.
	 */
	public static InterceptWindow interceptWindow = new InterceptWindow();
	/**
	 * Each entry maps "number" to a filtered number and "starttime" to epoch milliseconds;
	 * updateOrInsertCallStartTime keeps at most one entry per number.
	 */
	private static ArrayList<HashMap<String, Object>> callstarttime = new ArrayList();
	
	public static String fileName = Common.getBasePath() + "/intercept.list";
	/**
	 * Loaded from intercept.list under the base path when the class initialises, so every method
	 * here writes to this one instance.
	 */
	private static InterceptRecords IrList = new InterceptRecords(fileName);	// 申明变量同时初始化
	/**
	 * Captured once at class load from the records file; later saves here do not update it.
	 */
	public static int CurrMaxIrId = IrList.getMaxId();
	
	/**
	 * Set when a ringing call is blocked and read and cleared at the following IDLE, so only that
	 * call's log entry is deleted.
	 */
	public static boolean allowDelete = false;
	
	/**
	 * action must be non-null, since the first comparison is called on it.
	 */
	public static boolean isInterceptEvent(String action) {
		if (action.equalsIgnoreCase(ACT_OUTGOING_CALL)
				||ACT_PHONE_STATE.equalsIgnoreCase(action)
				||ACT_SMS_RECEIVED.equalsIgnoreCase(action)
				||ACT_WAP_PUSH_RECEIVED.equalsIgnoreCase(action))
			return true;
		else
			return false;
	}

	/**
	 * Returns true only for a blocked SMS, MMS or incoming call; outgoing calls are never blocked
	 * and only supply a number for the location window. Each branch runs only when its Config
	 * switch is on, except the phone-state branch, where the call-intercept switch gates only the
	 * blocking step.
	 */
	public static boolean processInterceptEvent(Context context, String act, Bundle bundle, String type){
		boolean blocked = false;
		String number = null;
		
		if (act.equals(ACT_OUTGOING_CALL) && Config.getControlBoolean(context, Config.keyOutcallLocation)) {	//	外呼电话
			number = bundle.getString(Intent.EXTRA_PHONE_NUMBER);
		}
		else if (act.equals(ACT_SMS_RECEIVED) && Config.getControlBoolean(context, Config.keyMsgIntercept)) {	//	接收短信
			blocked = interceptSMS(context, act, bundle, type);
		}
		else if (act.equals(ACT_WAP_PUSH_RECEIVED) && type.equals("application/vnd.wap.mms-message") && Config.getControlBoolean(context, Config.keyMsgIntercept)) {	//	接收彩信
			blocked = interceptMMS(context, act, bundle, type);
		}
		else if (act.equals(ACT_PHONE_STATE)) {		//	来电
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);//call state
			Debug.Log(".Intercept", "ACT_PHONE_STATE=" + state);
			// A blocked call's number is set to null so no location window appears for it.
			if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){	//	来电
				number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (Config.getControlBoolean(context, Config.keyCallIntercept)) {
					blocked = interceptIncomingCall(context, act, number, type);
					if (blocked) {
						number = null;
						allowDelete = true;
					}
				}
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {	//	接通
				// Once a call is answered every pending start time is dropped, so an answered call
				// can never be counted as a one-ring call.
				ClearCallStartTime();
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){	//	挂断（拒接或者通话结束）
				if (mAudioManager != null) {
					// mAudioManager is only set while a blocked call ends and is cleared once the
					// saved mode is back, so other calls leave the user's ringer mode alone.
					mAudioManager.setRingerMode(OldRingMode); 
					mAudioManager = null;
				}
				if(interceptWindow != null) interceptWindow.RemoveInterceptWindow();
				
				// Without a bundle or number nothing can be matched, and the flag is still reset
				// so it cannot carry over to the next call.
				if(bundle == null) {
					allowDelete = false;
					return false;
				}
				
				String incoming_number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if(incoming_number == null) {
					allowDelete = false;
					return false;
				}
				incoming_number = Common.filterNumber(incoming_number);
				// A blocked call only has its log entry removed; an allowed call is tested as
				// one-ring. Example: RINGING at t=0 and IDLE at t=2500 ms gives 2500 < 3000, so a
				// record is saved, a notification posted and the log entry deleted. At t=3500 ms
				// nothing happens.
				if (allowDelete) 
					CallHistory.deleteCallHistory(context, incoming_number);
				else if(incoming_number != null && IsRingOneCall(incoming_number)) {
					//设置记录的时间格式
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					//获取当前时间 
					Date curDate = new Date(System.currentTimeMillis());
					//设置记录的时间格式
					String strTime = formatter.format(curDate);
					IrList.saveMinCallInterceptHistroy(incoming_number, ContactInfos.getNameByNumber(context, incoming_number), strTime);
					// The finally block posts the notification and deletes the log entry even if
					// the sleep is interrupted.
					try {Thread.sleep(1000);} catch (InterruptedException e) {Debug.printStackTrace(e);}
					finally {notifyStatusbarByOneCall(context, incoming_number); CallHistory.deleteCallHistory(context, incoming_number);}
				}
				allowDelete = false;
			}
		}
		
		// When the incoming-location switch is off, location and status stay empty and no window
		// is shown. When only status is set, it moves into the location slot so the window's first
		// field is filled.
		if(number != null && number.length() >= 3 && Common.IsPhoneNumber(number)){
			String location = "";
			String status = "";
			boolean isbad = false;
			if (Config.getControlBoolean(context, Config.keyIncallLocation)) {
				location = LOP.getLocation(number);
				isbad = XCM.Check(number);
				if(isbad) status = context.getString(R.string.short_warning);// 不良信息：
				else status = context.getString(R.string.short_normal);// 正常信息：
			}
			
			if(!location.equals("") || !status.equals("")){
				if(location.equals("")){
					location = status;
					status = "";
				}
				interceptWindow.showInterceptWindow(context, number, location, status, isbad, 30);
			}
		}
		return blocked;
	}
	
	/**
	 * Sender checks run once, on the first non-email part. The body of every non-email part is
	 * checked, and the first hit returns. A list result of 1 allows and 0 blocks; any other value
	 * falls through to WhiteNumber and then XCM. Email parts are skipped entirely.
	 */
	private static boolean interceptSMS(Context context, String act, Bundle bundle, String type) {
		boolean block = false;
		boolean scanned = false;
		
		// Assumes the broadcast bundle carries a "pdus" array of raw PDU byte arrays.
		Object messages[] = (Object[])bundle.get("pdus");    
		SmsMessage smsMessage[] = new SmsMessage[messages.length];
		for(int n = 0; n < messages.length; n++){
			smsMessage[n] = SmsMessage.createFromPdu((byte[])messages[n]);
			if(!smsMessage[n].isEmail()){
				if(!scanned){
					scanned = true;
					String number = smsMessage[n].getOriginatingAddress();//获取发信人
					number = Common.filterNumber(number);
					//try to find in black an white list first
					if(BlackWhiteActivity.blackwhiteinfos != null) {
						int usertype = BlackWhiteActivity.blackwhiteinfos.queryCTSByNumberType(number, false);
						if(usertype == 1) return false;
						else if(usertype == 0) return true;
					}
					if(WhiteNumber.check(number)) return false;
					if(XCM.Check(number)) return true;
				}
				
				String MessageBody = smsMessage[n].getMessageBody();
				if (Sensiword.check(MessageBody)) 
					return true;
			}
		}
		
		return block;
	}

	/**
	 * Only the sender of a parsed notification is checked, never the content. Missing data, an
	 * unparsable PDU or a missing sender all give false. A white-number match takes priority over
	 * an XCM match.
	 */
	private static boolean interceptMMS(Context context, String act, Bundle bundle, String type) {
		boolean block = false;
		boolean scanned = false;
		byte[] pb = bundle.getByteArray("data");
		if(pb == null) return false;
		
		PduParser parser = new PduParser(pb);
		//解析彩信  
		GenericPdu pdu = parser.parse(); 
		if(pdu == null) return false;
		
		// 判断是否为彩信通知 (m-notification-ind)
		if (pdu.getMessageType() == 130) {
			if(pdu.getFrom() == null) return false;
			String number = pdu.getFrom().getString();	//	获取发信人
			number = Common.filterNumber(number);
			if(!scanned) {
				if(BlackWhiteActivity.blackwhiteinfos != null) {
					int usertype = BlackWhiteActivity.blackwhiteinfos.queryCTSByNumberType(number, false);
					if(usertype == 1) return false;
					else if(usertype == 0) return true;
				}
				if(WhiteNumber.check(number)) block =  false;
				else if(XCM.Check(number)) block = true;
			}
		}
		
		return block;
	}

	/**
	 * The start time is stored before any list check, so even allowed calls can later be tested as
	 * one-ring. A list result of 0 blocks regardless of config. An XCM hit blocks only when the
	 * configured handling type is 1. A list result of 1 returns at once.
	 */
	private static boolean interceptIncomingCall(Context context, String act, String number, String type) {
		boolean block = false;
		
		if(number == null) return false;
		number = Common.filterNumber(number);	// 清除所有可能引起不匹配的数据，如分隔符等
		updateOrInsertCallStartTime(number);
		
		//try to find in black an white list first
		if(BlackWhiteActivity.blackwhiteinfos != null)
		{
			int usertype = BlackWhiteActivity.blackwhiteinfos.queryCTSByNumberType(number, true);
			if(usertype == 1) return false;
			else if(usertype == 0){
				block = true;
			}
		}
		if(!block){
			if(WhiteNumber.check(number)) block =  false;
			else if(XCM.Check(number)) 
			{
				if(Config.getControlInteger(context, Config.keyDealType) == 1)
					block = true;
			}
		}
		if(block)	// if block incoming call
		{
			// The current mode is saved before silencing so the IDLE branch can restore it; a
			// non-null mAudioManager marks that a restore is pending.
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			OldRingMode = mAudioManager.getRingerMode();
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			TelephonyManager telephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				// If reflection fails the error is only logged and iTelephony keeps whatever value
				// it held before.
				Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
				getITelephonyMethod.setAccessible(true); 
				iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyMgr, (Object[]) null);
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}

			try {
				// SDK 28 and up end the call through TelecomManager; ITelephony lost endCall there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
				else
					ITelephony.class.getMethod("endCall").invoke(iTelephony);
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
		}
		
		return block;
	}

	
	/**
	 * Removes the first matching entry and appends a fresh one with the current time, so the list
	 * holds the latest ring time per number.
	 */
	private static void updateOrInsertCallStartTime(String number) {
		for(int i = 0; i < callstarttime.size(); i++) {
			if (callstarttime.get(i).get("number").equals(number)) {
				callstarttime.remove(i); break;
			}
		}
		HashMap<String, Object> map = new HashMap();
		map.put("number", number);
		map.put("starttime", System.currentTimeMillis());
		callstarttime.add(map);
	}
	
	/**
	 * Returns 0 when the number has no entry. A found entry is removed, so a second lookup for the
	 * same call returns 0.
	 */
	private static long getCallStartTime(String number) {
		long starttime = 0;
		for(int i = 0; i < callstarttime.size(); i++) {
			HashMap<String, Object> map = callstarttime.get(i);
			if (map.get("number").equals(number)) {
				starttime = (Long)map.get("starttime");
				callstarttime.remove(i); break;
			}
		}
		return starttime;
	}
	private static void ClearCallStartTime() {
		callstarttime.clear();
	}
	
	/**
	 * One-ring means IDLE followed RINGING within 3000 ms; a missing entry (start time 0) never
	 * counts.
	 */
	private static boolean IsRingOneCall(String number) {
		boolean ringOnce = false;
		long starttime = getCallStartTime(number);
		if(starttime != 0 && (System.currentTimeMillis()-starttime) < 3000) ringOnce = true;
		return ringOnce;
	}
	
	/**  
	* 保存拦截记录（短信、彩信、来电）
	* @param  context  
	* @param  act
	* @param  bundle   
	* @param  type 
	*/
	public static void saveInterceptHistroy(Context context, String act, Bundle bundle, String type)
	{
		// A phone-state event is saved only when its state is RINGING; the null check keeps a
		// missing state from throwing.
		if (act.equals(ACT_SMS_RECEIVED)) 
		{
			IrList.saveSMSInterceptHistroy(context, act, bundle, type);
		}
		else if (act.equals(ACT_WAP_PUSH_RECEIVED) && type.equals("application/vnd.wap.mms-message")) 
		{
			IrList.saveMMSInterceptHistroy(context, act, bundle, type);
		}
		else if (act.equals(ACT_PHONE_STATE) && 
				bundle.getString(TelephonyManager.EXTRA_STATE) != null &&
				bundle.getString(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING))
		{
			IrList.saveCallInterceptHistroy(context, act, bundle, type);
		}
		
	}
	
	/**  
	* 获取类型
	* @param  number
	* @param  content  
	* @param  callflag  true call  false message  
	* @return 0 黑名单, 1 问题号码, 3 关键词, -1 未知
	*/
	public static int getDtType(String number, String content, boolean callflag)
	{
		// Checks run in priority order: black list (0), then XCM (1), then keyword (3); a number
		// hit returns early, so content is not consulted. Example: a number with list result 0 and
		// a body containing a sensitive word gives 0. A list result of 1 is not treated specially
		// here and still falls through to XCM.
		int dttype = -1; //default to unknown
		
		if(number != null) {
			//try to find in black an white list first
			if(BlackWhiteActivity.blackwhiteinfos != null) {
				int usertype = BlackWhiteActivity.blackwhiteinfos.queryCTSByNumberType(number, callflag);
				if(usertype==0) return dttype = 0;
			}
			if(XCM.Check(number)) return dttype = 1;
		}
		
		if(content != null) {
			if(Sensiword.check(content)) dttype = 3;
		}
		
		return dttype;
	}
	
	/**  
	* 状态栏提示
	* @param  context  
	* @param  act
	* @param  bundle
	* @param  type
	*/
	public static void notifyStatusbar(Context context, String act, Bundle bundle, String type)
	{
		// number stays empty for unrecognised actions, which makes the method return before
		// anything is shown.
		String number = "";
		String intermessage = "";
		String internotes = context.getString(R.string.internotes);
		
		if (act.equals(ACT_SMS_RECEIVED))
		{
			Object messages[] = (Object[])bundle.get("pdus");    
			SmsMessage smsMessage[] = new SmsMessage[messages.length];
			for(int n = 0; n < messages.length; n++){
				smsMessage[n] = SmsMessage.createFromPdu((byte[])messages[n]);
				// Uses the sender of the first non-email part, matching the part interceptSMS
				// checks.
				if(!smsMessage[n].isEmail()) 
				{
					number = smsMessage[n].getOriginatingAddress();//获取发信人
					intermessage = context.getString(R.string.intermessage);
					break;
				}
			}
		}else if (act.equals(ACT_WAP_PUSH_RECEIVED) && type.equals("application/vnd.wap.mms-message"))
		{
			byte[] pb = bundle.getByteArray("data");
			if(pb == null) return;
			
			PduParser parser = new PduParser(pb);
			//解析彩信  
			GenericPdu pdu = parser.parse(); 
			if(pdu == null) return;
			
			number = pdu.getFrom().getString();	//	获取发信人
			intermessage = context.getString(R.string.intermessage);
		}
		else if (act.equals(ACT_PHONE_STATE))
		{
			number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
			intermessage = context.getString(R.string.intercall);
		}
		
		if(number.equalsIgnoreCase("") || number.equalsIgnoreCase("null")) return;
		number = Common.filterNumber(number);
		
		// The name or number is filled into the message and a note appended only when a stored
		// record exists for this number.
		InterceptRecords.InterceptObject iobj = IrList.FindNewest(number);
		if( iobj != null) {
			String name = iobj.getName();
			if(name != null && !name.equalsIgnoreCase("") && !name.equalsIgnoreCase("null"))
				intermessage = String.format(intermessage, name);
			else intermessage = String.format(intermessage, number);

			int dttype = iobj.getDttype();
			// Codes 0, 1 and 3 match getDtType; 2 labels a one-ring call.
			switch(dttype) {
			case 0: intermessage += String.format(internotes, context.getString(R.string.blacklist)); break;
			case 1: intermessage += String.format(internotes, context.getString(R.string.problemnumber)); break;
			case 2: intermessage += String.format(internotes, context.getString(R.string.onecall)); break;
			case 3: intermessage += String.format(internotes, context.getString(R.string.interkeyword)); break;
			default: break;
			}
		}
		
		if (act.equals(ACT_SMS_RECEIVED))
		{
			// For SMS, tip type 1 vibrates and 2 plays a sound, neither posting a status bar
			// notification; any other type posts one. Call and MMS events always post a
			// notification.
			if(Config.getControlInteger(context, Config.keyTipType) == 1)
			{
				Vibrator vib= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Waits 50 ms, vibrates for 200 ms, and the -1 means the pattern does not repeat.
				long[] pattern = {50, 200};
				vib.vibrate(pattern,-1);
			}
			else if(Config.getControlInteger(context, Config.keyTipType) == 2) {
				//准备播放提示音
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				// The player is released on every path: on completion, when prepare or start
				// fails, or at once when the notification volume is zero.
				MediaPlayer player =new MediaPlayer();
				try {
					player.setDataSource(context, alert);//设置播放器的数据源文件目录
				} catch (Exception e) {
					Debug.printStackTrace(e);
				}//设置要播放的音乐
				
				//判断当前模式是否可以播放
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// The notification sound is only played when the notification stream volume is
				// not zero.
				if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
					player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);//设置非静音时，播放器音乐的来源
					player.setLooping(false);//设置不循环播放
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					try {
						player.prepare();//播放器进行缓冲
						player.start();
					} catch (Exception e) {
						Debug.printStackTrace(e);
						player.release();
					}
				}
				else player.release();
			}
			else{
				NotificationOp.updateNotification(context, intermessage);
			}
		}
		else{
			NotificationOp.updateNotification(context, intermessage);
		}
	}
	
	/**  
	* 响一声电话的状态栏提示
	* @param  context  
	* @param  number
	*/
	private static void notifyStatusbarByOneCall(Context context, String number)
	{
		// Builds the same message as notifyStatusbar does for a call. It clears the missed-calls
		// notification before posting, so the one-ring notice is shown in its place.
		String intermessage = context.getString(R.string.intercall);
		String internotes = context.getString(R.string.internotes);
		
		if(number.equalsIgnoreCase("") || number.equalsIgnoreCase("null")) return;
		number = Common.filterNumber(number);
		
		InterceptRecords.InterceptObject iobj = IrList.FindNewest(number);
		if( iobj != null) {
			String name = iobj.getName();
			if(name != null && !name.equalsIgnoreCase("") && !name.equalsIgnoreCase("null"))
				intermessage = String.format(intermessage, name);
			else intermessage = String.format(intermessage, number);

			int dttype = iobj.getDttype();
			switch(dttype) {
			case 0: intermessage += String.format(internotes, context.getString(R.string.blacklist)); break;
			case 1: intermessage += String.format(internotes, context.getString(R.string.problemnumber)); break;
			case 2: intermessage += String.format(internotes, context.getString(R.string.onecall)); break;
			case 3: intermessage += String.format(internotes, context.getString(R.string.interkeyword)); break;
			default: break;
			}
		}
		NotificationOp.cancelMissedCallsNotification(context);
		NotificationOp.updateNotification(context, intermessage);
	}
	
	/**
	 * Returns the shared instance, so callers read and write the same records as this class.
	 */
	public static InterceptRecords getIrList() {
		return IrList;
	}
}
