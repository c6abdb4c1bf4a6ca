package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launchMakesFoldersAndUnzipsTemplates() {
		host.waitFor(500);
		assertTrue(new java.io.File(sd("TabletAuthor/MyTemplate")).isDirectory());
		assertTrue(new java.io.File(sd("TabletAuthor/DesignTemplate/.nomedia/Sample/Sample.LFD.png")).isFile());
	}

	@Test
	public void setOrientation() {
		String id = host.exec("ScreenOrientationPlugin", "setOrientation", "[\"portrait\"]");
		assertEquals("success", host.results(id).get(0).message);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
	}
}
