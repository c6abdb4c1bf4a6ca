/*
 * Launches the gallery through GalleryLauncher with a JSON argument array, then taps views by name
 * through the host. It checks what the screen shows and the JSON list returned on the launch
 * callback. Media files are first written under the test storage, in DCIM, Movies and the template
 * folder.
 */
package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.etabauthor.application.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The gallery screen opened by GalleryLauncher. */
public class GalleryTest extends AppTestCase {

	/**
	 * Set by launch and read by answer, so answer always refers to the most recent launch.
	 */
	private String callbackId;

	private GalleryActivity launch(String args) {
		callbackId = host.exec("GalleryLauncher", "launchGallery", args);
		// The pause lets the new activity come to the top before it is fetched.
		host.waitFor(300);
		return (GalleryActivity) host.top();
	}

	private JSONArray answer() throws Exception {
		// Waits up to five seconds for one result and parses its message as the returned list.
		List<Host.Result> results = host.await(callbackId, 1, 5000);
		return new JSONArray(results.get(0).message);
	}

	private String text(GalleryActivity gallery, int id) {
		return ((TextView) gallery.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsTabsThumbnailsAndDurations() throws Exception {
		// One template, one image and one video, so each tab has exactly one item.
		Media.image(new File(sd("TabletAuthor/MyTemplate/Promo/Promo.LFD.png")), 16, 9);
		Media.image(new File(sd("DCIM/a.png")), 64, 48);
		Media.video(new File(sd("Movies/clip.mp4")), 2000);
		// With "0" as the second argument all three tabs show, with the template tab selected
		// first, and "landscape" locks the screen to sensor landscape.
		GalleryActivity gallery = launch("[0,\"0\",\"5\",\"landscape\"]");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, gallery.getRequestedOrientation());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.tab).getVisibility());
		assertTrue(gallery.myTemplateBtn.isSelected());
		assertEquals(1, gallery.libFrag.mAdapter.getCount());
		// Switching tabs and then waiting lets the thumbnail, which is loaded off the UI thread,
		// reach the view.
		host.tap("gallaryImg", 0);
		host.waitFor(300);
		assertTrue(((ImageView) gallery.findViewById(R.id.th_thumb)).getDrawable() instanceof BitmapDrawable);
		host.tap("gallaryVdo", 0);
		// The 2000 ms clip shows as two seconds.
		assertEquals("00h:00m:02s", text(gallery, R.id.txtDuration));
	}

	@Test
	public void singleKindGalleriesHaveNoTabsAndEmptyOnesSayIt() {
		// With "2" only videos are offered, so there are no tabs; since there are no videos, the
		// empty-video text and the background show.
		GalleryActivity gallery = launch("[0,\"2\",\"5\",\"portrait\"]");
		assertEquals(View.GONE, gallery.findViewById(R.id.tab).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.main_backgroundImage).getVisibility());
		assertEquals(gallery.getString(R.string.No_Video), text(gallery, R.id.textview_img));
	}

	@Test
	public void selectingCountsAcrossTabsAndEnablesAdd() throws Exception {
		Media.image(new File(sd("DCIM/a.png")), 64, 48);
		Media.video(new File(sd("Movies/clip.mp4")), 2000);
		// Add stays off until something is picked.
		GalleryActivity gallery = launch("[0,\"1\",\"5\",\"landscape\"]");
		assertFalse(gallery.mAddImageView.isEnabled());
		host.tap("th_thumb", 0);
		// The count text is the first string, a space, the count, a space and the second string.
		assertEquals(gallery.getString(R.string.selected_first) + " 1 " + gallery.getString(R.string.selected_sec), text(gallery, R.id.selTxt));
		assertTrue(gallery.mAddImageView.isEnabled());
		// Unticking the only pick drops the count to zero and turns add off again.
		host.tap("th_checkBox", 0);
		assertFalse(gallery.mAddImageView.isEnabled());
	}

	@Test
	public void largeImageIsRefused() throws Exception {
		// Padding of 21 * 1024 * 1024 = 22020096 bytes makes the file big enough to be refused
		// when picked.
		Media.paddedPng(new File(sd("DCIM/huge.png")), 21 * 1024 * 1024);
		GalleryActivity gallery = launch("[0,\"1\",\"5\",\"landscape\"]");
		host.tap("th_thumb", 0);
		assertEquals(gallery.getString(R.string.unsupported_high_resolution), host.dialogMessage());
		assertFalse(gallery.mAddImageView.isEnabled());
	}

	@Test
	public void moreThanTheLimitIsRefusedWithItsAlert() throws Exception {
		Media.image(new File(sd("DCIM/a.png")), 8, 8);
		Media.image(new File(sd("DCIM/b.png")), 8, 8);
		// The third argument "1" caps the picks, so picking two and tapping add brings the alert
		// and no result, and the gallery stays open.
		GalleryActivity gallery = launch("[0,\"1\",\"1\",\"landscape\"]");
		host.tap("th_thumb", 0);
		host.tap("th_thumb", 1);
		host.tap("addGalleryImage", 0);
		assertEquals("You can't add more than 1 images.", host.dialogMessage());
		assertTrue(host.results(callbackId).isEmpty());
		assertEquals(gallery, host.top());
	}

	@Test
	public void addReturnsPathsAndThumbnails() throws Exception {
		File image = Media.image(new File(sd("DCIM/a.png")), 64, 48);
		File video = Media.video(new File(sd("Movies/clip.mp4")), 2000);
		Media.image(new File(sd("TabletAuthor/MyTemplate/Promo/Promo.LFD.png")), 16, 9);
		// With "-1", three picks from three tabs are all returned.
		launch("[0,\"0\",\"-1\",\"landscape\"]");
		host.tap("gallaryImg", 0);
		host.tap("th_thumb", 0);
		host.tap("gallaryVdo", 0);
		host.tap("th_thumb", 0);
		host.tap("gallaryTemplate", 0);
		host.tap("th_thumb", 0);
		host.tap("addGalleryImage", 0);
		JSONArray answer = answer();
		// Entries come in pick order: image, video, then template, each path tagged with its kind
		// after a slash.
		assertEquals(answer.toString(), 3, answer.length());
		JSONObject first = answer.getJSONObject(0);
		assertEquals(image.getPath() + "/image", first.getString("actualPath"));
		assertTrue(new File(first.getString("thumbPath")).isFile());
		assertEquals(video.getPath() + "/video", answer.getJSONObject(1).getString("actualPath"));
		assertTrue(new File(answer.getJSONObject(1).getString("thumbPath")).isFile());
		// The template's path drops its .png ending but keeps the .LFD part.
		assertEquals(sd("TabletAuthor/MyTemplate/Promo/Promo.LFD/template"), answer.getJSONObject(2).getString("actualPath"));
		// A successful add closes the gallery, leaving MainActivity on top.
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void editModeRescalesTheImage() throws Exception {
		Media.image(new File(sd("DCIM/a.png")), 64, 48);
		// The extra "32" and "20" make the picked 64x48 image be written under MobileAuthor/temp
		// scaled to 32x20, which does not keep its aspect ratio.
		launch("[0,\"1\",\"1\",\"landscape\",\"32\",\"20\"]");
		host.tap("th_thumb", 0);
		host.tap("addGalleryImage", 0);
		String path = answer().getJSONObject(0).getString("actualPath");
		assertEquals(sd("MobileAuthor/temp/a.png/image"), path);
		android.graphics.Bitmap scaled = android.graphics.BitmapFactory.decodeFile(sd("MobileAuthor/temp/a.png"));
		assertEquals(32, scaled.getWidth());
		assertEquals(20, scaled.getHeight());
	}

	@Test
	public void backAndHomeReturnAnEmptyList() throws Exception {
		Media.image(new File(sd("DCIM/a.png")), 8, 8);
		launch("[0,\"1\",\"5\",\"landscape\"]");
		host.tap("th_thumb", 0);
		// Both the system back and the back button answer with an empty list, even when a pick has
		// been made.
		host.back();
		assertEquals(0, answer().length());
		launch("[0,\"1\",\"5\",\"landscape\"]");
		host.tap("backButton", 0);
		assertEquals(0, answer().length());
	}

	@Test
	public void wifiOffShowsThePopupWithSettings() {
		// With Wi-Fi reported off, the gallery opens a popup whose button sends the Wi-Fi settings
		// intent.
		host.wifi(false);
		launch("[0,\"1\",\"5\",\"landscape\"]");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		host.tap("btn_wifisetting", 0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, host.otherIntents().get(0).getAction());
	}
}
