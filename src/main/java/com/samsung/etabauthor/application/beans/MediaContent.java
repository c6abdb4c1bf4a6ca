/*
 * Mutable holder for one gallery item: its list position, checked flag, path, name, duration,
 * pixel size and byte size. LibraryFragment reads the checked flag and path to build the lists it
 * hands to GalleryActivity, and in mobile-content mode it clears the flag after reading it. No
 * field is validated.
 */
package com.samsung.etabauthor.application.beans;

public class MediaContent {
	
	private int position;
	/**
	 * Selection state that setSendItemsInList reads to decide which paths are sent.
	 */
	private boolean isCheckedFlag;
	private String mMediaPath;
	private long mMediaDuration;
	private String mMediaName;
	private int mWidth;
	private int mHeight;
	private long mMediaSize;
	
	/**
	 * The argument order puts name before duration, while the fields are declared with duration
	 * before name.
	 */
	public MediaContent(int position, boolean isCheckedFlag, String mediaPath, String mediaName, long mediaDuration, int mWidth, int mHeight, long mMediaSize) {
		this.position = position;
		this.isCheckedFlag = isCheckedFlag;
		this.mMediaPath = mediaPath;
		this.mMediaName = mediaName;
		this.mMediaDuration = mediaDuration;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		this.mMediaSize = mMediaSize;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setCheckedFlag(boolean selItemFlag) {
		this.isCheckedFlag = selItemFlag;
	}
	
	public boolean getCheckedFlag() {
		return isCheckedFlag;
	}
	
	public void setMediaPath(String mMediaPath) {
		this.mMediaPath = mMediaPath;
	}

	public String getMediaPath() {
		return mMediaPath;
	}
	
	public void setmMediaDuration(long mMediaDuration) {
		this.mMediaDuration = mMediaDuration;
	}

	public long getmMediaDuration() {
		return mMediaDuration;
	}

	
	public String getMediaName() {
		return mMediaName;
	}

	public void setMediaName(String mMediaName) {
		this.mMediaName = mMediaName;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public long getMediaSize() {
		return mMediaSize;
	}

	public void setMediaSize(long mMediaSize) {
		this.mMediaSize = mMediaSize;
	}
	
}
