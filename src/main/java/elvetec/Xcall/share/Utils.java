package elvetec.Xcall.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.InputType;
import android.widget.EditText;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.XcallActivity;
import elvetec.Xcall.Intf.CheckRunning;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Share helpers: system chooser, APK over Bluetooth, weibo client lookup, SMS share dialog.
 */
public class Utils {
	private static String logTag = ".share.Utils";

	/**
	 * Offers the recommendation text to every app that takes plain text (system chooser).
	 */
	public static void showMoreShareDialog(Context context) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, CheckRunning.getShareMsg());
		context.startActivity(Intent.createChooser(it, "分享"));
	}

	/**
	 * Copies the app's own APK as <app name>.zip into the app folder on the storage card and
	 * sends it by Bluetooth (the receiver renames it back to .apk, as the asking dialog says).
	 */
	public static void shareApkByBT(Context context) {
		File dst = new File(Common.getBasePath(), Common.getAppName() + ".zip");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(context.getApplicationInfo().sourceDir);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Debug.printStackTrace(e);
			return;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Debug.printStackTrace(e);
			}
		}

		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("application/zip");
		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dst));
		it.setPackage("com.android.bluetooth");
		if (context.getPackageManager().resolveActivity(it, 0) != null) {
			context.startActivity(it);
		} else {
			// No Bluetooth share screen known by that package: let the user pick one.
			it.setPackage(null);
			context.startActivity(Intent.createChooser(it, "蓝牙分享"));
		}
	}

	/**
	 * Looks for an installed app that takes plain-text shares and whose package name contains key
	 * (e.g. "sina.weibo", "tencent.WBlog").
	 * @return {package name, activity name} of the client, or null when none is installed
	 */
	public static String[] findWeiboClient(String key) {
		Context context = XcallActivity.getAppContext();
		if (context == null)
			return null;
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(it, 0);
		for (ResolveInfo ri : list) {
			String pkg = ri.activityInfo.packageName;
			if (pkg.contains(key)) {
				Debug.Log(logTag, "weibo client " + pkg + "/" + ri.activityInfo.name);
				return new String[] { pkg, ri.activityInfo.name };
			}
		}
		return null;
	}

	/**
	 * Asks for a phone number and sends text to it by SMS.
	 */
	public static void showSMSDialog(final Context context, final String text) {
		final EditText edt = new EditText(context);
		edt.setInputType(InputType.TYPE_CLASS_PHONE);
		edt.setHint(R.string.number);

		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle("短信分享");
		dlg.setView(edt);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number = edt.getText().toString().trim();
				if (number.length() == 0)
					return;
				try {
					SmsManager sms = SmsManager.getDefault();
					sms.sendMultipartTextMessage(number, null, divideText(text), null, null);
					Common.showToast(context, context.getString(R.string.shareok));
				} catch (Exception e) {
					Debug.printStackTrace(e);
					Common.showToast(context, context.getString(R.string.sharefail));
				}
			}
		});
		dlg.setNegativeButton(R.string.cancel, null);
		dlg.show();
	}

	/**
	 * Cuts text into SMS parts: one part up to 70 characters, otherwise parts of 67 characters
	 * (the room a concatenated UCS-2 part has; the recommendation text is Chinese).
	 */
	private static ArrayList<String> divideText(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= 70) {
			parts.add(text);
		} else {
			for (int i = 0; i < text.length(); i += 67) {
				parts.add(text.substring(i, Math.min(text.length(), i + 67)));
			}
		}
		return parts;
	}

	/**
	 * Dotted form of an IPv4 address held low byte first, as WifiInfo.getIpAddress() gives it.
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}
