/*
 * Each test or start calls prepare first for a fresh device, then installApp for each app, then
 * idleUntil to wait for work the app does on other threads. prepare wipes the backup root on the
 * host disk and clears ConfigManager's singleton, so nothing carries over from an earlier test in
 * the same JVM. APKs are built by running aapt against FRAMEWORK_RES, so aapt must be on the PATH
 * and that file must exist. useStandInServer keeps one StandInServer for the whole JVM.
 */
package BandB.Tool.QuickUninstaller;

import static org.robolectric.Shadows.shadowOf;

import BandB.Tool.QuickUninstaller.Util.ConfigManager;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The device's part, for the start and the tests, in Robolectric: a mounted SD card, INTERNET
 * granted as at install, installed apps with real APK files, and the JVM pointed at the stand-in
 * server in stubs/ through its proxy setting.
 */
public class Device {
	static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
	/**
	 * Stays 0 until the first useStandInServer call.
	 */
	private static int serverPort;

	/** A new device: an empty SD card mounted, INTERNET granted, the app's config read afresh. */
	public static Application prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With this state, MediaListener.isSDCardAvailable reports true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app takes its SD card root once per process
		File card = new File(Settings.APK_BACKUP_ROOT);
		if (card.exists()) {
			// Files.walk lists each directory before its contents; the reverse order deletes the
			// contents first, so each directory is empty by its turn (card/a/b.apk goes before
			// card/a).
			try (Stream<Path> files = Files.walk(card.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// Recreated empty, so every test starts with no backups.
		card.mkdirs();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// ConfigManager keeps the first Context it is given for the whole process
		Field instance = ConfigManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return app;
	}

	/** Starts the stand-in server once and sends the JVM's HTTP through it. */
	public static void useStandInServer() throws Exception {
		// Only the first call starts the server; later calls just set the proxy properties again.
		if (serverPort == 0) {
			serverPort = StandInServer.start(0);
		}
		// These JVM properties route plain-HTTP URL connections through the server; HTTPS uses
		// separate properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverPort));
	}

	/** Builds a real APK of the given size with aapt, dated lastModified. */
	public static File makeApk(File dir, String packageName, int versionCode, String versionName,
			String label, int size, long lastModified) throws Exception {
		// Each call uses a new temporary directory, which is not deleted.
		File work = Files.createTempDirectory("apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
				+ versionName + "\"><application android:label=\"" + label + "\"/></manifest>");
		File assets = new File(work, "assets");
		assets.mkdir();
		// The random bytes are seeded by size, so the same size gives the same bytes on every run.
		// Random data barely compresses, so the APK grows by about size bytes; 180000 gives
		// roughly a 180 KB file.
		byte[] filler = new byte[size];
		new Random(size).nextBytes(filler);
		try (FileOutputStream out = new FileOutputStream(new File(assets, "filler"))) {
			out.write(filler);
		}
		dir.mkdirs();
		File apk = new File(dir, packageName + ".apk");
		// -M names the manifest, -A the assets, -I the framework resources to link against and -F
		// the output, while -f overwrites an existing file. inheritIO shows aapt's messages on the
		// console.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
				"-I", FRAMEWORK_RES, "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0 || !apk.exists()) {
			throw new IllegalStateException("aapt could not build " + apk);
		}
		// Set after aapt writes the file, which would otherwise carry the time of the build.
		apk.setLastModified(lastModified);
		return apk;
	}

	/** Installs an app with a launcher activity, its APK file made as makeApk does. */
	public static PackageInfo installApp(String packageName, String label, int versionCode, String versionName,
			int size, long lastModified) throws Exception {
		File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("data-app").toFile();
		File apk = makeApk(dir, packageName, versionCode, versionName, label, size, lastModified);
		// The PackageInfo is filled by hand; sourceDir points at the real APK, so backups copy an
		// actual file.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = label;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(info);
		// A MAIN/LAUNCHER filter is registered so that queryIntentActivities returns the app, as
		// the default list expects.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		return info;
	}

	/** Runs the main looper until the condition holds, as work of other threads comes in. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 1000 rounds of 10 ms sleep, about 10 seconds plus idle time. Each idle
		// runs the main-thread work that other threads have posted, such as runOnUiThread from the
		// load thread.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
