/*
 * Holds the string codes for messages exchanged with a remote service, grouped by comments into
 * response statuses, requests and UDP commands, plus a multicast group, ports and a timeout. Most
 * are public static final, but several, including CONTENTS_SCHEDULE, strMulticastGroup, the ports,
 * TIME_OUT_VAL, MOBILE_PLAY and CONNECTION_STATUS_INFO, are plain public static fields that any
 * code can reassign, and every later reader then sees the new value.
 */
package com.samsung.etabauthor.application.utils;

/**
 * This class contains Service Constants.
 */
public class ServiceConstants {

	/********* The Sever Response status************/
	public static final String FIRMWARE_VERSION_MISMATCH = "6004";

	public static final String FIRMWARE_INFO = "4004";
	public static final String TIME_STAMP_ERROR = "6002";
	public static final String CHECK_SUM_ERROR = "6003";
	/**
	 * Unlike the other codes this value carries a prefix, so a text comparison against a bare code
	 * will not match it.
	 */
	public static final String DISK_SPACE_ERROR = "0X6001";
	
	public static final String PLAY_LIST_REQUEST = "5008";
	public static final String PLAY_REQUEST = "5010";
	public static String CONTENTS_SCHEDULE = "1";
	public static final String SELECTED_CONTENT_PLAY = "5012";
	public static final String LFD_INFO = "4001";
	public static final String BAD_REQUEST = "6006";
	public static final String CONTENT_INFO_REQ = "2008";
	public static final String NEXT_REQUEST = "5021";
	public static final String PREVIOUS_REQUEST = "5020";
	public static final String DEVICE_ALREADY_CONNECTED = "6005";
	public static final String DELETE_CONTENTS_REQ = "2010";
	public static final String AUTO_DISCOVERY = "1001";
	public static final String CONNECT_REQ = "1004";
	public static final String CONTENT_PUBLISH_CNT = "2004";

	/* Response for service */
	public static final String NEW_FILE_REQUEST = "2011";
	public static final String FILE_UP_REQ = "2001";

	public static final String FIRMWARE_UPGRADE_REQ = "4008";
	public static final String UPDATE_STORAGE_MEDIUM = "4009";
	public static final String FIRMWARE_CHUNK_UP_REQ = "4010";
	
	/* UDP */
	public static String strMulticastGroup = "235.5.5.5";
	public static final String FILE_RECEIVE_ACK = "2003";
	/**
	 * Codes such as this one contain a letter, so they must be compared as strings rather than
	 * parsed as decimal integers.
	 */
	public static final String KEEP_ALIVE = "100C";
	public static final String DISCONNECT = "1008";
	public static final String UNKNOWN_ERROR = "6007";
	public static final String UNSUPPORTED_FILE_FORMATE = "6008";

	public static final String USB_NOT_CONNECTED = "6009";
	public static final String FILE_UPLOAD_ERROR = "6010";

	/**  Command to update usb connection status */
	public static final String USB_CONNECT_STATUS = "4011";
	public static final String WRONG_PLAY_PATH = "6011";
	public static final String DOWNLOAD_FILE_INFO = "200C";
	public static final String CURRENT_PLAY_CONTENT = "5016";
	
	public static final String PAUSE_REQUEST = "5011";

	public static final String VOLUME_REQUEST = "5030";
	/* Port for auto discovery */
	public static int portAutoDiscovery = 58581;

	/**
	 * These non-final values are read wherever sockets are set up, so reassigning one changes it
	 * for all later connections in the process.
	 */
	public static int DATA_PORT = 48484; /* Data port */
	public static int MSG_PORT = 58585; /*---message port---*/
	public static int TIME_OUT_VAL = 6000; /* socket time out */
																	/****Content Type***/
	public static String MOBILE_PLAY = "0";
	public static String CONNECTION_STATUS_INFO = "1005";
	public static String CANCEL_TRNASFER_REQUEST = "2014";
	public static String CHECK_DOWNLOAD_LOCATION= "2015";
	public static final String DELETE_MOBILEPLAY_CONTENT = "2009";
	public static final String CANCEL_DOWNLOAD_REQUEST = "2016";
	public static final String CANCEL_MOBILE_TRNASFER_REQUEST = "2017";

}
