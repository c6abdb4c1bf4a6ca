/*
 * Cordova plugin that sets the activity's requested screen orientation: setOrientation with
 * unspecified, landscape or portrait selects the matching orientation, using the sensor variants
 * for landscape and portrait.
 */
package com.samsung.etabauthor.application.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ScreenOrientationPlugin extends CordovaPlugin {  
	 
    private static final String ORIENTATION_LANDSCAPE = "landscape";  
    private static final String ORIENTATION_PORTRAIT = "portrait";  
    private static final String ORIENTATION_UNSPECIFIED = "unspecified";  
    private static final String ORIENTATION_ACTION = "setOrientation";  
      
    @Override  
    public boolean execute(String action, JSONArray data,  
            CallbackContext callbackContext) throws JSONException {  
        boolean result = false;  
          
        if(action.equals(ORIENTATION_ACTION)){  
              
            // optString returns an empty string when no argument is given; that matches no branch,
            // so the orientation is left unchanged but success is still sent.
            String orientation = data.optString(0);  
            Activity activity = cordova.getActivity();  
            if (orientation.equals(ORIENTATION_UNSPECIFIED)) {  
                activity.setRequestedOrientation(  
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
            } else if (orientation.equals(ORIENTATION_LANDSCAPE)) {  
                activity.setRequestedOrientation(  
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
            } else if (orientation.equals(ORIENTATION_PORTRAIT)) {  
                activity.setRequestedOrientation(  
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);  
            }  
            callbackContext.success("success");  
            result = true;  
        }  
        // Returning false for any other action lets Cordova report it as an invalid action.
        return result;  
    }  
      
}
