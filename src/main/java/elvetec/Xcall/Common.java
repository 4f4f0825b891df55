package elvetec.Xcall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import elvetec.Xcall.userinfo.CallHistory;
import elvetec.Xcall.userinfo.CallInfo;
import elvetec.Xcall.userinfo.ContactInfo;
import elvetec.Xcall.userinfo.ContactInfos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared helpers: the app's folders on the storage card and in private storage, files, network
 * state, version and installation info, number filtering and small conversions.
 */
public class Common {

	private static final String logTag = ".Common";

	/**
	 * Folder name on the storage card and the app name sent to the server. The app name comes from
	 * the package (last part) and falls back to this one while no context is known.
	 */
	private static final String appFolder = "Shipian";

	/**
	 * Preference key of the installation id sent by getUKeyStr.
	 */
	private static final String keyUKey = "sXcallUKey";
	private static String ukey = null;

	private static final AtomicInteger tmpCount = new AtomicInteger(0);

	/**
	 * The app's folder on the storage card, and its folder for temporary files.
	 */
	public static String xcallDir = getBasePath();
	public static String tmpDir = xcallDir + "/tmp";

	/**
	 * The app's folder on the storage card; it is created when missing.
	 */
	public static String getBasePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), appFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The app's private files folder, or null while no app context is known.
	 */
	public static String getPrivateDir() {
		Context ctx = XcallActivity.getAppContext();
		if (ctx == null) {
			return null;
		}
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * A new, unused file name in tmpDir ending with ext (e.g. ".tmp"); tmpDir is created when
	 * missing, the file itself is not.
	 */
	public static File getTmpFile(String ext) {
		File dir = new File(tmpDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file;
		do {
			file = new File(dir, "xc" + System.currentTimeMillis() + "_" + tmpCount.incrementAndGet() + ext);
		} while (file.exists());
		return file;
	}

	/**
	 * The file of that name in xcallDir (created when missing).
	 */
	public static File getFile(String name) {
		File dir = new File(xcallDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * The whole file as UTF-8 text; "" when it is missing or cannot be read.
	 */
	public static String readFileToString(String fname) {
		if (fname == null) {
			return "";
		}
		File file = new File(fname);
		if (!file.isFile()) {
			return "";
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < bytes.length && (n = is.read(bytes, off, bytes.length - off)) != -1) {
				off += n;
			}
			return new String(bytes, 0, off, "UTF-8");
		} catch (IOException e) {
			Debug.printStackTrace(e);
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Debug.printStackTrace(e);
				}
			}
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Network check for code without a context (downloads): uses the app context. While none is
	 * known the download is simply tried, so true is returned.
	 */
	public static boolean checkNetwork() {
		Context ctx = XcallActivity.getAppContext();
		if (ctx == null) {
			return true;
		}
		return checkNetwork(ctx);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean checkNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when there is an active network that is available.
	 */
	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * True when Wi-Fi is switched on.
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * True when the storage card is mounted (readable and writable).
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Query parameters identifying this installation, without a leading '?' or '&':
	 * uk is an id made once per installation and kept in the preferences, ut the key type the
	 * caller asks for (0 everywhere).
	 */
	public static String getUKeyStr(int type) {
		return "uk=" + getUKey() + "&ut=" + type;
	}

	private static synchronized String getUKey() {
		Context ctx = XcallActivity.getAppContext();
		if (ctx != null) {
			String stored = Config.getControlString(ctx, keyUKey);
			if (stored == null || "".equals(stored)) {
				if (ukey == null) {
					ukey = UUID.randomUUID().toString().replace("-", "");
				}
				Config.setControlString(ctx, keyUKey, ukey);
			} else {
				ukey = stored;
			}
		} else if (ukey == null) {
			// No context yet: kept for this process and stored once a context is known.
			ukey = UUID.randomUUID().toString().replace("-", "");
		}
		return ukey;
	}

	/**
	 * The app name used in server URLs: the last part of the package name.
	 */
	public static String getAppName() {
		Context ctx = XcallActivity.getAppContext();
		if (ctx == null) {
			return appFolder;
		}
		String pkg = ctx.getPackageName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	/**
	 * versionName from the manifest; "" when unknown.
	 */
	public static String getVerName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		if (pi == null || pi.versionName == null) {
			return "";
		}
		return pi.versionName;
	}

	/**
	 * versionCode from the manifest; -1 when unknown.
	 */
	public static int getVerCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		if (pi == null) {
			return -1;
		}
		return pi.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Opens this app's page in the market app.
	 */
	public static void launchMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Suggestions for number inputs: "number name" (or just "number" when there is no name) for
	 * every contact number and every number in the call log, each entry once. Never null.
	 */
	public static Vector<String> getAutoListInfos(Context context) {
		Vector<String> infos = new Vector<String>();
		Vector<String> numbers = new Vector<String>();

		Vector<ContactInfo> contacts = ContactInfos.getAllContactInfos(context);
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			addAutoListInfo(infos, numbers, contacts.get(i).number, contacts.get(i).name);
		}

		Vector<CallInfo> calls = CallHistory.getAllCallHistory(context);
		for (int i = 0; calls != null && i < calls.size(); i++) {
			addAutoListInfo(infos, numbers, calls.get(i).number, calls.get(i).name);
		}

		Debug.Log(logTag, "getAutoListInfos size=" + infos.size());
		return infos;
	}

	private static void addAutoListInfo(Vector<String> infos, Vector<String> numbers, String number, String name) {
		number = filterNumber(number);
		if (number == null || number.length() == 0 || numbers.contains(number)) {
			return;
		}
		numbers.add(number);
		if (name != null && name.trim().length() > 0) {
			infos.add(number + " " + name.trim());
		} else {
			infos.add(number);
		}
	}

	/**
	 * Removes what keeps a number from matching the lists: separators (spaces, '-', '(', ')'), the
	 * "+86" country prefix and an MMS address type suffix ("/TYPE=PLMN"). null stays null.
	 */
	public static String filterNumber(String number) {
		if (number == null) {
			return null;
		}
		int slash = number.indexOf('/');
		if (slash >= 0) {
			number = number.substring(0, slash);
		}
		number = number.replaceAll("[\\s\\-()]", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number;
	}

	/**
	 * True for digits with an optional leading '+'; separators (spaces, '-') are allowed.
	 */
	public static boolean IsPhoneNumber(String number) {
		if (number == null) {
			return false;
		}
		return number.matches("\\+?[0-9][0-9 \\-]*");
	}

	/**
	 * The decimal value of str; 0 for null or anything that is not a whole number.
	 */
	public static long StrToLong(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			Debug.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time (local time zone); 0 when it does not parse.
	 */
	public static long StrToTimestamp(String time) {
		if (time == null) {
			return 0;
		}
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim());
			return date.getTime();
		} catch (ParseException e) {
			Debug.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * The current local time in the given SimpleDateFormat pattern.
	 */
	public static String getCurrDateTime(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	/**
	 * The bytes of a stored MMS (Base64 text); null when str is null or not Base64.
	 */
	public static byte[] DecodeToBytes(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Extracts every entry of the zip file into outDir (created when missing).
	 */
	public static void UnZipFolder(String zipFile, String outDir) throws IOException {
		File out = new File(outDir);
		if (!out.exists()) {
			out.mkdirs();
		}
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[32 * 1024];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(out, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				OutputStream os = new FileOutputStream(file);
				try {
					int len;
					while ((len = zis.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.flush();
				} finally {
					os.close();
				}
				Debug.Log(logTag, "UnZipFolder " + file.getAbsolutePath());
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * The extension of the file name without the dot ("zip" for "/a/b.zip"); "" when none.
	 */
	public static String extractFileExt(String fname) {
		String name = extractFileName(fname);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * The part after the last '/' of a path or URL ("b.zip" for "/a/b.zip"); "" for null.
	 */
	public static String extractFileName(String fname) {
		if (fname == null) {
			return "";
		}
		return fname.substring(fname.lastIndexOf('/') + 1);
	}

	/**
	 * A byte count in units of 1024 with two decimals: 512 gives "512", 1536 gives "1.50K", then
	 * M, G and T. The caller adds the "B".
	 */
	public static String formatKMGT(long size) {
		final String[] units = { "", "K", "M", "G", "T" };
		double value = size;
		int i = 0;
		while (Math.abs(value) >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		if (i == 0) {
			return String.valueOf(size);
		}
		return String.format("%.2f%s", value, units[i]);
	}
}
