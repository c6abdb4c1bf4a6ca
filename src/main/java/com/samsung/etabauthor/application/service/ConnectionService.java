/*
 * Runs every client request to the display on one worker thread, in arrival order. A reader thread
 * takes the display's messages off the connection, and a timer sends keep-alives. A request writes
 * a framed message and waits on the answer queue kept for its code, which the reader fills; the
 * worker turns each outcome into a reply that send() gives to all clients. Cancels run on threads
 * of their own and stop a transfer by setting isCancelled and closing the data socket. close()
 * alone clears the connection, and displayGone() alone sends the disconnect broadcast.
 */
package com.samsung.etabauthor.application.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.etabauthor.application.beans.UploadFileContent;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.utils.MediaUtils;
import com.samsung.etabauthor.application.utils.ServiceConstants;
import com.samsung.etabauthor.application.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The connection to a signage display: one TCP connection to the display's MSG_PORT, with
 * TIME_OUT_VAL as its socket timeout, over which the service asks and the display answers; file
 * bytes travel on a second connection to the display's DATA_PORT.
 *
 * The framing, on TCP as in the discovery datagrams: every message is a 12-byte header and then a
 * payload. The header is three 4-byte big-endian ints: the message code, whose hex digits are the
 * code's text in ServiceConstants (0x1001 is AUTO_DISCOVERY "1001", 0x100C is KEEP_ALIVE "100C"),
 * then the payload's length, then 0. The payload is UTF-8 text whose fields are separated by
 * ">>>>". The display answers a request with a message of the same code, whose payload is "true"
 * (with fields after it where the request asks for data) or the code of an error of
 * ServiceConstants.
 *
 * Clients send the messages that NetworkServiceHandler and GalleryActivity send, and get the
 * answers under the `what` codes and Bundle keys that their handlers read.
 */
public class ConnectionService extends AbstractService {

	private static final String TAG = ConnectionService.class.getSimpleName();
	private static final String DISCONNECT_ACTION = "com.samsung.mobileauthor.DISCONNECT_ACTION";
	private static final String SEPARATOR = ">>>>";
	/**
	 * Milliseconds between keep-alives, and before the first one.
	 */
	private static final long KEEP_ALIVE_PERIOD = 3000;
	private static final String MOBILE_AUTHOR_DIR = "/MobileAuthor/";
	private static final String MOBILE_PLAY_DIR = "/MobileAuthor/MobilePlay/";

	private ExecutorService mWorker;
	private Socket mSocket;
	private OutputStream mOutput;
	private String mIpAddress;
	/**
	 * The data connection of the transfer in progress; volatile so a cancel thread can close it.
	 */
	private volatile Socket mDataSocket;
	private volatile boolean isConnected = false;
	/**
	 * Set by a cancel and cleared when the next transfer starts; the transfer loops read it.
	 */
	private volatile boolean isCancelled = false;
	/**
	 * True only while downloadSchedule fetches files, so cancelDownload knows whether that method
	 * will reply itself.
	 */
	private volatile boolean isDownloading = false;
	private Timer mKeepAliveTimer;
	/**
	 * Starts at -1 so the first percent of a transfer is always reported.
	 */
	private int mLastPercent = -1;
	/**
	 * One queue per message code as text; the reader offers answers into it and requests take
	 * them.
	 */
	private final Map<String, BlockingQueue<String>> mAnswers = new ConcurrentHashMap<String, BlockingQueue<String>>();
	/**
	 * The files, each with its FILE_UP_REQ payload, saved by message 1009 for uploadSchedule.
	 */
	private final List<UploadFileContent> mUploadList = new ArrayList<UploadFileContent>();

