/*
 * Callback contract for pushing connection-loss and Wi-Fi status codes to a listener.
 */
package com.samsung.etabauthor.application.interfaces;

public interface NotifyNetworkInfo {
	public void notifyStatus(boolean isDisconnected);
	public void NotifyWiFiStatus(int wifiStatus);
}
