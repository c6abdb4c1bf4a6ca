/*
 * Each DisplayImage call records the view's latest path, decodes the bitmap on one of two pool
 * threads, then posts back to the main looper to set it. On the UI thread, the map entry decides
 * whether the result is still wanted.
 */
package com.samsung.etabauthor.application.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnail of an image or video file off the UI thread and sets it on the view. A view
 * that has been handed another path meanwhile keeps the newer one.
 */
public class ImageLoader {

	private Context mContext;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a dropped view leave the map, and the synchronized wrapper lets put and get be
	 * called from any thread.
	 */
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final String path, final ImageView view) {
		mViews.put(view, path);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Utils.getBitmap(mContext, path, 0);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the view was handed another path since, its map entry no longer
						// equals this path and the bitmap is dropped; a null bitmap leaves the
						// view unchanged.
						if (bitmap != null && path.equals(mViews.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
