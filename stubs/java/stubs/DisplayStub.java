package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a signage display on the local network, a device that is not rebuilt here. It
 * does the display's side of what the app does: it announces itself to the app's discovery,
 * takes one tablet's connection on its message port, plays the contents that it holds, keeps the
 * files that it is sent and sends back the ones asked for on its data port.
 *
 * <pre>
 * java -cp target/test-classes stubs.DisplayStub &lt;name&gt; &lt;type&gt; &lt;status&gt; [options]
 *   --address 127.0.0.2   the loopback address that the display speaks from (default 127.0.0.1)
 *   --folder dir          the contents it holds: dir/schedule and dir/mobile (default target/displays/&lt;name&gt;)
 *   --msg-port n          its message port (default the app's 58585)
 *   --data-port n         its data port (default the app's 48484)
 *   --firmware v          its firmware version (default 1.0)
 *   --free-space bytes    its free space (default 1 GB)
 *   --no-usb              it has no USB stick
 *   --rate bytes          the bytes a second that its network carries (default no limit)
 * Typed commands: disconnect (it drops the tablet), usb out, usb in, quit.
 * </pre>
 *
 * Messages keep the framing that the app reads (see ConnectionService): a 12-byte header of three
 * big-endian ints (the code, whose hex digits are the code's text, the payload's length, 0), then
 * the UTF-8 payload, its fields separated by "&gt;&gt;&gt;&gt;". Each request is answered with the
 * same code: "true", with fields where data is asked for, or an error code. Announcements go on
 * the loopback interface only, so nothing leaves this machine.
 */
public class DisplayStub {

	static final String SEPARATOR = ">>>>";
	static final String MULTICAST_GROUP = "235.5.5.5";
	static final int DISCOVERY_PORT = 58581;

	final String name;
	final String type;
	final String status;
	public InetAddress address;
	public int msgPort = 58585;
	public int dataPort = 48484;
	public String firmware = "1.0";
	public long freeSpace = 1L << 30;
	public boolean hasUsb = true;
	public long rate = 0;
	public File folder;
	private volatile boolean isUsbOut = false;

	private volatile boolean running = true;
	private final List<Thread> threads = new ArrayList<Thread>();
	private final List<java.io.Closeable> sockets = new ArrayList<java.io.Closeable>();
	private ServerSocket dataServer;
	private volatile Tablet tablet;
	private volatile Socket transfer;

	// What plays: an index into the contents, the volume, the pause, and the storage place.
	private int playing = 0;
	private int volume = 50;
	private boolean isPaused = false;
	private String storage = "INTERNAL";

	public DisplayStub(String name, String type, String status, InetAddress address) {
		this.name = name;
		this.type = type;
		this.status = status;
		this.address = address;
		this.folder = new File("target/displays/" + name);
	}

	public static void main(String[] args) throws Exception {
		DisplayStub display = new DisplayStub(args[0], args[1], args[2], InetAddress.getLoopbackAddress());
		for (int i = 3; i < args.length; i++) {
			String option = args[i];
			if (option.equals("--no-usb")) {
				display.hasUsb = false;
				continue;
			}
			String value = args[++i];
			if (option.equals("--address")) {
				display.address = InetAddress.getByName(value);
			} else if (option.equals("--folder")) {
				display.folder = new File(value);
			} else if (option.equals("--msg-port")) {
				display.msgPort = Integer.parseInt(value);
			} else if (option.equals("--data-port")) {
				display.dataPort = Integer.parseInt(value);
			} else if (option.equals("--firmware")) {
				display.firmware = value;
			} else if (option.equals("--free-space")) {
				display.freeSpace = Long.parseLong(value);
			} else if (option.equals("--rate")) {
				display.rate = Long.parseLong(value);
			}
		}
		display.start();
		System.out.println("display " + display.name + " on " + display.address.getHostAddress() + ", ports "
				+ display.msgPort + " and " + display.dataPort + ", folder " + display.folder);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			display.command(line.trim());
			if (line.trim().equals("quit")) {
				return;
			}
		}
		// Without a console it runs until it is stopped.
		Thread.sleep(Long.MAX_VALUE);
	}

	/** A command typed to the display. */
	public void command(String command) throws IOException {
		Tablet held = tablet;
		if (command.equals("disconnect") && held != null) {
			held.answer(0x1008, "");
			held.close();
		} else if (command.equals("usb out")) {
			isUsbOut = true;
		} else if (command.equals("usb in")) {
			isUsbOut = false;
		} else if (command.equals("quit")) {
			stop();
		}
	}

	/** A message: the header, then the payload. */
	static byte[] frame(int code, String payload) {
		byte[] body = payload.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(12 + body.length).putInt(code).putInt(body.length).putInt(0).put(body).array();
	}

	public void start() throws IOException {
		new File(folder, "schedule").mkdirs();
		new File(folder, "mobile").mkdirs();
		final MulticastSocket announcer = new MulticastSocket(new InetSocketAddress(address, 0));
		announcer.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
		announcer.setTimeToLive(1);
		final ServerSocket messages = new ServerSocket();
		messages.setReuseAddress(true);
		messages.bind(new InetSocketAddress(address, msgPort));
		dataServer = new ServerSocket();
		dataServer.setReuseAddress(true);
		dataServer.bind(new InetSocketAddress(address, dataPort));
		sockets.addAll(Arrays.asList(announcer, messages, dataServer));
		thread("display-announcer", new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress group = InetAddress.getByName(MULTICAST_GROUP);
					while (running) {
						byte[] data = frame(0x1001, name + SEPARATOR + type + SEPARATOR + status);
						announcer.send(new DatagramPacket(data, data.length, group, DISCOVERY_PORT));
						Thread.sleep(1000);
					}
				} catch (IOException e) {
					log("announcing stopped: " + e.getMessage());
				} catch (InterruptedException e) {
					// stopped
				}
			}
		});
		thread("display-messages", new Runnable() {
			@Override
			public void run() {
				try {
					while (running) {
						final Tablet client = new Tablet(messages.accept());
						thread("display-tablet", client);
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	private void thread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	public void stop() {
		running = false;
		for (java.io.Closeable socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		Tablet held = tablet;
		if (held != null) {
			held.close();
		}
		closeTransfer();
		for (Thread thread : threads) {
			thread.interrupt();
		}
	}

	private void log(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/* ---------- what it holds ---------- */

	private File schedule() {
		return new File(folder, "schedule");
	}

	private File mobile() {
		return new File(folder, "mobile");
	}

	private static List<File> files(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && !file.getName().endsWith(".part")) {
					list.add(file);
				}
			}
		}
		return list;
	}

	/** The contents it plays, in order: the schedule's, then the mobile-play ones. */
	private synchronized List<String> contents() {
		List<String> names = new ArrayList<String>();
		for (File file : files(schedule())) {
			names.add(file.getName());
		}
		for (File file : files(mobile())) {
			names.add(file.getName());
		}
		return names;
	}

	private long used() {
		long used = 0;
		for (File file : files(schedule())) {
			used += file.length();
		}
		for (File file : files(mobile())) {
			used += file.length();
		}
		return used;
	}

	/** A mobile content's thumbnails are kept in mobile/.thumbs/&lt;content&gt;/. */
	private File thumbs(String content) {
		return new File(mobile(), ".thumbs/" + content);
	}

	/** The file of that name, among the contents and the mobile thumbnails. */
	private File find(String fileName) {
		for (File dir : new File[] { schedule(), mobile() }) {
			File file = new File(dir, fileName);
			if (file.isFile()) {
				return file;
			}
		}
		for (File content : files(mobile())) {
			File thumb = new File(thumbs(content.getName()), fileName);
			if (thumb.isFile()) {
				return thumb;
			}
		}
		return null;
	}

	/* ---------- one tablet's connection ---------- */

	private class Tablet implements Runnable {
		private final Socket socket;
		private final OutputStream out;

		Tablet(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void answer(int code, String payload) throws IOException {
			out.write(frame(code, payload));
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			if (tablet == this) {
				tablet = null;
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[12];
				while (true) {
					in.readFully(header);
					ByteBuffer buffer = ByteBuffer.wrap(header);
					int code = buffer.getInt();
					byte[] body = new byte[buffer.getInt()];
					in.readFully(body);
					String payload = new String(body, StandardCharsets.UTF_8);
					if (code == 0x1008) {
						log("tablet disconnected");
						break;
					}
					String reply = handle(code, payload);
					if (reply != null) {
						answer(code, reply);
					}
				}
			} catch (IOException e) {
				// the tablet has gone
			}
			close();
		}

		private String handle(int code, String payload) throws IOException {
			String[] fields = payload.split(SEPARATOR, -1);
			if (code == 0x1004) {
				Tablet held = tablet;
				if (held != null && held != this && !held.socket.getInetAddress().equals(socket.getInetAddress())) {
					return "6005";
				}
				if (held != null && held != this) {
					// The same tablet again: its new connection replaces the old one.
					held.close();
				}
				tablet = this;
				log("tablet connected" + ("1".equals(payload) ? " (express)" : ""));
				return "true" + SEPARATOR + name;
			}
			if (tablet != this) {
				return "6006";
			}
			switch (code) {
			case 0x100C:
				return "true";
			case 0x2001:
				return receive(fields);
			case 0x2004:
				log("schedule published: " + payload + " file(s)");
				return "true";
			case 0x2010:
				for (File file : files(schedule())) {
					file.delete();
				}
				return "true";
			case 0x2014:
			case 0x2017:
			case 0x2016:
				closeTransfer();
				return "true";
			case 0x2008:
				StringBuilder list = new StringBuilder("true");
				for (File file : files(schedule())) {
					list.append(SEPARATOR).append(file.getName()).append(SEPARATOR).append(file.length());
				}
				return list.toString();
			case 0x200C:
				return sendBack(payload);
			case 0x5008:
				StringBuilder playList = new StringBuilder("true");
				for (File file : files(mobile())) {
					List<File> thumbs = files(thumbs(file.getName()));
					playList.append(SEPARATOR).append(file.getName()).append(SEPARATOR)
							.append(thumbs.isEmpty() ? "" : thumbs.get(0).getName());
				}
				return playList.toString();
			case 0x2009:
				File content = new File(mobile(), payload);
				if (!content.isFile()) {
					return "6011";
				}
				content.delete();
				for (File thumb : files(thumbs(payload))) {
					thumb.delete();
				}
				return "true";
			case 0x4004:
				return "true" + SEPARATOR + firmware;
			case 0x4009:
				if ("USB".equals(payload) && !hasUsb) {
					return "6009";
				}
				storage = payload;
				return "true";
			default:
				return player(code, payload);
			}
		}
	}

	private synchronized String player(int code, String field) {
		List<String> contents = contents();
		switch (code) {
		case 0x5010:
			isPaused = false;
			break;
		case 0x5011:
			isPaused = true;
			break;
		case 0x5021:
			playing = contents.isEmpty() ? 0 : (playing + 1) % contents.size();
			isPaused = false;
			break;
		case 0x5020:
			playing = contents.isEmpty() ? 0 : (playing + contents.size() - 1) % contents.size();
			isPaused = false;
			break;
		case 0x5012:
			if (!contents.contains(field)) {
				return "6011";
			}
			playing = contents.indexOf(field);
			isPaused = false;
			break;
		case 0x5030:
			try {
				int level = Integer.parseInt(field);
				if (level < 0 || level > 100) {
					return "6006";
				}
				volume = level;
			} catch (NumberFormatException e) {
				return "6006";
			}
			break;
		case 0x5016:
			return contents.isEmpty() ? "6011" : "true" + SEPARATOR + contents.get(Math.min(playing, contents.size() - 1));
		default:
			return "6006";
		}
		log((isPaused ? "paused " : "playing ") + (contents.isEmpty() ? "nothing" : contents.get(Math.min(playing, contents.size() - 1)))
				+ " at volume " + volume + " from " + storage);
		return "true";
	}

	/** FILE_UP_REQ "name>>>>size>>>>type>>>>kind[>>>>content]": takes the file's bytes on the data port. */
	private String receive(String[] fields) {
		if (fields.length < 4) {
			return "6006";
		}
		final boolean isMobile = "0".equals(fields[3]);
		final boolean isThumb = fields.length > 4;
		final long size = Long.parseLong(fields[1]);
		if (isMobile && isUsbOut) {
			return "0X6025";
		}
		if (!isThumb && size > freeSpace - used()) {
			return "0X6001";
		}
		final String fileName = new File(fields[0]).getName();
		final File target = new File(isThumb ? thumbs(new File(fields[4]).getName()) : isMobile ? mobile() : schedule(), fileName);
		target.getParentFile().mkdirs();
		final Tablet from = tablet;
		thread("display-receive", new Runnable() {
			@Override
			public void run() {
				File part = new File(target.getPath() + ".part");
				try {
					Socket data = dataServer.accept();
					transfer = data;
					InputStream in = data.getInputStream();
					OutputStream out = new FileOutputStream(part);
					long left = size;
					try {
						byte[] buffer = new byte[8192];
						int count;
						while (left > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
							out.write(buffer, 0, count);
							left -= count;
							carry(count);
						}
					} finally {
						out.close();
						data.close();
						transfer = null;
					}
					if (left == 0 && isThumb) {
						// A content keeps the thumbnail sent with it last.
						for (File old : files(target.getParentFile())) {
							old.delete();
						}
					}
					if (left == 0 && part.renameTo(target)) {
						log("received " + fileName);
						from.answer(0x2003, "true");
						return;
					}
				} catch (IOException e) {
					// the transfer was cut
				}
				part.delete();
				log("dropped the partial " + fileName);
			}
		});
		return "true";
	}

	/** DOWNLOAD_FILE_INFO "name": answers its size, then sends its bytes on the data port. */
	private String sendBack(String fileName) {
		final File file = find(fileName);
		if (file == null) {
			return "6011";
		}
		final long size = file.length();
		thread("display-send", new Runnable() {
			@Override
			public void run() {
				try {
					Socket data = dataServer.accept();
					transfer = data;
					InputStream in = new FileInputStream(file);
					try {
						OutputStream out = data.getOutputStream();
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							carry(count);
						}
						out.flush();
					} finally {
						in.close();
						data.close();
						transfer = null;
					}
				} catch (IOException e) {
					log("sending " + file.getName() + " was cut");
				}
			}
		});
		return "true" + SEPARATOR + size;
	}

	/** Takes the time that the network needs for the bytes, where a rate is set. */
	private void carry(int bytes) {
		if (rate > 0) {
			try {
				Thread.sleep(bytes * 1000L / rate);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void closeTransfer() {
		Socket data = transfer;
		if (data != null) {
			try {
				data.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
