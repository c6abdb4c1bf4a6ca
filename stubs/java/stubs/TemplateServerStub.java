package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the template server that the app downloads design templates from: a small HTTP
 * server on this machine that serves the files of a folder, by the path of the address asked
 * for. The app reaches it as an HTTP proxy (http.proxyHost and http.proxyPort), so the address
 * in the app stays as it is.
 *
 * <pre>java -cp target/test-classes stubs.TemplateServerStub &lt;port&gt; &lt;folder&gt;</pre>
 */
public class TemplateServerStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("serving " + args[1] + " on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				try {
					Files.copy(file.toPath(), out);
				} finally {
					out.close();
				}
			}
		});
		// Each request on its own thread: the app opens a second connection while its first is open.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}
}
