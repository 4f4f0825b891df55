package host;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the phone the app runs on, for the start command and the tests: a mounted storage
 * card and the number data libraries that the app's update would have installed.
 */
public class Device {

	/** Sample number data (lop.dat, xcm.dat), as the library update unpacks them. */
	public static final File LIB_DATA = new File("stubs/data/lib");

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Lets bindService reach the app's services as the system would: each service of the manifest
	 * is created and its onBind binder handed to the connections that bind it.
	 */
	public static void bindServices(Application app) throws Exception {
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : services) {
			Intent intent = new Intent().setClassName(app, info.name);
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), service.onBind(intent));
		}
	}

	/**
	 * Lets broadcasts reach the manifest's receivers as the system routes them: by each intent filter
	 * with its priority and data type (Robolectric registers a manifest receiver under its actions only).
	 */
	public static void routeBroadcasts(Application app) throws Exception {
		PackageManager pm = app.getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
			for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
				if (w.broadcastReceiver.getClass().getName().equals(info.name))
					app.unregisterReceiver(w.broadcastReceiver);
			}
			BroadcastReceiver receiver = Class.forName(info.name).asSubclass(BroadcastReceiver.class).newInstance();
			for (IntentFilter filter : Shadows.shadowOf(pm).getIntentFiltersForReceiver(new ComponentName(app, info.name)))
				app.registerReceiver(receiver, filter);
		}
	}

	/** Copies the sample data into the app's lib dir (files dir + "/lib"). */
	public static void installLib(Context context) throws IOException {
		File dir = new File(context.getFilesDir(), "lib");
		dir.mkdirs();
		for (File f : LIB_DATA.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
