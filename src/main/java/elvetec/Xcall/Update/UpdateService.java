/*
 * Runs the update checks and downloads behind a bound service: it checks whether a newer app
 * package exists, downloads and installs it, and checks and refreshes the library files that XCC
 * reads. Each step downloads a file from CheckRunning's base URL and reports progress as
 * android.os.Message objects. The what field is WHAT_BASE_CHECK or WHAT_BASE_UPDATE plus the
 * download's WhatCode, and the result sits in arg1. App steps report to updateApkCB and also to
 * updateNotificationCB, which drives a progress notification. Library steps report to updateLibCB.
 * Shared busy flags and counters stop a second run from starting, and stopSelfTimer stops the
 * service only once both flags are clear.
 */
package elvetec.Xcall.Update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.Intf.Download;
import elvetec.Xcall.Intf.XcallIntfXclib;
import elvetec.Xcall.Intf.XcallIntfXclib.XclibObject;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.JNI.XCC;
import elvetec.Xcall.JNI.XCM;
import elvetec.Xcall.RetCode;
import elvetec.Xcall.WhatCode;
import elvetec.Xcall.XcallBinder;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提供新版本检查服务
 * 包括主程序自升级，远程库脚本文件（LOP格式）升级
 * 还有新应用版本自检
 *
 * @note
 * 属性 UpdateLibCB
 * 	在同一时间只能设置一个
 * 	 库升级时，正在升级时，已升级完成时，强制升级完成时都会有回调
 *
 */
