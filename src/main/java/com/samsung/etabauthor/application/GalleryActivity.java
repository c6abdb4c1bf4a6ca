/*
 * Lets the user pick images, videos or templates through a LibraryFragment and turns the picked
 * paths into thumbnail and file path lists. These lists go back to the calling activity through
 * finish and, for mobile content, are also sent to a bound ConnectionService for upload. The
 * thumbGenerate methods read the two public selection lists, write thumbnails under external
 * storage and fill actualfilePath and thumbnailPath, which UploadFiles and finish both read.
 * During an upload, a Handler receives numbered service messages that drive the progress popup and
 * reset the fragment when the transfer ends, fails or is cancelled. A broadcast receiver,
 * registered between onStart and onStop, closes the screen on a disconnect notice, and onResume
 * shows a Wi-Fi popup when Wi-Fi is off.
 */
package com.samsung.etabauthor.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.etabauthor.application.fragment.LibraryFragment;
import com.samsung.etabauthor.application.manager.DataManager;
import com.samsung.etabauthor.application.service.ConnectionService;
import com.samsung.etabauthor.application.service.ServiceManager;
import com.samsung.etabauthor.application.utils.MediaUtils;
import com.samsung.etabauthor.application.utils.ServiceConstants;
import com.samsung.etabauthor.application.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * The Activity which is called when gallery button is clicked. Initialises the
 * library fragment which displays the files present on the device and handles
 * user actions like selecting the maximum number of files that can be sent,
 * cancelling the sending of files etc..
 */
public class GalleryActivity extends Activity {
	private static final String TAG = GalleryActivity.class.getSimpleName();
	private Context mContext;
	private LinearLayout tabLayout;
	/**
	 * Target height for the template image rescale in thumbGenerateImg, paired with mWidth. It is
	 * parsed from the "height" extra only when isEditTemplate is true, so otherwise it stays 0 and
	 * the rescale branch is skipped.
	 */
	private int mHeigth;
	private int mWidth;
	/**
	 * Set from the isEditTemplate extra. Together with a positive mWidth and mHeigth, it makes
	 * thumbGenerateImg write a resized JPEG copy instead of passing the original path.
	 */
	private boolean isTemplateImgUpdateReq;
	/**
	 * Relative to Utils.getSdcardRoot(); resized template images are written here.
	 */
	private static final String TEMP_IMAGES = "MobileAuthor/temp/";
	private static final String ORIENTATION_LANDSCAPE = "landscape";
	private static final String ORIENTATION_PORTRAIT = "portrait";
	private TextView mFileName;
	private TextView mTxtProgPercentage;
	private ProgressBar mProgressBar;
	/**
	 * Folder for image thumbnails written by generateThumb. It ends with a slash because
	 * generateThumb returns thumbPath + name by plain concatenation.
	 */
	private static final String THUMB_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/mAuthorThumb/";
	/**
	 * Folder for video thumbnails. It is the same path as DEFAULT_THUMB, which is why
	 * copyFileFromAsset creates this folder before writing placeholder thumbnails.
	 */
	private static final String VIDEO_THUMB_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/mAuthorVThumb/";
	/**
	 * Mobile-content thumbnails are copied here by copyFiles, keeping only the file name.
	 */
	private static final String SEND_CONTENT_THUMB_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/MobileAuthor/MobilePlay/";
	/**
	 * Static, so the value is shared by every instance of the activity. showProgressBar resets it
	 * to 1, and service message 7 overwrites it with the number of the file being sent.
	 */
	private static int fileSendCounter = 1;
	/**
	 * Static percent of the current file, parsed from the text before ">>>>" in service message
	 * 12.
	 */
	private static int fileProgCounter = 1;
	/**
	 * Selections filled from outside the activity. Each thumbGenerate method reads list 1 when
	 * selectedTab equals its own tab number (1 templates, 2 images, 3 videos) and list 2
	 * otherwise. For example, with selectedTab 2, images come from list 1 while videos and
	 * templates come from list 2.
	 */
	public ArrayList<String> sendItemsPathList1 = new ArrayList<String>();
	public ArrayList<String> sendItemsPathList2 = new ArrayList<String>();

	public Button cancel_btn;
	public LibraryFragment libFrag;
	public TextView mSelectecTxt;
	private TextView txtPercent;
	private TextView txtFileNumber;
	public PopupWindow ProgressWindow;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;

	private BroadcastReceiver mReceiver;

	private DataManager mDataManager;
	/**
	 * Thumbnail paths built by the thumbGenerate methods. They are sent by UploadFiles and
	 * returned by finish as THUMB_PATH, and every reset path clears this list together with
	 * actualfilePath.
	 */
	private ArrayList<String> thumbnailPath = new ArrayList<String>();
	/**
	 * Paths of the files to send or return. For mobile content it holds raw paths; otherwise each
	 * entry carries a suffix naming its kind: /image, /video or /template. Its size is the N shown
	 * as "n/N" in the progress popup.
	 */
	private ArrayList<String> actualfilePath = new ArrayList<String>();
	/**
	 * Gallery type extra. Values "1" and "2" hide the tab bar and open images or videos; "0" shows
	 * the tabs. It is also passed to LibraryFragment.newInstance.
	 */
	public String strGalleryType;
	/**
	 * When true, the service connection is created, the templates tab is hidden, and the thumbnail
	 * methods rename thumbnails and keep raw file paths.
	 */
	public boolean isMobileContent;
	public RelativeLayout imgBtn = null;
	public RelativeLayout videoBtn = null;
	public RelativeLayout myTemplateBtn = null;
	public Button mAddImageView = null;
	private ImageView mHomeButton = null;
	private ImageView mBackBtn = null;
	/**
	 * Tab that was active before the last tab button click.
	 */
	public int lastSelectedTab;
	/**
	 * Created in onCreate only when isMobileContent is true, so it stays null otherwise.
	 */
	private ServiceManager serviceConnection;
	/**
	 * Current tab: 1 templates, 2 images, 3 videos, as set by the tab buttons. It keeps its
	 * default of 2 when the gallery type is none of the known values.
	 */
	private int selectedTab = 2;
	/**
	 * IP address from the ipAdd extra, sent with the upload request.
	 */
	private String strIp = "";
	/**
	 * Text "true" or "false" from the InstantPlay extra, rewritten by the autoplay checkbox. Case
	 * 6 of the handler and finish both read it.
	 */
	public String strInstantPlay = null;
	/**
	 * Last overall percentage text received in service message 5.
	 */
	private String ProgressCounter = "";

