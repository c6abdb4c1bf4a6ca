/*
 * Listens for UDP multicast announcements on the group and port from ServiceConstants, turns each
 * valid packet into a DeviceDetailBean and keeps it in ipAdd with the time it was last seen. A
 * Timer thread reads that map and sends the device list to the bound client as
 * MSG_AUTDISCOVERY_LIST. The receive task runs on its own thread, and when it ends for any reason
 * its finally block tears down the socket and lock, clears the map and starts a fresh task,
 * choosing Wi-Fi Direct or normal Wi-Fi mode. The restart happens only while autoDiscoveryFlag is
 * 0; onStopService and onDestroy set it to 1.
 */
package com.samsung.etabauthor.application.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.samsung.etabauthor.application.utils.DeviceDetailBean;
import com.samsung.etabauthor.application.utils.ServiceConstants;
import com.samsung.etabauthor.application.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Auto Discovery service which looks for new publishers and sends the list
 * of Publishers to the bound client
 * 
 */
public class AutoDiscoverDeviceListService extends AbstractService {

    /**
     * Hex digit for each 4-bit value 0 to 15, indexed by bytesToHex.
     */
    protected final static char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    // messenger class object
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    // messenger result list object
    public static final int MSG_AUTDISCOVERY_LIST = 4;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_UPDATEUI = 5;
    public static final int MSG_CONNECTION_THREAD = 6;

    private static String TAG = AutoDiscoverDeviceListService.class
            .getSimpleName();
    private static final String LOGTAG = "AutoDiscoverDeviceListService";
    /**
     * Set only when the finally block of a task starts its successor; the first task from
     * onStartService is held in a local variable and never stored here.
     */
    private ReceiveMulticastTask mtThread;


    private Timer mTimer = new Timer();
    /**
     * 0 keeps the receive loops running and lets a finished task restart; 1 ends the loops after
     * their current receive and stops restarts. It is volatile because the main thread writes it
     * while the receive thread polls it.
     */
    private volatile int autoDiscoveryFlag = 0;

    private WifiManager wifi = null;
    private DeviceDetailBean deviceInfo;
    /**
     * Each discovered device mapped to the time in ms it was last seen. The receive thread writes
     * it and the Timer thread reads it, so it needs a concurrent map.
     */
    public ConcurrentHashMap<DeviceDetailBean, Long> ipAdd = new ConcurrentHashMap<DeviceDetailBean, Long>();

    /**
     * Both are created by the receive task, and onDestroy closes the socket from another thread to
     * end a blocked receive.
     */
    private WifiManager.MulticastLock mLock = null;
    private MulticastSocket socket = null;

    /**
     * Starts false, so the first task always uses normal Wi-Fi mode; the finally block sets it for
     * every later task.
     */
    private boolean isWiFiDirectEnable = false;

    public void DisconnectedDevice() {

    }

    @Override
    public void onStartService() {
        Log.d(TAG, "@onStartService");
        // Must be set before the task starts, because run() builds its multicast lock from it.
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        ReceiveMulticastTask mt = new ReceiveMulticastTask();
        autoDiscoveryFlag = 0;
        mt.start();
        // First list goes out after 15000 ms, then one every 1500 ms, whether or not anything was
        // found.
        mTimer.scheduleAtFixedRate(new SentMessageUITask(), 15000, 1500);
    }

    @Override
    public void onStopService() {
        Log.d(TAG, "@ onStopService");
        // The socket stays open, so a running loop sees the flag only after its next receive
        // returns or times out.
        autoDiscoveryFlag = 1;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Every other message code is ignored.
        if (msg.what == AutoDiscoverDeviceListService.MSG_UPDATEUI) {
            sendMessageToUI();
        }

    }

