package com.samsung.etabauthor.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.samsung.etabauthor.application.host.Host;
import com.samsung.etabauthor.application.manager.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A schedule's contents sent to the display, and the display's contents brought back. */
public class TransferTest extends DisplayTestCase {

	private String uploadList(File... files) {
		StringBuilder json = new StringBuilder("[");
		for (File file : files) {
			json.append(json.length() > 1 ? "," : "").append('"').append(file.getPath()).append('"');
		}
		return call("uploadDataList", json.append(']').toString());
	}

	private static File file(File file, int size) throws Exception {
		return Media.write(file, new byte[size]);
	}

	@Test
	public void scheduleContentsAreSentWithProgress() throws Exception {
		startDisplay("Hall");
		connect();
		File image = Media.image(new File(sd("TabletAuthor/MySchedule/a.png")), 64, 48);
		File video = Media.video(new File(sd("TabletAuthor/MySchedule/b.mp4")), 3000);
		assertEquals("true", uploadList(image, video));
		String id = host.exec("NetworkServiceHandler", "startUploading", "[]");
		List<Host.Result> results = host.await(id, 3, 10000);
		while (results.get(results.size() - 1).keepCallback) {
			results = host.await(id, results.size() + 1, 10000);
		}
		assertEquals("100", results.get(results.size() - 2).message);
		assertEquals("true", results.get(results.size() - 1).message);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(held("schedule/a.png").toPath()));
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(held("schedule/b.mp4").toPath()));
	}

	@Test
	public void resetListSendsNothingAndFullDisplayRefuses() throws Exception {
		startDisplay("Hall");
		display.freeSpace = 1000;
		connect();
		assertEquals("true", uploadList(file(new File(sd("big.mp4")), 5000)));
		assertEquals("0X6001", call("startUploading", "[]"));
		assertFalse(held("schedule/big.mp4").exists());
		assertEquals("true", call("resetUploadList", "[]"));
		assertEquals("true", call("startUploading", "[]"));
	}

	@Test
	public void replaceOldScheduleEmptiesTheDisplaysSchedule() throws Exception {
		startDisplay("Hall");
		file(held("schedule/old.mp4"), 10);
		connect();
		assertEquals("true", call("replaceOldSchedule", "[]"));
		assertFalse(held("schedule/old.mp4").exists());
	}

	@Test
	public void cancelStopsTheUploadAndTheDisplayDropsThePartialFile() throws Exception {
		startDisplay("Hall");
		display.rate = 200000;
		connect();
		uploadList(file(new File(sd("long.mp4")), 2000000));
		String id = host.exec("NetworkServiceHandler", "startUploading", "[]");
		host.await(id, 1, 10000);
		host.exec("NetworkServiceHandler", "cancelUploadTask", "\"1\"");
		host.waitFor(1000);
		assertFalse(held("schedule/long.mp4").exists());
		assertFalse(held("schedule/long.mp4.part").exists());
		for (Host.Result result : host.results(id)) {
			assertFalse(result.message.equals("true"));
		}
	}

	@Test
	public void downloadBringsTheScheduleBack() throws Exception {
		startDisplay("Hall");
		File held = file(held("schedule/c.mp4"), 30000);
		connect();
		String id = host.exec("NetworkServiceHandler", "startDownloading", "\"" + IP + "\"");
		List<Host.Result> results = host.await(id, 2, 10000);
		while (results.get(results.size() - 1).keepCallback) {
			results = host.await(id, results.size() + 1, 10000);
		}
		assertEquals("true", results.get(results.size() - 1).message);
		assertArrayEquals(Files.readAllBytes(held.toPath()), Files.readAllBytes(new File(sd("MobileAuthor/c.mp4")).toPath()));
		assertTrue(DataManager.getInstance().isDownloaded());
		assertEquals("1", host.results(host.exec("UtilityManagerHandler", "isImportRequired", "[]")).get(0).message);
	}

	@Test
	public void downloadThatDoesNotFitIsRefused() throws Exception {
		startDisplay("Hall");
		file(held("schedule/c.mp4"), 30000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		connect();
		assertEquals("0X6001", call("startDownloading", "\"" + IP + "\""));
		assertFalse(new File(sd("MobileAuthor/c.mp4")).exists());
	}

	@Test
	public void cancelStopsTheDownloadAndRemovesItsFiles() throws Exception {
		startDisplay("Hall");
		display.rate = 200000;
		file(held("schedule/long.mp4"), 2000000);
		connect();
		String id = host.exec("NetworkServiceHandler", "startDownloading", "\"" + IP + "\"");
		host.await(id, 1, 10000);
		assertEquals("false", call("cancelDownloadTask", "[]"));
		assertFalse(new File(sd("MobileAuthor/long.mp4")).exists());
	}
}
