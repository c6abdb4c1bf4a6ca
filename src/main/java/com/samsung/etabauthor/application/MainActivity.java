/*
 * Hosts a Cordova web app behind a splash screen and prepares its folders on the SD card before
 * the start page loads. On create it calls Utils.deleteFiles on the TabletAuthor folder during the
 * first run only, recreates three template and schedule directories, queues a one-time template
 * unzip, acquires a partial wake lock and registers two broadcast receivers. Both receivers report
 * through a NotifyNetworkInfo callback that stays null until registerCallbackReceiver is called,
 * so network events arriving before then are not forwarded. onDestroy unregisters the receivers,
 * deletes the cached media folders, releases the lock and kills the process.
 */
package com.samsung.etabauthor.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.etabauthor.application.asynctask.TemplateUnZipperTask;
import com.samsung.etabauthor.application.interfaces.NotifyNetworkInfo;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.utils.Utils;

import org.apache.cordova.Config;
import org.apache.cordova.DroidGap;

/**
 * The Class MainActivity.
 */
public class MainActivity extends DroidGap 
{

	/** The m sharedpreferences. */
	private	 SharedPreferences mSharedpreferences;
	
	/** The receiver. */
	private BroadcastReceiver mReceiver;
	
	/** The wifi broadcast receiver. */
	private BroadcastReceiver	wifiBroadcastReceiver;
	
	/** The Constant TAG. */
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/** The m notify network info. */
	private NotifyNetworkInfo mNotifyNetworkInfo;

	/** The wake lock. */
	private PowerManager.WakeLock wakeLock;
	
	/** The m context. */
	private Context mContext;
	
	/** The Constant DESIGN_TEMPLATE_DIR. */
	private static final String DESIGN_TEMPLATE_DIR = "/TabletAuthor/DesignTemplate/";
	
	/** The Constant MY_TEMPLATES_DIR. */
	private static final String MY_TEMPLATES_DIR = "/TabletAuthor/MyTemplate/";
	
	/** The Constant MY_SCHEDULE_DIR. */
	private static final String MY_SCHEDULE_DIR = "/TabletAuthor/MySchedule/";

	/* (non-Javadoc)
	 * @see org.apache.cordova.DroidGap#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		
		mContext = this;

		mSharedpreferences = getSharedPreferences("MobileAuthor", Context.MODE_PRIVATE);

		// The init flag gates the first-run delete and is set straight afterwards, so later
		// launches skip the delete until the preference is cleared.
		boolean isInitialFired = Utils.getInitPrefVal(mSharedpreferences);

		if (!isInitialFired) 
		{
			Log.d(TAG, "@ App initial launch");
			Utils.deleteFiles(Utils.getSdcardRoot() + "/" + "TabletAuthor");
			Utils.setInitPrefVal(mSharedpreferences, true);
		}
		// Directories are created on every launch and after the first-run delete, so they exist
		// even when that delete has just removed their parent.
		Utils.createDirectories(Utils.getSdcardRoot(), MY_TEMPLATES_DIR);
		Utils.createDirectories(Utils.getSdcardRoot(), MY_SCHEDULE_DIR);
		Utils.createDirectories(Utils.getSdcardRoot(), DESIGN_TEMPLATE_DIR);

		super.setIntegerProperty("splashscreen", R.drawable.splash);
		// The second argument keeps the splash screen up for 2000 ms while the start page loads.
		super.loadUrl(Config.getStartUrl(), 2000);
		
		SharedPreferences.Editor editor = mSharedpreferences.edit();
		// The counter is a separate first-launch marker from the init flag. It is committed before
		// the task starts, so a later launch skips the unzip even if this one fails partway.
		int counter = mSharedpreferences.getInt("counter", 0);
		Log.d(TAG, "Counter: "+counter);
		// Templates are unzipped only on the first launch
		if (counter == 0)	
		{
			counter++;
			editor.putInt("counter", counter);
			editor.commit();
			new TemplateUnZipperTask(false, null, this).execute();
		}

		Utils.getCalculatedImageSize(this, DataManager.getInstance());

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running with the screen off. It is acquired without a
		// timeout and held until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		wakeLock.acquire();
	
		registerWiFiStatus();
		disconnectReceiver();
	}

	/**
	 * Disconnect receiver.
	 */
	private void disconnectReceiver() 
	{
		// If DataManager marks the disconnect as coming from native code, the UI is notified at
		// once and the flag is reset. Otherwise a non-cancelable dialog is shown, and the
		// notification waits until the user presses OK.
		mReceiver = new BroadcastReceiver() 
		{

			@Override
			public void onReceive(Context context, Intent intent) 
			{
		
				DataManager mDataManager = DataManager.getInstance();
				
				if (mDataManager.isDisconnectedFromNative())
				{
					NotifyDisconnectedToUI();
					mDataManager.setDisconnectedFromNative(false);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(getString(R.string.notification));
					builder.setCancelable(false);
					builder.setMessage(getString(R.string.disconneced)).setCancelable(false)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(final DialogInterface dialog, final int id) 
								{
									NotifyDisconnectedToUI();
								}
			
							});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				
	          }
		};
		
