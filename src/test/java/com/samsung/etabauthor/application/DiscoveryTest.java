/*
 * Starts several displays on separate loopback addresses and runs auto-discovery through
 * NetworkServiceHandler. It reads the single JSON array that discovery answers with, then checks
 * that stopping discovery removes its service.
 */
package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.samsung.etabauthor.application.service.AutoDiscoverDeviceListService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import stubs.DisplayStub;

/**
 * Discovery of displays announcing themselves on this machine (the group routed through lo, as
 * .ci/run sets up).
 */
public class DiscoveryTest extends AppTestCase {

	private final List<DisplayStub> displays = new ArrayList<DisplayStub>();

	private void display(String name, String type, String status, String address) throws Exception {
		DisplayStub display = new DisplayStub(name, type, status, InetAddress.getByName(address));
		display.start();
		displays.add(display);
	}

	/**
	 * Runs even when an assertion fails, so no display outlives its test.
	 */
	@After
	public void stopDisplays() {
		for (DisplayStub display : displays) {
			display.stop();
		}
	}

	@Test
	public void displaysHeardAreListedByNameWithoutType03() throws Exception {
		// Of the three displays, Lobby has type "0X03" and must be left out, and Alpha reports
		// status "1".
		display("Zulu", "0X01", "0", "127.0.0.2");
		display("Lobby", "0X03", "0", "127.0.0.3");
		display("Alpha", "0X01", "1", "127.0.0.4");
		String id = host.exec("NetworkServiceHandler", "startAutoDiscSrvc", "[]");
		// Discovery may take a while to hear every display, hence the 20-second wait.
		JSONArray list = new JSONArray(host.await(id, 1, 20000).get(0).message);
		// Two of the three remain with Alpha first, so the list is sorted by name rather than kept
		// in start order.
		assertEquals(2, list.length());
		JSONObject alpha = list.getJSONObject(0);
		assertEquals("Alpha", alpha.getString("device_name"));
		assertEquals("127.0.0.4", alpha.getString("device_ip"));
		// Status "1" shows up as connect_status true.
		assertEquals(true, alpha.getBoolean("connect_status"));
		assertEquals(0, alpha.getInt("network_type"));
		assertEquals("Zulu", list.getJSONObject(1).getString("device_name"));

		host.exec("NetworkServiceHandler", "stopAutoDiscSrvc", "[]");
		assertNull(host.service(AutoDiscoverDeviceListService.class));
	}
}