	@Override
	public void onStartService() {
		// A single thread, so requests never overlap and run in the order they came.
		mWorker = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onStopService() {
		close();
		// close runs first, so a request still waiting finds no socket and ends.
		mWorker.shutdownNow();
	}

	@Override
	public void onReceiveMessage(Message msg) {
		final int what = msg.what;
		// what and the data are taken now, since the Message is recycled once handling returns.
		final Bundle data = msg.getData();
		if (what == 1015 || what == 1016) {
			// Cancels run beside the transfer that they stop.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (what == 1015) {
						cancelUpload(data.getString("uploadCancel"));
					} else {
						cancelDownload();
					}
				}
			}).start();
			return;
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				handle(what, data);
			}
		});
	}

	private void handle(int what, Bundle data) {
		// Each request code leads to one display exchange and a reply under its own what: 1004
		// answers as what 1, 1011 as 8, 1019 as 15, and 1014, 1009, 1017 and 1018 as what 10 under
		// different keys.
		switch (what) {
		case 1004:
			connect(data.getString("ipAddress"), data.getBoolean("isExpressUp"));
			break;
		case 1002:
			disconnect();
			break;
		case 2001:
			playerCommand(data.getString("PLAYERCMD"));
			break;
		case 1011:
			reply(8, "currentPlayingContents", answerFields(request(ServiceConstants.CURRENT_PLAY_CONTENT, "")));
			break;
		case 1019:
			reply(15, "updateFirmwareInfo", answerFields(request(ServiceConstants.FIRMWARE_INFO, "")));
			break;
		case 1014:
			request(ServiceConstants.UPDATE_STORAGE_MEDIUM, data.getString("updateStorage"));
			// The reply echoes the requested medium, whatever the display answered.
			reply(10, "updateStorage", data.getString("updateStorage"));
			break;
		case 1009:
			saveUploadList(data.getString("mData"));
			// The reply holds the number of files saved, as text.
			reply(10, "uploadList", String.valueOf(mUploadList.size()));
			break;
		case 1017:
			mUploadList.clear();
			reply(10, "uploadList", "0");
			break;
		case 1018:
			request(ServiceConstants.DELETE_CONTENTS_REQ, "");
			reply(10, "oldSchedule", "");
			break;
		case 1007:
			uploadSchedule();
			break;
		case 1006:
			downloadSchedule();
			break;
		case 1010:
			sendMobileContents(data.getStringArrayList("MobileContentList"), data.getStringArrayList("MobileContentThumbList"));
			break;
		case 1013:
			downloadMobilePlayList();
			break;
		default:
			Log.d(TAG, "Unknown message " + what);
			break;
		}
	}

	private void reply(int what, String key, String value) {
		Message msg = Message.obtain(null, what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		send(msg);
	}

	/** An answer's fields; "false" where none came. */
	private static String[] fields(String answer) {
		// fields("true>>>>Name") gives true and Name; a missing answer gives just false, which
		// callers treat as failure.
		return answer == null ? new String[] { "false" } : answer.split(SEPARATOR);
	}

	/** The fields after "true" of an answer, or the answer itself where it is an error. */
	private static String answerFields(String answer) {
		if (answer == null) {
			return "false";
		}
		// "true>>>>a>>>>b" gives "a>>>>b"; an error code or a bare "true" comes back unchanged.
		return answer.startsWith("true" + SEPARATOR) ? answer.substring(4 + SEPARATOR.length()) : answer;
	}

	/* ---------- the message connection ---------- */

	private void connect(String ipAddress, boolean isExpress) {
		// Any earlier connection is dropped first, without telling clients.
		close();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ipAddress, ServiceConstants.MSG_PORT), ServiceConstants.TIME_OUT_VAL);
			socket.setSoTimeout(ServiceConstants.TIME_OUT_VAL);
			// Set under the lock that write and close take, so a write never sees half of the new
			// connection.
			synchronized (this) {
				mSocket = socket;
				mOutput = socket.getOutputStream();
			}
			mIpAddress = ipAddress;
			// The reader starts before CONNECT_REQ, since the reader is what delivers the answer.
			startReader(socket);
		} catch (IOException e) {
			Log.e(TAG, "Connect failed: " + e.getMessage());
			reply(1, "connectionFlag", "false");
			return;
		}
		String answer = request(ServiceConstants.CONNECT_REQ, isExpress ? "1" : "0");
		if (answer == null) {
			close();
			reply(1, "connectionFlag", "false");
			return;
		}
		String[] fields = answer.split(SEPARATOR);
		// An error code from the display goes to clients as the connectionFlag value.
		if (!"true".equals(fields[0])) {
			close();
			reply(1, "connectionFlag", fields[0]);
			return;
		}
		String deviceName = fields.length > 1 ? fields[1] : "";
		// Statics on Utils and the DataManager singleton receive the display's address and name
		// for the rest of the app.
		Utils.CONNECTED_IP = ipAddress;
		Utils.DEVICE_NAME = deviceName;
		DataManager.getInstance().setDeviceName(deviceName);
		// Set only after the display accepted, so displayGone and the keep-alive ignore a failed
		// attempt.
		isConnected = true;
		startKeepAlive();
		reply(1, "connectionFlag", "true");
	}

	private void disconnect() {
		try {
			// DISCONNECT is written without waiting for an answer.
			write(ServiceConstants.DISCONNECT, "");
		} catch (IOException e) {
			Log.e(TAG, "Disconnect: " + e.getMessage());
		}
		// After close, mSocket is null and isConnected is false, so the reader ending on this
		// socket broadcasts nothing.
		close();
		reply(2, "Disconnected", "true");
	}

	/** Closes the connections without telling anyone. */
	private synchronized void close() {
		// Closing the sockets makes the reader and any transfer blocked on them end with an
		// IOException.
		isConnected = false;
		if (mKeepAliveTimer != null) {
			mKeepAliveTimer.cancel();
			mKeepAliveTimer = null;
		}
		closeQuietly(mDataSocket);
		closeQuietly(mSocket);
		mSocket = null;
		mOutput = null;
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "Close: " + e.getMessage());
			}
		}
	}

	/** The display is gone (silent, closed or it said DISCONNECT): drop it and tell the app. */
	private void displayGone() {
		// Checks and closes under one lock, so when the reader and the keep-alive both find the
		// display gone, only the first one broadcasts.
		synchronized (this) {
			if (!isConnected) {
				return;
			}
			close();
		}
		Log.d(TAG, "Display disconnected");
		sendBroadcast(new Intent(DISCONNECT_ACTION));
	}

	private void startKeepAlive() {
		// A daemon timer thread, so it never keeps the process alive.
		mKeepAliveTimer = new Timer("keep-alive", true);
		mKeepAliveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Keep-alives go out on the timer thread beside the worker's requests; a
				// keep-alive with no answer within TIME_OUT_VAL counts as the display gone.
				if (isConnected && request(ServiceConstants.KEEP_ALIVE, "") == null) {
					displayGone();
				}
			}
		}, KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD);
	}

	private synchronized void write(String code, String payload) throws IOException {
		if (mOutput == null) {
			throw new IOException("Not connected");
		}
		byte[] body = payload.getBytes("UTF-8");
		// A payload of "1" makes 13 bytes: the code parsed from its hex text, then the length 1,
		// then 0, then the byte of "1".
		mOutput.write(ByteBuffer.allocate(12 + body.length).putInt(Integer.parseInt(code, 16))
				.putInt(body.length).putInt(0).put(body).array());
		mOutput.flush();
	}

	private BlockingQueue<String> answers(String code) {
		BlockingQueue<String> queue = mAnswers.get(code);
		if (queue == null) {
			mAnswers.put(code, queue = new LinkedBlockingQueue<String>());
		}
		return queue;
	}

	/** Sends a request and waits for the display's answer of the same code; null where none comes. */
	private String request(String code, String payload) {
		BlockingQueue<String> queue = answers(code);
		// Answers left from an earlier request of the same code, such as one that came after its
		// wait ended, are dropped first.
		queue.clear();
		try {
			write(code, payload);
			return awaitAnswer(queue);
		} catch (IOException e) {
			Log.e(TAG, "Request " + code + ": " + e.getMessage());
		}
		return null;
	}

	/** The next answer, waiting TIME_OUT_VAL at most, and no longer than the connection lasts. */
	private String awaitAnswer(BlockingQueue<String> queue) {
		try {
			// Polls in 100 ms steps, so a TIME_OUT_VAL of 3000 would allow 30 polls; the wait ends
			// early once close has cleared mSocket.
			for (int waited = 0; waited < ServiceConstants.TIME_OUT_VAL && mSocket != null; waited += 100) {
				String answer = queue.poll(100, TimeUnit.MILLISECONDS);
				if (answer != null) {
					return answer;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	/** Reads the display's messages: answers go to their waiting request, DISCONNECT ends it. */
	private void startReader(final Socket socket) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] header = new byte[12];
					while (true) {
						try {
							// The socket timeout fires on an idle connection, and the reader
							// simply reads again.
							in.readFully(header);
						} catch (SocketTimeoutException e) {
							continue;
						}
						// Only header bytes 2 and 3, the low half of the code int, make the code;
						// its text is the key of the answer queue.
						String code = AutoDiscoverDeviceListService.bytesToHex(new byte[] { header[2], header[3] });
						// Bytes 4 to 7 hold the payload length; bytes 8 to 11 are not read.
						byte[] body = new byte[ByteBuffer.wrap(header, 4, 4).getInt()];
						in.readFully(body);
						// A DISCONNECT from the display ends the reading just as a closed
						// connection does.
						if (ServiceConstants.DISCONNECT.equals(code)) {
							break;
						}
						answers(code).offer(new String(body, "UTF-8"));
					}
				} catch (IOException e) {
					Log.d(TAG, "Connection ended: " + e.getMessage());
				}
				// A reader whose socket connect has since replaced leaves the new connection
				// alone.
				if (socket == mSocket) {
					displayGone();
				}
			}
		}, "display-reader").start();
	}

	/* ---------- player ---------- */

	/** The page's command, "code" or "code>>>>field", goes to the display as it is. */
	private void playerCommand(String command) {
		// With "A>>>>B", code A goes out with payload B; with just "A" the payload is empty. The
		// code must be hex text, or write's parseInt throws.
		int index = command.indexOf(SEPARATOR);
		String code = index < 0 ? command : command.substring(0, index);
		String field = index < 0 ? "" : command.substring(index + SEPARATOR.length());
		String answer = request(code, field);
		// The display's whole answer, or false where none came, goes back as what 2001.
		reply(2001, "playerFlag", answer == null ? "false" : answer);
	}

	/* ---------- sending files ---------- */

	private static String upRequest(File file, String contentKind) {
		String name = file.getName();
		// The extension keeps its dot: "clip.mp4" of 1000 bytes gives clip.mp4>>>>1000>>>>, then
		// the media type of ".mp4", >>>> and the kind.
		String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		return name + SEPARATOR + file.length() + SEPARATOR + MediaUtils.getMediaType(extension) + SEPARATOR + contentKind;
	}

	private void saveUploadList(String paths) {
		mUploadList.clear();
		try {
			// Expects a JSON array of paths; a bad array leaves only the paths read before the
			// error.
			JSONArray array = new JSONArray(paths);
			for (int i = 0; i < array.length(); i++) {
				String path = array.getString(i);
				mUploadList.add(new UploadFileContent(path, upRequest(new File(path), ServiceConstants.CONTENTS_SCHEDULE)));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Upload list: " + e.getMessage());
		}
	}

	/** Connects the file-bytes connection to the display's DATA_PORT; a cancel closes it. */
	private void openData(Socket data) throws IOException {
		// Stored before connecting, so a cancel during the connect can already close it.
		mDataSocket = data;
		data.connect(new InetSocketAddress(mIpAddress, ServiceConstants.DATA_PORT), ServiceConstants.TIME_OUT_VAL);
		data.setSoTimeout(ServiceConstants.TIME_OUT_VAL);
	}

	/** Overall progress as what 5, each time the percent grows. */
	private void progress(long done, long total) {
		// 512 of 2048 bytes gives 25; an empty total counts as 100.
		int percent = total == 0 ? 100 : (int) (done * 100 / total);
		if (percent != mLastPercent) {
			mLastPercent = percent;
			reply(5, "progressFlag", String.valueOf(percent));
		}
	}

	/**
	 * Sends one file: FILE_UP_REQ, then its bytes on DATA_PORT, then the display's
	 * FILE_RECEIVE_ACK. Returns "true", the display's error, or null where the connection failed.
	 */
	private String sendFile(String path, String upRequest, long[] sent, long total, boolean isFileProgress) {
		String answer = request(ServiceConstants.FILE_UP_REQ, upRequest);
		// The display must accept the file with an answer starting with true before any byte goes.
		if (answer == null || !answer.startsWith("true")) {
			return answer;
		}
		BlockingQueue<String> acks = answers(ServiceConstants.FILE_RECEIVE_ACK);
		// Cleared before the bytes go, so an old ack is not taken, and one that comes during
		// sending waits in the queue.
		acks.clear();
		File file = new File(path);
		Socket data = new Socket();
		try {
			openData(data);
			OutputStream out = data.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long fileSent = 0;
				int count;
				// A cancel ends the loop between buffers, or makes the write fail by closing the
				// socket.
				while (!isCancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					fileSent += count;
					// sent is shared by all files of one transfer, so the overall percent keeps
					// growing from file to file.
					sent[0] += count;
					if (isFileProgress) {
						// Gives the per-file percent and the name: 4096 of 8192 bytes of a.mp4
						// gives "50>>>>a.mp4".
						reply(12, "FileProgress", (file.length() == 0 ? 100 : fileSent * 100 / file.length()) + SEPARATOR + file.getName());
					}
					progress(sent[0], total);
				}
				out.flush();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Sending " + path + ": " + e.getMessage());
			return null;
		} finally {
			closeQuietly(data);
			mDataSocket = null;
		}
		// After a cancel no ack is awaited.
		return isCancelled ? null : awaitAnswer(acks);
	}

	private void uploadSchedule() {
		isCancelled = false;
		mLastPercent = -1;
		long total = 0;
		for (UploadFileContent content : mUploadList) {
			// The total is summed over the whole list before anything is sent, for the overall
			// percent.
			total += new File(content.getFilePath()).length();
		}
		long[] sent = { 0 };
		String result = "true";
		for (UploadFileContent content : mUploadList) {
			result = sendFile(content.getFilePath(), content.getFileUpMsgFormat(), sent, total, false);
			if (!"true".equals(result)) {
				break;
			}
		}
		// A cancelled upload sends no uploadFlag; cancelUpload replies instead.
		if (isCancelled) {
			return;
		}
		if ("true".equals(result)) {
			// The display is told how many files to publish only after every file went through.
			result = request(ServiceConstants.CONTENT_PUBLISH_CNT, String.valueOf(mUploadList.size()));
		}
		reply(4, "uploadFlag", result == null ? "false" : result);
	}

	private void sendMobileContents(ArrayList<String> contents, ArrayList<String> thumbs) {
		isCancelled = false;
		mLastPercent = -1;
		long total = 0;
		for (int i = 0; i < contents.size(); i++) {
			// thumbs must hold at least as many entries as contents, matched by index.
			total += new File(contents.get(i)).length() + new File(thumbs.get(i)).length();
		}
		long[] sent = { 0 };
		for (int i = 0; i < contents.size(); i++) {
			// The 1-based number of the content about to be sent.
			reply(7, "fileSendCounter", String.valueOf(i + 1));
			File content = new File(contents.get(i));
			String result = sendFile(content.getPath(), upRequest(content, ServiceConstants.MOBILE_PLAY), sent, total, true);
			if ("true".equals(result)) {
				// The thumbnail names the content that it shows.
				File thumb = new File(thumbs.get(i));
				result = sendFile(thumb.getPath(), upRequest(thumb, ServiceConstants.MOBILE_PLAY) + SEPARATOR + content.getName(),
						sent, total, false);
			}
			if (isCancelled) {
				return;
			}
			// A failed connection ends as what 14; the display's space errors end as what 9
			// carrying the code; any other error ends as what 6 false.
			if (result == null) {
				reply(14, "sendMobileContent", "false");
				return;
			}
			if (ServiceConstants.DISK_SPACE_ERROR.equals(result) || "0X6025".equals(result)) {
				reply(9, "0X6001", result);
				return;
			}
			if (!"true".equals(result)) {
				reply(6, "sendMobileContent", "false");
				return;
			}
		}
		reply(6, "sendMobileContent", "true");
	}

	private void cancelUpload(String uploadCancel) {
		// Set before the data socket is closed, so the transfer sees the cancel when its write
		// fails.
		isCancelled = true;
		closeQuietly(mDataSocket);
		// This request comes from the cancel thread while the worker may be waiting on its own;
		// write's lock keeps the two frames apart.
		request(ServiceConstants.MOBILE_PLAY.equals(uploadCancel) ? ServiceConstants.CANCEL_MOBILE_TRNASFER_REQUEST
				: ServiceConstants.CANCEL_TRNASFER_REQUEST, "");
		// The reply echoes which transfer was cancelled.
		reply(11, "uploadCancel", uploadCancel);
	}

	/* ---------- bringing files back ---------- */

	/** Fetches one file of the display: DOWNLOAD_FILE_INFO, then its bytes on DATA_PORT. */
	private boolean receiveFile(String name, File target, long[] received, long total) {
		String answer = request(ServiceConstants.DOWNLOAD_FILE_INFO, name);
		String[] fields = fields(answer);
		// The display must answer true followed by the file's size.
		if (!"true".equals(fields[0]) || fields.length < 2) {
			return false;
		}
		long size = Long.parseLong(fields[1]);
		Socket data = new Socket();
		try {
			openData(data);
			InputStream in = data.getInputStream();
			// The target's folder is made first; an existing file is overwritten.
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long left = size;
				int count;
				// Reads no more than the announced size, so extra bytes on the data connection are
				// never written.
				while (left > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
					out.write(buffer, 0, count);
					left -= count;
					received[0] += count;
					// A total of 0 turns progress off, as the play-list thumbnails pass it.
					if (total > 0) {
						progress(received[0], total);
					}
				}
				// True only where all the announced bytes came and no cancel was made; a short
				// file gives false.
				return left == 0 && !isCancelled;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Receiving " + name + ": " + e.getMessage());
			return false;
		} finally {
			closeQuietly(data);
			mDataSocket = null;
		}
	}

	private void downloadSchedule() {
		isCancelled = false;
		mLastPercent = -1;
		String answer = request(ServiceConstants.CONTENT_INFO_REQ, "");
		String[] fields = fields(answer);
		if (!"true".equals(fields[0])) {
			reply(3, "DownloadedFlag", fields[0]);
			return;
		}
		long total = 0;
		// Fields come in name-and-size pairs after true: "true>>>>a.mp4>>>>1000>>>>b.jpg>>>>200"
		// totals 1200 bytes, fetched as a.mp4 then b.jpg.
		for (int i = 2; i < fields.length; i += 2) {
			total += Long.parseLong(fields[i]);
		}
		// The whole download must fit the free space before any file is fetched.
		if (total > Utils.getAvailableSpaceInBytes()) {
			reply(3, "DownloadedFlag", ServiceConstants.DISK_SPACE_ERROR);
			return;
		}
		isDownloading = true;
		List<File> files = new ArrayList<File>();
		long[] received = { 0 };
		boolean isDone = true;
		// Stops at the first file that fails; a trailing name with no size is not fetched.
		for (int i = 1; i + 1 < fields.length && isDone; i += 2) {
			File file = new File(Utils.getSdcardRoot() + MOBILE_AUTHOR_DIR + fields[i]);
			files.add(file);
			isDone = receiveFile(fields[i], file, received, total);
		}
		isDownloading = false;
		if (!isDone) {
			// Every file tried so far, the failed one too, is deleted, so no part of the schedule
			// stays.
			for (File file : files) {
				Utils.deleteFiles(file.getPath());
			}
			reply(3, "DownloadedFlag", "false");
			return;
		}
		DataManager.getInstance().setDownloaded(true);
		reply(3, "DownloadedFlag", "true");
	}

	private void cancelDownload() {
		// Read before the flag is set, to know whether downloadSchedule will send its own false
		// reply; where it will not, this method sends it.
		boolean wasDownloading = isDownloading;
		isCancelled = true;
		closeQuietly(mDataSocket);
		request(ServiceConstants.CANCEL_DOWNLOAD_REQUEST, "");
		if (!wasDownloading) {
			reply(3, "DownloadedFlag", "false");
		}
	}

	private void downloadMobilePlayList() {
		isCancelled = false;
		mLastPercent = -1;
		String answer = request(ServiceConstants.PLAY_LIST_REQUEST, "");
		String[] fields = fields(answer);
		ArrayList<String> contents = new ArrayList<String>();
		ArrayList<String> thumbs = new ArrayList<String>();
		long[] received = { 0 };
		// Fields come in pairs of content name and thumbnail name. Only the thumbnail is fetched,
		// and its content is listed only where the thumbnail arrives.
		for (int i = 1; "true".equals(fields[0]) && i + 1 < fields.length; i += 2) {
			File thumb = new File(Utils.getSdcardRoot() + MOBILE_PLAY_DIR + fields[i + 1]);
			if (receiveFile(fields[i + 1], thumb, received, 0)) {
				contents.add(fields[i]);
				thumbs.add(thumb.getPath());
			}
		}
		// The lists go out as what 99991 whether the request failed or not; a failure gives empty
		// lists.
		Message msg = Message.obtain(null, 99991);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("LISTACTUALPATH", contents);
		bundle.putStringArrayList("LISTTHUMBPATH", thumbs);
		msg.setData(bundle);
		send(msg);
	}
}