    /**
     * Synchronized so a timer tick and an MSG_UPDATEUI request do not send at the same time. The
     * keys are copied into an ArrayList because the Bundle takes only that type; an empty map
     * still produces a message with an empty list, so the client also learns when devices drop
     * out.
     */
    private synchronized void sendMessageToUI() {
        Log.d(TAG, "@sendMessageToUI");
        try {
            ArrayList<DeviceDetailBean> arrIpAdd = new ArrayList<DeviceDetailBean>();
            if (ipAdd != null) {
                for (DeviceDetailBean key : ipAdd.keySet()) {
                    Log.d(TAG, "Adding to send: " + key.getDeviceName());
                    arrIpAdd.add(key);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("IPADD", arrIpAdd);
            Message msg = Message.obtain(null, MSG_AUTDISCOVERY_LIST);
            msg.setData(bundle);

            // Any Throwable is caught here because a TimerTask that throws cancels its Timer and
            // stops all later updates.
            send(msg);
        } catch (Throwable t) {
            Log.e(TAG, "Timer Tick Failed.", t);
        }
    }

    /**
     * Task to Listen the Multicast Packets
     */
    class ReceiveMulticastTask extends Thread {

        int fromByteArray(byte[] bytes) {
            return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        }

        @Override
        public void run() {
            // The lock lets the Wi-Fi stack pass multicast packets up to the app; it is acquired
            // here and released in the finally block of the same task.
            mLock = wifi.createMulticastLock("mylock");
            socket = null;
            String mDiscoveredDeviceIP = null;
            mLock.acquire();
            // Datagrams longer than 140 bytes are cut to 140, and the same buffer is reused for
            // every packet.
            byte[] buffer = new byte[140];
            int port = ServiceConstants.portAutoDiscovery;
            String address = ServiceConstants.strMulticastGroup;
            try {
                // Wi-Fi Direct mode joins only a p2p interface and has no timeout; normal mode
                // uses the default interface with a 7 s timeout.
                if (isWiFiDirectEnable) {
                    performDiscoveryForWiFiDirect(mDiscoveredDeviceIP, buffer, port, address);
                } else {
                    performDiscoveryForNormalWifi(mDiscoveredDeviceIP, buffer, port, address);
                }

            } catch (SocketTimeoutException ste) {
                Log.e(TAG, "@ReceiveMulticastTask[SocketTimeOutException]: " + ste.getMessage());
                ste.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "@ReceiveMulticastTask[IOException] : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "@ReceiveMulticastTask: " + e.getMessage());
                e.printStackTrace();
            } finally {

                // Runs after every exit, so each restart begins with an empty device list and a
                // new socket and lock.
                if (socket != null) {
                    socket.close();
                }
                mLock.release();
                ipAdd.clear();

                if (mtThread != null) {
                    if (mtThread.isAlive()) {
                        mtThread.interrupt();
                        System.out.println("alive !!");
                    }
                }

                // restart discovery unless the service was stopped
                if (autoDiscoveryFlag == 0) {
                    // The mode for the next task is decided here, from what Utils reports about
                    // Wi-Fi Direct at this moment.
                    if (Utils.isWiFiDirectAvailable(getApplicationContext())) {
                        isWiFiDirectEnable = true;
                        Log.d(TAG, "Trying for WiFiDirect.");
                    } else {
                        isWiFiDirectEnable = false;
                        Log.d(TAG, "Network Available So, No WiFiDirect");
                    }

                    mtThread = new ReceiveMulticastTask();
                    mtThread.start();
                }
            }
        }

        private void performDiscoveryForWiFiDirect(String mDiscoveredDeviceIP, byte[] buffer, int port, String address) throws IOException, SocketException {
            // No timeout is set, so receive blocks until a packet arrives or onDestroy closes the
            // socket. If no interface name starts with "p2p-wlan0-0", the method returns at once
            // and the finally block restarts the task.
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            socket = new MulticastSocket(port);
            socket.setReceiveBufferSize(140);

            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();

            while (ifs.hasMoreElements()) {
                NetworkInterface xface = ifs.nextElement();

                xface.getInetAddresses();
                String name = xface.getName();
                Log.d(TAG, "Interface: " + name);
                if (name.startsWith("p2p-wlan0-0")) {
                    Log.e("LOG_TAG", "Listener Adding " + name + " to our interface set");
                    // The inner loop ends only when the flag becomes 1 or receive throws, so later
                    // matching interfaces are never joined.
                    socket.joinGroup(socketAddress, xface);
                    while (autoDiscoveryFlag != 1) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, socketAddress.getAddress(), port);
                        socket.receive(packet);
                        System.out.println("Received from " + packet.toString() + "\n");

                        byte[] data = packet.getData();
                        // The first 12 bytes are skipped. The rest of the received length is split
                        // on ">>>>" into name, type and status. Fewer than 12 chars throws, which
                        // ends this task.
                        String multicastData = new String(data, 0, packet.getLength()).substring(12).trim();

                        String s = packet.getAddress().toString();
                        String[] strArray = multicastData.split(">>>>");

                        Log.d(TAG, "Device Found: " + s);
                        Log.d(TAG, "Dicovered data length: " + strArray.length);
                        if (s != null) {
                            // Needs name, type and status. Example: "Tab>>>>Teacher>>>>1" splits
                            // into ["Tab", "Teacher", "1"] and gives a connected device; a packet
                            // with fewer fields is dropped.
                            if (strArray.length > 2) {
                                String s1 = s.replace("/", "");

                                deviceInfo = new DeviceDetailBean();
                                deviceInfo.setDeviceIP(s1);
                                deviceInfo.setDeviceName(strArray[0]);
                                deviceInfo.setDeviceType(strArray[1]);
                                // Network type 1 marks devices found in Wi-Fi Direct mode; the
                                // normal path sets 0.
                                deviceInfo.setNetworkType(1);
                                // The whole third field must be "1" here, so "1x" counts as not
                                // connected, whereas the normal path checks only the first
                                // character.
                                deviceInfo.setConnectionStatus(strArray[2]
                                        .equalsIgnoreCase("1"));
                                addMulticastIp(deviceInfo, System
                                        .currentTimeMillis());
                            }
                        }
                    }
                }
            }
        }

        private void performDiscoveryForNormalWifi(String mDiscoveredDeviceIP, byte[] buffer, int port, String address) throws IOException, SocketException, UnknownHostException {
            socket = new MulticastSocket(port);
            //Set a timeout of 7 seconds
            socket.setSoTimeout(7000);
            InetAddress add = InetAddress.getByName(address);
            // Joins on the default interface, unlike the Wi-Fi Direct path, which picks one by
            // name.
            socket.joinGroup(add);
            while (autoDiscoveryFlag != 1) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, add, port);
                socket.receive(packet);

                System.out.println("Received from " + packet.toString() + "\n");

                byte[] data = packet.getData();
                String multicastData = new String(data, 0, packet.getLength()).substring(12).trim();

                String s = packet.getAddress().toString();
                String[] strArray = multicastData.split(">>>>");

                Log.d(TAG, "Device Found: " + s);
                Log.d(TAG, "Dicovered data length: " + strArray.length);
                if (s != null) {
                    if (strArray.length > 2) {
                        String s1 = s.replace("/", "");

                        deviceInfo = new DeviceDetailBean();
                        deviceInfo.setDeviceIP(s1);
                        deviceInfo.setDeviceName(strArray[0]);
                        deviceInfo.setDeviceType(strArray[1]);
                        deviceInfo.setNetworkType(0);

                        // Uses only the first character after trimming, so "1abc" counts as
                        // connected. An empty third field makes substring throw, which ends the
                        // task and triggers a restart.
                        String mConStatus = strArray[2].trim().substring(0, 1);
                        boolean isStatus;
                        if (mConStatus.equalsIgnoreCase("1")) {
                            isStatus = true;
                        } else {
                            isStatus = false;
                        }
                        deviceInfo.setConnectionStatus(isStatus);
                        addMulticastIp(deviceInfo, System
                                .currentTimeMillis());

                        Log.d(TAG, "DeviceName = " + strArray[0] + " , Device IP = " +
                                s1 + ", Status = " + mConStatus);
                    }
                }
            }
        }

        /***
         * <code>addMulticastIp()</code> Method is used to add the Sender
         * device details from Multicast Packet to ConcurrentHashMap
         *
         * @param objDeviceDetail the details of the Sender device
         * @param timeStamp stores the current time of request
         */
        public synchronized void addMulticastIp(DeviceDetailBean objDeviceDetail,
                                                Long timeStamp) {
            // Runs in three steps: drop the entry with the same IP, expire stale entries, then
            // insert the new entry. Because old entries expire only inside this call, stale
            // devices stay listed until another packet arrives or the task restarts.
            Log.d(TAG, "@addMulticastIp");
            DeviceDetailBean ipKey;
            Set<DeviceDetailBean> set = ipAdd.keySet();
            Iterator<DeviceDetailBean> itr = set.iterator();
            Log.d(TAG, "New IP Size Before Remove : " + ipAdd.size());
            while (itr.hasNext()) {
                ipKey = itr.next();
                // The IP is matched ignoring case, and break stops at the first match.
                if (ipKey.getDeviceIP().equalsIgnoreCase(objDeviceDetail.getDeviceIP())) {
                    ipAdd.remove(ipKey);
                    break;
                }
            }

            Log.d(TAG, "New IP Size After Remove: " + ipAdd.size());

            itr = ipAdd.keySet().iterator();
            long delay;

            // Expires every entry older than 20 s. Example: now is 30000. An entry seen at 5000 is
            // 25000 old and removed. One seen at 12000 is 18000 old and kept.
            while (itr.hasNext()) {
                ipKey = itr.next();
                // The stored value is the time the device was last seen, despite the name delay.
                delay = ipAdd.get(ipKey);
                if ((System.currentTimeMillis() - delay) <= 20000) {
                    continue;
                }
                System.out.println("delay occurred !!");
                itr.remove();
                ipAdd.remove(ipKey);
            }

            // The caller passes the current time, so this device's expiry countdown restarts.
            ipAdd.put(objDeviceDetail, timeStamp);
            Log.d(TAG, "Final IP Size : " + ipAdd.size());
        }

    }

    /**
     * Stops the discovery loop when the service is destroyed.
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "@onDestroy");
        // Loops check this flag only after a receive returns. Closing the socket ends a blocked
        // receive, and the task's finally block releases the lock.
        autoDiscoveryFlag = 1;
        isWiFiDirectEnable = false;
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
        Log.d(TAG, " !!  Auto Discovery stop successfully  !! ");
    }

    private void DestoryDiscovery() {
        try {
            if (socket != null) {
                socket.close();
            }
            mLock.release();
            ipAdd.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer task which updates the UI every 1500 ms.
     */
    private class SentMessageUITask extends TimerTask {

        /**
         * Runs on the Timer thread and also catches Throwable, so one failed tick does not cancel
         * the schedule.
         */
        public void run() {
            try {
                sendMessageToUI();
            } catch (Throwable t) {
                Log.e(TAG, "@SentMessageUITask: Timer Tick Failed.", t);
            }

        }
    }

    /**
     * Method helps to Convert Byte array to Hex String
     *
     * @param bytes
     * @return strHex
     */
    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte, high nibble first: 0x3C gives "3C". The 0xFF mask stops sign
        // extension, so byte -1 gives "FF".
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j*2] = hexArray[v>>>4];
            hexChars[j*2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
