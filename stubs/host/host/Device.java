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
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Stand-in for the phone the app runs on, for the start command and the tests: a mounted storage
 * card, the number data libraries that the app's update would have installed, and the network:
 * the interface server stand-in (stubs/server) as the HTTP proxy.
 */
public class Device {

	/** Sample number data (lop.dat, xcm.dat), as the library update unpacks them. */
	public static final File LIB_DATA = new File("stubs/data/lib");

	/**
	 * Starts the interface server stand-in once per JVM and makes it the JVM's HTTP proxy, so the
	 * app's URLs reach it as written; returns its port.
	 */
	public static synchronized int startServer() throws IOException {
		String port = System.getProperty("stubs.server.port");
		if (port == null) {
			port = String.valueOf(new StubServer().start());
			System.setProperty("stubs.server.port", port);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		return Integer.parseInt(port);
	}

	/**
	 * Lets the main looper run what the app's network threads post to it until done holds (at
	 * most 10 s); returns done's last answer.
	 */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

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
