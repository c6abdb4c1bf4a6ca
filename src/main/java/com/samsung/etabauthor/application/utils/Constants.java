package com.samsung.etabauthor.application.utils;

import android.os.Environment;

/**
 * Application wide constants.
 */
public class Constants {

	/** The external storage root, with a trailing "/". */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
}
