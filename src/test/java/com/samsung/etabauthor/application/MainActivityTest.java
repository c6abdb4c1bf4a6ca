package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.samsung.etabauthor.application.host.Host;
import com.samsung.etabauthor.application.manager.DataManager;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

public class MainActivityTest extends AppTestCase {

	private int receiverCount() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver.getClass().getName().startsWith(MainActivity.class.getName())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void launchPreparesFoldersSplashPageTemplatesAndWakeLock() {
		assertTrue(new File(sd("TabletAuthor/MyTemplate")).isDirectory());
		assertTrue(new File(sd("TabletAuthor/MySchedule")).isDirectory());
		assertTrue(new File(sd("TabletAuthor/DesignTemplate")).isDirectory());
		assertEquals("file:///android_asset/www/index.html",
				shadowOf((CordovaWebView) main.findViewById(100)).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.waitFor(2500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(sd("TabletAuthor/DesignTemplate/.nomedia/Sample/Sample.LFD.png")).isFile());
		assertTrue(DataManager.getInstance().getAspectedImageWidthSize() > 0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertTrue(lock.isHeld());
		assertEquals(2, receiverCount());
	}

	@Test
	public void laterLaunchKeepsFilesAndDoesNotUnzipAgain() {
		host.waitFor(300);
		File mine = new File(sd("TabletAuthor/MyTemplate/Mine"));
		mine.mkdirs();
		File unzipped = new File(sd("TabletAuthor/DesignTemplate/.nomedia"));
		com.samsung.etabauthor.application.utils.Utils.deleteFiles(unzipped.getPath());
		host.stop();
		host = new Host();
		host.start();
		host.waitFor(300);
		assertTrue(mine.isDirectory());
		assertFalse(unzipped.exists());
	}

	@Test
	public void destroyRemovesTransferFoldersAndReleasesLock() {
		new File(sd("MobileAuthor/MobilePlay")).mkdirs();
		new File(sd("mAuthorThumb")).mkdirs();
		new File(sd("mAuthorVThumb")).mkdirs();
		host.stop();
		assertEquals(0, receiverCount());
		assertFalse(new File(sd("MobileAuthor")).exists());
		assertFalse(new File(sd("mAuthorThumb")).exists());
		assertFalse(new File(sd("mAuthorVThumb")).exists());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void setOrientation() {
		String id = host.exec("ScreenOrientationPlugin", "setOrientation", "[\"portrait\"]");
		assertEquals("success", host.results(id).get(0).message);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
		host.exec("ScreenOrientationPlugin", "setOrientation", "[\"landscape\"]");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		host.exec("ScreenOrientationPlugin", "setOrientation", "[\"unspecified\"]");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
	}
}
