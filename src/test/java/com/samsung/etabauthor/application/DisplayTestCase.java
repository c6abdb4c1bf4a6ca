package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;

import com.samsung.etabauthor.application.utils.Utils;

import org.junit.After;

import java.io.File;
import java.net.InetAddress;

import stubs.DisplayStub;

/** The app connected to a display stand-in on this machine. */
public abstract class DisplayTestCase extends AppTestCase {

	protected static final String IP = "127.0.0.5";
	protected DisplayStub display;

	protected DisplayStub startDisplay(String name) throws Exception {
		display = new DisplayStub(name, "0X01", "0", InetAddress.getByName(IP));
		// Each display name gets its own folder under target/displays, wiped before start so files
		// from an earlier run don't show up.
		display.folder = new File("target/displays/" + name).getAbsoluteFile();
		Utils.deleteFiles(display.folder.getPath());
		display.start();
		return display;
	}

	protected File held(String path) {
		return new File(display.folder, path);
	}

	protected void connect() {
		// Fails the test at once unless the first answer to manualConnect is "true".
		assertEquals("true", host.await(host.exec("NetworkServiceHandler", "manualConnect", "\"" + IP + "\""), 1, 10000).get(0).message);
	}

	/** The last answer that the page got for the call, waiting for it where needed. */
	protected String call(String action, String args) {
		String id = host.exec("NetworkServiceHandler", action, args);
		return host.await(id, 1, 15000).get(0).message;
	}

	@After
	public void stopDisplay() {
		// Tests that never call startDisplay leave the field null.
		if (display != null) {
			display.stop();
		}
	}
}
