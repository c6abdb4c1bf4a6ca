/*
 * Starts, stops, binds and unbinds one AbstractService subclass, and relays messages both ways
 * through Messengers. A single shared instance is built from the first caller's context, class and
 * Handler. When the binding connects, it sends MSG_REGISTER_CLIENT with replyTo set to its own
 * Messenger, so the service's replies arrive in IncomingHandler and go on to the caller's Handler.
 * Unbinding sends MSG_UNREGISTER_CLIENT first.
 */
package com.samsung.etabauthor.application.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Service Handler that will directly talks to service class, and
 * will send and receive Messages.
 *
 */
public class AutoDiscoverySrvcMgr {

    private Context mContext;
    private Class<? extends AbstractService> mAutoDiscoveryClass;
    /**
     * Shared instance; the arguments of any later getInstance call are ignored.
     */
    private static AutoDiscoverySrvcMgr srvcMgr;

    private Messenger mServiceMessemger = null;
    private boolean mBoundFlag;
    private Handler mHandler = null;
    /**
     * The service replies to this Messenger. Its Handler is created on the constructing thread,
     * which therefore needs a Looper.
     */
    private final Messenger mMessengerHandler = new Messenger(
            new IncomingHandler());

    protected AutoDiscoverySrvcMgr(Context context,
            Class<? extends AbstractService> serviceClass,
            Handler incomingHandler) {
        mContext = context;
        mAutoDiscoveryClass = serviceClass;
        mHandler = incomingHandler;
        // Binds to a service that is already running without starting it again.
        if (isRunning()) {
            doBindService();
        }
    }

    public static AutoDiscoverySrvcMgr getInstance(Context context,
            Class<? extends AbstractService> serviceClass,
            Handler incomingHandler) {
        if (srvcMgr == null) {
            srvcMgr = new AutoDiscoverySrvcMgr(context, serviceClass, incomingHandler);
        }
        return srvcMgr;
    }

    public void start() {
        doStartService();
        doBindService();
    }

    public void stop() {
        doUnbindService();
        doStopService();
    }

    public void unbind() {
        doUnbindService();
    }

    public boolean isRunning() {
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (mAutoDiscoveryClass.getName().equals(
                    service.service.getClassName()))
                return true;
        }
        return false;
    }

    public void send(Message msg) throws RemoteException {
        // Binding completes asynchronously, so a message sent right after start() is dropped
        // without notice until onServiceConnected has set the messenger.
        if (mBoundFlag && mServiceMessemger != null) {
            mServiceMessemger.send(msg);
        }
    }

    private void doStartService() {
        mContext.startService(new Intent(mContext, mAutoDiscoveryClass));
    }

    private void doStopService() {
        mContext.stopService(new Intent(mContext, mAutoDiscoveryClass));
    }

    public void doBindService() {
        mContext.bindService(new Intent(mContext, mAutoDiscoveryClass),
                mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as binding is requested, before the connection exists.
        mBoundFlag = true;
    }

    public void doUnbindService() {
        // The guard keeps unbindService from being called twice, which would throw
        // IllegalArgumentException.
        if (mBoundFlag) {
            if (mServiceMessemger != null) {
                Message msgSent = null;
                try {
                    // unregister client message
                    msgSent = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
                    msgSent.replyTo = mMessengerHandler;
                    mServiceMessemger.send(msgSent);
                } catch (Exception e) {

                }
            }
            mContext.unbindService(mConnection);
            mBoundFlag = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called on the main thread once the bind completes.
            mServiceMessemger = new Messenger(service);
            Message msgSent = null;
            try {
                // register client message
                msgSent = Message
                        .obtain(null, AbstractService.MSG_REGISTER_CLIENT);
                msgSent.replyTo = mMessengerHandler;
                mServiceMessemger.send(msgSent);
            } catch (Exception e) {
                Log.i("ServiceHandler", "AutoDiscoverySrvcMgr Ex" + e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // mBoundFlag stays true, so a later doUnbindService still unbinds.
            mServiceMessemger = null;
            Log.i("ServiceHandler", "Disconnected.");

        }
    };

    private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when no caller Handler was given.
            if (mHandler != null) {
                mHandler.handleMessage(msg);
            }
        }
    }
}
