package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.etabauthor.application.host.Host;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.service.ConnectionService;
import com.samsung.etabauthor.application.utils.Utils;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

/** Connecting to a display, driving its player and reading its state. */
public class ConnectionTest extends DisplayTestCase {

	@Test
	public void connectRecordsTheDisplayAndKeepsTheCallback() throws Exception {
		startDisplay("Lobby");
		String id = host.exec("NetworkServiceHandler", "expressConnect", "\"" + IP + "\"");
		// The first answer must be "true" with the callback kept, and the connection must be
		// recorded both in Utils' statics and in DataManager.
		Host.Result result = host.await(id, 1, 10000).get(0);
		assertEquals("true", result.message);
		assertTrue(result.keepCallback);
		assertEquals(IP, Utils.CONNECTED_IP);
		assertEquals("Lobby", Utils.DEVICE_NAME);
		assertEquals("Lobby", DataManager.getInstance().getDeviceName());
	}

	@Test
	public void displayHeldByAnotherTabletOrAbsentRefuses() throws Exception {
		startDisplay("Hall");
		Socket other = new Socket(InetAddress.getByName(IP), display.msgPort, InetAddress.getByName("127.0.0.7"), 0);
		// Thirteen bytes: three ints and then one character, in big-endian order, which is
		// ByteBuffer's default.
		other.getOutputStream().write(ByteBuffer.allocate(13).putInt(0x1004).putInt(1).putInt(0).put((byte) '0').array());
		// Waiting for the full reply, a 12-byte header plus "true>>>>Hall", makes sure the display
		// has taken this client before the app tries.
		new DataInputStream(other.getInputStream()).readFully(new byte[12 + "true>>>>Hall".length()]);
		assertEquals("6005", call("manualConnect", "\"" + IP + "\""));
		other.close();
		assertEquals("false", call("manualConnect", "\"127.0.0.9\""));
		// Once the other client has left, connecting works, and connecting a second time still
		// answers "true".
		connect();
		connect();
	}

	@Test
	public void displayDisconnectingIsBroadcast() throws Exception {
		startDisplay("Foyer");
		connect();
		display.command("disconnect");
		host.waitFor(500);
		// Whether the display sends disconnect or simply stops, the app shows the same
		// disconnected message within about 500 ms.
		assertEquals(main.getString(R.string.disconneced), host.dialogMessage());
	}

	@Test
	public void displayClosingIsBroadcast() throws Exception {
		startDisplay("Foyer");
		connect();
		display.stop();
		host.waitFor(500);
		assertEquals(main.getString(R.string.disconneced), host.dialogMessage());
	}

	@Test
	public void stopNetworkServiceDisconnectsAndStopsTheService() throws Exception {
		startDisplay("Atrium");
		connect();
		assertEquals("true", call("stopNetworkService", "[]"));
		host.waitFor(500);
		assertNull(host.service(ConnectionService.class));
		// A stop that the page asks for shows no disconnected dialog, unlike a loss on the
		// display's side.
		assertNull(host.dialogMessage());
	}

	@Test
	public void playerCommandsPlayWhatTheDisplayHolds() throws Exception {
		startDisplay("Stage");
		// Two one-second clips in the display's schedule folder give the player something to name
		// and move between.
		Media.video(held("schedule/a.mp4"), 1000);
		Media.video(held("schedule/b.mp4"), 1000);
		connect();
		assertEquals("true", call("playerCmd", "\"5012>>>>b.mp4\""));
		assertEquals("b.mp4", call("currentPlayingContent", "[]"));
		assertEquals("true", call("playerCmd", "\"5021\""));
		// After b.mp4, "5021" leaves a.mp4 playing, and naming a clip the display lacks answers
		// "6011".
		assertEquals("a.mp4", call("currentPlayingContent", "[]"));
		assertEquals("6011", call("playerCmd", "\"5012>>>>missing.mp4\""));
		assertEquals("true", call("playerCmd", "\"5030>>>>40\""));
		// The same command is accepted with 40 and refused with "6006" at 400.
		assertEquals("6006", call("playerCmd", "\"5030>>>>400\""));
	}

	@Test
	public void firmwareAndStorage() throws Exception {
		startDisplay("Office");
		display.firmware = "2.5";
		connect();
		// The version the display reports comes back as the answer, and the chosen storage is kept
		// in DataManager.
		assertEquals("2.5", call("updateFirmwareInfo", "[]"));
		assertEquals("true", call("setDeviceStorageOption", "\"USB\""));
		assertEquals("USB", DataManager.getInstance().getCurrentStorageLoc());
	}
}
