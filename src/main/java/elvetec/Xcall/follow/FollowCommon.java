/*
 * Keeps a capped list of followed numbers held by an XcallIntfFollow, with a dialog-driven add, an
 * add with optional hints, a membership check, a removal and an update of the value read through
 * getM. Each operation calls loadDefault before reading, so it works on the stored list rather
 * than on an earlier in-memory copy, and writes go through insertFollow or saveToFile. followIntf,
 * followObj, isExist, isRet and number are static, so every call shares them. The add paths first
 * need external storage and the list file, which createFileIfMissing makes.
 */
package elvetec.Xcall.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.XcallIntfFollow;
import elvetec.Xcall.Intf.XcallIntfFollow.FollowObject;
import elvetec.Xcall.XcallCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FollowCommon {
	/**
	 * The cap is checked before the duplicate test, so with 15 entries even a number already
	 * followed gets the maximum message, not the duplicate one.
	 */
	private static final int FOLLOW_MAX_NUM = 15;//关注号码数量上限
	private static boolean isExist = false; //是否已存在
	private static boolean isRet = true; //返回值，是否成功
	private static String number = null;
	private static EditText etInputNum = null;

	private static XcallIntfFollow followIntf = null;
	private static XcallIntfFollow.FollowObject followObj;

	/**
	 * Built once, when the class loads, from the base path; createFileIfMissing makes its folder
	 * and the file on first use.
	 */
	public static String filePathName = Common.getBasePath() + "/follow.list";
	public static String fullFileNameTmp = Common.tmpDir + "/follow.tmp";

	/**
	 * If the list file cannot be created, no dialog opens and no message is shown; otherwise the
	 * dialog is prefilled with followNum, which the user may edit before confirming.
	 */
	public static void showAddFollowDialog(String followNum, Context context, final XcallCallback callback) {
		LayoutInflater factory = LayoutInflater.from(context);
		final Context myContext = context;
		if (!Common.isHasSdcard()) {
			Common.showToast(context,"存储卡已拔，该功能不能使用！");
		}
		else {
			if(createFileIfMissing(filePathName)){
				final View dialogView = factory.inflate(R.layout.add_follow_dialog, null);
				// Kept in a static field because the OK listener reads the field, not this local
				// view, when it fires.
				etInputNum = (EditText)dialogView.findViewById(R.id.report_content);
				etInputNum.setText(followNum);
				new AlertDialog.Builder(context )
				 	.setIcon(R.drawable.icon)
				 	.setTitle(context.getString(R.string.follow_number))
				 	.setView(dialogView) 
				 	.setPositiveButton(R.string.yesok, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							number = etInputNum.getText().toString().trim();
							isExist = false;

							// Only numbers of three or more characters pass: "12" or "  5 " are
							// rejected, "123" is accepted.
							if (number == null || "".equals(number.trim()) || number.trim().length() <= 2)
							{
								Common.showToast(myContext, myContext.getString(R.string.follow_number_invalid));
							}else{
							
								// A new instance replaces the shared one, so later calls to the
								// other methods reuse this one.
								followIntf = new XcallIntfFollow();
								followIntf.loadDefault();
		
								followObj = followIntf.createFollowObject();
								ArrayList<FollowObject> objList = followIntf.getFollows();
								if (objList != null && objList.size() >= FOLLOW_MAX_NUM)
								{
									Common.showToast(myContext, myContext.getString(R.string.follow_is_maximum));
								}
								else
								{
									if (objList != null)
									{
										// The loop does not stop at a match; isExist only ends up
										// true if some entry equals the number.
										for (int i = 0; i < objList.size(); i++)
										{
											FollowObject obj = objList.get(i);
											if (obj.getN() != null && obj.getN().equals(number))
											{
												isExist = true;
											}
										}
									}
		
									if (!isExist)
									{
										// setD gets the current time only when the list is empty
										// before this insert, so only the first follow stamps it.
										if ((objList == null) || (objList.size() <= 0)){
											String strTime = Common.getCurrDateTime("yyyy-MM-dd HH:mm:ss");
											followIntf.setD(strTime);
										}
										followObj.setN(number);
										followObj.setM(0);
		
										isRet = followIntf.insertFollow(followObj);
										// The callback receives the entered number, trimmed, and
										// runs only after a successful insert.
										if (callback != null && isRet){
											callback.execute(number);
										}
										if (isRet){
											Common.showToast(myContext, myContext.getString(R.string.followok));
										}
										else{
											Common.showToast(myContext, myContext.getString(R.string.followfail));
										}
									
									}
									else{
										Common.showToast(myContext, myContext.getString(R.string.follow_already_exists));
									}
								}
							}
						}
					}) 
					.setNegativeButton( 
						R.string.cancel, null ) 
				.show(); //弹出对话框
			}
		}
	}
	
	/*  add follow  */

	public static boolean AddFollow(String followNum, Context context, boolean showhint) {
		// Reset first because isRet is static and shared with the dialog path; every early exit
		// then returns false.
		isRet = false;
		if (!Common.isHasSdcard()) {
			if (showhint) {
				Common.showToast(context,"存储卡已拔，该功能不能使用！");
			}
		}
		else {
			if(createFileIfMissing(filePathName)){
				// Cleared because the static flag would otherwise keep true from an earlier
				// duplicate.
				isExist = false;

				if (followNum == null || "".equals(followNum.trim()) || followNum.trim().length() <= 2)
				{
					isRet = false;
					if (showhint) {
						Common.showToast(context, context.getString(R.string.follow_number_invalid));
					}
				}else{
					// Stored trimmed, as the look-ups, cancel and status updates compare it.
					followNum = followNum.trim();
					// The shared instance is reused but still reloaded on the next line, so a
					// removal saved by CancelFollow is seen.
					if (followIntf == null) {
						followIntf = new XcallIntfFollow();
					}
					followIntf.loadDefault();
	
					followObj = followIntf.createFollowObject();
					ArrayList<FollowObject> objList = followIntf.getFollows();
					if (objList != null && objList.size() >= FOLLOW_MAX_NUM)
					{
						isRet = false;
						if (showhint) {
							Common.showToast(context, context.getString(R.string.follow_is_maximum));
						}
					}
					else
					{
						if (objList != null)
						{
							for (int i = 0; i < objList.size(); i++)
							{
								FollowObject obj = objList.get(i);
								if (obj.getN() != null && obj.getN().equals(followNum))
								{
									isExist = true;
								}
							}
						}

						if (!isExist)
						{
							if ((objList == null) || (objList.size() <= 0)){
								String strTime = Common.getCurrDateTime("yyyy-MM-dd HH:mm:ss");
								followIntf.setD(strTime);
							}

							followObj.setN(followNum);
							followObj.setM(0);

							isRet = followIntf.insertFollow(followObj);

							if (showhint) {
								if (isRet){
									Common.showToast(context, context.getString(R.string.followok));
								}
								else{
									Common.showToast(context, context.getString(R.string.followfail));
								}
							}
						}
						else{
							isRet = false;
							if (showhint) {
								Common.showToast(context, context.getString(R.string.follow_already_exists));
							}
						}
					}
				}
			}
		}

		// True only when insertFollow succeeded; invalid, duplicate, over-limit or no-storage
		// cases all give false.
		return isRet;
	}

		

	
	/*  bool isExistFollow( string num ) */
	public static boolean isExistFollow(String num) {
		// The trimmed argument is compared exactly with each stored number, and the first match
		// returns true at once.
		boolean ret= false;
		if(num != null && !num.trim().equals("")){
			if (followIntf == null) {
				followIntf = new XcallIntfFollow();
			}
			followIntf.loadDefault();
			ArrayList<FollowObject> objList = followIntf.getFollows();
			if (objList != null)
			{
			    for (FollowObject obj : objList ) {
			    	if(obj.getN().equals(num.trim())){
			    		return true;
			    	}
			    }
			}			
		}
		return ret;
	}	
	
	/*  bool CancelFollow( string num ) */
	public static boolean CancelFollow(String num, Context context) {
		// A local isRet, separate from the static field that the add paths set.
		boolean isRet = false;
		if(num != null && !num.trim().equals("")){
			
			if (followIntf == null) {
				followIntf = new XcallIntfFollow();
			}
			followIntf.loadDefault();
			ArrayList<FollowObject> objList = followIntf.getFollows();
			if (objList != null)
			{
				int idx = 0;
				 for (FollowObject obj : objList) {
					if (obj.getN().equals(num.trim()))
					{
						// The break right after remove ends the for-each loop before its iterator
						// moves on, which would otherwise throw ConcurrentModificationException;
						// only the first matching entry is removed.
						objList.remove(idx);
						isRet = followIntf.saveToFile();
						break;
					}
					idx++;	
				}
				// Once the list loads, a message is always shown, so a number not in the list also
				// gets the failure text.
				if(isRet){
					Common.showToast(context, "取消成功。");
				}else{
					Common.showToast(context, "取消失败。");
				}
			}
		}
		
		return isRet;
	}
	
	/*  Update Number's Status.   */
	public static boolean UpdateStatus(String num, int status) {
		boolean result = false;

		// Null or blank numbers return false without touching the stored list.
		if (num == null || num.trim().equals(""))
		{
			return result;
		}
		if (followIntf == null)
		{
			followIntf = new XcallIntfFollow();
		}
		followIntf.loadDefault();

		ArrayList<FollowObject> objList = followIntf.getFollows();
		if (objList != null)
		{
			// 找到第一个号码相同且状态不同的条目进行更新
			for (FollowObject obj : objList) {
				// An entry whose getM already equals status is skipped, so UpdateStatus("123", 1)
				// on an entry holding 1 saves nothing and returns false.
				if (obj.getN().equals(num.trim()) && obj.getM() != status)
				{
					obj.setM(status);
					result = followIntf.saveToFile();
					break;
				}
			}
		}

		return result;
	}
	
	/*
	 * 创建文件所在的文件夹及文件本身（如不存在）
	 */
	public static boolean createFileIfMissing(String pathName) {
		boolean isRet = true;
		
		// The folder is everything before the last '/', so pathName must contain one; without it,
		// lastIndexOf gives -1 and substring throws.
		File dir = new File(pathName.substring(0, pathName.lastIndexOf("/")));
		if (!dir.exists()) {
			// false here is kept as the result only when the file already exists, since a later
			// createNewFile overwrites it.
			isRet = dir.mkdirs();
		}
		File file = new File(pathName);
		if (!file.exists()) {
			try {
				// The result comes from the last step that ran, so an existing file keeps the
				// folder result; a file that cannot be created gives false.
				isRet = file.createNewFile();
			} catch (IOException e) {
				Debug.printStackTrace(e);
				isRet = false;
			}
		}
		
		return isRet;
	}
}
