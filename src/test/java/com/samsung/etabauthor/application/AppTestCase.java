/*
 * Before each test, points external storage at target/sdcard, empties it, clears the app's static
 * singletons and starts a Host whose MainActivity subclasses drive. After each test the host is
 * stopped.
 */
package com.samsung.etabauthor.application;

import com.samsung.etabauthor.application.host.Host;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.service.AutoDiscoverySrvcMgr;
import com.samsung.etabauthor.application.service.ServiceManager;
import com.samsung.etabauthor.application.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Starts the app as the host does, on a fresh external storage shared by every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	protected Host host;
	protected MainActivity main;

	@Before
	public void startApp() throws Exception {
		// Set before any class of the app reads it.
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// Wiping and then recreating the folder gives every test the same empty starting storage.
		Utils.deleteFiles(SDCARD.getPath());
		SDCARD.mkdirs();
		// These statics outlive a test; once they are cleared, each test's first getInstance
		// builds fresh objects tied to the new host.
		reset(DataManager.class, "instance");
		reset(AutoDiscoverySrvcMgr.class, "srvcMgr");
		reset(ServiceManager.class, "instance");
		host = new Host();
		main = host.start();
	}

	@After
	public void stopApp() {
		host.stop();
	}

	/**
	 * setAccessible lets reflection reach private statics, and null works as the target because
	 * the field is static.
	 */
	private static void reset(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected String sd(String path) {
		return new File(SDCARD, path).getPath();
	}
}
