/*
 * A screen that drives a bound UpdateService to check and update the app's library files, and to
 * check for, download and install a newer apk. onCreate binds the service, and onServiceConnected
 * registers the two XcallCallback objects with it. Each button click then calls a service method,
 * and the service reports back through one of the callbacks as Messages. Each callback turns the
 * message's what code (WHAT_BASE_CHECK or WHAT_BASE_UPDATE plus a WhatCode step) and its arg1
 * result into text for statusInfo. The library callback also keeps the four buttons disabled while
 * its work runs.
 */
package elvetec.Xcall.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallBinder;
import elvetec.Xcall.XcallCallback;

/**
 * Handles its own button clicks through onClick; updateService is its only link to the background
 * work and is null whenever the service is not bound.
 */
public class UpdateActivity extends Activity implements OnClickListener {
	private String logTag=".UpdateActivity";
	private TextView statusInfo;
	/**
	 * Holds the name that an apk check returned in msg.obj when it reported NEED_TO_UPDATE, and
	 * stays empty until then.
	 */
	public String apkname="";
	private UpdateService updateService = null;
	
	/**
	 * This Intent is used only for binding; the startService calls in the callbacks build new
	 * ones.
	 */
	private Intent intent=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android refuses window features that are
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		XcallAd.init(this); //初始化广告

		super.onCreate(savedInstanceState);

		setContentView(R.layout.update);

