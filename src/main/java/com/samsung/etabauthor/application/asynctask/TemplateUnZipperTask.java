/*
 * Unzips a design template into DesignTemplate/.nomedia/ in the background. When the flag is true
 * the source is SignageTV_Template.zip already on storage; otherwise it is the Template.zip asset
 * bundled with the app. doInBackground returns false on any failure, and onPostExecute sends
 * SUCCESS00 or ERROR02 through the Cordova callback only in the storage case, so the asset path
 * never answers the callback.
 */
package com.samsung.etabauthor.application.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.etabauthor.application.utils.Constants;
import com.samsung.etabauthor.application.utils.Decompress;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class TemplateUnZipperTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * True means read the zip from storage, false means read it from the app's assets.
	 */
	private boolean isAlreadyOpenFromAssets;
	private CallbackContext  mCallbackContext;
	private Context mContext;

	public TemplateUnZipperTask(boolean isFromAssets, CallbackContext  callEvent, Context context){
		this.isAlreadyOpenFromAssets=isFromAssets;
		this.mCallbackContext = callEvent;
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(isAlreadyOpenFromAssets){
			if(mCallbackContext != null){
				mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result ? "SUCCESS00" : "ERROR02"));
			}
		}
		super.onPostExecute(result);

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		try {
			if (isAlreadyOpenFromAssets) {
				//unzip from default download path				
				final String zipFile = Constants.SDCARD_PATH+ "TabletAuthor/DesignTemplate/SignageTV_Template.zip";
				String unzipLocation = Constants.SDCARD_PATH+ "TabletAuthor/DesignTemplate/.nomedia/";

				Decompress d = new Decompress(zipFile, unzipLocation,null);
				try {
					d.unzip();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			else {
				//unzip from assets folder
				InputStream is = mContext.getAssets().open("Template.zip");
				String zipFile = Constants.SDCARD_PATH+ "TabletAuthor/DesignTemplate/Template.zip";
				String unzipLocation = Constants.SDCARD_PATH+ "TabletAuthor/DesignTemplate/.nomedia/";

				// The asset stream is passed as the source with an empty file path.
				Decompress d = new Decompress("", unzipLocation, is);
				try {
					d.unzip();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
}
