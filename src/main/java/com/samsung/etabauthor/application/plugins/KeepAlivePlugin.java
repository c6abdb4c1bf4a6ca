/*
 * Cordova plugin that keeps one JavaScript callback open for Wi-Fi status. On
 * "updateConnectionStatus" it registers itself with MainActivity as a NotifyNetworkInfo listener
 * and immediately sends 1 if Wi-Fi is enabled, otherwise 0. Later NotifyWiFiStatus and
 * notifyStatus calls from the activity reuse the stored callback. Every result sets keepCallback,
 * so the same JavaScript callback receives repeated updates.
 */
package com.samsung.etabauthor.application.plugins;

import com.samsung.etabauthor.application.MainActivity;
import com.samsung.etabauthor.application.interfaces.NotifyNetworkInfo;
import com.samsung.etabauthor.application.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * 
 * Class <KeepAlivePlugin>
 * reports the Wi-Fi connection status to JavaScript
 */
public class KeepAlivePlugin extends CordovaPlugin implements NotifyNetworkInfo {

	private static final String KEEP_ALIVE_NOTIFICATION = "updateConnectionStatus";
	
	/**
	 * Replaced by each execute call, so only the latest caller gets notifications.
	 */
	public CallbackContext mCallbackContext=null;
	
	/**
	 * This overrides the raw-string execute, so args arrive unparsed and are never read; true is
	 * returned even for unknown actions, which get no reply.
	 */
	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
		mCallbackContext=callbackContext;
		
		try {
			if (KEEP_ALIVE_NOTIFICATION.equals(action)) {  // KeepAlive Notification received
				
				((MainActivity) cordova.getActivity()).registerCallbackReceiver(this);
				if (Utils.isWifiEnable(cordova.getActivity())) { 
					if(mCallbackContext != null) {
						PluginResult pluginResult = new PluginResult(
								PluginResult.Status.OK, 1);
						// Keeping the callback lets later notifications reach the same JavaScript
						// handler.
						pluginResult.setKeepCallback(true);
						mCallbackContext.sendPluginResult(pluginResult);
					}
				} else {
					if(mCallbackContext != null) {
						PluginResult pluginResult = new PluginResult(
								PluginResult.Status.OK, 0);
						pluginResult.setKeepCallback(true);
						mCallbackContext.sendPluginResult(pluginResult);
					}
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Sends the string "true" whatever isDisconected holds, so JavaScript sees the same value for
	 * both states.
	 */
	@Override
	public void notifyStatus(boolean isDisconected) {
		if(mCallbackContext != null) {
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.OK, "true");
			pluginResult.setKeepCallback(true);
			mCallbackContext.sendPluginResult(pluginResult);
		}
	}

	/**
	 * Forwards the status integer unchanged, in the same number form as the 1 or 0 sent from
	 * execute.
	 */
	@Override
	public void NotifyWiFiStatus(int mWifiStatus) {
		if(mCallbackContext != null) {
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.OK, mWifiStatus);
			pluginResult.setKeepCallback(true);
			mCallbackContext.sendPluginResult(pluginResult);
		}
	}
}
