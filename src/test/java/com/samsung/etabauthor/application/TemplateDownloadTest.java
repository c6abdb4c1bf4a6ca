package com.samsung.etabauthor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.etabauthor.application.host.Host;
import com.sun.net.httpserver.HttpServer;
import stubs.TemplateServerStub;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

/** Design templates: download from the template server's stand-in, unzip and abort. */
public class TemplateDownloadTest extends AppTestCase {

	private static final File TEMPLATES = new File("stubs/templates");
	private HttpServer server;

	private void proxyTo(HttpServer server) {
		this.server = server;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void downloadReportsProgressThenUnzips() throws Exception {
		proxyTo(TemplateServerStub.start(0, TEMPLATES));
		String id = host.exec("NetworkServiceHandler", "downloadFile", "[]");
		List<Host.Result> results = host.await(id, 3, 10000);
		assertEquals("100", results.get(0).message);
		assertTrue(results.get(0).keepCallback);
		assertEquals("SUCCESS00", results.get(1).message);
		assertEquals("SUCCESS01", results.get(2).message);
		assertTrue(new File(sd("TabletAuthor/DesignTemplate/Signage/Signage.LFD.png")).isFile());
	}

	@Test
	public void failedDownloadAnswersError() throws Exception {
		proxyTo(TemplateServerStub.start(0, new File("target/no-templates")));
		String id = host.exec("NetworkServiceHandler", "downloadFile", "[]");
		assertEquals("ERROR00", host.await(id, 1, 10000).get(0).message);
	}

	@Test
	public void abortStopsTheDownloadAndRemovesThePartialZip() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			// A slow network: 100 KB in 100 pieces over two seconds.
			exchange.sendResponseHeaders(200, 100000);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 100; i++) {
					out.write(new byte[1000]);
					out.flush();
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// the app closed the connection
			}
		});
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		proxyTo(slow);
		String id = host.exec("NetworkServiceHandler", "downloadFile", "[]");
		host.await(id, 1, 10000);
		File zip = new File(sd("TabletAuthor/DesignTemplate/Template.zip"));
		assertTrue(zip.isFile());
		host.exec("NetworkServiceHandler", "abortDownload", "[]");
		host.waitFor(300);
		List<Host.Result> results = host.results(id);
		assertEquals("ERROR01", results.get(results.size() - 1).message);
		assertFalse(zip.exists());
	}

	@Test
	public void abortBeforeTheServerAnswersInstallsNothing() throws Exception {
		final byte[] template = Files.readAllBytes(new File(TEMPLATES, "upload/SignageTV_Template.zip").toPath());
		HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		late.createContext("/", exchange -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			exchange.sendResponseHeaders(200, template.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(template);
			}
		});
		late.start();
		proxyTo(late);
		String id = host.exec("NetworkServiceHandler", "downloadFile", "[]");
		String abort = host.exec("NetworkServiceHandler", "abortDownload", "[]");
		host.waitFor(1500);
		assertTrue(host.results(abort).isEmpty());
		List<Host.Result> results = host.results(id);
		assertEquals("ERROR01", results.get(results.size() - 1).message);
		assertFalse(new File(sd("TabletAuthor/DesignTemplate/Signage")).exists());
	}

	@Test
	public void unzipFileUnpacksTheDownloadedTemplate() throws Exception {
		String missing = host.exec("NetworkServiceHandler", "unZipFile", "[]");
		assertEquals("ERROR02", host.await(missing, 1, 5000).get(0).message);
		File zip = new File(sd("TabletAuthor/DesignTemplate/SignageTV_Template.zip"));
		Files.copy(new File(TEMPLATES, "upload/SignageTV_Template.zip").toPath(), zip.toPath());
		String id = host.exec("NetworkServiceHandler", "unZipFile", "[]");
		assertEquals("SUCCESS00", host.await(id, 1, 5000).get(0).message);
		assertTrue(new File(sd("TabletAuthor/DesignTemplate/.nomedia/Signage/Signage.LFD.png")).isFile());
	}
}
