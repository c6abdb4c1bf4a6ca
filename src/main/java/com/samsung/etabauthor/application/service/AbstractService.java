/*
 * Connects each app service to its clients through a Messenger. onBind hands out the binder of a
 * Messenger whose handler keeps the client list and passes other messages to the subclass.
 * onCreate and onDestroy call the subclass's start and stop hooks, so a subclass sets up and tears
 * down there rather than overriding them.
 */
package com.samsung.etabauthor.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's services: a Service that talks to its clients through a Messenger.
 * Message 9993 registers msg.replyTo as a client and 9994 removes it; any other message goes to
 * onReceiveMessage. send() goes to every registered client.
 */
public abstract class AbstractService extends Service {

	private static final String TAG = AbstractService.class.getSimpleName();
	static final int MSG_REGISTER_CLIENT = 9993;
	static final int MSG_UNREGISTER_CLIENT = 9994;

	/**
	 * Copy-on-write, so send can drop a gone client while it iterates, and the handler can add one
	 * meanwhile.
	 */
	private final CopyOnWriteArrayList<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();
	/**
	 * The handler is made along with the service, on the looper of the thread that builds it, so
	 * messages are handled on that thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// A second register of the same Messenger adds nothing.
				mClients.addIfAbsent(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			default:
				onReceiveMessage(msg);
				break;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onStartService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The subclass's stop runs after the base onDestroy.
		onStopService();
	}

	/**
	 * Sends a copy of the message to every registered client; a client that is gone is dropped.
	 */
	protected void send(Message msg) {
		for (Messenger client : mClients) {
			try {
				// Each client gets its own copy, since one Message cannot be sent twice.
				client.send(Message.obtain(msg));
			} catch (RemoteException e) {
				Log.e(TAG, "Client is gone: " + e.getMessage());
				mClients.remove(client);
			}
		}
	}

	public abstract void onStartService();

	public abstract void onStopService();

	public abstract void onReceiveMessage(Message msg);
}
