package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a signage display on the local network, a device that is not rebuilt here. It
 * does the display's side of what the app does: it announces itself to the app's discovery.
 *
 * <pre>
 * java -cp target/test-classes stubs.DisplayStub &lt;name&gt; &lt;type&gt; &lt;status&gt; [--address 127.0.0.2]
 * </pre>
 *
 * Messages keep the framing that the app reads (see ConnectionService): a 12-byte header of three
 * big-endian ints (the code, whose hex digits are the code's text, the payload's length, 0), then
 * the UTF-8 payload, its fields separated by "&gt;&gt;&gt;&gt;". Announcements go on the loopback
 * interface only, so nothing leaves this machine; --address picks the loopback address that the
 * display speaks from, so that several displays on one machine are told apart.
 */
public class DisplayStub {

	static final String MULTICAST_GROUP = "235.5.5.5";
	static final int DISCOVERY_PORT = 58581;
	static final int AUTO_DISCOVERY = 0x1001;

	final String name;
	final String type;
	final String status;
	final InetAddress address;
	private volatile boolean running = true;
	private Thread announcer;

	public DisplayStub(String name, String type, String status, InetAddress address) {
		this.name = name;
		this.type = type;
		this.status = status;
		this.address = address;
	}

	public static void main(String[] args) throws Exception {
		InetAddress address = InetAddress.getLoopbackAddress();
		for (int i = 3; i + 1 < args.length; i += 2) {
			if (args[i].equals("--address")) {
				address = InetAddress.getByName(args[i + 1]);
			}
		}
		DisplayStub display = new DisplayStub(args[0], args[1], args[2], address);
		display.start();
		System.out.println("display " + display.name + " on " + address.getHostAddress());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("quit")) {
				display.stop();
				return;
			}
		}
		// Without a console it runs until it is stopped.
		Thread.sleep(Long.MAX_VALUE);
	}

	/** A message: the header, then the payload. */
	static byte[] frame(int code, String payload) {
		byte[] body = payload.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(12 + body.length).putInt(code).putInt(body.length).putInt(0).put(body).array();
	}

	public void start() throws IOException {
		final MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, 0));
		socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
		socket.setTimeToLive(1);
		announcer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress group = InetAddress.getByName(MULTICAST_GROUP);
					while (running) {
						byte[] data = frame(AUTO_DISCOVERY, name + ">>>>" + type + ">>>>" + status);
						socket.send(new DatagramPacket(data, data.length, group, DISCOVERY_PORT));
						Thread.sleep(1000);
					}
				} catch (IOException e) {
					System.err.println("announcing stopped: " + e.getMessage());
				} catch (InterruptedException e) {
					// stopped
				} finally {
					socket.close();
				}
			}
		}, "display-announcer");
		announcer.setDaemon(true);
		announcer.start();
	}

	public void stop() {
		running = false;
		if (announcer != null) {
			announcer.interrupt();
		}
	}
}
