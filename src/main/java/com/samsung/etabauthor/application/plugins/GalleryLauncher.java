/*
 * Cordova plugin that opens GalleryActivity for picking media and reports the chosen files back to
 * JavaScript. execute stores the callback context and, for "launchGallery", builds an intent from
 * the argument array. When at least six arguments are present, it uses the template-edit variant
 * that also carries width and height. The activity's result arrives in onActivityResult, which
 * pairs the ACTUAL_PATH and THUMB_PATH lists by index into a JSON array and sends it on the stored
 * callback. Only the latest callback is kept, so a second launch before the first returns takes
 * over the reply.
 */
package com.samsung.etabauthor.application.plugins;

import android.content.Intent;
import android.os.Parcelable;

import com.samsung.etabauthor.application.GalleryActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryLauncher extends CordovaPlugin {
	/**
	 * Set by every execute call and read when the launched activity returns.
	 */
	private CallbackContext callBackId =null;
	
	/**
     * Executes the request.
     *
     * @param action           The action to execute.
     * @param data             JSON array of arguments for the plugin.
     * @param callbackContext  The callback context used when calling back into JavaScript.
     * @return                 True if the action was valid, or false if not.
     * @throws JSONException 
     */
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		try  {
			callBackId = callbackContext;

			if (action.equalsIgnoreCase("launchGallery")) {
				// Argument 0 is never read; indices 1 to 3 are gallery type, max count and
				// orientation, and 4 and 5 are width and height.
				if(data.length() >= 6)
				{
					startActivity(data.getString(1), data.getString(2), data.getString(3), data.getString(4), data.getString(5));
				}
				else
				{
					// With fewer than four entries getString throws a JSONException, and the catch
					// reports its message as the error.
					startActivity(data.getString(1), data.getString(2),  data.getString(3));
				}
				return true;
			} else {
				callbackContext.error("Invalid action");
				return false;
			}
		}  catch(Exception e) {
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
			return false;
		}
	}    
    void startActivity(String galleryType, String maxSelectCount, String orientation){
    	
    	Intent nIntent  = new Intent(cordova.getActivity(), GalleryActivity.class);
		// All values travel as strings; isEditTemplate tells GalleryActivity which of the two
		// variants started it.
		nIntent.putExtra("SendMobileContent", false);
    	nIntent.putExtra("galleryType", galleryType);
		nIntent.putExtra("maxSelectCount", maxSelectCount);
		nIntent.putExtra("orientation", orientation);	
		nIntent.putExtra("isEditTemplate", false);
		// Passing this plugin routes the result to onActivityResult below; request code 0 is not
		// checked there.
		cordova.startActivityForResult(this, nIntent, 0);
    }
    
    void startActivity(String galleryType, String maxSelectCount, String orientation, String width, String height){
    	
    	Intent nIntent  = new Intent(cordova.getActivity(), GalleryActivity.class);
		nIntent.putExtra("SendMobileContent", false);
    	nIntent.putExtra("galleryType", galleryType);
		nIntent.putExtra("maxSelectCount", maxSelectCount);
		nIntent.putExtra("orientation", orientation);		
		nIntent.putExtra("isEditTemplate", true);
		nIntent.putExtra("width", width);
		nIntent.putExtra("height", height);
		cordova.startActivityForResult(this, nIntent, 0);
    }
    
    
    //This method is overrided,to get the callback result.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {		
               super.onActivityResult(requestCode, resultCode, data);
               // The result is processed whenever a callback exists, whatever requestCode or
               // resultCode say; a null intent or missing list throws, and the generic catch sends
               // that message as an error.
               if (callBackId != null){
            	   try {
		            	   JSONObject values = new JSONObject();
		                   JSONArray checkArr = new JSONArray();
		                   
		                   ArrayList<Parcelable> actualPath = data.getParcelableArrayListExtra("ACTUAL_PATH");
		                   ArrayList<Parcelable> thumbPath = data
								.getParcelableArrayListExtra("THUMB_PATH");
		                   String isUPLoadSuccess = data.getExtras().getString("UploadSuccess");
		                   // Lists are matched by position, so THUMB_PATH must be at least as long
		                   // as ACTUAL_PATH or get throws and the error branch answers.
		                   for (int i = 0; i < actualPath.size(); i++) {
		                	   JSONObject add = new JSONObject();
		                	   add.put("actualPath", actualPath.get(i));
		                	   add.put("thumbPath", thumbPath.get(i));
		                	   checkArr.put(i, add);
		                   }
		                   values.put("device_details", checkArr);
		                   values.put("SUCCESSUPLOAD", isUPLoadSuccess);
		                   // JavaScript receives a JSON array of objects, each holding actualPath
		                   // and thumbPath.
		                   PluginResult result = new PluginResult(PluginResult.Status.OK, checkArr);
		                   callBackId.sendPluginResult(result);
                   } catch(JSONException e) {
                      e.printStackTrace();
                   } catch(Exception e) {
                      e.printStackTrace();
                      callBackId.error(e.getMessage());
                   }
               }
       }
    

}
