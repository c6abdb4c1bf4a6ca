package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Images and videos sent from the gallery to the display for mobile play, and listed back. */
public class MobilePlayTest extends DisplayTestCase {

	private String callbackId;

	private GalleryActivity sendFromGallery(String instantPlay, File... images) throws Exception {
		connect();
		callbackId = host.exec("NetworkServiceHandler", "launchGallery", "\"0," + instantPlay + "\"");
		host.waitFor(300);
		GalleryActivity gallery = (GalleryActivity) host.top();
		for (int i = 0; i < images.length; i++) {
			host.tap("th_thumb", i);
		}
		host.tap("uploadImage", 0);
		host.waitFor(500);
		return gallery;
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void sentContentsReturnToThePageForInstantPlay() throws Exception {
		startDisplay("Hall");
		File image = Media.image(new File(sd("DCIM/a.png")), 64, 48);
		GalleryActivity gallery = sendFromGallery("true", image);
		assertEquals(View.GONE, gallery.myTemplateBtn.getVisibility());
		JSONObject answer = new JSONObject(host.await(callbackId, 1, 15000).get(0).message);
		assertEquals("true", answer.getString("InstantPlay"));
		JSONObject sent = answer.getJSONArray("ContentList").getJSONObject(0);
		assertEquals(image.getPath(), sent.getString("actualPath"));
		assertTrue(new File(sent.getString("thumbPath")).isFile());
		assertArrayEquals(image, held("mobile/a.png"));
		assertEquals(1, held("mobile/.thumbs/a.png").list().length);
		assertTrue(host.top() instanceof MainActivity);
	}

	private static void assertArrayEquals(File expected, File actual) throws Exception {
		org.junit.Assert.assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}

	@Test
	public void withoutInstantPlayTheGalleryStaysAndSaysSent() throws Exception {
		startDisplay("Hall");
		GalleryActivity gallery = sendFromGallery("false", Media.image(new File(sd("DCIM/a.png")), 64, 48));
		host.waitFor(1000);
		assertEquals(gallery.getString(R.string.sent_to_signage), ShadowToast.getTextOfLatestToast());
		assertEquals(gallery, host.top());
	}

	@Test
	public void fullDisplayOrRemovedUsbIsReported() throws Exception {
		startDisplay("Hall");
		display.freeSpace = 10;
		GalleryActivity gallery = sendFromGallery("true", Media.image(new File(sd("DCIM/a.png")), 64, 48));
		host.waitFor(500);
		assertEquals(gallery.getString(R.string.disk_space_error), host.dialogMessage());
		host.dialog();

		display.freeSpace = 1L << 30;
		display.command("usb out");
		host.tap("th_thumb", 0);
		host.tap("uploadImage", 0);
		host.waitFor(1000);
		assertEquals(gallery.getString(R.string.usb_removed_from_device), host.dialogMessage());
		host.dialog();
		host.waitFor(500);
		assertFalse(popup().isShowing());
		assertFalse(held("mobile/a.png").exists());
	}

	@Test
	public void cancelInThePopupStopsTheSend() throws Exception {
		startDisplay("Hall");
		display.rate = 100000;
		sendFromGallery("true", Media.paddedPng(new File(sd("DCIM/big.png")), 1000000));
		assertTrue(host.tap("btn_cancel", 0));
		host.waitFor(1000);
		assertFalse(popup().isShowing());
		assertFalse(held("mobile/big.png").exists());
		assertFalse(held("mobile/big.png.part").exists());
	}

	@Test
	public void lostConnectionDuringTheSendIsReported() throws Exception {
		startDisplay("Hall");
		display.rate = 100000;
		GalleryActivity gallery = sendFromGallery("true", Media.paddedPng(new File(sd("DCIM/big.png")), 1000000));
		display.stop();
		host.waitFor(1000);
		assertEquals(gallery.getString(R.string.unable_to_send), ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.ProgressWindow.isShowing());
	}

	@Test
	public void playListBringsThumbnailsAndItsContentsPlay() throws Exception {
		startDisplay("Hall");
		Media.image(held("mobile/x.png"), 32, 32);
		File thumb = Media.image(held("mobile/.thumbs/x.png/x_1.png"), 8, 8);
		connect();
		JSONObject list = new JSONObject(call("downloadMobilePlay", "[]"));
		assertEquals("1", list.getString("GALLARY_COUNT"));
		assertEquals("[x.png]", list.getString("GALLARY_PATHLIST"));
		assertEquals("[" + sd("MobileAuthor/MobilePlay/x_1.png") + "]", list.getString("GALLARY_LIST"));
		assertArrayEquals(thumb, new File(sd("MobileAuthor/MobilePlay/x_1.png")));
		assertEquals("true", call("playerCmd", "\"5012>>>>x.png\""));
		assertEquals("x.png", call("currentPlayingContent", "[]"));
	}
}
