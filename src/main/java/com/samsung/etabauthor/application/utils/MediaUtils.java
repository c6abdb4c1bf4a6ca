/*
 * Collects media entries from device storage into MediaContent lists and prepares bitmaps for
 * display or saving. getImageList and getVideoList query the external MediaStore Files table for
 * one media type in the caller's sort order, then drop rows by path, extension or zero duration;
 * getMyTemplateList scans a template directory instead. decodeSampledBitmapFromFile reads image
 * bounds first and asks getCalculatedSampleSize how far to shrink. The class holds no mutable
 * state, and the query methods block because loadInBackground is called directly.
 */
package com.samsung.etabauthor.application.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.samsung.etabauthor.application.beans.MediaContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class MediaUtils {
	
	
	private final static String TAG = MediaUtils.class.getSimpleName();
	/**
	 * Appended to the external storage path as plain text, so the leading slash supplies the
	 * separator that path lacks.
	 */
	private static final String MY_TEMPLATES_DIR="/TabletAuthor/MyTemplate/";
	
	/**
	 * Method to retrieve the thumbnail images of my templates from the
	 * TabletAuthor/MyTemplate directory of the external storage
	 * @param mContext
	 * @param mSortingType
	 * @return 
	 */
	public static ArrayList<MediaContent>getMyTemplateList(Context mContext, String mSortingType){
		
		ArrayList<MediaContent>mImageMediaList=new ArrayList<MediaContent>();
		
		File root=new File(Environment.getExternalStorageDirectory()+MY_TEMPLATES_DIR);
		File[]list=root.listFiles();
		// listFiles yields null when the directory is missing or unreadable, which returns an
		// empty list.
		if(list==null){
			return mImageMediaList;
		}
		for(int i=0;i<list.length;i++){
			String path=list[i].getAbsolutePath();
			// Each entry is treated as a template folder whose thumbnail is named after it, e.g.
			// .../MyTemplate/Foo becomes .../MyTemplate/Foo/Foo.LFD.png; the png is not checked
			// for existence.
			int index=path.lastIndexOf("/");
			String thmbFile=path.substring(index+1);
			String fileName=thmbFile+".LFD.png";
			path=path+"/"+fileName;
			mImageMediaList.add(new MediaContent(i, false, path,
					fileName, 0, 0, 0, 0));
		}
		return mImageMediaList;
	}

	/**
	 * Method to retrieve image files from media storage of the device
	 * @param mContext
	 * @param mSortingType
	 * @return 
	 */

	public static ArrayList<MediaContent> getImageList(Context mContext,
			String mSortingType){
		/*------- List to hold all the media files------*/
		ArrayList<MediaContent> mImageMediaList = new ArrayList<MediaContent>();
		Cursor mCursor;
		int mColIndex;
		int mColName;
		int mWidthIndex;
		int mHeighIndex;
		String strPath;
	
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.TITLE,
				MediaStore.Images.Media.HEIGHT,
				MediaStore.Images.Media.WIDTH };
		// The selection is a literal equality on media type with no arguments, and mSortingType is
		// passed unchanged as the sort order.
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

		
		Uri mContentUri = MediaStore.Files.getContentUri("external");
		
		CursorLoader cursorLoader = new CursorLoader(mContext, mContentUri,
				projection, selection, null, mSortingType);
		
		mCursor = cursorLoader.loadInBackground();

	
				mColIndex = mCursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		    	mColName = mCursor
				.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				
		  mWidthIndex=mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
		  mHeighIndex=mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
		while (mCursor.moveToNext()) {
			
			int mMediaWidth;
			int mMediaHeigh;

			strPath = mCursor.getString(mColIndex);
			Log.d(TAG,"FilePath: "+strPath);
            // Paths containing any of these four markers are skipped before any parsing, so no
            // entry is added for them.
            if(!strPath.contains("MobileAuthor")&&!strPath.contains("mAuthorThumb")&&!strPath.contains("mAuthorVThumb")&&!strPath.contains("/TabletAuthor/")){
            	
				try {
					// Width and height are read as text and parsed; a null or non-numeric value
					// throws, the trace is printed, and the row is dropped.
					mMediaWidth = Integer
							.parseInt(mCursor.getString(mWidthIndex));
					mMediaHeigh = Integer.parseInt(mCursor
							.getString(mHeighIndex));

					// File.length() gives 0 for a missing file, so such rows still appear with a
					// size of 0.
					File fileLength = new File(strPath);
					long fileSize = fileLength.length();

					// Only supported image formats are listed
					if (mCursor.getString(mColIndex).endsWith(".BMP")
							|| mCursor.getString(mColIndex).endsWith(".bmp")
							|| mCursor.getString(mColIndex).endsWith(".JPG")
							|| mCursor.getString(mColIndex).endsWith(
									".JPEG")
							|| mCursor.getString(mColIndex)
									.endsWith(".jpeg")
							|| mCursor.getString(mColIndex).endsWith(
									".png")
							|| mCursor.getString(mColIndex).endsWith(
									".PNG")
							|| mCursor.getString(mColIndex).endsWith(
									".jpg")
							|| mCursor.getString(mColIndex).endsWith(
									"mpo")
							|| mCursor.getString(mColIndex).endsWith(
									".MPO")) {
						// The extension test above is case-sensitive, so .JPG and .jpg pass but
						// .Jpg does not, and mpo matches without its dot; the id is the cursor
						// position, so skipped rows leave gaps in the ids.
						MediaContent mediaContent = new MediaContent(
								mCursor.getPosition(), false,
								mCursor.getString(mColIndex),
								mCursor.getString(mColName), 0,
								mMediaWidth, mMediaHeigh, fileSize);
						mImageMediaList.add(mediaContent);
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			
            }
		}
		mCursor.close();
		return mImageMediaList;

		
	}
	
	/**
	 * This method is used to get the video file list from the card 	 
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<MediaContent> getVideoList(Context mContext,
			String mSortingType) throws Exception {

		ArrayList<MediaContent> mVideoMediaList = new ArrayList<MediaContent>();
		Cursor mCursor;
		int mColIndex;
		int mColName;
		int durationIndex;
		String strFileName;

		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.TITLE,
				MediaStore.Video.Media.DURATION };

		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		
		Uri mContentUri = MediaStore.Files.getContentUri("external");
		CursorLoader cursorLoader = new CursorLoader(mContext, mContentUri,
				projection, selection, null, mSortingType);
		
		mCursor = cursorLoader.loadInBackground();
		mColIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		mColName = mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
		durationIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
		while (mCursor.moveToNext()) {

			// A video needs both a nonzero duration and a listed extension to be added.
			final long duration = mCursor.getLong(durationIndex);

			/*----- Duration 00:00:00 should not display  ------*/
			if (duration == 0) {
				continue;
			} else {
				strFileName = mCursor.getString(mColIndex);

				String strExt = "";
				// The extension is the text after the last dot, uppercased, e.g. /x/clip.mp4 gives
				// MP4, which passes; a name without a dot gives an empty extension, which is
				// rejected.
				int i = strFileName.lastIndexOf('.');
				if (i >= 0) {
					strExt = strFileName.substring(i + 1);
				}

				strExt = strExt.toUpperCase();
				
				if (isVideoFileFilter(strExt.toUpperCase())) {

					MediaContent mediaContent = new MediaContent(
							mCursor.getPosition(), false,
							mCursor.getString(mColIndex), mCursor
									.getString(mColName), mCursor
									.getLong(durationIndex), 0, 0, 0);

					mVideoMediaList.add(mediaContent);
				}

				
			}
		}
		
		mCursor.close();
		return mVideoMediaList;

	}
	
	/**
	 * This method is used filter only video files having specified extension 
	 * @param strExt
	 * @return
	 */
	public static boolean isVideoFileFilter(String strExt) {
		// The set is rebuilt on every call and lookup is exact, so callers must pass an uppercase
		// extension without a dot, e.g. MP4, not .mp4.
		String SET_VALUES[] = { "MPEG", "MPG", "MP4", "AVI", "MOV",
				"WMV", "TP", "TS", "TRP", "TSP", "M1V", "M2V", "M2P",
				"M2T", "M4V", "M4T", "VOB", "ASF", "ASX", "MKV", "RA",
				"RM", "RAM", "RMVB", "FLV", "3GP" };

		final HashSet<String> MY_SET = new HashSet<String>(
				Arrays.asList(SET_VALUES));

		return MY_SET.contains(strExt);
	}
	
	/**
	 * The methods decodes and Bitmap to desired resolution to avoid exceeding
	 * application memory limit
	 * 
	 * @param mPath
	 * @param mReqWidth
	 * @param mReqHeight
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromFile(String mPath,
			int mReqWidth, int mReqHeight) {
		Bitmap bmp = null;

		final BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// Decode based on desired resolution
		mOptions.inJustDecodeBounds = true;

		try {
			// With inJustDecodeBounds set, decodeFile allocates no pixels and returns null,
			// filling only outWidth and outHeight; an exception here ends the method with null.
			bmp = BitmapFactory.decodeFile(mPath, mOptions);

			if (bmp != null)
				if (bmp.getHeight() < 0 || bmp.getWidth() < 0)
					return null;
		} catch (Exception e) {
			return null;
		}

		// The second decode is outside the try, so its exceptions reach the caller, and it yields
		// null when the file cannot be decoded.
		mOptions.inSampleSize = getCalculatedSampleSize(mOptions, mReqWidth,
				mReqHeight);

		// decode the actual pixels this time
		mOptions.inJustDecodeBounds = false;

		/*------- return sampled bitmap-------*/
		bmp = BitmapFactory.decodeFile(mPath, mOptions);

		return bmp;
	}

	/**
	 * Method to get calculated sampled size of the requested bitmap
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int
	 */
	public static int getCalculatedSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int mHeight = options.outHeight;
		final int mWidth = options.outWidth;
		int mSampleSize = 1;

		// The smaller side is divided by its matching request, e.g. 4000x3000 against 800x600
		// gives round(3000/600)=5, and 1000x2000 against 500x500 gives round(1000/500)=2.
		if (mHeight > reqHeight || mWidth > reqWidth) {

			if (mWidth > mHeight) {
				// Rounding can give 0, e.g. 1000x100 against 500x500 gives round(100/500)=0;
				// BitmapFactory treats values below 1 as 1.
				mSampleSize = Math.round((float) mHeight / (float) reqHeight);
			} else {
				mSampleSize = Math.round((float) mWidth / (float) reqWidth);
			}
		}
		return mSampleSize;
	}
	
	/***
	 * Method return Mime Format for the file
	 * @param path
	 * @return
	 */
	public static String getMimeType(String path) {

		// The substring keeps the dot, e.g. photo.JPG gives .JPG; a path with no dot makes
		// lastIndexOf return -1, and substring then throws.
		String extention = path.substring(path.lastIndexOf("."));

		String mimeTypeMap = MimeTypeMap.getFileExtensionFromUrl(extention
				.toLowerCase());

		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(mimeTypeMap);

		return mimeType;
	}


	/**
	 * Method to write bitmap file to sdcard
	 * 
	 * @param fileName
	 * @param bmp
	 */
	public static void writeImageToSdcard(String fileName, Bitmap bmp) {

		FileOutputStream fos;
		try {
			// The file is created or overwritten under Constants.SDCARD_PATH; any failure,
			// including a null bitmap, is swallowed, so callers get no signal that nothing was
			// written.
			fos = new FileOutputStream(new File(Constants.SDCARD_PATH, fileName));
			if (fos != null) {
				bmp.compress(Bitmap.CompressFormat.PNG, 	100, fos);
				fos.close();
			}
		} catch (Exception ignore) {

		}
	}
	/**
	 * Method returns the media content type
	 * 
	 * @param extention
	 * @return
	 */
	public static String getMediaType(String extention) {
		String mimeType = "";

		// The extension is expected with its leading dot; the image test ignores case and includes
		// .gif, which getImageList does not list.
		if (Utils.fileFilterVideo(extention)) {
			mimeType = "Video";

		} else if (extention.equalsIgnoreCase(".BMP")
				|| extention.equalsIgnoreCase(".JPG")
				|| extention.equalsIgnoreCase(".JPEG")
				|| extention.equalsIgnoreCase(".png")
				|| extention.equalsIgnoreCase(".gif")) {
			mimeType = "Image";

		} else {
			// Any other extension is returned without its first character, e.g. .pdf gives pdf; an
			// empty string makes substring throw.
			mimeType = extention.substring(1);
		}

		return mimeType;

	}

	private static boolean acceptable(BitmapFactory.Options options,
			String filePath) {
		boolean accept = true;
		// Either side above 6000 pixels rejects the image, e.g. 6001x10 is rejected while
		// 6000x6000 passes; the path is logged under the tag DISCARDED.
		if (options.outHeight > 6000 || options.outWidth > 6000) {
			Log.e("DISCARDED", filePath);
			accept = false;
		}
		return accept;
	}
}
