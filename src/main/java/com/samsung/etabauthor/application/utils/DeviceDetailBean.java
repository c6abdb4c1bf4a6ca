/*
 * Holds one display's address, name, type, network type and connection flag. It is written to a
 * Parcel field by field and rebuilt by CREATOR through the private Parcel constructor. Sorting a
 * list of these orders it by name, ignoring case.
 */
package com.samsung.etabauthor.application.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signage display heard on the network. Travels in a Bundle list and sorts by name.
 */
public class DeviceDetailBean implements Parcelable, Comparable<DeviceDetailBean> {

	private String mDeviceIP;
	private String mDeviceName;
	private String mDeviceType;
	private int mNetworkType;
	private boolean mConnectionStatus;

	public DeviceDetailBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, three strings then two ints; changing one
	 * side without the other shifts every later field.
	 */
	private DeviceDetailBean(Parcel in) {
		mDeviceIP = in.readString();
		mDeviceName = in.readString();
		mDeviceType = in.readString();
		mNetworkType = in.readInt();
		// The flag travels as an int, 1 for true and 0 for false, as writeToParcel stores it.
		mConnectionStatus = in.readInt() == 1;
	}

	public static final Parcelable.Creator<DeviceDetailBean> CREATOR = new Parcelable.Creator<DeviceDetailBean>() {
		public DeviceDetailBean createFromParcel(Parcel in) {
			return new DeviceDetailBean(in);
		}

		public DeviceDetailBean[] newArray(int size) {
			return new DeviceDetailBean[size];
		}
	};

	public String getDeviceIP() {
		return mDeviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		mDeviceIP = deviceIP;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	public void setNetworkType(int networkType) {
		mNetworkType = networkType;
	}

	public boolean getConnectionStatus() {
		return mConnectionStatus;
	}

	public void setConnectionStatus(boolean connectionStatus) {
		mConnectionStatus = connectionStatus;
	}

	@Override
	public int compareTo(DeviceDetailBean other) {
		// String.valueOf turns a null name into the text "null", so such a bean sorts as that
		// word, after "Lobby" and before "Zulu". Case is ignored, so "alpha" comes before "Beta".
		return String.valueOf(mDeviceName).compareToIgnoreCase(String.valueOf(other.mDeviceName));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDeviceIP);
		dest.writeString(mDeviceName);
		dest.writeString(mDeviceType);
		dest.writeInt(mNetworkType);
		dest.writeInt(mConnectionStatus ? 1 : 0);
	}
}
