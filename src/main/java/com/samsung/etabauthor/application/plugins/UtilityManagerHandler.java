package com.samsung.etabauthor.application.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.manager.KeyboardManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Plugin to perform i) Send the reply whether the data is downloaded
 * 						ii) Open Wi-Fi network picker screen 
 * 						iii) Open YouTube video
 * 						iv) Open the application's Play Store page
 * 						v) Register the keyboard observer
 * 
 */
public class UtilityManagerHandler extends CordovaPlugin {
	
	/**
	 * Each call stores its callback here, replacing the previous one, so only the latest caller's
	 * context is kept.
	 */
	private static String TAG = UtilityManagerHandler.class.getSimpleName();
	private DataManager mDataManager = DataManager.getInstance();
	private CallbackContext mCallbackContext = null;

    //open application store
    private static final String OPEN_APP_STORE = "openAppStore";
    //open videos from youtube
    private static final String OPEN_YOUTUBE_VIDEO = "openYouTubeVideo";
	//open wi-fi setings screen
    private static final String OPEN_WIFI_SETTINGS = "openWiFiSettings";
	// import required check
	private static final String SCHEDULE_IMPORT_CHECK = "isImportRequired";
	// keyboard observer action
	private static final String REGISTER_KEYBOARD_OBSERVER = "registerKeyboardObserver";

	/**
	 * Always returns true, so unknown actions also count as handled. Any exception is printed and
	 * swallowed, and the JavaScript side then gets no result. Only isImportRequired sends a result
	 * from this method.
	 */
	@Override
    public boolean execute(String action, final String rawArgs, final CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "@ Excuting utility manager plugin");
		mCallbackContext = callbackContext;
		try{
			// reply whether the data is downloaded
			if (SCHEDULE_IMPORT_CHECK.equals(action)){
				PluginResult result;
				if (mDataManager.isDownloaded()) { 
					// The reply is the number 1 or 0, not a JSON boolean; callers must test it as
					// a number.
					result = new PluginResult(PluginResult.Status.OK, 1); // True
				}else{
					result = new PluginResult(PluginResult.Status.OK, 0); // False
				}
				mCallbackContext.sendPluginResult(result);
			}			//  open Wi-Fi network picker screen
		    else if (OPEN_WIFI_SETTINGS.equals(action)){
		        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		        cordova.getActivity().startActivity(intent);
			}//	Open YouTube and 
			else if (OPEN_YOUTUBE_VIDEO.equals(action)) {
		        try {
		            // The vnd.youtube scheme needs an installed app to handle it. Without one,
		            // startActivity throws ActivityNotFoundException and the web URL below is
		            // opened instead.
		            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:zWWhkQnwI84"));
		            i.putExtra("force_fullscreen",true);
		            cordova.getActivity().startActivity(i);
		        } catch (ActivityNotFoundException ex) {
		            Intent i = new Intent(Intent.ACTION_VIEW,
		                    Uri.parse("http://www.youtube.com/watch?v=zWWhkQnwI84&feature=youtu.be"));
					i.putExtra("force_fullscreen",true);
		            cordova.getActivity().startActivity(i);	
		        }
		    }// Open the application's Play Store page
			else if (OPEN_APP_STORE.equals(action)) {
		        Intent i = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://play.google.com/store/apps/details?id=com.samsung.etabauthor.application&hl=en"));
					i.putExtra("force_fullscreen",true);
		            cordova.getActivity().startActivity(i);
			}else if(REGISTER_KEYBOARD_OBSERVER.equals(action)){
				// The callback is handed over without a result being sent here, so the keyboard
				// manager can reply later.
				KeyboardManager.assistActivity(cordova.getActivity(),mCallbackContext);
				
			} 
		}catch(Exception e){
			e.printStackTrace();
		}

		return true;
	}
}
