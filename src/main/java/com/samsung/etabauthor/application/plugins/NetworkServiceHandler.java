/*
 * Bridges JavaScript actions to a background connection service: execute maps each action name to
 * a handler call or to an Android Message with a numeric code and a Bundle, sent through
 * mNetworkServiceMgr. Replies come back on the Handler built in connectionService and are
 * forwarded to mCallbackContext, which every execute call overwrites, so a reply goes to whichever
 * call came last. mNetworkServiceMgr is only created by manualConnect or expressConnect, so the
 * other message-sending actions depend on a connect having run first. Device auto-discovery uses a
 * separate manager whose handler pushes filtered device lists on a kept callback. Gallery picks
 * return through onActivityResult.
 */
package com.samsung.etabauthor.application.plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.etabauthor.application.GalleryActivity;
import com.samsung.etabauthor.application.asynctask.DownloadFileAsync;
import com.samsung.etabauthor.application.asynctask.TemplateUnZipperTask;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.service.AutoDiscoverDeviceListService;
import com.samsung.etabauthor.application.service.AutoDiscoverySrvcMgr;
import com.samsung.etabauthor.application.service.ConnectionService;
import com.samsung.etabauthor.application.service.ServiceManager;
import com.samsung.etabauthor.application.utils.DeviceDetailBean;
import com.samsung.etabauthor.application.utils.ServiceConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkServiceHandler extends CordovaPlugin{

	private static String TAG = NetworkServiceHandler.class.getSimpleName();
	/**
	 * Action names compared with the action argument in execute; a name that matches none of them
	 * does nothing and still returns true.
	 */
	private static final String START_AUTO_DISCOVERY_SERVICE="startAutoDiscSrvc";
	private static final String STOP_AUTO_DISCOVERY_SERVICE="stopAutoDiscSrvc";
	private static final String MANUAL_CONNECT="manualConnect";
	private static final String EXPRESS_CONNECT="expressConnect";
	private static final String START_UPLOADING="startUploading";
	private static final String START_DOWNLOADING="startDownloading";
	private static final String PLAYER_CMD="playerCmd";
	private static final String STOP_NETWORK_SERVICE="stopNetworkService";
	private static final String UPLOAD_DATA_LIST="uploadDataList";
	public static final String GALLERY_ACTIVITY="launchGallery";
	private static final String CURRENT_PLAYING_CONTENT="currentPlayingContent";
	private static final String DOWNLOAD_MOBILE_PLAY_CONTENTS="downloadMobilePlay";
	private static final String SET_DEVICE_STORAGE_LOC="setDeviceStorageOption";
	private static final String CANCEL_UPLOAD_TASK="cancelUploadTask";
	private static final String CANCEL_DOWNLOAD_TASK="cancelDownloadTask";
	private static final String RESET_UPLOAD_LIST="resetUploadList";
	private static final String REPLACE_OLD_SCHEDULE_FILE="replaceOldSchedule";
	private static final String UPDATE_FIRMWARE_INFO="updateFirmwareInfo";
	private static final String UNZIP_FILE="unZipFile";
	private static final String DOWNLOAD_FILE="downloadFile";
	private static final String ABORT_DOWNLOAD="abortDownload";
	
	/**
	 * Shared DataManager instance that holds the chosen device IP and storage location read by the
	 * methods below.
	 */
	private DataManager mDataManager=DataManager.getInstance();
	private AutoDiscoverySrvcMgr mAutoDiscSrvcMgr;

	/**
	 * Replaced wholesale by each discovery message, then sorted in place with DeviceDetailBean's
	 * natural ordering.
	 */
	private List<DeviceDetailBean> deviceInfoArrayList=new ArrayList<DeviceDetailBean>();
	/**
	 * Stays null until connectionService runs, so sends made before a connect throw and end in
	 * execute's catch.
	 */
	private ServiceManager mNetworkServiceMgr;
	/**
	 * Last callback handed to execute, used by every asynchronous reply path.
	 */
	private CallbackContext mCallbackContext =null;
	/**
	 * Kept so abortDownload can cancel the download started by the most recent downloadFile
	 * action.
	 */
	private DownloadFileAsync downLoadTemplate =null;
	
	/**
	 * Uses Cordova's raw-string overload, so data is unparsed argument text. Failures from any
	 * branch reach the outer catch and are reported with callbackContext.error, yet the method
	 * always returns true.
	 */
	@Override
	public boolean execute(String action, String data,
			CallbackContext callbackContext) throws JSONException {
		
		Log.d(TAG, "@ Excuting networkServiceHandler");
		// Overwritten before dispatch, so replies to earlier calls that are still pending go to
		// this newer callback.
		mCallbackContext = callbackContext;

		try {
			if (START_AUTO_DISCOVERY_SERVICE.equals(action)) {// start auto discovery service
				startAutoDiscoverySrvc();
			} else if (STOP_AUTO_DISCOVERY_SERVICE.equals(action)) {// stop auto discovery service
				// Guards against stop being requested before any discovery was started.
				if (mAutoDiscSrvcMgr != null)
					mAutoDiscSrvcMgr.stop();
			} else if (MANUAL_CONNECT.equals(action)) {// MANUAL CONNECT
														// CLICKED
				try {

					String deviceIp = data.replace("\"", "").trim();

					mDataManager.setIPAddr(deviceIp);

					// Reads the IP back from DataManager; false marks a manual connect and travels
					// as isExpressUp in connectionThread's message.
					connectionService(mDataManager.getIPAddr(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (EXPRESS_CONNECT.equals(action)) {// EXPRESS CONNECT
														// CLICKED
				try {

					String deviceIp = data.replace("\"", "").trim();

					mDataManager.setIPAddr(deviceIp);

					connectionService(mDataManager.getIPAddr(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (START_UPLOADING.equals(action)) {// mobile upload
														// start
				startUpload(data);
			} else if (START_DOWNLOADING.equals(action)) {// start download
				// The cleaned argument is passed on as ipAddress in message 1006.
				startDownload(data.replace("\"", "").trim());
			} else if (PLAYER_CMD.equals(action)) {// player commands

				String playerCmd = data.replace("\"", "").trim();

				try {
					Log.d(TAG, "@ PLAYER");
					// The target is null because the message is delivered through
					// mNetworkServiceMgr.send; the handler answers code 2001 with playerFlag.
					Message msg = Message.obtain(null, 2001);
					Bundle b = new Bundle();
					b.putString("PLAYERCMD", playerCmd);
					msg.setData(b);
					Log.d(TAG, "@ send Message " + msg);

					// Binds and starts the service before sending, unlike the actions that only
					// call send.
					mNetworkServiceMgr.doBindService();
					mNetworkServiceMgr.start();
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (STOP_NETWORK_SERVICE.equals(action)) {// stop network service
				stopNetworkService();
			} else if (UPLOAD_DATA_LIST.equals(action)) {// save upload
															// array list
				saveUploadList(data);
			} else if (GALLERY_ACTIVITY.equals(action)) {// open the gallery
					// Expects two comma-separated values, for example image,true gives redirect
					// image and instant play true; a single value makes mValues[1] throw and the
					// outer catch reports the error.
					String galleryType = data.replace("\"", "").trim();
					String[] mValues =galleryType.split(",");
					String mActivityRedirect=mValues[0];
					String mInstantPlay=mValues[1];
					startActivity(mActivityRedirect,mInstantPlay);
			}
			else if (CURRENT_PLAYING_CONTENT.equals(action)) {// send player
																// cmd to get
																// playing
																// content
																// name
				try {
					// Carries an empty currentPlayingContents value; the handler relays
					// currentPlayingContents when message 8 arrives.
					Message msg = Message.obtain(null, 1011);
					Bundle b = new Bundle();
					b.putString("currentPlayingContents", "");
					msg.setData(b);
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				}
			} else if (DOWNLOAD_MOBILE_PLAY_CONTENTS.equals(action)) {// send content query request
				try {
					Message msg = Message.obtain(null, 1013);
					Bundle b = new Bundle();
					b.putString("downloadType", ServiceConstants.MOBILE_PLAY);
					msg.setData(b);
					mNetworkServiceMgr.doBindService();
					mNetworkServiceMgr.start();
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}else if (SET_DEVICE_STORAGE_LOC.equals(action)) {// update the device storage location
				try {
					String storageLoc = data.replace("\"", "").trim();
					// Any value other than USB in any letter case, for example sd, stores
					// INTERNAL; the stored value is then sent in message 1014.
					if("USB".equalsIgnoreCase(storageLoc.toUpperCase()))
						mDataManager.setCurrentStorageLoc("USB");
					else 
						mDataManager.setCurrentStorageLoc("INTERNAL");
					Message msg = Message.obtain(null, 1014);
					Bundle b = new Bundle();
					b.putString("updateStorage", mDataManager.getCurrentStorageLoc());
					msg.setData(b);
					mNetworkServiceMgr.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, "" + e.getMessage());
					e.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}else if (CANCEL_UPLOAD_TASK.equals(action)) {// cancel the upload
				// Unlike the cancel, reset, replace and firmware actions below, which send an
				// empty string, this one forwards the caller's cleaned text.
				String cmd = data.replace("\"", "").trim();
				Message msg = Message.obtain(null,1015);
				Bundle b = new Bundle();
				b.putString("uploadCancel", cmd);
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}else if (CANCEL_DOWNLOAD_TASK.equals(action)) {// cancel the download
				String cmd = "";
				Message msg = Message.obtain(null,1016);
				Bundle b = new Bundle();
				b.putString("uploadCancel", cmd);
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}else if (RESET_UPLOAD_LIST.equals(action)) {// reset the upload list
				String cmd = "";
				Message msg = Message.obtain(null,1017);
				Bundle b = new Bundle();
				b.putString("uploadList", cmd);
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}else if (REPLACE_OLD_SCHEDULE_FILE.equals(action)) {// replace the old schedule
				String cmd = "";
				Message msg = Message.obtain(null,1018);
				Bundle b = new Bundle();
				b.putString("oldSchedule", cmd);
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}else if (UPDATE_FIRMWARE_INFO.equals(action)) {// request firmware info
				String cmd = "";
				Message msg = Message.obtain(null,1019);
				Bundle b = new Bundle();
				b.putString("updateFirmwareInfo", cmd);
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}else if (UNZIP_FILE.equals(action)) {// unzip the template
				// Runs the unzip task with the current callback so the task reports its own
				// result.
				new TemplateUnZipperTask(true,mCallbackContext,cordova.getActivity()).execute();
			}
			else if (DOWNLOAD_FILE.equals(action)) {// download the template
				// Stored before execute so a later abortDownload can reach this task.
				downLoadTemplate = new DownloadFileAsync(mCallbackContext,cordova.getActivity());
				downLoadTemplate.execute("http://templates.example/upload/SignageTV_Template.zip");
			}else if (ABORT_DOWNLOAD.equals(action)) {// abort the template download
				if(downLoadTemplate != null){
					downLoadTemplate.Cancelrequest();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
		}
		return true;
	}
	
	///launches the gallery; the selection comes back in onActivityResult
	void startActivity(String galleryType,String mInstantPlay){
		// Unbinds from the connection service while the gallery is shown; onActivityResult calls
		// start again once a selection returns.
		mNetworkServiceMgr.doUnbindService();
		final Intent intent = new Intent(cordova.getActivity(),GalleryActivity.class );
		intent.putExtra("InstantPlay", mInstantPlay);
		intent.putExtra("SendMobileContent", true);
		intent.putExtra("ipAdd", mDataManager.getIPAddr());
		intent.putExtra("galleryType", galleryType);
		// Registers this plugin as the result receiver, so the outcome arrives in onActivityResult
		// with request code 0.
		cordova.startActivityForResult(this, intent, 0);
	}
	
	
	 @Override
	   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	      super.onActivityResult(requestCode, resultCode, intent);
	      // Both checks must pass; a result without an Intent sends nothing to JavaScript.
	      if (mCallbackContext != null) {
	    	  if(intent!=null){
	    		// requestCode and resultCode are never checked, so any returned Intent is handled
	    		// the same way.
	    		String isInstantPlay =intent.getExtras().getString("InstantPlay");
	    			JSONObject message = new JSONObject();
	    			JSONArray jsonArray = new JSONArray();
	    			ArrayList actualPath =intent.getParcelableArrayListExtra("ACTUAL_PATH");
	    			ArrayList thumbPath =intent.getParcelableArrayListExtra("THUMB_PATH");
	    			try {
	    				// Pairs the lists by index, so thumbPath needs at least as many entries as
	    				// actualPath; if it has fewer, the generic catch stops the loop and the
	    				// message is sent with whatever was built.
	    				for (int i = 0; i < actualPath.size(); i++) {
	    					JSONObject deviceDetailsJson = new JSONObject();
	    					deviceDetailsJson.put("actualPath",actualPath.get(i));
	    					deviceDetailsJson.put("thumbPath", thumbPath.get(i));
	    					jsonArray.put(i, deviceDetailsJson);
	    				}
	    				message.put("ContentList", jsonArray);
	    				message.put("InstantPlay", isInstantPlay);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				Log.d(TAG, "");
	    			}
	    			Log.d(TAG, "@ ConnectionThread");
	    			
	    			mNetworkServiceMgr.start();
	    			// Sent without setKeepCallback, so this result completes the callback.
	    			mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	    		}
	      }
	 }
		
	 
	 /**
	  * Scans every running service for one whose class name equals ConnectionService's, returning
	  * true on any match.
	  */
	 private boolean isMyServiceRunning() {
	        boolean result = false;
	        ActivityManager manager = (ActivityManager)cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (ConnectionService.class.getName().equals( service.service.getClassName())) {
	                result=true;
	            }
	        }
	        return result;
	 }
	
	/**
	 * Sends message 1002 with Disconnected, stops the service only if it is running, and always
	 * replies "true", even when the send failed.
	 */
	private void stopNetworkService() {
		try {
			
			if (mNetworkServiceMgr != null) {
				Message msg = Message.obtain(null, 1002);
				Bundle b = new Bundle();
				b.putString("Disconnected", "");
				msg.setData(b);
				mNetworkServiceMgr.send(msg);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if (isMyServiceRunning() && mNetworkServiceMgr != null) {
			mNetworkServiceMgr.stop();
		}
		
		mCallbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, "true"));
	}

	
	private void connectionService(String strIP, boolean isExpress) {
		try {
			// The Handler below turns each reply code from the service into a PluginResult on
			// mCallbackContext.
			mNetworkServiceMgr = ServiceManager.getInstance(
					cordova.getActivity(), ConnectionService.class,
					new Handler() {

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {

							case 1: {
								String mMsg = msg.getData().get("connectionFlag")
										.toString();
								PluginResult pluginRes = new PluginResult(
										PluginResult.Status.OK, mMsg);
								// Kept open so further replies can still reach this callback.
								pluginRes.setKeepCallback(true); // Keep callback
																	// available
								mCallbackContext.sendPluginResult(pluginRes);
							}
							break;
							// Sends the same JSON twice, first via success and then as an OK
							// result.
							case 99991: {
								ArrayList listActualPath = msg.getData()
										.getParcelableArrayList("LISTACTUALPATH");
								ArrayList listThumbPath = msg.getData()
										.getParcelableArrayList("LISTTHUMBPATH");
								JSONObject objJson = new JSONObject();

								try {

									objJson.put("GALLARY_LIST", listThumbPath);
									objJson.put("GALLARY_COUNT",
											String.valueOf(listActualPath.size()));
									objJson.put("GALLARY_PATHLIST",
											listActualPath);

									mCallbackContext.success(objJson);
									mCallbackContext
											.sendPluginResult(new PluginResult(
													PluginResult.Status.OK,
													objJson));
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							break;
							case 8: {
								String mCurentPlaying = msg.getData()
										.get("currentPlayingContents").toString();

								mCallbackContext.sendPluginResult(new PluginResult(
												PluginResult.Status.OK, mCurentPlaying));

							}
							break;		
							case 15: {
								String mFirmwareInfo = msg.getData()
								.get("updateFirmwareInfo").toString();
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, mFirmwareInfo));
							}
							break;		
							case 13: {
								String listContent = msg.getData()
										.get("VIDEO_LIST").toString();

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, listContent));

							}
							break;
							// Upload result sent without keepCallback, after the kept progress
							// results of code 5.
							case 4: {
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("uploadFlag")));
							}
							break;
							case 5: {
								PluginResult pluginResult = new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("progressFlag"));
								// Kept so several progress values can stream to the same callback.
								pluginResult.setKeepCallback(true); // Keep callback
																	// available
								mCallbackContext.sendPluginResult(pluginResult);
							}
							break;
							case 3:

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("DownloadedFlag")));
								break;
							case 2001:

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, ""
												+ msg.getData().get("playerFlag")));
								break;
								// Replies "true", puts the activity back into sensor landscape,
								// then unbinds and stops the service.
								case 2:
								msg.getData().get("Disconnected").toString();
								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK,"true"));
								cordova.getActivity().setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								
								if (mNetworkServiceMgr != null) {
									mNetworkServiceMgr.doUnbindService();
									mNetworkServiceMgr.stop();
								}
								
								break;		
							// Both codes get the same "true" reply.
							case 10:
							case 99999:

								mCallbackContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, "true"));
								break;
							default:
								super.handleMessage(msg);
								break;
							}
						}

					});

			// Starts the service only if it is not already running, so a second connect does not
			// start it again.
			if (!isMyServiceRunning()) {
				mNetworkServiceMgr.start();
			}

			// Passes the DataManager IP, which execute has just set from the same argument.
			if (strIP != null)
				connectionThread(mDataManager.getIPAddr(), isExpress);
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}
	}

	/**
	 * Forwards the raw, uncleaned data text as mData in message 1007.
	 */
	private void startUpload(String data) {
		try {

			Log.d(TAG, "@ Upload intiated");

			Message msg = Message.obtain(null, 1007);
			Bundle b = new Bundle();
			b.putString("mData", data);
			msg.setData(b);
			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}
	
///hands the upload list over to the connection service

	private void saveUploadList(String data) {
		try {

			Log.d(TAG, "@ Upload intiated");

			// Same raw mData forwarding as startUpload but with code 1009.
			Message msg = Message.obtain(null, 1009);
			Bundle b = new Bundle();
			b.putString("mData", data);
			msg.setData(b);
			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void startDownload(String strIp) {
		try {
			Log.d(TAG, "@ ConnectionThread");

			Message msg = Message.obtain(null, 1006);
			Bundle b = new Bundle();
			b.putString("ipAddress", strIp);
			msg.setData(b);
			Log.d(TAG, "@ Download Service Request " + msg);
			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Blocks the calling thread for 1000 ms, calls start, then sends message 1004 with ipAddress
	 * and isExpressUp; an interrupted sleep skips start but still sends.
	 */
	public void connectionThread(final String strDeviceIp, boolean isExpress) {
		try {
			Log.d(TAG, "@ ConnectionThread");
			try {
				Thread.sleep(1000);
				mNetworkServiceMgr.start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Message msg = Message.obtain(null, 1004);
			Bundle b = new Bundle();
			b.putString("ipAddress", strDeviceIp);
			b.putBoolean("isExpressUp", isExpress);
			msg.setData(b);
			Log.d(TAG, "@ send Message " + msg);
			mNetworkServiceMgr.send(msg);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the discovery manager with a Handler that accepts only MSG_AUTDISCOVERY_LIST and
	 * passes each list to updateDeviceNameList.
	 */
	public void startAutoDiscoverySrvc() {
		mAutoDiscSrvcMgr = AutoDiscoverySrvcMgr.getInstance(
				cordova.getActivity(), AutoDiscoverDeviceListService.class,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						switch (msg.what) {

						case AutoDiscoverDeviceListService.MSG_AUTDISCOVERY_LIST:

							Bundle bIpAdress = msg.getData();
							
							// A message without IPADD leaves the list null, and size() below would
							// then throw inside the handler.
							deviceInfoArrayList = bIpAdress	.getParcelableArrayList("IPADD");
							if (deviceInfoArrayList.size() > 0) {
								
								Collections.sort(deviceInfoArrayList);
								
								System.out.println("Info");
								for (DeviceDetailBean instance : deviceInfoArrayList) {
									System.out.println(instance
											.getDeviceName());
								}
							}
							
							// Called even for an empty list, so JavaScript receives "false" when
							// no devices are found.
							updateDeviceNameList(deviceInfoArrayList);
							break;

						default:
							super.handleMessage(msg);
							break;
						}

					}

				});

		mAutoDiscSrvcMgr.start();
	}
	
	/**
	 * Builds one JSON object per device with name, IP, connection status and network type,
	 * skipping devices whose type is 0X03 in any case; for example three devices with one of type
	 * 0X03 give a two-element array.
	 */
	protected void updateDeviceNameList(List<DeviceDetailBean> deviceInfoList) {
		
		PluginResult pluginResult=null;
		
		JSONObject message = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < deviceInfoList.size(); i++) {
				
				
				String mDeviceType=deviceInfoList.get(i).getDeviceType();
				
				///devices of type 0X03 are left out
				if(!"0X03".equalsIgnoreCase(mDeviceType)){
					JSONObject deviceDetailsJson = new JSONObject();
					deviceDetailsJson.put("device_name", deviceInfoList.get(i).getDeviceName());
					deviceDetailsJson.put("device_ip", deviceInfoList.get(i).getDeviceIP());
					deviceDetailsJson.put("connect_status", deviceInfoList.get(i).getConnectionStatus());
					deviceDetailsJson.put("network_type", deviceInfoList.get(i).getNetworkType());
					jsonArray.put(deviceDetailsJson);
				
				}
				
				
			}
			message.put("device_details", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sends the bare array rather than the wrapping object; if every device was skipped the
		// reply is the string "false".
		if(jsonArray.length() >0)
		 pluginResult = new PluginResult(PluginResult.Status.OK, jsonArray);
		else
		 pluginResult = new PluginResult(PluginResult.Status.OK, "false");
		
		
		if(pluginResult!=null){
			// Discovery sends a new list every 1.5 s on the same callback.
			pluginResult.setKeepCallback(true);
			mCallbackContext.sendPluginResult(pluginResult);
		}
	}
}
