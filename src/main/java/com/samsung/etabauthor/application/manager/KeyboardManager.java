/*
 * Reports soft-keyboard changes to the page through a kept callback, by watching the global
 * layouts of the activity's content. assistActivity creates a watcher that stays alive through the
 * listener held by the view tree observer. Each layout compares the content's height with its
 * root's, and a result goes out only when the shown state changes.
 */
package com.samsung.etabauthor.application.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Watches the activity's content for the soft keyboard: when the keyboard opens the window
 * resizes the content to well below the screen, and when it closes the content gets its height
 * back. The page gets 1 (shown) or 0 (hidden), and the callback is kept.
 */
public class KeyboardManager {

	private View mContent;
	private CallbackContext mCallbackContext;
	/**
	 * Starts false, so a first layout with no keyboard sends nothing.
	 */
	private boolean isKeyboardShown = false;

	public static void assistActivity(Activity activity, CallbackContext callbackContext) {
		new KeyboardManager(activity, callbackContext);
	}

	private KeyboardManager(Activity activity, CallbackContext callbackContext) {
		mCallbackContext = callbackContext;
		mContent = activity.findViewById(android.R.id.content);
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onContentLayout();
			}
		});
	}

	private void onContentLayout() {
		// With an 800-pixel root, content 400 high leaves 400, more than 200, so the keyboard is
		// shown; content 800 high leaves 0, so it is hidden.
		int screenHeight = mContent.getRootView().getHeight();
		// The keyboard takes more than a quarter of the screen.
		boolean isShown = screenHeight - mContent.getHeight() > screenHeight / 4;
		if (isShown != isKeyboardShown) {
			isKeyboardShown = isShown;
			PluginResult result = new PluginResult(PluginResult.Status.OK, isShown ? 1 : 0);
			result.setKeepCallback(true);
			mCallbackContext.sendPluginResult(result);
		}
	}
}
