/*
 * Downloads the file at the URL passed to execute into a fixed Template.zip path and reports
 * whole-number percent progress through a Cordova callback that is kept open. When the download
 * finishes it sends SUCCESS00, then unzips the archive into the DesignTemplate folder on a new
 * thread and answers SUCCESS01 or ERROR02. Cancelrequest, called from outside, sends ERROR01,
 * closes the streams the background loop is using and deletes the partial file on another thread.
 * The isCancelClicked flag it sets stops the failing loop from also sending ERROR00 and stops
 * onPostExecute from starting the unzip.
 */
package com.samsung.etabauthor.application.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.samsung.etabauthor.application.utils.Constants;
import com.samsung.etabauthor.application.utils.Decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

	URLConnection conexion;
	/**
	 * Shared by the background loop and Cancelrequest, which closes them from another thread; null
	 * until doInBackground opens them.
	 */
	InputStream input;
	OutputStream output;
	/**
	 * Last percent sent; progress is only forwarded when it rises above this, so each value goes
	 * out once and 0% never does.
	 */
	int previosPrecent = 0;
	/**
	 * Set by Cancelrequest, read in the doInBackground catch and in onPostExecute.
	 */
	boolean isCancelClicked = false;

	private CallbackContext mCallbackContext;
	private Context mContext;

	public DownloadFileAsync(CallbackContext callEvent, Context context){

		this.mCallbackContext = callEvent;
		this.mContext = context;
	}

	public void Cancelrequest(){

		isCancelClicked = true;
		PluginResult result = new PluginResult(PluginResult.Status.OK, "ERROR01");
		mCallbackContext.sendPluginResult(result);

		try {
			closeStreams();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Thread th=new Thread(new Runnable() {

			public void run() {
				// remove file
				CancelDownload();
			}});
		th.start();

	}

	/**
	 * Both streams are null-checked because a cancel can arrive before doInBackground has opened
	 * them; output is flushed before it is closed.
	 */
	private void closeStreams() throws IOException {
		if (output != null) {
			output.flush();
			output.close();
		}
		if (input != null) {
			input.close();
		}
	}

	public void CancelDownload() {
		File file = new File(Constants.SDCARD_PATH + "TabletAuthor/DesignTemplate/Template.zip");
		if(file != null){
			try{
				file.delete();
			}
			catch(Exception e){
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... aurl) {

		try {

			// Only the first execute argument is used.
			URL url = new URL(aurl[0]);
			URLConnection conexion = url.openConnection();
			// Timeouts are in milliseconds: 5 s to connect and 60 s between reads.
			conexion.setConnectTimeout(5000);
			conexion.setReadTimeout(60000);
			conexion.connect();

			// Percent is total*100/lenghtOfFile, e.g. 512 of 2048 bytes gives 25; when the length
			// is unknown (-1) the values are negative, so onProgressUpdate never forwards them.
			int lenghtOfFile = conexion.getContentLength();
			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			// url.openStream() opens its own connection, so the timeouts set on conexion above do
			// not apply to this read.
			input = new BufferedInputStream(url.openStream());
			// Overwrites the same fixed path that CancelDownload deletes and unzipTemplate reads.
			output = new FileOutputStream(Constants.SDCARD_PATH + "TabletAuthor/DesignTemplate/Template.zip");

			byte data[] = new byte[1024];

			long total = 0;

			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				publishProgress  ("" + (int)((total*100)/lenghtOfFile));
				output.write(data, 0, count);
			}

			closeStreams();
			return "SUCCESS00";

		} catch (Exception e) {
			System.out.println(e);
			try {
				closeStreams();
			} catch (IOException ignored) {
			}
			// A cancel has already answered with ERROR01.
			if(!isCancelClicked){
			PluginResult result = new PluginResult(PluginResult.Status.OK, "ERROR00");
			mCallbackContext.sendPluginResult(result);
			}
		}
		// A null result makes onPostExecute send nothing and skip the unzip.
		return null;

	}

	/**
	 * Runs on the UI thread; keepCallback leaves the Cordova callback open for later results.
	 */
	protected void onProgressUpdate(String... progress) {

		int currentPrecent = Integer.parseInt(progress[0]);

		if(previosPrecent < currentPrecent){

			Log.d("ANDRO_ASYNC",progress[0]);
			previosPrecent = currentPrecent;
			if(mCallbackContext != null){
				PluginResult result = new PluginResult(PluginResult.Status.OK, ""+currentPrecent+"");
				result.setKeepCallback(true);
				mCallbackContext.sendPluginResult(result);
			}
		}
	}

	protected void onPostExecute(String unused) {

		Log.d("ANDRO_ASYNC","Complaye Progress");
		// A failed or cancelled download has already answered; nothing is unzipped.
		if(mCallbackContext != null && unused != null && !isCancelClicked){
			PluginResult result = new PluginResult(PluginResult.Status.OK, "SUCCESS00");
			// The unzip answers on the same callback afterwards.
			result.setKeepCallback(true);

			mCallbackContext.sendPluginResult(result);
			unzipTemplate();
		}
	}

	private void unzipTemplate() {
		Thread th=new Thread(new Runnable() {
			public void run() {
				final String zipFile = Constants.SDCARD_PATH + "TabletAuthor/DesignTemplate/Template.zip";
				final String unzipLocation = Constants.SDCARD_PATH + "TabletAuthor/DesignTemplate/";
				// The null stream argument goes with a file path, unlike the asset case in
				// TemplateUnZipperTask.
				Decompress d = new Decompress(zipFile, unzipLocation, null);
				try {
					d.unzip();
					mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "SUCCESS01"));
				} catch (Exception e) {
					mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "ERROR02"));
					e.printStackTrace();
				}
			}
		});

		th.start();
	}

}
