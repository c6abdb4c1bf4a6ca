/*
 * Cordova plugin that rotates or crops an image file and writes the result as a new file. execute
 * reads positional arguments for "saveRotation" or "saveCrop", strips a leading "/file:" from the
 * resolved path and decodes the bitmap. It then transforms the bitmap, optionally rescales it, and
 * hands it to saveBitMapImage, which picks the output name and format. The saved path, plus a
 * thumbnail path from Utils.thumbGenerator when requested, goes back to JavaScript as a JSON
 * object. A save failure or an unknown action ends in an empty error message.
 */
package com.samsung.etabauthor.application.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.samsung.etabauthor.application.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManipulationPlugin extends CordovaPlugin
{
	public static final String ACTION_CROP = "saveCrop";
	public static final String ACTION_ROTATE = "saveRotation";

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException
	{
		int intAngle = 0;
		int newImageWidth=0;
		int newImageHeight=0;
		int imageTumbNailReq=0;
			
		if (action.equals(ACTION_ROTATE))
		{
			// Rotation arguments are angle, source path, destination path, thumbnail flag (1
			// requests one), target width and target height; missing ints read as 0.
			intAngle = data.optInt(0);
			String fname =data.optString(1);
			String destinationFileName = data.optString(2);
			imageTumbNailReq = data.optInt(3);			
			newImageWidth=data.optInt(4);
			newImageHeight=data.optInt(5);
			
			Map<String, String> jsonMap = new HashMap<String ,String>();
			File imgFile = new File(fname);
			String AbsolutePath=null;
			
			// Six characters is the length of "/file:", so a path that resolves to
			// "/file:/x/a.jpg" becomes "/x/a.jpg".
			if(imgFile.getAbsolutePath().startsWith("/file"))
			{
				AbsolutePath=imgFile.getAbsolutePath().substring(6);
			}
			else
			{
				AbsolutePath=imgFile.getAbsolutePath();
			}
			Bitmap myBitmap = BitmapFactory.decodeFile(AbsolutePath);
			
			int nW;
			int nH;
			
			// Quarter turns swap the width and height
			if((intAngle == 90) || (intAngle == 270)|| (intAngle == -90) || (intAngle == -270) )
			{
				nW = myBitmap.getHeight();
				nH = myBitmap.getWidth();
			}
			else
			{
				nH = myBitmap.getHeight();
				nW = myBitmap.getWidth();
			}
			
			Matrix matrix = new Matrix();
	        matrix.postRotate(intAngle);
	        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        Bitmap resizedBitmap=null;
	        
	        // A nonzero target height selects the requested size; otherwise the bitmap is rescaled
	        // to nW by nH.
	        if(newImageHeight!=0) {
		        resizedBitmap=Bitmap.createScaledBitmap(rotatedBitmap, newImageWidth, newImageHeight, true);
	        } else {
		        // Example: a 400x300 image turned 90 degrees gives nW=300 and nH=400, matching the
		        // rotated bitmap, so the size is unchanged.
		        resizedBitmap=Bitmap.createScaledBitmap(rotatedBitmap, nW, nH, true);
	        }
	        try
			{
				// A non-empty destinationFileName makes saveBitMapImage write a PNG there; an
				// empty one gives a timestamped JPEG beside the source.
				String imagePath=saveBitMapImage(resizedBitmap, AbsolutePath,destinationFileName);
				jsonMap.put("imagepath", imagePath);
				
				// Only the value 1 requests a thumbnail; any other number, including a missing
				// argument read as 0, skips it.
				if(imageTumbNailReq==1)
				{
					String thumbnailPath=Utils.thumbGenerator(imagePath);
					jsonMap.put("thumbnailpath", thumbnailPath);
				}
				JSONObject json = new JSONObject(jsonMap);
				callbackContext.success(json);
				return true;
			}
			catch (Exception e)
			{
				callbackContext.error("");
			}   
		}
		else if(action.equals(ACTION_CROP))
		{
			// Crop arguments are x, y, width, height, a rotation angle applied before cropping,
			// source path, thumbnail flag, target width and target height.
			int x=data.optInt(0);
			int y=data.optInt(1);
			int width=data.optInt(2);
			int height=data.optInt(3);
			int angle=data.optInt(4);
			String fname=data.optString(5);
			imageTumbNailReq=data.optInt(6);
			
			newImageWidth=data.optInt(7);
			newImageHeight=data.optInt(8);
			
			Map<String, String> jsonMap = new HashMap<String ,String>();
			File imgFile = new File(fname);
			System.out.println(imgFile.exists());
			String AbsolutePath=null;
			
			if(imgFile.getAbsolutePath().startsWith("/file"))
			{
				AbsolutePath=imgFile.getAbsolutePath().substring(6);
			}
			else
			{
				AbsolutePath=imgFile.getAbsolutePath();
			}
			Bitmap myBitmap = BitmapFactory.decodeFile(AbsolutePath);
			
	        if (angle != 0)
			{
				// Rotation happens first, so the crop rectangle is measured on the rotated image.
				myBitmap = getRotatedBitMap(myBitmap, angle);
			}
	        // The rectangle must lie inside the bitmap or createBitmap throws
	        // IllegalArgumentException; this call is outside the try below, so such an exception
	        // leaves execute.
	        Bitmap croppedBitmap=Bitmap.createBitmap(myBitmap,x,y,width, height);
	        Bitmap resizedBitmap=croppedBitmap;
	        
	        if(newImageHeight!=0)
	        {
		        resizedBitmap=Bitmap.createScaledBitmap(croppedBitmap, newImageWidth, newImageHeight, true);
	        }
	        
			try
			{
				// An empty destination always yields a timestamped JPEG next to the source file.
				String imagePath=saveBitMapImage(resizedBitmap, AbsolutePath, "");
				jsonMap.put("imagepath", imagePath);
				
				if(imageTumbNailReq==1)
				{
					String thumbnailPath=Utils.thumbGenerator(imagePath);
					jsonMap.put("thumbnailpath", thumbnailPath);
				}			
				JSONObject json = new JSONObject(jsonMap);
				callbackContext.success(json);
				return true;
			}
			catch (Exception e)
			{
				callbackContext.error("");
			}
		}
		// Reached for unknown actions and after a caught save failure.
		callbackContext.error("");
		return false;
	}

	/**
	 * Returns a copy of bmp turned by angle degrees; createBitmap with the rotation matrix sizes
	 * the result to the rotated bounds.
	 */
	private Bitmap getRotatedBitMap(Bitmap bmp, int angle)
	{
		int nW;
		int nH;
		if((angle == 90) || (angle == 270)|| (angle == -90) || (angle == -270) )
		{
			nH = bmp.getHeight();
			nW = bmp.getWidth();
		}
		else
		{
			nW = bmp.getHeight();
			nH = bmp.getWidth();
		}
		
		Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/**
	 * Writes bmp and returns the path written. With an empty destinationPath it derives the name
	 * from fileName and writes a JPEG at quality 90. Otherwise it strips "/file:" from
	 * destinationPath as execute does and writes a PNG.
	 */
	private String saveBitMapImage(Bitmap bmp,String fileName,String destinationPath)throws Exception
	{	
		Calendar cal = Calendar.getInstance();		
		// Only hours, minutes and seconds are used, so two saves of the same source within one
		// second get the same name and the later overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");
		String timeFormat = sdf.format(cal.getTime());
		try
		{
			File file=null;
			if(destinationPath.equals(""))
			{
				// Drop an earlier "_img_mod_HH_mm_ss" suffix (9 + 8 characters)
				if(fileName.contains("_img_mod_"))
				{
					// Example: "/x/a_img_mod_10_20_30.jpg" becomes "/x/a.jpg" before the new stamp
					// is added.
					fileName = fileName.substring(0, fileName.indexOf("_img_mod_")) + fileName.substring(fileName.indexOf("_img_mod_")+ 17);
				}
				
				// Example: "/x/a.jpg" at 11:05:09 becomes "/x/a_img_mod_11_05_09.jpg"; a name
				// without a dot makes lastIndexOf return -1 and substring throw.
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_img_mod_"+timeFormat + fileName.substring(fileName.lastIndexOf("."));
				file = new File(fileName);
			}
			else
			{
				file = new File(destinationPath);
				
				String fileAbsolutePath=null;
				if(file.getAbsolutePath().startsWith("/file"))
				{
					fileAbsolutePath=file.getAbsolutePath().substring(6);
				}
				else
				{
					fileAbsolutePath=file.getAbsolutePath();
				}
				file=new File(fileAbsolutePath);
				fileName=fileAbsolutePath;
			}
			
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			if(destinationPath.equals(""))
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			else
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			
		}
		catch (Exception e)
		{
			// Rethrown so that execute's catch sends the error callback.
			throw e;
		}	
		// Returns the derived or stripped path, never the raw destinationPath.
		return fileName;
	}
}
