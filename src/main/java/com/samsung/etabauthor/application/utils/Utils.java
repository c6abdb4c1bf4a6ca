/*
 * Static helpers for an Android authoring app: an IP-address input filter, Wi-Fi queries,
 * extension-based media checks, recursive directory creation, deletion and copying, JPEG thumbnail
 * writing, two boolean launch flags in SharedPreferences, and density-based sizing. Thumbnail
 * generation decodes at the width and height held by the DataManager singleton, which
 * getCalculatedImageSize sets from the screen density. getBitmap depends on isAcceptable to reject
 * images with bad bounds before decoding pixels. The public static fields are shared mutable state
 * with no synchronization.
 */
package com.samsung.etabauthor.application.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import com.samsung.etabauthor.application.manager.DataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    public static final int IMAGES = 0;
    public static final int PDF = 1;
    public static final int POWER_POINT = 2;
    public static String DEVICE_NAME = "";
    public static String LFD_INFO = "";
    public static String CONNECTED_IP = "";
    public static Boolean isIplayer = true;
    public static Boolean isCheckedAuto = false;
    public static boolean isScrolling = false;

    public static final String KILL_PROCESS = "KILL_PROCESS";

    /**
     * Returns a one-element filter array; the filter builds the text the edit would produce,
     * returns "" to reject the edit and null to keep it. For example, typing "." after "192.168.1"
     * gives "192.168.1." and is kept, while typing "300" into an empty field matches the pattern
     * but fails the 255 check.
     */
    public static InputFilter[] ipValidation() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked; deletions (end == start) are always kept, so the
                // user can erase freely.
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Accepts partial addresses as they are typed: up to four groups of 1 to 3
                    // digits, each group after the first preceded by a dot, so "10." and "10.0.0"
                    // pass while "10..1" or a fifth group fail.
                    if (!resultingTxt.matches("^\\d{1,3}(\\." + "(\\d{1,3}(\\." + "(\\d{1,3}(\\." + "(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops the trailing empty piece, so "10." yields just ["10"] and
                        // Integer.valueOf never sees an empty string.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";

                            }
                        }
                    }
                }
                return null;
            }
        };
        return filters;
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether it is connected.
     */
    public static boolean wifiCheck(final Context mContext) {

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Picks decoding by extension: video files get a full-screen-kind frame thumbnail, image files
     * are decoded only if isAcceptable passes; any other extension or a failed check returns null.
     */
    public static Bitmap getBitmap(Context context, String path, int what) {
        Bitmap thumbnailBitmap = null;
        if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".wmv") || path.endsWith(".WMV")
                || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".avi") || path.endsWith(".mkv")
                || path.endsWith(".flv") || path.endsWith(".mov") || path.endsWith(".AVI") || path.endsWith(".MKV")
                || path.endsWith(".FLV") || path.endsWith(".MOV")) {
            thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        } else if (path.endsWith(".bmp") || path.endsWith(".BMP") || path.endsWith(".jpg") || path.endsWith(".JPG")
                || path.endsWith(".JPEG") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".PNG")
                || path.endsWith(".GIF") || path.endsWith(".gif")) {
            if (isAcceptable(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension and RGB_565 uses 2 bytes per pixel, so
                // a 4000x3000 photo decodes to 2000x1500 in 6,000,000 bytes.
                options.inTempStorage = new byte[16 * 1024];
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 2;
                thumbnailBitmap = BitmapFactory.decodeFile(path, options);
            }
        }
        return thumbnailBitmap;
    }

    public static boolean isWifiEnable(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Walks every network entry, logging its type, and returns true on the first Wi-Fi entry whose
     * state is anything other than CONNECTED; returns false if there is no manager, no entries, or
     * every Wi-Fi entry is connected.
     */
    public static boolean isWiFiDirectAvailable(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connMgr) {
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (null != info) {
                for (int i = 0; i < info.length; i++) {
                    Log.d("Type", "Type :" + info[i].getType());
                    Log.d("Type", "Type :" + info[i].getSubtypeName());
                    Log.d("Type", "Type :" + info[i].getSubtype());
                    if (info[i].getType() == ConnectivityManager.TYPE_WIFI && info[i].getState() != NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getWifiStates(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState();

    }


    /**
     * For a recognized image or video extension, decodes only the bounds so no pixel memory is
     * allocated, then rejects any file whose width or height falls outside 1 to 8192; e.g.
     * 9000x100 is rejected. When decoding fails the dimensions are set to -1, so such files are
     * rejected too.
     */
    public static boolean isAcceptable(String imgPath) {
        boolean isAcceptable = true;
        if (imgPath.endsWith(".bmp") || imgPath.endsWith(".BMP") || imgPath.endsWith(".jpg") || imgPath.endsWith(".JPG")
                || imgPath.endsWith(".JPEG") || imgPath.endsWith(".jpeg") || imgPath.endsWith(".png") || imgPath.endsWith(".PNG")
                || imgPath.endsWith(".GIF") || imgPath.endsWith(".gif") || imgPath.endsWith(".MP4") || imgPath.endsWith(".mp4")
                || imgPath.endsWith(".WMV") || imgPath.endsWith(".wmv") || imgPath.endsWith(".3GP") || imgPath.endsWith(".3gp")
                || imgPath.endsWith(".AVI") || imgPath.endsWith(".avi") || imgPath.endsWith(".MKV") || imgPath.endsWith(".mkv")
                || imgPath.endsWith(".FLV") || imgPath.endsWith(".flv") || imgPath.endsWith(".MOV") || imgPath.endsWith(".mov")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(imgPath, options);
                if (options.outHeight < 1 || options.outHeight > 8192 || options.outWidth > 8192 || options.outWidth < 1) {
                    Log.e("DISCARDED", imgPath);
                    isAcceptable = false;
                }
            } catch (Exception e) {
                isAcceptable = false;
            }
        } else {
            isAcceptable = false;
        }
        return isAcceptable;
    }

    /**
     * Builds the path one segment at a time, each prefixed with "/", and calls mkdirs for each
     * missing prefix; "a/b" creates "/a" then "/a/b".
     */
    public static void createDirectoriesFromPath(String path) {
        String[] arr = path.split("/");
        String mFolder = "";
        for (int i = 0; i < arr.length; i++) {
            mFolder += "/" + arr[i];
            File file = new File(mFolder);
            if (!file.exists())
                file.mkdirs();
        }
    }

    /**
     * Depth-first so children go before their parent, since a non-empty directory cannot be
     * deleted; failures are only logged, and the walk continues.
     */
    public static void deleteDirectory(File mFile) {
        if (mFile.isDirectory()) {
            for (File child : mFile.listFiles()) {
                deleteDirectory(child);
            }
        }
        boolean mVal = mFile.delete();
        if (!mVal) {
            Log.e("ConnectionService", "Delete failed: " + mFile);
        }
    }

    /**
     * Same segment-by-segment creation relative to a base path: base "/sdcard" with hierarchy
     * "x/y" creates "/sdcard/x" then "/sdcard/x/y".
     */
    public static void createDirectories(String path, String foldersHeirarchy) {
        String[] arr = foldersHeirarchy.split("/");
        String mFolder = "";
        for (int i = 0; i < arr.length; i++) {
            mFolder += "/" + arr[i];
            File file = new File(path + mFolder);
            if (!file.exists())
                file.mkdirs();
        }
    }

    public static String getSdcardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Compares the text after the last dot without regard to case and returns 1 for images,
     * POWER_POINT (2) for mp4, wmv and 3gp, 3 for txt, 4 for sch, 5 for lfd and 0 otherwise;
     * "clip.MP4" gives 2. With no dot the whole string is treated as the extension.
     */
    public static int getFileType(String mPath) {
        int mFileType = 0;
        String ext = mPath.substring((mPath.lastIndexOf(".") + 1));
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp")
                || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif")) {
            mFileType = 1;
        } else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("3gp")) {
            mFileType = POWER_POINT;
        } else if (ext.equalsIgnoreCase("txt")) {
            mFileType = 3;
        } else if (ext.equalsIgnoreCase("sch")) {
            mFileType = 4;
        } else if (ext.equalsIgnoreCase("lfd")) {
            mFileType = 5;
        }
        return mFileType;
    }


    /**
     * Delete the file specified in the path
     *
     * @param path the file or folder path to be deleted
     */
    public static void deleteFiles(String path) {
        // Surrounding whitespace is trimmed before the File is built; an IOException from delete
        // is printed and not passed on, so the caller gets no failure signal.
        if (path != null) {
            path = path.trim();
        }

        File file = new File(path);
        try {
            if (file.exists()) {
                delete(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete the files from the directory
     *
     * @param file
     * @throws IOException
     */
    public static void delete(File file) throws IOException {

        // Depth-first like deleteDirectory, but the first file that cannot be removed throws
        // FileNotFoundException and stops the rest of the walk.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File c : files) {
                delete(c);
            }
        }
        if (!file.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + file);
        }
    }


    /**
     * Filter the MediaFile based on file extension
     *
     * @param fileExtn
     * @return
     */
    public static boolean fileFilterVideo(String fileExtn) {
        // Expects the extension without its dot and matches it without regard to case: "mkv"
        // returns true, ".mkv" returns false.
        String fileExt = fileExtn.toUpperCase();
        String[] values = {
                "MPEG", "MPG", "MP4", "AVI", "MOV", "WMV", "TP", "TS", "TRP", "TSP",
                "M1V", "M2V", "M2P", "M2T", "M4V", "M4T", "VOB", "ASF", "ASX", "MKV",
                "RA", "RM", "RAM", "RMVB", "FLV"
        };
        ArrayList<String> videoExtList = new ArrayList<String>(
                Arrays.asList(values));
        if (videoExtList.contains(fileExt)) {

            return true;
        }
        return false;
    }

    /**
     * Resolved once when the class loads, from the external storage root, and ends in "/".
     */
    private static String THUMB_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mAuthorThumb/";
    private static int IMG_SIZE = 120;

    /**
     * Load Thumbnails for Images, video, PDF
     *
     * @param strFilePath
     * @return
     */
    public static String thumbGenerator(String strFilePath) {
        // Decodes the source sampled to the DataManager sizes, writes it as a JPEG named after the
        // source's last path segment into THUMB_DIR and returns the path from copyThumb; returns
        // "" when decoding yields null or any exception is thrown, since exceptions are swallowed.
        String strThumbPath = "";
        DataManager mDataManager = DataManager.getInstance();
        try {
            Bitmap bmThumbnail = MediaUtils.decodeSampledBitmapFromFile(strFilePath, mDataManager.getAspectedImageWidthSize(), mDataManager.getAspectedImageHeightSize());
            if (bmThumbnail != null) {
                String strFileName = strFilePath;
                // Keeps only the last segment, so "/sdcard/a/pic.png" becomes "pic.png"; the
                // thumbnail keeps that name although its content is JPEG.
                strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                strThumbPath = copyThumb(bmThumbnail, strFileName, THUMB_DIR);
                // Recycling frees the pixel memory right after the write; the bitmap must not be
                // used afterwards.
                bmThumbnail.recycle();
            }
        } catch (Exception e) {
        }
        return strThumbPath;
    }

    public static void thumbGenerator(String strFilePath, String strThumbDir) {
        // Same steps as the single-argument version but writes into the given directory and
        // returns nothing.
        DataManager mDataManager = DataManager.getInstance();
        try {
            Bitmap bmThumbnail = MediaUtils.decodeSampledBitmapFromFile(strFilePath, mDataManager.getAspectedImageWidthSize(), mDataManager.getAspectedImageHeightSize());
            if (bmThumbnail != null) {
                String strFileName = strFilePath;
                strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                copyThumb(bmThumbnail, strFileName, strThumbDir);
                bmThumbnail.recycle();
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param bitmap
     * @param name
     * @return
     */
    public static String copyThumb(Bitmap bitmap, String name, String thumbPath) {
        // Creates the directory if needed and writes the bitmap as a JPEG at quality 100; the
        // finally block closes the stream even if compress throws, and any error is only logged.
        try {
            createDir(thumbPath);
            File filethumb = new File(thumbPath + "/" + name);
            FileOutputStream out = new FileOutputStream(filethumb);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("Utils", "Exception: " + e.getMessage());
        }
        // Built whether or not the write succeeded, by joining thumbPath and name with no
        // separator; with THUMB_DIR, which ends in "/", it names the written file.
        String strName = thumbPath + name;
        return strName;
    }

    private static void createDir(String thmbPath) {
        File thmbFilePath = new File(thmbPath);
        if (!thmbFilePath.exists()) {
            thmbFilePath.mkdirs();
        }
    }

    /**
     * Copies recursively: a directory's target is created with single-level mkdir, which works
     * because the parent target is created first; a plain file is streamed byte for byte.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);

            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            try {
                // read returns -1 at end of stream, which ends the loop; the finally block closes
                // both streams even if a read or write fails.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }

    /**
     * commit writes synchronously under the key "isReLaunch"; its success result is ignored, and
     * the getter defaults to false when unset.
     */
    public static void setReLaunchPrefVal(SharedPreferences mPrefs, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("isReLaunch", value);
        editor.commit();

    }

    public static boolean getReLaunchPrefVal(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("isReLaunch", false);
    }


    /**
     * Same pattern as the relaunch flag, under the key "initLaunch".
     */
    public static void setInitPrefVal(SharedPreferences mPrefs, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("initLaunch", value);
        editor.commit();

    }

    public static boolean getInitPrefVal(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("initLaunch", false);
    }

    public static long getAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying so large cards do not overflow int:
        // 3,000,000 blocks of 4096 bytes give 12,288,000,000.
        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();

        return bytesAvailable;
    }

    /**
     * Multiplies by density and truncates, e.g. 224 dp at density 3.0 gives 672 px; a null context
     * gives -1.
     */
    public static int dpToPx(Context context, float dp) {
        if (null == context)
            return -1;
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Divides by density and truncates, e.g. 300 px at density 2.0 gives 150 dp; a null context
     * gives -1.
     */
    public static int pxToDp(Context context, float px) {
        if (null == context)
            return -1;
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Stores thumbnail sizes by density bucket; at density 2.0, 192x117 dp becomes 384x234 px. A
     * density below 1.0 matches no bucket and leaves the DataManager values unchanged.
     */
    public static void getCalculatedImageSize(Context context, DataManager dataManager) {
        double density = context.getResources().getDisplayMetrics().density;

        if (density >= 4.0) {
            // xxxhdpi
            dataManager.setAspectedImageWidthSize(Utils.dpToPx(context, 224));
            dataManager.setAspectedImageHeightSize(Utils.dpToPx(context, 126));
        }

        if (density >= 3.0 && density < 4.0) {
            // xxhdpi
            dataManager.setAspectedImageWidthSize(Utils.dpToPx(context, 224));
            dataManager.setAspectedImageHeightSize(Utils.dpToPx(context, 126));
        }

        if (density >= 2.0 && density < 3.0) {
            // xhdpi
            dataManager.setAspectedImageWidthSize(Utils.dpToPx(context, 192));
            dataManager.setAspectedImageHeightSize(Utils.dpToPx(context, 117));
        }

        if (density >= 1.5 && density < 2.0) {
            // hdpi
            dataManager.setAspectedImageWidthSize(Utils.dpToPx(context, 160));
            dataManager.setAspectedImageHeightSize(Utils.dpToPx(context, 90));
        }

        if (density >= 1.0 && density < 1.5) {
            // mdpi
            dataManager.setAspectedImageWidthSize(Utils.dpToPx(context, 144));
            dataManager.setAspectedImageHeightSize(Utils.dpToPx(context, 81));
        }
    }

    // calculate size in mega bytes
    public static long getSizeInMegabyte(long fileSizeInBytes) {
        // Integer division truncates, so 1,572,864 bytes (1.5 MiB) gives 1.
        long fileSize = (fileSizeInBytes / (1024 * 1024));
        return fileSize;
    }
}
