package com.samsung.etabauthor.application.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Canvas2ImagePlugin extends CordovaPlugin {

	public static final String ACTION = "saveImageDataToLibrary";
	/**
	 * Context of the most recent execute call; each CreateImagePageTask copies it when the task is
	 * constructed.
	 */
	private CallbackContext jsContext;

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException{
		jsContext = callbackContext;
		boolean res = false;
		// optString returns an empty string for a missing argument, which the emptiness check
		// below catches.
		String base64 = data.optString(0);

		if (action.equals(ACTION)) {
			if(base64.equals("")) { // isEmpty() requires API level 9
				callbackContext.error("Missing base64 string");
				return res;
			}

			Log.d("Canvas2ImagePlugin", base64);

			// In this branch the callback is answered later from the task, so execute returns true
			// before the file exists.
			if(data.optString(2).equals("TEMPLATE_IMAGE"))
			{
				CreateImagePageTask task=new CreateImagePageTask();
				task.execute(data.optString(0),data.optString(1), data.optString(2));
			}
			else
			{
				// Create the bitmap from the base64 string
				byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
				// For undecodable data decodeByteArray returns null; savePhoto then fails on
				// compress, catches the exception and returns null, so the error callback still
				// fires.
				Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				// Save to file system
				File hasil = savePhoto(bmp, data.optString(1));
				if(hasil == null) // failed
				{
					callbackContext.error("Error at file Saving");
					return res;
				}

				// Success echoes the third argument back to JavaScript.
				callbackContext.success(data.optString(2));	
			}
			res = true;
		}

		return res;
	}

	private class CreateImagePageTask extends AsyncTask<String, Void, String> {
		// Each task answers the call that started it, whatever calls come after.
		private final CallbackContext jsContext = Canvas2ImagePlugin.this.jsContext;

		@Override
		protected String doInBackground(String... Data) {		
			String base64 = Data[0];
			String path = Data[1];
			String imageOutputPath = Data[2];
			byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			// Invalid image data ends here with an error callback and no file written.
			if(bmp == null)
			{
				jsContext.error("Unable to create bitmap");
				return imageOutputPath;
			}
			else
			{
				if(imageOutputPath.equals("TEMPLATE_IMAGE"))
				{
					// Save the original size as a separate ".png" file before upscaling
					File thump_hasil = savePhoto(bmp, path + ".png");
					if(thump_hasil == null) // failed
					{
						jsContext.error("Error at file Saving");
						return imageOutputPath;
					}
					// Example: a 200x150 bitmap becomes 800x600, saved at path, while path +
					// ".png" keeps the 200x150 original.
					bmp=Bitmap.createScaledBitmap(bmp, (bmp.getWidth() * 4), (bmp.getHeight() * 4), true);
				}
				// Save to file system
				File hasil = savePhoto(bmp, path);
				if(hasil == null) // failed
				{
					jsContext.error("Error at file Saving");
					return imageOutputPath;
				}	
			}
			jsContext.success(imageOutputPath);
			
			return imageOutputPath;
		}
	}

	/*
	 * Saves the bitmap as PNG to the given path; returns null on failure
	 */
	private File savePhoto(Bitmap bmp, String path){
		FileOutputStream out = null;
		File imageFile = null;
		File retVal = null;
		try {
			String androidVersionName = Build.VERSION.RELEASE;
			Log.i("Canvas2ImagePlugin", "Android version " + androidVersionName);

			
			imageFile =	new File(path.replace("file://", "").trim());
			out = new FileOutputStream(imageFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();
			out.close();
			// Set only after the whole write succeeded, so any exception leaves null as the
			// failure signal.
			retVal = imageFile;
		}
		catch (Exception e) {
			Log.e("Canvas2ImagePlugin", "An exception occured while saving image: " + e.toString());
			// Closes the stream on failure so the file handle is released; a failure of this close
			// is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}

		return retVal;
	}	
}
