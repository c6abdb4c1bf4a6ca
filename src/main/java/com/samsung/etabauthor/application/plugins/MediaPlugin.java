/*
 * Cordova plugin that lists the device's images and videos through MediaUtils and returns their
 * paths and names to JavaScript. Only the raw-string execute overload does any work. On each call
 * it rebuilds four lists, appends "|" to every entry, and sends one JSON object with four named
 * lists, whatever the action. A failure while listing videos is logged and leaves the video lists
 * empty, while a failure while listing images escapes from execute.
 */
package com.samsung.etabauthor.application.plugins;

import android.util.Log;

import com.samsung.etabauthor.application.beans.MediaContent;
import com.samsung.etabauthor.application.utils.MediaUtils;

import java.util.ArrayList;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlugin extends CordovaPlugin {

	private ArrayList<String> imagePathList;
	private ArrayList<String> imageNameList;
	private ArrayList<String> videoPathList;
	private ArrayList<String> videoNameList;

	/**
	 * Delegates to CordovaPlugin unchanged; the raw-string overload below builds the response.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		return super.execute(action, args, callbackContext);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {

		return super.execute(action, args, callbackContext);
	}

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

		// New lists on every call, so results from an earlier call never carry over.
		imagePathList = new ArrayList<String>();
		imageNameList = new ArrayList<String>();
		videoPathList = new ArrayList<String>();
		videoNameList = new ArrayList<String>();

		ArrayList<MediaContent> list = MediaUtils.getImageList(cordova.getActivity(), null);

		for (int i = 0; i < list.size(); i++) {
			// Example: path "/x/a.jpg" is stored as "/x/a.jpg|"; names get the same suffix.
			imagePathList.add(list.get(i).getMediaPath() + "|");
			imageNameList.add(list.get(i).getMediaName() + "|");
		}

		System.out.println(" &&&& imagePathList.size() = " +imagePathList.size());

		// Starts empty so that, if getVideoList throws, the loop below adds nothing.
		ArrayList<MediaContent> list_video = new ArrayList<MediaContent>();
		try {
			list_video = MediaUtils.getVideoList(cordova.getActivity(), null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < list_video.size(); i++) {
			videoPathList.add(list_video.get(i).getMediaPath() + "|");
			videoNameList.add(list_video.get(i).getMediaName() +  "|");
		}

		JSONObject obj = new JSONObject();

		try {
			obj.put("IMAGE_FULLPATH_LIST", imagePathList);
			obj.put("IMAGE_NAME_LIST", imageNameList);
			obj.put("VIDEO_FULLPATH_LIST", videoPathList);
			obj.put("VIDEO_NAME_LIST", videoNameList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Success is sent even when a put failed, carrying whatever keys were already added.
		callbackContext.success(obj);

		Log.d("", "@ Excuting MediaPlugin");
		return true;
	}

}