		// Set button onClick
		Button btn;
		btn = (Button) findViewById(R.id.btnCheckLib);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnCheckAndUpdate);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnForceUpdateLib);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnCheckVersion);
		btn.setOnClickListener(this);

		statusInfo = (TextView) findViewById(R.id.stateInfo);
		// BIND_AUTO_CREATE creates the service if it is not running; updateService is set only
		// later, in onServiceConnected.
		intent = new Intent(getApplicationContext(), UpdateService.class);
		bindService(intent, connUpdateService, Context.BIND_AUTO_CREATE);
		// 增加广告
		LinearLayout ad_container = (LinearLayout)findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
	}


	@Override
	protected void onDestroy() {
		// The connection is nulled after unbinding so a second pass cannot unbind it again. A
		// service that was also started with startService keeps running after this.
		if (connUpdateService != null) {
			unbindService(connUpdateService);
			connUpdateService = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Turns all four action buttons on or off together, looking each one up by id on every call.
	 */
	private void setButtonEnabled(boolean enabled){
		View btn;
		btn = findViewById(R.id.btnCheckLib);
		btn.setEnabled(enabled);
		
		btn = findViewById(R.id.btnCheckAndUpdate);
		btn.setEnabled(enabled);
		
		btn = findViewById(R.id.btnForceUpdateLib);
		btn.setEnabled(enabled);
		
		btn = findViewById(R.id.btnCheckVersion);
		btn.setEnabled(enabled);
	}
	
	private ServiceConnection connUpdateService = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Debug.Log(logTag,"onServiceConnected");
			// Both callbacks are registered before any click can reach the service, so every
			// message it sends lands in this screen; the service's notification is cleared because
			// the screen now shows the state.
			updateService = (UpdateService) ((XcallBinder) service).getService();
			updateService.setUpdateLibCB(updateLibCB);
			updateService.setUpdateApkCB(updateApkCB);
			updateService.cancelNotification();
		}
		
		public void onServiceDisconnected(ComponentName name) {
			// updateService stays null until the service connects and again after a disconnect. Every click
			// handler checks it, so early clicks do nothing.
			updateService = null;
		}
	};
	

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnCheckLib:
			if (updateService != null) {
				updateService.checkLib(updateLibCB,true);
			}
			break;
		case R.id.btnForceUpdateLib:
			// A forced update needs confirmation: only the positive button calls forceUpdateLib,
			// and the negative button, with a null listener, just closes the dialog.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.ForceUpdateLib);
			dlg.setMessage(R.string.hintForceUpdateLib);
			dlg.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (updateService != null) {
								updateService.forceUpdateLib(updateLibCB);
							}
						}
					});
			dlg.setNegativeButton(R.string.cancel, null);
			dlg.show();
			break;
		case R.id.btnCheckAndUpdate:
			if (updateService != null) {
				updateService.autoUpdateLib(updateLibCB);
			}
			break;
		case R.id.btnCheckVersion:
			// The status text changes at once, before the service answers through updateApkCB.
			if (statusInfo != null) {
				statusInfo.setText(getString(R.string.checking));
			}
			if (updateService != null) {
				updateService.checkApk(updateApkCB,true);
			}
			break;
		}
	}
	
	/**
	 * Asks before downloading a new apk and does nothing if the service is unbound; the negative
	 * button only dismisses the dialog.
	 */
	private void showUpdateApkDialog(){
		if (updateService!= null){
			AlertDialog.Builder apkdlg = new AlertDialog.Builder(this);
			apkdlg.setTitle(R.string.app_name);
			apkdlg.setMessage(R.string.updatemessage);
			apkdlg.setPositiveButton(R.string.updatenotes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disabled before the download starts, so that a download that fails at
							// once (no network) can enable them again on its 1202.
							setButtonEnabled(false);
							updateService.loadApkFromRemote(updateApkCB);
						}
					});
			apkdlg.setNegativeButton(R.string.callupdate, null);
			apkdlg.show();
		}
	}

	/*
	 * Update by Callback
	 * ------------------------------------------------------------------------------------------------------------------------
	 */
	private XcallCallback updateLibCB = new XcallCallback() {
		// These counts live in the callback between messages: the start message and each per-file
		// END message set them, and the progress and error messages reuse the last values.
		int countLib=0;
		int countUpdateLib=0;

		@Override
		public void execute(Object msgObj) {
			Message msg = (Message) msgObj;
			// Stays as the placeholder when msg.what matches no case, and that placeholder is
			// still written to statusInfo below.
			String stateStr = "...";
			switch (msg.what) {
			case UpdateService.WHAT_BASE_CHECK: // version check started
				setButtonEnabled(false);
				stateStr = getString(R.string.hint_progress_start);
				break;
			case UpdateService.WHAT_BASE_CHECK + WhatCode.DOING: // version check in progress
				// arg2 is shown as the check's running figure.
				stateStr = getString(R.string.checking) + " : ("+ msg.arg2 + ")";
				break;
			case UpdateService.WHAT_BASE_CHECK + WhatCode.END: // version check finished
				setButtonEnabled(true);
				// arg1 carries the result code of the finished check.
				switch (msg.arg1) {
				case RetCode.NOT_NEED_UPDATE:
					stateStr = getString(R.string.hint_notneedupdate);
					break;
				case RetCode.NEED_TO_UPDATE:
					stateStr = getString(R.string.hint_needupdate);
					break;
				case 102:
					stateStr = getString(R.string.hint_io_error);
					break;
				case RetCode.NET_ERROR:
					stateStr = getString(R.string.hint_net_error);
					break;
				case RetCode.NOT_ANY_DATA:
					stateStr = getString(R.string.hint_status_not_ok);
					break;
				case RetCode.STATUS_NOT_OK:
					stateStr = getString(R.string.hint_status_not_ok)+"\nERROR:"+msg.obj;
					break;
				default:
					stateStr = getString(R.string.hint_unknow_error);
				}
				break;

			case UpdateService.WHAT_BASE_UPDATE: // library update started
				// Starting the service, and not only binding it, keeps the update running after
				// onDestroy unbinds, which the background hint tells the user.
				startService(new Intent(getApplicationContext(), UpdateService.class));
				setButtonEnabled(false);
				countUpdateLib = msg.arg2;
				countLib = msg.arg1;
				// With countLib 5 and countUpdateLib 2, the progress text is formatted with 5 and
				// 3; a count of 0 shows the generic start hint instead.
				if (countLib>0){
					stateStr =String.format(getString(R.string.hint_update_progress), countLib,
							countLib-countUpdateLib);
				}else{
					stateStr = getString(R.string.hint_progress_start);
				}
				stateStr += "\n"	+ getString(R.string.hint_background_doing);
				break;
							
			case UpdateService.WHAT_BASE_UPDATE + WhatCode.DOING: // library download progress
				// msg.obj goes through extractFileName, and arg2 then arg1 are shown as byte sizes
				// in the form "arg2B/arg1B".
				stateStr = getString(R.string.updating) + " :\n "
						+ Common.extractFileName((String)msg.obj)
						+ "(" + Common.formatKMGT(msg.arg2) + "B/"
						+ Common.formatKMGT(msg.arg1) + "B)";

				stateStr += "\n\n" + String.format(getString(R.string.hint_update_progress), countLib,
						countLib-countUpdateLib);
				
				stateStr += "\n" + getString(R.string.hint_background_doing);
				break;
				
			case UpdateService.WHAT_BASE_UPDATE + WhatCode.END: // one library file updated
				// Each finished file refreshes both counts, so the remainder shrinks, for example
				// from 5-2 to 5-3.
				countUpdateLib = msg.arg2;
				countLib = msg.arg1;
				stateStr = getString(R.string.updated) + " :\n " 
						+ Common.extractFileName((String)msg.obj);
				
				stateStr += "\n\n" + String.format(getString(R.string.hint_update_progress), countLib,
						countLib-countUpdateLib);
				stateStr += "\n" + getString(R.string.hint_background_doing);
				break;
			case UpdateService.WHAT_BASE_UPDATE + WhatCode.END_ERROR: // error while updating a library file
				// The buttons stay disabled here; in this callback only the check END and the
				// END_ALL cases enable them again.
				switch (msg.arg1) {
				case 102:
					stateStr =  getString(R.string.hint_io_error);
					break;
				case RetCode.NET_ERROR:
					stateStr =  getString(R.string.hint_net_error);
					break;
				default:
					stateStr = getString(R.string.hint_unknow_error);
				}
				stateStr += "\n\n" +String.format(getString(R.string.hint_update_progress), countLib,
						countLib-countUpdateLib);
				stateStr += "\n" + getString(R.string.hint_background_doing);
				break;				
				
			case UpdateService.WHAT_BASE_UPDATE + WhatCode.END_ALL: // library update finished
				setButtonEnabled(true);
				switch (msg.arg1) {
				case RetCode.OK:
					// On RetCode.OK, arg2 is formatted into the completed text.
					stateStr =String.format( getString(R.string.update_completed),msg.arg2);
					break;
				case RetCode.NOT_NEED_UPDATE:
					stateStr =getString(R.string.hint_notneedupdate);
					break;
				case 102:
					stateStr =getString(R.string.hint_io_error);
					break;
				case RetCode.NET_ERROR:
					stateStr =getString(R.string.hint_net_error);
					break;
				case RetCode.NOT_ANY_DATA:
					stateStr =getString(R.string.hint_status_not_ok);
					break;
				case RetCode.STATUS_NOT_OK:
					stateStr =getString(R.string.hint_status_not_ok)+"\nERROR:"+msg.obj;
					break;
				default:
					stateStr =getString(R.string.hint_unknow_error);
				}
				break;
			
			default:
				break;
			}
			// The status is written after every message, including ones no case matched.
			if (statusInfo != null) {
				statusInfo.setText(stateStr);
			}
		}
	};

	private XcallCallback updateApkCB = new XcallCallback() {		
		@Override
		public void execute(Object msgObj) {
			String stateStr = "...";
			Message msg = (Message) msgObj;
			switch (msg.what) {
				// Unlike the library check, the apk check leaves the buttons enabled.
				case UpdateService.WHAT_BASE_CHECK: // apk version check started
					stateStr = "开始检查新版本中...";
					stateStr += "\n"+ getString(R.string.hint_background_doing);	
					break;
					
				case UpdateService.WHAT_BASE_CHECK + WhatCode.DOING: // apk version check in progress
					stateStr = "正在检查新版本中...";
					stateStr += "\n" + getString(R.string.hint_background_doing);
					break;
					
				case UpdateService.WHAT_BASE_CHECK + WhatCode.END: // apk version check finished
					if (msg.arg1 == RetCode.NEED_TO_UPDATE) {
						stateStr = "检查到新版本，准备下载...";
						stateStr += "\n"+ getString(R.string.hint_background_doing);
						// The apk name is stored before the dialog opens; the dialog itself starts
						// the download only if the user agrees.
						apkname = (String) msg.obj;
						//提示是否更新
						showUpdateApkDialog();
					} else if (msg.arg1 == RetCode.NOT_NEED_UPDATE) {
						stateStr = "已经是最新版本，不需要升级.";
					} else if (msg.arg1 == RetCode.NET_ERROR) {
						stateStr = "网络不给力，请稍候再试.";
					} else {
						stateStr = "读取数据错误，请稍候再试。";
					}
					break;
				
				case UpdateService.WHAT_BASE_UPDATE: // apk download started
					Intent intent =new Intent(getApplicationContext(), UpdateService.class);
					// Started as well as bound, so the download keeps going after this screen is
					// closed.
					startService(intent);
					stateStr = "开始下载新版本中...";
					stateStr += "\n"+ getString(R.string.hint_background_doing);
					break;
					
				case UpdateService.WHAT_BASE_UPDATE + WhatCode.DOING: // apk download progress
					// Skipped when the service is unbound or the total size is 0, leaving the
					// placeholder text. With a total of 2,000,000 bytes and arg2 at 500,000,
					// 500000/(2000000/100) gives 25 and the text shows 25%; anything above 100 is
					// capped.
					if (updateService!=null&&updateService.getTotalSize()!=0){						
						int pers = msg.arg2/(updateService.getTotalSize()/100);
						if (pers>100){
							pers=100;
						}
						String persize = pers+"%";
						// The format gets the apk name, the total size via formatKMGT, and the
						// percent string, in that order.
						stateStr = String.format(getString(R.string.downapktip),
								new Object[] {updateService.getApkName(),Common.formatKMGT(updateService.getTotalSize()),persize});
						stateStr += "\n"+ getString(R.string.hint_background_doing);
					}
					break;
					
				case UpdateService.WHAT_BASE_UPDATE + WhatCode.END: // apk download finished
					// A failed download gives the buttons back, so the user can try again.
					if (msg.arg1 != RetCode.OK) setButtonEnabled(true);
					if (msg.arg1 == RetCode.OK) {
						stateStr = "下载成功，准备安装...";
						// Installation is asked for only while the service is still bound;
						// otherwise just the success text is shown.
						if (updateService!=null) updateService.installApk();	
					} else if (msg.arg1 == RetCode.NET_ERROR) {
						stateStr = "网络不给力，请稍候再试.";
					} else {
						stateStr = "读取数据错误，请稍候再试。";
					}
					break;
			}
			if (statusInfo != null) {
				statusInfo.setText(stateStr);
			}
		}
	};
	
	//标题栏返回，直接关闭本activity
    public void titleBackOnClick(View view) {
    	// finish leads to onDestroy, which unbinds the service.
    	finish();
    }
    
}