	/**
	 * Folder where placeholder thumbnails copied from the asset are stored when a real thumbnail
	 * cannot be made.
	 */
	private final static String DEFAULT_THUMB = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/mAuthorVThumb/";

	/**
	 * Wi-Fi popup shown by showWifiPopUp; onResume checks it once Wi-Fi is enabled again.
	 */
	private PopupWindow Popupwindow;
	/**
	 * Spinner popup from showLoader, shown after a cancel and dismissed by service message 11.
	 */
	public PopupWindow ProgressWindow2;
	/**
	 * Selection limit from the maxSelectCount extra. It stays 0 when the extra is missing or not
	 * an integer, and it is shown inside showAlertDialog's text.
	 */
	public int maxSelectedCount = 0;

	/**
	 * Extracting image and video thumbnails files from the local storage
	 */
	public void extractThumbnails() {
		// Clearing first keeps the results of an earlier run from being sent twice. Unlike
		// sendPlugin, this runs only the image and video passes, and it runs on the calling
		// thread.
		if (actualfilePath != null) {
			actualfilePath.clear();
		}
		if (thumbnailPath != null) {
			thumbnailPath.clear();
		}
		thumbGenerateImg();
		thumbGenerateVideo();
	}

	/**
	 * Sends the selected files and their thumbnails to the connection service
	 * and shows the transfer progress.
	 */
	public void UploadFiles() {
		try {
			// Message 1010 carries both path lists and the IP address in its Bundle.
			Message msg = Message.obtain(null, 1010);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("MobileContentList", actualfilePath);
			bundle.putStringArrayList("MobileContentThumbList", thumbnailPath);
			bundle.putString("ipAddress", strIp);
			msg.setData(bundle);
			serviceConnection.send(msg);
			// The progress popup opens only after send returns; if send throws, neither catch
			// shows it. serviceConnection exists only for mobile content, so in other modes the
			// call fails and the second catch logs it.
			showProgressBar();
		} catch (RemoteException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		mContext = this;
		mDataManager = DataManager.getInstance();

		/**
		 * getting intent extras which defines the type of call.
		 */
		Bundle bundle = getIntent().getExtras();
		String orientation = null;
		if (bundle != null) {
			strGalleryType = bundle.getString("galleryType");
			strIp = bundle.getString("ipAdd");
			strInstantPlay = bundle.getString("InstantPlay");
			isMobileContent = bundle.getBoolean("SendMobileContent");
			String count = bundle.getString("maxSelectCount");
			orientation = bundle.getString("orientation");
			imgBtn = (RelativeLayout) findViewById(R.id.gallaryImg);
			videoBtn = (RelativeLayout) findViewById(R.id.gallaryVdo);
			myTemplateBtn = (RelativeLayout) findViewById(R.id.gallaryTemplate);
			mAddImageView = (Button) findViewById(R.id.addGalleryImage);

			// A missing or non-numeric count leaves maxSelectedCount at 0.
			if (count != null) {
				try {
					maxSelectedCount = Integer.parseInt(count);
				} catch (NumberFormatException e) {
					Log.e(TAG, "Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}

			isTemplateImgUpdateReq = bundle.getBoolean("isEditTemplate");
			try {
				// Width and height are read only for template editing. If either fails to parse,
				// at least one of them stays 0, and thumbGenerateImg then skips its rescale
				// branch.
				if (isTemplateImgUpdateReq) {
					mWidth = Integer.parseInt(bundle.getString("width"));
					mHeigth = Integer.parseInt(bundle.getString("height"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		/*
		 * Setting Orientation to landscape or portrait.
		 */
		if (orientation != null) {
			// Only the exact strings landscape and portrait lock the orientation; any other value
			// keeps the default.
			if (orientation.equals(ORIENTATION_LANDSCAPE)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (orientation.equals(ORIENTATION_PORTRAIT)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		if (actualfilePath != null) {
			actualfilePath.clear();
		}
		if (thumbnailPath != null) {
			thumbnailPath.clear();
		}
		/**
		 * If GalleryType is MobileContent, than private gallery would not
		 * contain the MyTemplates Button
		 */
		if (isMobileContent) {
			// Mobile content hides the templates tab, so the images tab takes the left-edge
			// background.
			myTemplateBtn.setVisibility(View.GONE);
			imgBtn.setBackgroundResource(R.drawable.tab_bg_selector_xml_left);
			try {
				// The Handler is created on the main thread in onCreate, so its cases may touch
				// views directly. The cases rely on showProgressBar having set the progress
				// fields; case 5 checks them for null.
				serviceConnection = new ServiceManager(this,
						ConnectionService.class, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 5:
									// overall upload progress
									ProgressCounter = msg.getData().getString(
											"progressFlag");
									// Progress arrives as text and is parsed as an int. The file
									// bar mirrors the overall bar only when a single file is sent;
									// with more files, case 12 drives it instead.
									if (ProgressCounter != null
											&& progressBar != null
											&& mProgressBar != null
											&& mTxtProgPercentage != null) {
										int mProgressConter = Integer
												.parseInt(ProgressCounter);
										progressBar.setProgress(mProgressConter);
										txtPercent
												.setText(mProgressConter + "%");
										if (actualfilePath.size() == 1) {
											mProgressBar
													.setProgress(mProgressConter);
											mTxtProgPercentage
													.setText(mProgressConter
															+ "%");
										}
									}
									break;
								case 6:
									// upload finished
									String msgResponse = msg
											.getData()
											.get("sendMobileContent")
											+ "";
									// msgResponse is built by concatenation, so a missing value
									// becomes the text null and falls through to the later
									// branches.
									if (ProgressWindow != null
											&& ProgressWindow.isShowing()) {
										ProgressWindow.dismiss();
									}
									if (libFrag != null)
										libFrag.isClicked = false;
									// Three outcomes. A false response resets the fragment and
									// lists and reports failure. Success with autoplay off resets
									// the same way and keeps the screen open. Any other success
									// unbinds and finishes, and because the lists are not cleared
									// there, finish returns them to the caller.
									if (msgResponse.equalsIgnoreCase("false")) {
										try {
											if (libFrag != null) {
												libFrag.mUploadContent
														.setEnabled(false);
												libFrag.mUploadContent
														.setAlpha(0.7f);
											}

											// A missing fragment is loaded again; an existing one
											// has its content list cleared and reloads the current
											// tab.
											if (libFrag == null) {
												loadLibFragement(strGalleryType);
											} else {
												libFrag.mAdapter.contentList
														.clear();
												libFrag.toggleListView(selectedTab);
											}
											if (actualfilePath != null) {
												actualfilePath.clear();
											}

											if (thumbnailPath != null) {
												thumbnailPath.clear();
											}
										} catch (Exception e) {
											Log.e(TAG, "Exception: "
													+ e.getMessage());
										}
										Toast.makeText(
												mContext,
												getString(R.string.unable_to_send),
												Toast.LENGTH_LONG).show();
									} else if (strInstantPlay != null
											&& strInstantPlay
													.equalsIgnoreCase("false")) {
										if (libFrag != null)
											libFrag.isClicked = false;
										if (libFrag != null) {
											libFrag.mUploadContent
													.setEnabled(false);
											libFrag.mUploadContent
													.setAlpha(0.7f);
										}

										try {

											if (libFrag == null) {
												loadLibFragement(strGalleryType);
											} else {
												libFrag.mAdapter.contentList
														.clear();
												libFrag.toggleListView(selectedTab);
											}

										} catch (Exception e) {
											Log.e(TAG, "Exception: "
													+ e.getMessage());
										}

										if (actualfilePath != null) {
											actualfilePath.clear();
										}

										if (thumbnailPath != null) {
											thumbnailPath.clear();
										}

										Toast.makeText(mContext,
												getString(R.string.sent_to_signage),
												Toast.LENGTH_LONG).show();
									} else {
										serviceConnection.doUnbindService();
										finish();
									}
									break;
								case 9:
									// device notification: USB removed or disk space error
									if (ProgressWindow != null
											&& ProgressWindow.isShowing()) {
										ProgressWindow.dismiss();
									}
									if (libFrag != null)
										libFrag.isClicked = false;
									// The service's notice code is read from the bundle. Only
									// 0X6025 selects the USB-removed text; any other code, or no
									// code, shows the disk space text.
									String mMsg = msg.getData().getString(
											"0X6001");
									String msgString = "";
									if ("0X6025".equalsIgnoreCase(mMsg)) {
										msgString = getString(R.string.usb_removed_from_device);
									} else {
										msgString = getString(R.string.disk_space_error);
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(
											mContext);
									builder.setTitle(getString(R.string.notification));
									// The dialog cannot be cancelled, so the user must press OK,
									// which runs the reset below.
									builder.setCancelable(false);
									builder.setMessage(msgString)
											.setCancelable(false)
											.setPositiveButton(
													getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															try {

																// For the USB notice, the upload is cancelled the
																// same way as with the cancel button: the spinner
																// popup is shown, message 1015 is sent with
																// uploadCancel set, and the progress popup is
																// dismissed.
																if ("0X6025"
																		.equalsIgnoreCase(mMsg)) {
																	showLoader();
																	Message msg = Message
																			.obtain(null,
																					1015);
																	Bundle bundle = new Bundle();
																	bundle.putString(
																			"uploadCancel",
																			ServiceConstants.MOBILE_PLAY);
																	msg.setData(bundle);
																	try {
																		if (serviceConnection != null) {
																			serviceConnection
																					.send(msg);
																		}
																	} catch (RemoteException e) {
																		e.printStackTrace();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}

																	if (ProgressWindow != null
																			&& ProgressWindow
																					.isShowing()) {
																		ProgressWindow
																				.dismiss();
																	}

																}

																// Every notice clears both lists and resets the
																// fragment selection.
																if (actualfilePath != null) {
																	actualfilePath
																			.clear();
																}

																if (thumbnailPath != null) {
																	thumbnailPath
																			.clear();
																}

																if (libFrag != null) {
																	libFrag.mUploadContent
																			.setEnabled(false);
																	libFrag.mUploadContent
																			.setAlpha(0.7f);
																}

																if (libFrag == null) {
																	loadLibFragement(strGalleryType);
																} else {
																	libFrag.mAdapter.contentList
																			.clear();
																	libFrag.toggleListView(selectedTab);
																}

															} catch (Exception e) {
																Log.e(TAG,
																		"Exception: "
																				+ e.getMessage());
															}
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
									break;
								case 7:
									// number of the file currently being sent
									String fileCounter = msg
											.getData()
											.getString(
													"fileSendCounter");
									// Shows "(n/N)", where N is the number of entries in
									// actualfilePath; for example, counter 2 with three files
									// shows (2/3).
									if (fileCounter != null) {
										fileSendCounter = Integer
												.parseInt(fileCounter);
										txtFileNumber.setText(" ("
												+ fileSendCounter + "/"
												+ actualfilePath.size() + ")");
									}
									break;
								case 14:
									// upload error
									Toast.makeText(mContext,
											getString(R.string.unable_to_send),
											Toast.LENGTH_LONG).show();

									// Same reset as a failed case 6, with isClicked cleared at the
									// end.
									if (ProgressWindow != null
											&& ProgressWindow.isShowing()) {
										ProgressWindow.dismiss();
									}
									if (actualfilePath != null) {
										actualfilePath.clear();
									}

									if (thumbnailPath != null) {
										thumbnailPath.clear();
									}

									if (libFrag != null) {
										libFrag.mUploadContent.setEnabled(false);
										libFrag.mUploadContent
												.setAlpha(0.7f);
									}
									if (libFrag == null) {
										loadLibFragement(strGalleryType);
									} else {
										libFrag.mAdapter.contentList.clear();
										libFrag.toggleListView(selectedTab);
									}
									if (libFrag != null) {
										libFrag.isClicked = false;
									}
									break;
								case 11:
									// upload cancelled
									if (ProgressWindow2 != null
											&& ProgressWindow2.isShowing()) {
										ProgressWindow2.dismiss();
									}

									break;
								case 12:
									// progress of the current file, "percent>>>>file name"
									String mFileProgressMsg = msg
											.getData()
											.getString(
													"FileProgress");
									// Messages without the separator are ignored. For example,
									// "45>>>>clip.mp4" sets the file bar to 45% and the file name
									// to clip.mp4; the name part is optional.
									if (mFileProgressMsg != null
											&& mFileProgressMsg
													.contains(">>>>")) {
										String[] mFileProgressArr = mFileProgressMsg
												.split(">>>>");
										fileProgCounter = Integer
												.parseInt(mFileProgressArr[0]);
										if (mFileProgressArr.length > 1
												&& mFileName != null)
											mFileName
													.setText(mFileProgressArr[1]);

										// The per-file bar is driven here only when more than one
										// file is sent, matching case 5.
										if (actualfilePath.size() > 1) {
											if (mProgressBar != null)
												mProgressBar
														.setProgress(fileProgCounter);
											if (mTxtProgPercentage != null)
												mTxtProgPercentage
														.setText(fileProgCounter
																+ "%");
										}
									}

									break;

								default:
									super.handleMessage(msg);
								}
							}

						});

				// The service is started and then bound; a failure while creating, starting or
				// binding is only logged, and onCreate continues.
				serviceConnection.start();
				serviceConnection.doBindService();

			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}

		tabLayout = (LinearLayout) findViewById(R.id.tab);
		// Types 1 and 2 show one fixed list, so the tab bar is hidden.
		if (strGalleryType.equalsIgnoreCase("1")
				|| strGalleryType.equalsIgnoreCase("2"))
			tabLayout.setVisibility(View.GONE);

		// The gallery type selects the first tab: 2 opens videos and 1 opens images. Type 0 opens
		// templates, except for mobile content, which has no templates tab and opens images.
		if (strGalleryType.equalsIgnoreCase("2"))
			selectedTab = 3;
		else if (strGalleryType.equalsIgnoreCase("1"))
			selectedTab = 2;
		else if (strGalleryType.equalsIgnoreCase("0")) {
			if (!isMobileContent) {
				selectedTab = 1;
				myTemplateBtn.setSelected(true);
				myTemplateBtn.setEnabled(false);
				imgBtn.setSelected(false);
				imgBtn.setEnabled(true);
				videoBtn.setSelected(false);
				videoBtn.setEnabled(true);
			} else {
				selectedTab = 2;
				imgBtn.setSelected(true);
				imgBtn.setEnabled(false);
				videoBtn.setSelected(false);
				videoBtn.setEnabled(true);
			}
		}

		mSelectecTxt = (TextView) findViewById(R.id.selTxt);
		mSelectecTxt.setText("");

		// Each tab button marks itself selected and disables itself so the active tab cannot be
		// clicked again. It also re-enables the others, records the previous tab and asks the
		// fragment to show the new list.
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgBtn.setSelected(true);
				imgBtn.setEnabled(false);
				myTemplateBtn.setSelected(false);
				myTemplateBtn.setEnabled(true);
				videoBtn.setSelected(false);
				videoBtn.setEnabled(true);
				lastSelectedTab = selectedTab;
				selectedTab = 2;
				libFrag.toggleListView(2);

			}
		});

		videoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgBtn.setSelected(false);
				imgBtn.setEnabled(true);
				myTemplateBtn.setSelected(false);
				myTemplateBtn.setEnabled(true);
				videoBtn.setSelected(true);
				videoBtn.setEnabled(false);
				lastSelectedTab = selectedTab;
				selectedTab = 3;
				libFrag.toggleListView(3);

			}
		});

		myTemplateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgBtn.setSelected(false);
				imgBtn.setEnabled(true);
				videoBtn.setSelected(false);
				videoBtn.setEnabled(true);
				myTemplateBtn.setSelected(true);
				myTemplateBtn.setEnabled(false);
				lastSelectedTab = selectedTab;
				selectedTab = 1;
				libFrag.toggleListView(1);

			}
		});
		mHomeButton = (ImageView) findViewById(R.id.homeButton);

		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Home closes the screen only when libFrag.isClicked is false; the handler clears
				// that flag when an upload ends. Both lists are cleared first, so the caller
				// receives empty lists.
				if (!libFrag.isClicked) {
					if (actualfilePath != null) {
						actualfilePath.clear();
					}

					if (thumbnailPath != null) {
						thumbnailPath.clear();
					}
					finish();
				}

			}
		});

		mBackBtn = (ImageView) findViewById(R.id.backButton);

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back clears both lists without checking isClicked, then finishes.
				if (actualfilePath != null) {
					actualfilePath.clear();
				}

				if (thumbnailPath != null) {
					thumbnailPath.clear();
				}
				finish();

			}
		});
		// The fragment is loaded only after selectedTab and the tab buttons are set up.
		loadLibFragement(strGalleryType);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// On a disconnect broadcast, every progress popup is closed and a non-cancelable
				// alert is shown. Pressing OK marks the disconnect in DataManager, stops and
				// unbinds the service if there is one, and finishes.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getString(R.string.notification));
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.disconneced))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										DataManager
												.getInstance()
												.setDisconnectedFromNative(true);

										if (serviceConnection != null) {
											serviceConnection.stop();
											serviceConnection.unbind();
										}
										finish();
									}
								});
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if ((progressDialog != null) && (progressDialog.isShowing()))
					progressDialog.dismiss();

				if (ProgressWindow != null && ProgressWindow.isShowing()) {
					ProgressWindow.dismiss();
				}

				if (ProgressWindow2 != null && ProgressWindow2.isShowing()) {
					ProgressWindow2.dismiss();
				}

				AlertDialog alert = builder.create();
				alert.show();

			}
		};
		// onDestroy sets this flag back to false.
		DataManager.getInstance().setDisconnectedFromNative(true);

		/**
		 * Copies the default thumbnail from the assets to the thumbnail folder.
		 */
		copyFileFromAsset(DEFAULT_THUMB + "DEFAULT_THUMB.bmp");

	}

	protected void onStart() {
		// Registering here and unregistering in onStop keeps the receiver active only while the
		// activity is started, and keeps the two calls paired.
		registerBroadCastReceivers();
		super.onStart();
	}

	protected void onStop() {
		unregisterReceiver(mReceiver);
		super.onStop();
	}

	/**
	 * Registring a broadcast receiver whenever it receives Intent
	 * DISCONNECT_ACTION.
	 */
	public void registerBroadCastReceivers() {
		// Listens for this one action string only.
		IntentFilter mDisconnect = new IntentFilter(
				"com.samsung.mobileauthor.DISCONNECT_ACTION");
		registerReceiver(mReceiver, mDisconnect);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onDestroy() {
		// Undoes the flag set in onCreate, unbinds the service when one was created, and closes
		// any open popup before the window goes away.
		DataManager.getInstance().setDisconnectedFromNative(false);
		if (serviceConnection != null) {
			serviceConnection.doUnbindService();
		}
		if (isMobileContent && (progressDialog != null) && (progressDialog.isShowing()))
			progressDialog.dismiss();

		if (ProgressWindow != null && ProgressWindow.isShowing()) {
			ProgressWindow.dismiss();
		}

		if (ProgressWindow2 != null && ProgressWindow2.isShowing()) {
			ProgressWindow2.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Returns the selected file paths and thumbnail paths to the caller.
	 */
	public void finish() {
		// The home and back buttons, the back key through Activity.onBackPressed, the thumbnail
		// task, the disconnect alert and a finished upload all end here. The result code is always
		// 2 and carries whatever the lists hold at that moment, so paths that clear the lists
		// first return them empty.
		Intent data = new Intent();
		data.putStringArrayListExtra("ACTUAL_PATH", actualfilePath);
		data.putStringArrayListExtra("THUMB_PATH", thumbnailPath);
		data.putExtra("InstantPlay", strInstantPlay);
		setResult(2, data);
		super.finish();
	}

	/**
	 * Loading the library fragment.
	 * 
	 * @param strGalleryType
	 */
	private void loadLibFragement(String strGalleryType) {
		// The fragment is replaced under a fixed tag, and libFrag is set to the new instance.
		// Because the transaction commits asynchronously, the fragment's views do not exist yet
		// when this method returns.
		String TAG_LIB_FRAG = "LIB_FRAGMENT_LIST";
		FragmentManager fragmentManager = getFragmentManager();
		libFrag = (LibraryFragment) fragmentManager
				.findFragmentByTag(TAG_LIB_FRAG);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		LibraryFragment libFragment = LibraryFragment.newInstance(strGalleryType);

		/**
		 * Adding the library fragment into the current activity.
		 */
		libFrag = libFragment;
		fragmentTransaction.replace(R.id.libFrag, libFragment, TAG_LIB_FRAG);
		fragmentTransaction.commit();
	}

	/**
	 * Generates the thumbnails of the selected images, videos and templates.
	 */
	public void sendPlugin() {
		// Runs all three passes. Each pass picks list 1 or list 2 by selectedTab and skips entries
		// of other kinds.
		thumbGenerateImg();
		thumbGenerateVideo();
		thumbGenerateTemplate();
	}

	public void performThumbnailTask() {
		// The passes run on a background thread behind a loading dialog; afterwards the activity
		// finishes and returns the lists.
		new ThumbnailCreationTask().execute();
	}

	public void thumbGenerateTemplate() {
		ArrayList<String> selectedListImg;
		// Templates use list 1 only when the templates tab is active.
		if (selectedTab == 1) {
			selectedListImg = sendItemsPathList1;
		} else {
			selectedListImg = sendItemsPathList2;
		}

		if (selectedListImg == null) {
			selectedListImg = new ArrayList<String>();
		}

		for (int i = 0; i < selectedListImg.size(); i++) {
			try {
				String path = selectedListImg.get(i);
				if (path != null) {
					path = path.trim();
				}
				// The decoded bitmap is not saved; it only decides between the two branches below.
				Bitmap bmThumbnail = MediaUtils.decodeSampledBitmapFromFile(
						path, mDataManager.getAspectedImageWidthSize(),
						mDataManager.getAspectedImageHeightSize());
				String strFileName = "";
				int lfdNamelen = path.length();
				// Only names ending in .lfd.png (8 characters) are handled, and a path shorter
				// than 8 characters throws in substring and is logged by the catch. For
				// /sd/a.lfd.png, the file entry is /sd/a.lfd/template and the thumbnail entry is
				// /sd/a.lfd.png.png.
				if (path.substring(lfdNamelen - 8, lfdNamelen).equalsIgnoreCase(
						".lfd.png")) {
					if (bmThumbnail != null) {
						String lfdPath = path
								.substring(0, lfdNamelen - 4);

						actualfilePath.add(lfdPath + "/template");
						thumbnailPath.add(path + ".png");

					} else {
						// When decoding fails, the placeholder asset is copied as the file name
						// plus .bmp under DEFAULT_THUMB (for example a.lfd.png.bmp), and that path
						// becomes the thumbnail.
						actualfilePath.add(path.substring(0, lfdNamelen - 4) + "/template");
						strFileName = path.substring(path.lastIndexOf('/') + 1) + ".bmp";
						copyFileFromAsset(DEFAULT_THUMB + strFileName);
						thumbnailPath.add(DEFAULT_THUMB + strFileName);
					}
				}
			} catch (Exception e) {
				Log.e("ImgResize FileNotFoundException", e.getMessage());
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Generating Thumnail for Images and get the original file path and
	 * Thumnail Path.
	 */
	public void thumbGenerateImg() {

		ArrayList<String> selectedListImg;
		// Images use list 1 only on the images tab.
		if (selectedTab == 2) {
			selectedListImg = sendItemsPathList1;
		} else {
			selectedListImg = sendItemsPathList2;
		}

		if (selectedListImg == null) {
			selectedListImg = new ArrayList<String>();
		}

		for (int i = 0; i < selectedListImg.size(); i++) {
			try {
				String path = selectedListImg.get(i);

				if (path != null) {
					path = path.trim();
				}

				int lfdNamelen = path.length();
				path.substring(lfdNamelen - 8, lfdNamelen);
				// Only paths for which Utils.getFileType returns 1 are handled; other entries are
				// skipped and add nothing to either list.
				if (Utils.getFileType(path) == 1) {

					Bitmap bmThumbnail = MediaUtils.decodeSampledBitmapFromFile(
							path, mDataManager.getAspectedImageWidthSize(),
									mDataManager.getAspectedImageHeightSize());
					String strFileName = "";

					if (bmThumbnail != null) {

						// The thumbnail name starts as the file name after the last slash.
						strFileName = selectedListImg.get(i);
						strFileName = strFileName.substring(strFileName
								.lastIndexOf('/') + 1);

						if (isMobileContent) {
							// Mobile-content names get a nanoTime stamp. The regex splits only at
							// the last dot, and the base keeps only letters, digits and spaces.
							// For example, My Pic-1.jpg gives My Pic1_<stamp>.jpg. A name with no
							// dot keeps its original form.
							String strTimeStamp = System.nanoTime() + "";
							String tokens[] = strFileName
									.split("\\.(?=[^\\.]+$)");
							if (tokens.length > 1) {
								String str = tokens[0].replaceAll(
										"[^a-zA-Z 0-9]+", "");
								strFileName = str + "_" + strTimeStamp + "."
										+ tokens[1];
							}
						}
						String strThumbPath = generateThumb(bmThumbnail,
								strFileName, THUMB_DIR);
						thumbnailPath.add(strThumbPath);
						// For mobile content only the thumbnail name changes: the raw path is
						// still what gets sent, and the thumbnail is also copied to
						// SEND_CONTENT_THUMB_DIR.
						if (isMobileContent) {
							actualfilePath.add(path);
							try {
								copyFiles(strThumbPath);
							} catch (IOException e) {
								Log.e(TAG, "Exception: " + e.getMessage());
							}
						} else if (isTemplateImgUpdateReq && mWidth > 0
								&& mHeigth > 0) {
							// Template editing resizes the original to exactly mWidth by mHeigth,
							// without keeping the aspect ratio; an 800x600 image with a 400x400
							// target gets scales of 0.5 and about 0.667. The result is written as
							// JPEG quality 90 under TEMP_IMAGES with the original file name, and
							// that copy plus /image is added.
							try {
								FileInputStream in = new FileInputStream(path);

								Bitmap bitmapPreScale = BitmapFactory
										.decodeStream(new BufferedInputStream(
												in));
								int oldWidth = bitmapPreScale.getWidth();
								int oldHeight = bitmapPreScale.getHeight();
								int newWidth = mWidth;
								int newHeight = mHeigth;

								// calculate the scale
								float scaleWidth = ((float) newWidth) / oldWidth;
								float scaleHeight = ((float) newHeight)
										/ oldHeight;

								// create a matrix for the manipulation
								Matrix matrix = new Matrix();
								// resize the bit map
								matrix.postScale(scaleWidth, scaleHeight);
								Bitmap bitmapScaled = Bitmap
										.createBitmap(bitmapPreScale, 0, 0,
												oldWidth, oldHeight, matrix,
												true);

								Utils.createDirectories(Utils.getSdcardRoot(),
										TEMP_IMAGES);
								strFileName = Utils.getSdcardRoot() + "/"
										+ TEMP_IMAGES + strFileName;
								File file = new File(strFileName);
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);

								// 100 means no compression, the lower you go,
								// the
								// stronger the compression
								bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 90,
										fos);

								actualfilePath
								.add(strFileName
										+ "/image");
								fos.close();
								in.close();
							} catch (FileNotFoundException e) {
								Log.d(TAG, "File not found: " + e.getMessage());
							} catch (IOException e) {
								Log.d(TAG,
										"Error accessing file: " + e.getMessage());
							}

						} else {
							// Plain image selections return the original path with the /image
							// suffix.
							actualfilePath
							.add(path + "/image");
						}

						// The decoded bitmap is released once its scaled thumbnail has been
						// written.
						bmThumbnail.recycle();
					} else {
						// When decoding fails, the file is still listed, and the placeholder asset
						// becomes its thumbnail under the file name plus .bmp, for example
						// photo.jpg.bmp.
						if (isMobileContent) {
							actualfilePath.add(path);
						} else {
							actualfilePath
							.add(path + "/image");
						}
						strFileName = path.substring(path.lastIndexOf('/') + 1) + ".bmp";
						copyFileFromAsset(DEFAULT_THUMB + strFileName);
						thumbnailPath.add(DEFAULT_THUMB + strFileName);
					}
				}
			} catch (Exception e) {
				Log.e("ImgResize FileNotFoundException", e.getMessage());
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Generating video thumbnail for Videos and locating it to cache location.
	 */
	private void thumbGenerateVideo() {
		ArrayList<String> selectedListVideo;
		// Videos use list 1 only on the videos tab.
		if (selectedTab == 3) {
			selectedListVideo = sendItemsPathList1;
		} else {
			selectedListVideo = sendItemsPathList2;
		}

		if (selectedListVideo == null) {
			selectedListVideo = new ArrayList<String>();
		}

		for (int i = 0; i < selectedListVideo.size(); i++) {
			String path = selectedListVideo.get(i);
			// The extension is the text after the last dot, for example mp4 for /sd/clip.mp4; if
			// there is no dot, the whole path is checked.
			String strExt = path
					.substring(path.lastIndexOf(".") + 1);
			if (Utils.fileFilterVideo(strExt)) {
				// The frame comes from the platform's mini thumbnail kind and may be null, for
				// example for a file that cannot be read.
				Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);

				String strFileName = selectedListVideo.get(i);
				strFileName = strFileName.substring(strFileName
						.lastIndexOf('/') + 1);

				// Mobile content uses the same renaming as images. Other names get .bmp appended,
				// so clip.mp4 becomes clip.mp4.bmp.
				if (isMobileContent) {
					String strTimeStamp = System.nanoTime() + "";
					String tokens[] = strFileName
							.split("\\.(?=[^\\.]+$)");
					if (tokens.length > 1) {
						String str = tokens[0].replaceAll(
								"[^a-zA-Z 0-9]+", "");
						strFileName = str + "_" + strTimeStamp + "."
								+ tokens[1];
					}
				} else {
					strFileName = strFileName + ".bmp";
				}

				if (bmThumbnail != null) {

					String strThumbPath = generateThumb(bmThumbnail,
							strFileName, VIDEO_THUMB_DIR);
					thumbnailPath.add(strThumbPath);
					// Mobile content again keeps the raw path and copies the thumbnail for
					// sending.
					if (isMobileContent) {
						actualfilePath.add(path);
						try {
							copyFiles(strThumbPath);
						} catch (IOException e) {
							Log.e(TAG, "Exception: " + e.getMessage());
						}

					} else {
						actualfilePath.add(path + "/video");
					}
					bmThumbnail.recycle();
				} else {
					// Without a frame, the placeholder is copied under the name built above. For
					// mobile content, that is the stamped name with the video's own extension.
					if (isMobileContent) {
						actualfilePath.add(path);
					} else {
						actualfilePath.add(path + "/video");
					}
					copyFileFromAsset(DEFAULT_THUMB + strFileName);
					thumbnailPath.add(DEFAULT_THUMB + strFileName);
				}

			}
		}
	}

	/**
	 * We load a file from our assets folder to the external memory.
	 * 
	 * @param strThumbPath
	 */
	public void copyFileFromAsset(String strThumbPath) {
		AssetManager assetManager = getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			// VIDEO_THUMB_DIR is the same folder as DEFAULT_THUMB, and every call in this class
			// passes a DEFAULT_THUMB path, so creating it lets the destination be opened. The
			// source is always the DEFAULT_THUMB.bmp asset; only the destination varies.
			createDir(VIDEO_THUMB_DIR);
			in = assetManager.open("DEFAULT_THUMB.bmp");
			out = new FileOutputStream(strThumbPath);
			// Copies in 1024-byte chunks until read returns -1. An IOException is only printed,
			// and the finally block closes whichever streams were opened.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the input/outputstreams
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Popup window that is displayed while loading tasks performed in the
	 * activity.
	 */
	public void showLoader() {
		// A full-screen, focusable popup with a spinning image blocks the screen until service
		// message 11, the disconnect alert or onDestroy closes it.
		View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.send_content2,
				null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		ProgressWindow2 = new PopupWindow(popupView, width, height, true);

		// showing the popup at the center of the device screen based on device
		// height and width
		ProgressWindow2.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		ImageView imageView = (ImageView) popupView
				.findViewById(R.id.progressBar1);
		if (imageView != null) {
			Animation myRotation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate);

			imageView.startAnimation(myRotation);
		}
	}

	/**
	 * Popup window is shown so as to display the progress of the file
	 * transfer.
	 */
	public void showProgressBar() {
		// The counter is reset so the label starts at file 1 of N.
		fileSendCounter = 1;
		// Initialize a new instance of LayoutInflater service
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the custom layout/view
		View popupView = inflater.inflate(R.layout.send_content, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The per-file views live in a sub-layout of the popup, so they are looked up through
		// mProgressRootView.
		RelativeLayout mProgressRootView = (RelativeLayout) popupView
				.findViewById(R.id.progress_file_content);
		// Initialize a new instance of popup window
		ProgressWindow = new PopupWindow(popupView, width, height,
				true);

		// showing the popup at the center of the screen based on device
		// height and width

		ProgressWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		// These are the fields the Handler updates. They stay null until this method first runs,
		// which is why case 5 checks them.
		progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
		txtPercent = (TextView) popupView.findViewById(R.id.txt_percent);
		txtFileNumber = (TextView) popupView.findViewById(R.id.txt_progress);

		mProgressBar = (ProgressBar) mProgressRootView
				.findViewById(R.id.file_progressBar);
		mTxtProgPercentage = (TextView) mProgressRootView
				.findViewById(R.id.txt_percent_file_content);
		mFileName = (TextView) mProgressRootView
				.findViewById(R.id.txt_file_name);
		ImageView mAnimView = (ImageView) popupView
				.findViewById(R.id.animationConnection);
		mAnimView.setBackgroundResource(R.drawable.frame_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) mAnimView
				.getBackground();
		frameAnimation.start();
		txtFileNumber = (TextView) popupView.findViewById(R.id.txt_progress);
		// Initial label, for example 1/4 for four files, until message 7 replaces it.
		txtFileNumber.setText(" " + fileSendCounter + "/"
				+ actualfilePath.size());
		progressBar.setProgress(0);
		mProgressBar.setProgress(0);
		txtPercent.setText("0%");
		mTxtProgPercentage.setText("0%");
		cancel_btn = (Button) popupView.findViewById(R.id.btn_cancel);
		cancel_btn.setEnabled(true);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Cancel clears both lists first, so a later finish returns nothing. It then shows
				// the spinner, sends message 1015 with uploadCancel set, closes the progress
				// popup, and clears the fragment's selection and content.
				if (actualfilePath != null) {
					actualfilePath.clear();
				}

				if (thumbnailPath != null) {
					thumbnailPath.clear();
				}

				showLoader();
				Message msg = Message.obtain(null, 1015);
				Bundle bundle = new Bundle();
				bundle.putString("uploadCancel",
						ServiceConstants.MOBILE_PLAY);
				msg.setData(bundle);
				try {
					if (serviceConnection != null) {
						serviceConnection.send(msg);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ProgressWindow != null
						&& ProgressWindow.isShowing()) {
					ProgressWindow.dismiss();
				}

				if (libFrag == null) {
					loadLibFragement(strGalleryType);
				} else {
					libFrag.mAdapter.clearSelectionList();
					libFrag.mAdapter.contentList.clear();
					libFrag.toggleListView(selectedTab);
					libFrag.mUploadContent.setEnabled(false);
					libFrag.mUploadContent
					.setAlpha(0.7f);
				}
			}
		});
		CheckBox mCheckBox = (CheckBox) popupView
				.findViewById(R.id.chk_autoplay);
		// The checkbox starts checked only for "true". Toggling it rewrites strInstantPlay, which
		// case 6 and finish read afterwards, so unchecking during an upload keeps the activity
		// open when the upload succeeds.
		if (strInstantPlay != null && strInstantPlay.equalsIgnoreCase("true")) {
			mCheckBox.setChecked(true);
		} else
			mCheckBox.setChecked(false);

		mCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button,
					boolean isChecked) {
				if (isChecked)
					strInstantPlay = "true";
				else
					strInstantPlay = "false";

			}
		});

	}

	/**
	 * Copies srcPath into SEND_CONTENT_THUMB_DIR under its last path segment with one FileChannel
	 * transfer, replacing any file of that name. Failures reach the caller as IOException.
	 */
	public void copyFiles(String srcPath) throws IOException {
		createDir(SEND_CONTENT_THUMB_DIR);
		File src = new File(srcPath);
		String srcName[] = srcPath.split("/");
		int srcNameLen = srcName.length;
		File dst = new File(SEND_CONTENT_THUMB_DIR, srcName[srcNameLen - 1]);

		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}

	/**
	 * Scales the bitmap and stores it as a JPEG thumbnail.
	 * 
	 * @param bitmap
	 *            is the bitmap to store as thumbnail.
	 * @param name
	 *            is the file name of the thumbnail.
	 * @param thumbPath
	 *            is the folder where the thumbnail is stored.
	 * @return the path of the thumbnail file.
	 */
	public String generateThumb(Bitmap bitmap, String name, String thumbPath) {
		try {
			// The bitmap is stretched, without filtering, to DataManager's aspect width and height
			// and saved as JPEG quality 100. The returned path is built from the arguments, so it
			// is returned even when writing failed and the error was only logged.
			createDir(thumbPath);
			File filethumb = new File(thumbPath, name);
			FileOutputStream out2 = new FileOutputStream(filethumb);
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
					mDataManager.getAspectedImageWidthSize(),
					mDataManager.getAspectedImageHeightSize(), false);
			try {
				thumb.compress(Bitmap.CompressFormat.JPEG, 100, out2);
				out2.flush();
			} finally {
				out2.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		return thumbPath + name;
	}

	/**
	 * Creates the folder if it is not present.
	 * 
	 * @param thmbPath
	 *            is the folder to create.
	 * 
	 */
	private void createDir(String thmbPath) {
		File thmbFilePath = new File(thmbPath);
		// mkdirs also creates missing parent folders; an existing folder is left alone.
		if (!thmbFilePath.exists()) {
			thmbFilePath.mkdirs();
		}
	}

	/**
	 * Popup window que despliega el mensaje de alert al momento de seleccionar
	 * archivos mas que el max permitido.
	 * 
	 * @param mActivity
	 */
	public void showAlertDialog(Activity mActivity) {

		String strAlertMsg = "";
		// The message depends on the tab: images and videos each use their own texts with
		// maxSelectedCount in the middle, and on the templates tab the message is empty.
		if (selectedTab == 2) {
			strAlertMsg = getString(R.string.cant_add_img_first) + " "
					+ maxSelectedCount + " "
					+ getString(R.string.cant_add_img_sec);
		} else if (selectedTab == 3) {
			strAlertMsg = getString(R.string.cant_add_vdo_first) + " "
					+ maxSelectedCount + " "
					+ getString(R.string.cant_add_vdo_sec);
		}
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				mActivity).setTitle("")
				.setMessage(strAlertMsg)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Not cancelable, so only OK closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.isWifiEnable(mContext)
				&& Utils.getWifiStates(mContext) == WifiManager.WIFI_STATE_ENABLED) {
			if (Popupwindow != null && Popupwindow.isShowing()) {
				Popupwindow.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else if (!Utils.isWifiEnable(mContext)) {
			Utils.getWifiStates(mContext);
			// With Wi-Fi off, the full-screen Wi-Fi popup is shown each time the activity resumes.
			showWifiPopUp();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creando el popup windows para cuando el wifi se deshabilita
	 */
	private void showWifiPopUp() {
		View popupView = null;
		popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.wifi_popup, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Full-screen and focusable, so the activity underneath cannot be used while the popup
		// shows.
		Popupwindow = new PopupWindow(popupView, width, height, true);

		// showing the popup at the center of the screen based on device
		// height and width

		Popupwindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		Button dialogButton_close = (Button) popupView
				.findViewById(R.id.btn_close);
		Button dialogButton_help = (Button) popupView
				.findViewById(R.id.btn_wifisetting);
		popupView.findViewById(R.id.progressBar);

		dialogButton_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});

		dialogButton_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings; coming back runs onResume again, which checks
				// the Wi-Fi state.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
	}

	/**
	 * Wraps sendPlugin. onPreExecute and onPostExecute run on the main thread and doInBackground
	 * on a worker thread, so the thumbnail work does not block the UI. The result is always true
	 * and is not read.
	 */
	private class ThumbnailCreationTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissing can throw once the window is gone; both catches swallow the error so
			// finish still runs.
			try {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// handle java.lang.IllegalArgumentException: View not attached
				// to window
				// manager exception
				e.printStackTrace();
			} catch (Exception e) {
				// handle exception
				e.fillInStackTrace();
			}
			// Finishing here returns the lists that the passes just filled.
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.loading),
					true);

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			sendPlugin();
			return true;
		}
	}

}
