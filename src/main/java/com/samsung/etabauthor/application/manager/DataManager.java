/*
 * Process-wide holder of shared session values: an IP address, a device name, a download flag,
 * three storage folder paths, a native-disconnect flag and an image width and height. Callers get
 * the single instance through getInstance and then read or write fields through plain accessors.
 * Nothing is validated or derived, so a getter returns exactly what the last setter stored. Before
 * any set, a getter returns null for strings, false for flags and 0 for sizes.
 */
package com.samsung.etabauthor.application.manager;

public class DataManager {
	private static DataManager instance = null;

	private String mIPAddr = null;
	private boolean isDownloaded = false;
	private String mDeviceName = null;
	private String mCurrentSchStorageLoc = null;
	private String mCurrentPlayerStorageLoc = null;
	private String mCurrentStorageLoc = null;
	private boolean isDisconnectedFromNative;
	private int mAspectedImageWidthSize;
	private int mAspectedImageHeightSize;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private DataManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * values set anywhere are visible everywhere.
	 */
	public static DataManager getInstance() {
		if (null == instance) {
			instance  = new DataManager();
		}
		return instance;
	}

	public void setIPAddr(String addr) {
		mIPAddr = addr;
	}

	public String getIPAddr() {
			
		return mIPAddr;
	}

	public void setDownloaded(boolean downloaded) {
	    isDownloaded = downloaded;
	}
	
	public boolean isDownloaded() {
		return isDownloaded;
	}
	
	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}
	
	public String getDeviceName() {
		return mDeviceName;
	}
	
	public void setCurrentSchStorageLoc(String folderPath) {
		mCurrentSchStorageLoc = folderPath;
	}


	public String getCurrentSchStorageLoc() {
		return mCurrentSchStorageLoc;
	}
	
	public void setCurrentPlayerStorageLoc(String folderPath) {
		mCurrentPlayerStorageLoc = folderPath;
	}	
	
	public String getCurrentPlayerStorageLoc() {
		return mCurrentPlayerStorageLoc;
	}	
	
	public void setCurrentStorageLoc(String folderPath) {
		mCurrentStorageLoc = folderPath;
	}

	public String getCurrentStorageLoc() {
		return mCurrentStorageLoc;
	}

	public boolean isDisconnectedFromNative() {
		return isDisconnectedFromNative;
	}

	public void setDisconnectedFromNative(boolean isDisconnectedFromNative) {
		this.isDisconnectedFromNative = isDisconnectedFromNative;
	}

	public int getAspectedImageWidthSize() {
		return mAspectedImageWidthSize;
	}

	public void setAspectedImageWidthSize(int mAspectedImageWidthSize) {
		this.mAspectedImageWidthSize = mAspectedImageWidthSize;
	}

	public int getAspectedImageHeightSize() {
		return mAspectedImageHeightSize;
	}

	public void setAspectedImageHeightSize(int mAspectedImageHeightSize) {
		this.mAspectedImageHeightSize = mAspectedImageHeightSize;
	}		
}