		IntentFilter mDisconnect = new IntentFilter("com.samsung.mobileauthor.DISCONNECT_ACTION");
		registerReceiver(mReceiver,mDisconnect);
	}

	/**
	 * Register wi fi status.
	 */
	private void registerWiFiStatus() 
	{

		wifiBroadcastReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{

				// A missing extra defaults to UNKNOWN. Only DISABLED and ENABLED are forwarded, as
				// 0 and 1; ENABLING, DISABLING and UNKNOWN are ignored.
				int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

				switch (extraWifiState) 
				{
					case WifiManager.WIFI_STATE_DISABLED:
						
						if(mNotifyNetworkInfo != null)
						{
							mNotifyNetworkInfo.NotifyWiFiStatus(0);
						}
						break;
						
					case WifiManager.WIFI_STATE_ENABLED:
						if(mNotifyNetworkInfo != null)
						{
							mNotifyNetworkInfo.NotifyWiFiStatus(1);
						}	
						break;
						
					default:
						break;
				}
			}
		};

		registerReceiver(wifiBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.cordova.DroidGap#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.cordova.DroidGap#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Notify disconnected to ui.
	 */
	private void NotifyDisconnectedToUI()
	{
		// The downloaded flag is set only when a callback is registered, but the three folder
		// deletes below run either way.
		if(mNotifyNetworkInfo != null)
		{
			mNotifyNetworkInfo.notifyStatus(true);
			DataManager.getInstance().setDownloaded(true);
		}

		Utils.deleteFiles(Utils.getSdcardRoot() + "/" + "MobileAuthor");
		Utils.deleteFiles(Utils.getSdcardRoot() + "/"+"mAuthorThumb");
		Utils.deleteFiles(Utils.getSdcardRoot() + "/"+"mAuthorVThumb");
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.cordova.DroidGap#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		Utils.setReLaunchPrefVal(mSharedpreferences, false);
		// Both receivers were registered in onCreate, so each is unregistered here exactly once.
		unregisterReceiver(mReceiver);
		unregisterReceiver(wifiBroadcastReceiver);
		
		Utils.deleteFiles(Utils.getSdcardRoot() + "/" + "MobileAuthor");
		Utils.deleteFiles(Utils.getSdcardRoot() + "/"+"mAuthorThumb");
		Utils.deleteFiles(Utils.getSdcardRoot() + "/"+"mAuthorVThumb");
		
		if (wakeLock != null) {
			wakeLock.release();
		}
		
		// Killing the process leaves only the preferences and the SD-card files for the next
		// launch.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Register callback receiver.
	 *
	 * @param callback the callback
	 */
	public void registerCallbackReceiver(NotifyNetworkInfo callback)
	{
		// This replaces any earlier callback, so only one listener receives network events at a
		// time.
		this.mNotifyNetworkInfo = callback;
	}

}