public class UpdateService extends Service {
	/**
	 * Base message codes: callers receive these bases alone for "started", or the base plus a
	 * WhatCode value (DOING, END, END_ALL, END_ERROR) for later stages.
	 */
	public static final int		WHAT_BASE_CHECK		= 1000;
	public static final int		WHAT_BASE_UPDATE	= 1200;
	/**
	 * Null means no progress notification is shown; createNotification builds it lazily and
	 * cancelNotification clears it again.
	 */
	private Notification		dlNotif;
	private String		logTag		= ".UpdateService";
	/**
	 * Busy flags set when a check or download starts and cleared at its END message; stopSelfTimer
	 * refuses to stop the service while either is true.
	 */
	private boolean		isDownloadingApk;
	private boolean		isDownloadingLib;
	/**
	 * Set by the latest checkLib or checkApk call and read by every later toast decision, so it
	 * carries over between calls.
	 */
	private boolean		showHint	= false;
	/**
	 * Reset at the start of each library run; setUpdateLibCB compares the two to replay progress
	 * to a newly set callback.
	 */
	private int			countLib	= 0;			//需要升级的套件
	private int			countUpdateLib	= 0;		//已完成升级的套件
	/**
	 * Hands this service instance to binding clients so they can call the public methods directly.
	 */
	private final IBinder mBinder		= new XcallBinder<UpdateService>(UpdateService.this);
	private XcallCallback updateApkCB = null;
	private XcallCallback updateLibCB = null;
	/**
	 * Single notification id shared by createNotification, refreshNotification and
	 * cancelNotification, so only one progress notification ever exists.
	 */
	int notifId=19172439;
	/**
	 * Filled from arg2 of a NEED_TO_UPDATE check result and used as the denominator for download
	 * percentages.
	 */
	private int totalSize=0;
	private int finishSize=0;
	private String apkName="";
	/**
	 * Time of the last progress refresh, used to throttle notification updates to one per three
	 * seconds.
	 */
	private long lastRefreshTime=0;
	/**
	 * 进度条相关更新
	 */
	private XcallCallback updateNotificationCB = new XcallCallback() {
		@Override
		public void execute(Object result) {
			// Turns check and download messages into notification text and progress. promptStr is
			// shown as a toast at the end only when showHint is on.
			Message msg = (Message) result;
			String promptStr = "";
			switch (msg.what) {
				case WHAT_BASE_CHECK: {
					promptStr = "正在检查新版本，请稍候...";
					// The start-of-check prompt is blanked when hints are off, so no toast is
					// shown for it.
					if(!showHint){
						promptStr="";
					}
					break;
				}
				case WHAT_BASE_UPDATE: {
					if (dlNotif == null)
						createNotification();
					refreshNotification(0, "开始下载...");
					break;
				}
				case WHAT_BASE_UPDATE + WhatCode.DOING: {
					// totalSize is zero until a check reports a size, so progress is only shown
					// after a successful check.
					if (totalSize!=0) {
						long curtime = System.currentTimeMillis();
						if(curtime - lastRefreshTime >3000){
							// arg2 is treated as bytes received. Example: totalSize 500000 and
							// arg2 250000 give 250000 / 5000 = 50 percent; a result above 100 is
							// capped.
							int percent = (finishSize + msg.arg2)/(totalSize /100);
							if(percent >100) percent=100;
							if (dlNotif == null)
								createNotification();
							refreshNotification(percent,"软件下载进度"+percent+"%");
							lastRefreshTime=curtime;
						}
					}
					break;
				}
				case WHAT_BASE_UPDATE + WhatCode.END: {
					if (dlNotif == null)
						createNotification();
					// A download that ends creates the notification if it is missing, so the final
					// status is always visible; -1 keeps the bar where it was.
					switch (msg.arg1) {
						case RetCode.OK: {
							refreshNotification(100, "下载成功，准备安装...");
							break;
						}
						case RetCode.NET_ERROR: {
							promptStr = getString(R.string.submitnonet);
							refreshNotification(-1,promptStr);
							break;
						}
						case RetCode.NOT_ANY_DATA:
						case RetCode.STATUS_NOT_OK:
						// 102 is the code the library unzip steps below set on failure; it is
						// treated like the other data errors.
						case 102:{
							refreshNotification(-1,"读取数据错误，请稍候再试。");
							break;						
						}
						default:{
							refreshNotification(-1,"发生了未知错误，请稍候再试。");
							break;
						}
					}
					break;
				}
				case WHAT_BASE_CHECK + WhatCode.END: {
					switch (msg.arg1) {
						case RetCode.NOT_NEED_UPDATE: {
							promptStr = getString(R.string.newestversion);
							refreshNotification(100,promptStr);
							break;
						}
						case RetCode.NEED_TO_UPDATE: {
							// Stores the size and package name from the check so that
							// loadApkFromRemote and installApk can use them later; finishSize
							// restarts at zero for the new download.
							totalSize=msg.arg2;
							finishSize=0;
							apkName=(String)msg.obj;
							refreshNotification(0,"检查到新版本，准备下载...");
							break;
						}
						case RetCode.NOT_ANY_DATA:
						case RetCode.STATUS_NOT_OK:
						case 102:{
							refreshNotification(100,"读取数据错误，请稍候再试。");
							break;						
						}
						case RetCode.NET_ERROR: {
							promptStr = getString(R.string.submitnonet);
							refreshNotification(100,promptStr);
							break;
						}
						default:
							refreshNotification(100,"发生了未知错误，请稍候再试。");
							break;
					}
					break;
				}
				case WHAT_BASE_CHECK + WhatCode.DOING: {
					refreshNotification(0,"正在检查中...");
					break;
				}
				default: {
					promptStr = "发生了未知错误，请稍候再试。";
					refreshNotification(-1,promptStr);
					break;
				}
			}
			// Toasts only when hints are enabled and this message produced a prompt.
			if (showHint &&(!promptStr.equals("") )) {
				Common.showToast(UpdateService.this, promptStr);
			}
		}
	};
	/**
	 * 默认apk升级回调
	 */
	private XcallCallback defUpdateApkCB = new XcallCallback() {
		@Override
		public void execute(Object result) {
			// Default app callback: it offers the update when a check finds one, and installs the
			// package once a download ends with OK.
			Message msg = (Message) result;
			switch (msg.what) {
			case WHAT_BASE_CHECK + WhatCode.END: {
					switch(msg.arg1){
						case RetCode.NEED_TO_UPDATE:
							// Broadcasts an action so that a receiver elsewhere can ask the user
							// whether to download.
							sendUpdateApkDialog();
							break;
						default:
							break;
					}
					// The check notification is removed for every check result, not just when an
					// update is found.
					cancelNotification();
					break;
				}
				case WHAT_BASE_UPDATE + WhatCode.END: {
					cancelNotification();
					// Only a successful download triggers installation; on other results the
					// notification is simply removed.
					if (msg.arg1 == RetCode.OK) {
						installApk();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	};
	/**
	 * 默认库升级完成回调
	 */
	private XcallCallback defUpdateLibCB = new XcallCallback() {
		@Override
		public void execute(Object result) {
			// Default library callback: toasts on check results when hints are on, and on
			// NEED_TO_UPDATE broadcasts an action instead of updating directly.
			Message msg = (Message) result;
			switch (msg.what) {
			case WHAT_BASE_CHECK: {
					if(showHint){
						Common.showToast(UpdateService.this, "正在检查库，请稍候...");
					}
			}
			case WHAT_BASE_CHECK + WhatCode.END: {
				switch (msg.arg1) {
					case RetCode.NOT_NEED_UPDATE: {
						if (showHint){
							Common.showToast(UpdateService.this, getString(R.string.hint_notneedupdate));
						}
						break;
					}
					case RetCode.NEED_TO_UPDATE: {
						Intent intent = new Intent();
						intent.setAction("elvetec.xcall.BC.UpdateLib");
						sendBroadcast(intent);
						break;
					}
					case RetCode.NET_ERROR: {
						if (showHint) {
							Common.showToast(UpdateService.this,getString(R.string.submitnonet));
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			default: {
				break;
			}
		}
	}
		
	};
	/**
	 * 获取xclib列表文件名
	 * @return 文件名
	 */
	public static String getXclibListFile() {
		// updateLib and forceLib read the library list from this path and delete it when they
		// finish.
		return Common.getPrivateDir() + "/xclib.list";
	}

	/**
	 * 判断文件名在指定目录下解析后是否仍位于该目录内
	 */
	private static boolean isInDir(String dir, String name) {
		// Resolves both paths canonically, so "../" segments and symlinks are followed before
		// comparing.
		if (name == null || name.length() == 0) return false;
		try {
			File base = new File(dir);
			String basePath = base.getCanonicalPath();
			String path = new File(base, name).getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/xy" from matching base
			// "/data/x". For base "/data/x", "a.zip" gives "/data/x/a.zip" (true), while
			// "../a.zip" gives "/data/a.zip" (false).
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Passing null restores the default callback instead of clearing it.
	 */
	public void setUpdateApkCB(XcallCallback updateCB) {
		if (updateCB != null)
			this.updateApkCB = updateCB;
		else
			this.updateApkCB = defUpdateApkCB;
	}
	public XcallCallback getUpdateLibCB() {
		return this.updateLibCB;
	}
	public void setUpdateLibCB(XcallCallback updateCB) {
		// Null selects the default callback, so updateLibCB is never null after this call.
		if (updateCB != null)
			this.updateLibCB = updateCB;
		else
			this.updateLibCB = defUpdateLibCB;
		
		// Replays the current library progress to the callback just set. Example: countLib 3 and
		// countUpdateLib 1 send WHAT_BASE_UPDATE with arg1 3 and arg2 1; once countUpdateLib
		// reaches 3, END_ALL with OK is sent instead.
		if(this.updateLibCB!=null && countLib>0){
			Message msg= new Message();
			if(countLib<=countUpdateLib){
				msg.what = WHAT_BASE_UPDATE + WhatCode.END_ALL;
				msg.arg1 = RetCode.OK;
			}
			else {
				msg.what = WHAT_BASE_UPDATE;
				msg.arg1 = countLib;
			}
			msg.arg2 = countUpdateLib;
			msg.obj = null;
			updateLibCB.execute(msg);
		}
	}
	
	public int getTotalSize(){
		return totalSize;
	}
	public String getApkName(){
		return apkName;
	}
	/**
	 * Cancels any notification with the same id first, then builds a fresh one with an empty bar
	 * that opens UpdateActivity when tapped.
	 */
	private void createNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(notifId);
		dlNotif = new Notification(R.drawable.icon, "正在更新通知栏...", System.currentTimeMillis());
		dlNotif.contentView = new RemoteViews(getPackageName(), R.layout.notification_progressbar);
		dlNotif.contentView.setProgressBar(R.id.pb, 100, 0,false);
		dlNotif.contentIntent = PendingIntent.getActivity(UpdateService.this, 0,
				new Intent(UpdateService.this, UpdateActivity.class), 0);
	}

	/**
	 * A negative percent leaves the bar unchanged, and a null or empty msg leaves the text
	 * unchanged. With no notification, nothing is posted.
	 */
	private void refreshNotification(int percent,String msg){
		if (dlNotif != null) {
			if(percent>=0){
				dlNotif.contentView.setProgressBar(R.id.pb, 100, percent,false);
			}
			if(msg!=null && !msg.equals("")){
				dlNotif.contentView.setTextViewText(R.id.down_tv,msg);
			}
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(notifId, dlNotif);
		}
	}
	public void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(notifId);
		dlNotif=null;
	}
	private void sendUpdateApkDialog(){
		Intent intent = new Intent();
		intent.setAction("elvetec.xcall.BC.UpdateApk");
		sendBroadcast(intent);
	}
	/**
	 * Needs apkName from a prior NEED_TO_UPDATE check; a name that resolves outside
	 * Common.xcallDir is ignored. The package file is handed to the system installer as a new
	 * task.
	 */
	public void installApk() {
		if(getApkName()==null || getApkName().equals("")){return;}
		if(!isInDir(Common.xcallDir, getApkName())){return;}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Common.xcallDir, getApkName())),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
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
	}

	@Override
	public void onDestroy() {
		Debug.Log(logTag, "onDestroy");
		// Clears the busy flags so that a pending stop timer does not see stale downloads.
		isDownloadingApk=false;
		isDownloadingLib=false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Debug.Log(logTag, "onStart startId=" + startId);
		if (intent != null) {
			Debug.Log(logTag, intent.toString());
		}
	}

	/**
	 * 车测库是否需要升级
	 * 
	 * @param showHint
	 *            是否提示
	 * @return boolean
	 */
	public boolean checkLib(boolean showHint) {
		return checkLib(defUpdateLibCB, showHint);
	}

	/**
	 * 车测库是否需要更新
	 * 
	 * @param checkCB
	 *            检查过程回调，消息号为 WHAT_BASE_CHECK + 下载消息号，
	 *            对应结果放到arg1
	 * 
	 * @return boolean 总是返回true
	 */
	public boolean checkLib(XcallCallback checkCB,boolean showHint) {
		// Sends the start message synchronously before the download is requested, then downloads
		// the check result into a temp file.
		this.showHint=showHint;
		String urlCheckLib = CheckRunning.getAvailableBaseUrl() + "/xclib/check.php";
		// The UKey query string is appended to identify the caller to the check script.
		urlCheckLib += "?"+Common.getUKeyStr(0);
		
		Message msg= new Message();
		
		//通知更新开始
		msg.what=WHAT_BASE_CHECK;
		msg.arg1=0; msg.arg2=0; msg.obj=null;
		if(checkCB!=null) checkCB.execute(msg);
		
		File file = Common.getTmpFile(".tmp");
		Download.downloadFile(urlCheckLib, file.getAbsolutePath(), new XcallCallback() {
			@Override
			public void execute(Object result) {
				Message msg = (Message) result;
				switch (msg.what) {
				// Only END messages are examined; DOING and other stages are forwarded unchanged
				// apart from the base code added below.
				case WhatCode.END:{ //下载结束，结果在arg1
					switch(msg.arg1){
						case RetCode.OK: {
							// Starts from NOT_NEED_UPDATE; the do-while(false) lets the null-list
							// case break out early with NOT_ANY_DATA.
							msg.arg1=RetCode.NOT_NEED_UPDATE; //默认为不需要升级
							do {
								XcallIntfXclib XclibResult = new XcallIntfXclib(file.getAbsolutePath());
								// Saved before the status check, so the list is stored whatever
								// the status says.
								XclibResult.saveToFile();
								if("OK".equals(XclibResult.getStatus())){
									ArrayList<XclibObject> Xclibs =XclibResult.getLibaraies(); 
									if(Xclibs==null) { msg.arg1=RetCode.NOT_ANY_DATA; break;}
									for (XclibObject xclib : Xclibs) {
										// The first library that needs updating settles the
										// result, and the scan stops there.
										if(CheckLibNeedUpdate(xclib)){
											msg.arg1 = RetCode.NEED_TO_UPDATE;
											break;
										}
									}
								}
								else{
									msg.arg1=RetCode.STATUS_NOT_OK;msg.obj=XclibResult.getStatus();
								}
							} while (false);
							break;
						}
					}
					// The temp file is deleted for every END result, not only OK.
					file.delete();
				}
				}
				if(checkCB!=null){
					// Adds the check base so that END arrives as WHAT_BASE_CHECK + END and DOING
					// as WHAT_BASE_CHECK + DOING.
					msg.what=msg.what+WHAT_BASE_CHECK;
					checkCB.execute(msg);
				}
			}
		});
		return true;
	}
	/**
	 * 检查xclib是否需要更新
	 * @param xclib
	 * @return 需要更新true 不需要false
	 */
	protected boolean CheckLibNeedUpdate(XclibObject xclib){
		// An entry with children is checked file by file against XCC's directory; an entry without
		// children is checked as one file. Any single stale file makes the whole entry need
		// updating.
		ArrayList<XclibObject> children = xclib.getF();
		if (children != null) {
			for(int i=0;i<children.size();i++){
				XclibObject lib = children.get(i);
				String localFile = XCC.getFileDir() + "/" + lib.getN();
				if (XCC.checkLibNeedUpdate(localFile, lib.getV(), lib.getR())) {
					return true;
				}
			}
		} else {
			String localFile = XCC.getFileDir() + "/" + xclib.getN();
			if (XCC.checkLibNeedUpdate(localFile, xclib.getV(), xclib.getR())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 升级车测库
	 * @param cb 升级过程回调
	 * @return 正在升级时返回true，否则返回false
	 */
	private boolean updateLib(XcallCallback cb) {
		// Returns true when a library run is already active, so callers can tell the request was
		// not started.
		if (isDownloadingLib) {
			if (showHint) {
				Common.showToast(UpdateService.this, "正在更新库...，不可重复。");
			}
			return true;
		} else {
			isDownloadingLib = true;
			String urlLibPath = CheckRunning.getAvailableBaseUrl()
							+ "/xclib/";
			// Counters restart at zero for each run. countLib counts downloads requested and
			// countUpdateLib counts downloads finished.
			countLib=0;countUpdateLib=0;
			do {
				// Reads the list saved by checkLib, so checkLib must have run first.
				XcallIntfXclib XclibResult = new XcallIntfXclib(getXclibListFile());
				if("OK".equals(XclibResult.getStatus())){
					ArrayList<XclibObject> Xclibs =XclibResult.getLibaraies(); 
					if(Xclibs==null) {
						isDownloadingLib = false;
						this.stopSelfTimer();
						if(cb!=null){
							Message msg= new Message();
							msg.what=WHAT_BASE_UPDATE+WhatCode.END_ALL;
							msg.arg1=RetCode.NOT_ANY_DATA; msg.arg2=0; msg.obj=null;
							cb.execute(msg);
						}
						break;
					}
					for(final XclibObject xclib:Xclibs){
						// Entries whose names escape Common.tmpDir are skipped and not counted.
						if(!isInDir(Common.tmpDir, xclib.getN())){
							continue;
						}
						if(CheckLibNeedUpdate(xclib)){
							final String TmpFile = Common.tmpDir + "/" + xclib.getN();
							// countLib counts only entries that need updating, and it is
							// incremented before that entry's download is requested.
							countLib++;
							Download.downloadFile(urlLibPath+xclib.getN(), TmpFile, new XcallCallback() {
								@Override
								public void execute(Object result) {
									Message msg = (Message) result;
									switch (msg.what) {
									// For progress messages, arg1 is replaced with the expected
									// size taken from the list entry.
									case WhatCode.DOING: //文件长度
										msg.arg1=xclib.getSZ();
										break;
									case WhatCode.END: { //下载结束，结果在arg1
										// Every finished download counts, successful or not, so
										// the run can reach END_ALL even after errors.
										countUpdateLib++;
										msg.arg2=countUpdateLib;
										switch(msg.arg1){
											case RetCode.OK: {
												// Zip archives are unpacked into XCC's directory
												// while LOP and XCM are released. Both are
												// initialised again whether or not the unzip failed,
												// and the archive is then deleted.
												if("zip".equalsIgnoreCase(Common.extractFileExt(TmpFile))){
													try {
														LOP.Release();
														XCM.Release();
														Common.UnZipFolder(TmpFile,XCC.getFileDir());
													} catch (Exception e) {
														Debug.printStackTrace(e);
														msg.what=WhatCode.END_ERROR; msg.arg1=102;
													}
													LOP.Init();
													XCM.Init();
													File file=new File(TmpFile);
													file.delete();
												}
													
												// The download that brings the finished count up to
												// countLib closes the run: it clears the busy flag,
												// schedules the stop and reports END_ALL.
												if(countUpdateLib>= countLib){
													isDownloadingLib = false;
													UpdateService.this.stopSelfTimer();
													msg.what=WhatCode.END_ALL;
												}
												else {msg.arg1=countLib; }												
												break;
											}
											default:{
												if(countUpdateLib>= countLib){
													isDownloadingLib = false;
													UpdateService.this.stopSelfTimer();
													msg.what=WhatCode.END_ALL;
												}
												else {msg.what=WhatCode.END_ERROR; }												
											}
										}
									}
									}
									if(cb!=null){
										// Adds the update base, so callbacks see WHAT_BASE_UPDATE
										// + DOING, END, END_ALL or END_ERROR.
										msg.what=WHAT_BASE_UPDATE+msg.what;
										cb.execute(msg);
									}
								}
							});
						}
					}
					// Summary sent after all downloads have been requested: arg1 is the number
					// requested and arg2 the number already finished.
					if(cb!=null){
						Message msg= new Message();
						msg.what=WHAT_BASE_UPDATE;
						msg.arg1=countLib; msg.arg2=countUpdateLib; msg.obj=null;
						cb.execute(msg);
					}
					// Nothing needed updating, so the run ends at once with NOT_NEED_UPDATE.
					if(countLib==0){
						isDownloadingLib = false;
						this.stopSelfTimer();
						if(cb!=null){
							Message msg= new Message();
							msg.what=WHAT_BASE_UPDATE + WhatCode.END_ALL;
							msg.arg1=RetCode.NOT_NEED_UPDATE; msg.arg2=0; msg.obj=null;
							cb.execute(msg);
						}
					}
				}
				else{
					isDownloadingLib = false;
					this.stopSelfTimer();
					if(cb!=null){
						Message msg= new Message();
						msg.what=WHAT_BASE_UPDATE+WhatCode.END_ALL;
						msg.arg1=RetCode.STATUS_NOT_OK; msg.arg2=0; msg.obj=XclibResult.getStatus();
						cb.execute(msg);
					}
				}
				// Reached on every path except the null-list break above, which leaves the
				// do-while before this delete.
				File file=new File(UpdateService.getXclibListFile());
				file.delete();
			}while(false);
			return false;
		}
	}

	/**
	 * 强制升级车测库
	 * @param cb 升级过程回调
	 * @return 正在升级时返回true，否则返回false
	 */
	private boolean forceLib(XcallCallback cb) {
		// Works like updateLib but skips the version check: every entry inside Common.tmpDir is
		// downloaded again.
		if (isDownloadingLib) {
			if (showHint) {
				Common.showToast(UpdateService.this, "正在更新库...，不可重复。");
			}
			return true;
		} else {
			isDownloadingLib = true;
			String urlLibPath = CheckRunning.getAvailableBaseUrl()+ "/xclib/";
			countLib=0;countUpdateLib=0;
			do {
				XcallIntfXclib XclibResult = new XcallIntfXclib(getXclibListFile());
				if("OK".equals(XclibResult.getStatus())){
					ArrayList<XclibObject> Xclibs =XclibResult.getLibaraies(); 
					if(Xclibs==null) {
						isDownloadingLib = false;
						this.stopSelfTimer();
						if(cb!=null){
							Message msg= new Message();
							msg.what=WHAT_BASE_UPDATE + WhatCode.END_ALL;
							msg.arg1=RetCode.NOT_ANY_DATA; msg.arg2=0; msg.obj=null;
							cb.execute(msg);
						}
						break;
					}
					// All eligible entries are counted before any download is requested, so
					// countLib already holds the final total when the first download finishes.
					countLib=0;
					for(XclibObject xclib:Xclibs){
						if(isInDir(Common.tmpDir, xclib.getN())){
							countLib++;
						}
					}
					for(final XclibObject xclib:Xclibs){
						if(!isInDir(Common.tmpDir, xclib.getN())){
							continue;
						}
						final String TmpFile = Common.tmpDir + "/" + xclib.getN();
						Download.downloadFile(urlLibPath+xclib.getN(), TmpFile, new XcallCallback() {
							@Override
							public void execute(Object result) {
								Message msg = (Message) result;
								switch (msg.what) {
								case WhatCode.DOING: //文件长度
									msg.arg1=xclib.getSZ();
									break;
								case WhatCode.END: { //下载结束，结果在arg1
									countUpdateLib++;
									msg.arg2=countUpdateLib;
									switch(msg.arg1){
										case RetCode.OK: {
											if("zip".equalsIgnoreCase(Common.extractFileExt(TmpFile))){
												try {
													LOP.Release();
													XCM.Release();
													Common.UnZipFolder(TmpFile,XCC.getFileDir());
												} catch (Exception e) {
													Debug.printStackTrace(e);
													msg.what=WhatCode.END_ERROR; msg.arg1=102;
												}
												LOP.Init();
												XCM.Init();
												File file=new File(TmpFile);
												file.delete();
											}
											if(countUpdateLib>= countLib){
												isDownloadingLib = false;
												UpdateService.this.stopSelfTimer();
												msg.what=WhatCode.END_ALL;
											}
											else {msg.arg1=countLib; }												
											break;
										}
										default:{
											if(countUpdateLib>= countLib){
												isDownloadingLib = false;
												UpdateService.this.stopSelfTimer();
												msg.what=WhatCode.END_ALL;
											}
											else {msg.what=WhatCode.END_ERROR; }												
										}
									}
								}
								}
								if(cb!=null){
									msg.what=WHAT_BASE_UPDATE+msg.what;
									cb.execute(msg);
								}
							}
						});
					}
					if(cb!=null){
						Message msg= new Message();
						msg.what=WHAT_BASE_UPDATE;
						msg.arg1=countLib; msg.arg2=countUpdateLib; msg.obj=null;
						cb.execute(msg);
					}
					if(countLib==0){
						isDownloadingLib = false;
						this.stopSelfTimer();
						if(cb!=null){
							Message msg= new Message();
							msg.what=WHAT_BASE_UPDATE + WhatCode.END_ALL;
							msg.arg1=RetCode.NOT_NEED_UPDATE; msg.arg2=0; msg.obj=null;
							cb.execute(msg);
						}
					}
				}
				else{
					isDownloadingLib = false;
					this.stopSelfTimer();
					if(cb!=null){
						Message msg= new Message();
						msg.what=WHAT_BASE_UPDATE+WhatCode.END_ALL;
						msg.arg1=RetCode.STATUS_NOT_OK; msg.arg2=0; msg.obj=XclibResult.getStatus();
						cb.execute(msg);
					}
				}
				File file=new File(UpdateService.getXclibListFile());
				file.delete();
			}while(false);
		}
		// Returns false both when a run starts and when one was already active.
		return false;
	}
	/**
	 * 根据系统自动升级库文件
	 * @param CB 升级过程回调
	 */
	public void autoUpdateLib(){ autoUpdateLib(updateLibCB); }
	/**
	 * Sets the callback, which falls back to the default on null, and reports the start. It then
	 * runs a silent check, forwards every check message, and starts updateLib only when the check
	 * result is NEED_TO_UPDATE.
	 */
	public void autoUpdateLib(XcallCallback CB){
		setUpdateLibCB(CB);
		if(this.updateLibCB!=null){
			Message msg = new Message();
			msg.what = WHAT_BASE_UPDATE;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj = null;
			updateLibCB.execute(msg);
		}
		this.checkLib(new XcallCallback() {
			@Override
			public void execute(Object result) {
				Message msg = (Message) result;
				if(updateLibCB!=null){updateLibCB.execute(msg);}
				switch (msg.what) {
					case WHAT_BASE_CHECK+WhatCode.END:{
						if(msg.arg1==RetCode.NEED_TO_UPDATE){
							updateLib(new XcallCallback() {
								@Override
								public void execute(Object result) {
									Message msg = (Message) result;
									if(updateLibCB!=null){updateLibCB.execute(msg);}
								}
							});

						}
						else{
							// Any other check result ends the work, so a delayed stop is
							// scheduled.
							UpdateService.this.stopSelfTimer();
						}
						break;
					}
					default:{
						break;
					}
				}
			}
		},false);
	}
	
	/**
	 * 强制升级库文件(不管同名文件是否符合当前系统，)
	 * @param CB 升级过程回调
	 */
	public void forceUpdateLib(){ forceUpdateLib(updateLibCB); }
	/**
	 * Like autoUpdateLib, but the check shows hints, and any check END starts forceLib whatever
	 * the result in arg1.
	 */
	public void forceUpdateLib(XcallCallback CB){ 
		setUpdateLibCB(CB);
		if(this.updateLibCB!=null){
			Message msg = new Message();
			msg.what = WHAT_BASE_UPDATE;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj = null;
			updateLibCB.execute(msg);
		}
		this.checkLib(new XcallCallback() {
			@Override
			public void execute(Object result) {
				Message msg = (Message) result;
				if(updateLibCB!=null){updateLibCB.execute(msg);}
				switch (msg.what) {
					case WHAT_BASE_CHECK + WhatCode.END:{
						forceLib(new XcallCallback() {
							@Override
							public void execute(Object result) {
								Message msg = (Message) result;
								if(updateLibCB!=null){updateLibCB.execute(msg);}
							}
						});
					}
				}
			}
		},true);
	}
	
	/**
	 * app是否有需要升级
	 * 
	 * @param CB
	 *            检查过程回调，消息号为 WHAT_BASE_CHECK + 下载消息号，对应结果放到arg1，
	 *            需要升级时arg2为文件大小，obj为应用名
	 * @return boolean 总是返回true
	 */
	public boolean checkApk(XcallCallback CB, boolean showHint) {
		// Returns true in both branches. When a check or download is already running, it only
		// re-shows the notification and toasts, and sends no messages.
		this.showHint = showHint;
		setUpdateApkCB(CB);
		if (isDownloadingApk) {
			if(dlNotif==null) createNotification();
			refreshNotification(-1,null);

			if (showHint) {
				Common.showToast(UpdateService.this, "正在检查新版本...，请查看通知栏。");
			}
			return true;
		} else {
			isDownloadingApk = true;

			Message msg= new Message();
			
			//通知更新开始
			msg.what=WHAT_BASE_CHECK;
			msg.arg1=0; msg.arg2=0; msg.obj=null;
			if(updateApkCB!=null) updateApkCB.execute(msg);
			// Each app message goes to both the caller's callback and the notification callback,
			// in that order.
			if(updateNotificationCB!=null) updateNotificationCB.execute(msg);

			String urlCheckLib = CheckRunning.getAvailableBaseUrl() + "/xcapk/checkapk.php";
			urlCheckLib +="?"+Common.getUKeyStr(0);
			urlCheckLib +="&app="+Common.getAppName();

			File file = Common.getTmpFile(".tmp");
			Download.downloadFile(urlCheckLib, file.getAbsolutePath(), new XcallCallback() {
				@Override
				public void execute(Object result) {
					Message msg = (Message) result;
					switch (msg.what) {
						case WhatCode.END:{ //下载结束，结果在arg1
							// The flag is cleared at END, before the result is parsed or any
							// callback runs.
							isDownloadingApk = false;
							switch(msg.arg1){
								case RetCode.OK: {
									msg.arg1=RetCode.NOT_NEED_UPDATE; //默认为不需要升级
									do {
										XcallIntfXclib XclibResult = new XcallIntfXclib(file.getAbsolutePath());
										if("OK".equals(XclibResult.getStatus())){
											ArrayList<XclibObject> Xclibs =XclibResult.getLibaraies(); 
											if(Xclibs==null) { msg.arg1=RetCode.NOT_ANY_DATA; break;}
											for (XclibObject xclib : Xclibs) {
												// Entries are compared by their version code. The
												// first newer one decides the result, and a name
												// that resolves outside Common.xcallDir turns it
												// into NOT_ANY_DATA.
												if(checkApkNeedUpdate(xclib.getR())){
													if(!isInDir(Common.xcallDir, xclib.getN())){
														msg.arg1 = RetCode.NOT_ANY_DATA;
														break;
													}
													msg.arg1 = RetCode.NEED_TO_UPDATE;
													msg.arg2 = xclib.getSZ();
													msg.obj=xclib.getN();
													break;
												}
											}
										}
										else{
											msg.arg1=RetCode.STATUS_NOT_OK;msg.obj=XclibResult.getStatus();
										}
									} while (false);
									break;
								}
							}
							file.delete();
						}
					}
					// Adds the check base even to non-END messages, matching the documented
					// WHAT_BASE_CHECK + download code.
					msg.what=msg.what+WHAT_BASE_CHECK;
					if(updateApkCB!=null){updateApkCB.execute(msg);}
					if(updateNotificationCB!=null){updateNotificationCB.execute(msg);}
				}
			});
			return true;
		}
	}
	/**
	 * A current version of -1 never counts as older. Example: current 10 and remote 12 give true,
	 * while 12 against 12 gives false.
	 */
	public boolean checkApkNeedUpdate(int verno) {
		boolean res=false;
		int curverno = Common.getVerCode(UpdateService.this);
		if (curverno!=-1 && curverno < verno) {
			res=true;
		}
		return res;
	}
	/**
	 * 从远程升级最新应用，远程checkApk后，该应用可用
	 * 
	 * @param CB
	 *            更新过程回调，消息号为 WHAT_BASE_UPDATE + 下载消息号，对应结果放到arg1
	 */
	public void loadApkFromRemote(XcallCallback CB) {
		// Returns without any message unless a prior checkApk stored a package name that stays
		// inside Common.xcallDir.
		setUpdateApkCB(CB);
		if(getApkName()==null || getApkName().equals("")){return;}
		if(!isInDir(Common.xcallDir, getApkName())){return;}
		
		if (isDownloadingApk) {
			if(dlNotif==null) createNotification();
			refreshNotification(-1,null);

			if (showHint) {
				Common.showToast(UpdateService.this, "正在下载新版本..。，请查看通知栏。");
			}
		} else {
			isDownloadingApk = true;

			Message msg= new Message();
			
			//通知更新开始
			msg.what=WHAT_BASE_UPDATE;
			// The start message carries the expected size in arg1 and the package name in obj.
			msg.arg1=totalSize; msg.arg2=0; msg.obj=getApkName();
			if(updateApkCB!=null) updateApkCB.execute(msg);
			if(updateNotificationCB!=null) updateNotificationCB.execute(msg);
			

			String url = CheckRunning.getAvailableBaseUrl() + "/xcapk/dlapk.php?f="+getApkName();
			url += "&" + Common.getUKeyStr(0);

			// The package name, checked above, is also used in the download URL and as the local
			// file name.
			File file = Common.getFile(getApkName());
			Download.downloadFile(url, file.getAbsolutePath(), new XcallCallback() {
				@Override
				public void execute(Object result) {
					Message msg = (Message) result;
					switch (msg.what) {
						case WhatCode.END:{ //下载结束
							// Every END, successful or not, clears the flag and schedules the
							// stop; the result itself is left for the callbacks.
							isDownloadingApk = false;
							stopSelfTimer();
							break;
						}
					}
					msg.what=WHAT_BASE_UPDATE+msg.what;
					if(updateApkCB!=null){updateApkCB.execute(msg);}
					if(updateNotificationCB!=null){updateNotificationCB.execute(msg);}
				}
			});
		}
	}
	
	public boolean isDownloadingApk(){
		return isDownloadingApk;
	}

	/**
	 * 延期停止当前服务 判断是否有异步进程没结束
	 */
	private Timer stopTimer = null;
	/**
	 * Each call cancels any pending timer and starts a new ten-second daemon timer, so only the
	 * most recent request counts. When it fires, the service stops only if neither download flag
	 * is set, and an IllegalStateException from scheduling is ignored.
	 */
	private void stopSelfTimer() {
		TimerTask task = new TimerTask() {
			
			public void run() {
				stopTimer=null;
				if (!(UpdateService.this.isDownloadingApk||UpdateService.this.isDownloadingLib)) {
					UpdateService.this.stopSelf();
				}
			}
		};
		if (stopTimer != null)
			stopTimer.cancel();
		try {
			stopTimer= new Timer(true);
			stopTimer.schedule(task, 10*1000);
		} catch (IllegalStateException e) {
		}
	}
}
