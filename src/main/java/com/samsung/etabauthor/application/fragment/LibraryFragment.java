/*
 * Fragment that shows a grid of media loaded through MediaUtils (templates, images or videos) in a
 * MediaListAdapter. The list is chosen from GalleryActivity.strGalleryType when the view is
 * created and from the tab number in toggleListView afterwards. It wires buttons that live in the
 * activity's layout. Add copies the checked paths into the activity's sendItemsPathList1 and
 * sendItemsPathList2 and calls performThumbnailTask, limited by maxSelectedCount. Upload runs
 * GenerateThumnails, which fills the same lists, extracts thumbnails off the UI thread and then
 * calls UploadFiles. An empty list swaps the grid for a no-content image and text.
 */
package com.samsung.etabauthor.application.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.etabauthor.application.GalleryActivity;
import com.samsung.etabauthor.application.R;
import com.samsung.etabauthor.application.adapter.MediaListAdapter;
import com.samsung.etabauthor.application.beans.MediaContent;
import com.samsung.etabauthor.application.utils.MediaUtils;

import java.util.ArrayList;

public class LibraryFragment extends Fragment implements View.OnClickListener
{
	private static String TAG = LibraryFragment.class.getSimpleName();

	/**
	 * 1 is templates, 2 images and 3 videos; the same number is passed to setMediaList as the list
	 * type.
	 */
	private int mCurrentSelectedTab;

	/**
	 * Decides whether the grid or the no-content image and text are shown at the end of
	 * onCreateView and toggleListView.
	 */
	boolean isEmpty = false;

	public MediaListAdapter mAdapter;
	private View mRootView;
	LinearLayout mLayout;
	GalleryActivity mActivityRemote;
	private Button mAddButton;
	private TextView mHederTxt;
	public ImageView mHomeBtn;
	public ImageView mUploadContent;
	public ImageView mBackBtn;

	/**
	 * Overwritten in onCreateView with the activity's strGalleryType: "1" images, "2" videos, "0"
	 * templates or mobile images.
	 */
	String isGalleryType="0";
	ArrayList<String> sendItemsList = null;
	public ImageView imgNoContent = null;
	public TextView txtNoContent = null;
	/**
	 * Blocks repeated Upload taps until the runnable posted on handle resets it clickDelay ms
	 * (2000) later.
	 */
	public boolean isClicked = false;
	Handler handle = new Handler();
	private int clickDelay = 2000;
     private GridView mGridView = null;
	private Runnable clickTask = new Runnable() {

		@Override
		public void run() {
			isClicked = false;
		}
	};
	
	public static LibraryFragment newInstance(String isGalleryType) {

	       LibraryFragment f = new LibraryFragment();

	       // Supply the gallery type as an argument.
	       Bundle args = new Bundle();
	       args.putString("isGalleryType", isGalleryType);
	       f.setArguments(args);
	       return f;
	    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Log.d(TAG, "@ onCreate()");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Hosting this fragment in any activity other than GalleryActivity throws
		// ClassCastException here.
		mActivityRemote = (GalleryActivity) getActivity();
	}
	@Override
	public void onStart()
	{
		super.onStart();}
	/**
	 * Fails with a NullPointerException if called before onCreateView has created mAdapter.
	 */
	public int getValue()
	{
		return mAdapter.getSelectedItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "@ onCreateView()");

		mRootView = inflater.inflate(R.layout.lib_fragment_ui, container, false);

		mGridView = (GridView) mRootView.findViewById(R.id.gridview);

		// These views are looked up in the activity, not in mRootView, so the activity's layout
		// must contain them.
		TextView mSelTxt = (TextView) mActivityRemote.findViewById(R.id.selTxt);
		mUploadContent = (ImageView) mActivityRemote.findViewById(R.id.uploadImage);
		mAddButton = (Button) mActivityRemote.findViewById(R.id.addGalleryImage);
		mBackBtn = (ImageView) mActivityRemote.findViewById(R.id.backButton);
		mHomeBtn = (ImageView) mActivityRemote.findViewById(R.id.homeButton);
		
		// Add and Upload start disabled at 70% opacity; the adapter is given both buttons and the
		// selection text.
		mAddButton.setEnabled(false);
		mAddButton.setAlpha(0.7f);
		mUploadContent.setEnabled(false);
		mUploadContent.setAlpha(0.7f);

		// get and set the adapter for media gridview
		mAdapter = new MediaListAdapter(getActivity(),mSelTxt,mUploadContent,mAddButton);
		mAdapter.setMediaListLayout(R.layout.media_thumb_view , true);
		isGalleryType = mActivityRemote.strGalleryType;
		imgNoContent = (ImageView) mRootView.findViewById(R.id.main_backgroundImage);
		txtNoContent = (TextView) mRootView.findViewById(R.id.textview_img);

		try
		{
			// Maps type "1" to the image list (type 2) and "2" to the video list (type 3). "0"
			// maps to the template list (type 1), or to images in mobile-content mode.
			if (isGalleryType.equalsIgnoreCase("1"))
			{
				mAdapter.setMediaList(MediaUtils.getImageList(getActivity(), "date_modified DESC"), 2);
				if (mAdapter.getCount() > 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					txtNoContent.setText(getString(R.string.No_Image));
				}
			}
			else if (isGalleryType.equalsIgnoreCase("2"))
			{
				mAdapter.setMediaList(MediaUtils.getVideoList(getActivity(), "date_modified DESC"), 3);
				if (mAdapter.getCount() > 0) {
					isEmpty = false;
				} else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_video));
					txtNoContent.setText(getString(R.string.No_Video));
				}
			}
			else if (isGalleryType.equalsIgnoreCase("0"))
			{
				if (mActivityRemote.isMobileContent)
				{
					mAdapter.setMediaList(MediaUtils.getImageList(getActivity(), "date_modified DESC"), 2);
				}
				else
				{
					mAdapter.setMediaList(MediaUtils.getMyTemplateList(getActivity(), "date_modified DESC"), 1);
				}
				if (mAdapter.getCount() > 0)
				{
					isEmpty = false;
				}
				else
				{
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					if (mActivityRemote.isMobileContent)
						txtNoContent.setText(getString(R.string.No_Image));
					else
						txtNoContent.setText(getString(R.string.No_Content));
				}
			}
			// The adapter is only attached when loading succeeded; after a failure the grid is
			// hidden anyway because isEmpty is true.
			mGridView.setAdapter(mAdapter);
		}
		catch (Exception e1)
		{
			// Only the text is set here, so the image keeps whatever drawable the layout gives it.
			e1.printStackTrace();
			isEmpty = true;
			txtNoContent.setText(getString(R.string.No_Content));
		}
		
		mHederTxt = (TextView) mActivityRemote.findViewById(R.id.headerTitleTxt);
		
		
		mUploadContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClicked) {
					isClicked = true;
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {

							isClicked = false;

						}
					}, clickDelay);
				// Runs only on the first tap in each 2000 ms window.
				new GenerateThumnails().execute();
				}
			}
		});
		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refreshes the activity's lists first, so the count below reflects the current
				// selection.
				setSendItemsInList();

				// -1 means no limit; otherwise the sizes of both lists are summed, e.g. a limit of
				// 5 with 3 checked items and 3 entries in mMediaListPart gives 6, which shows the
				// alert instead of continuing.
				if(mActivityRemote.maxSelectedCount == -1){
					sendItemsList = ((GalleryActivity) getActivity()).sendItemsPathList1;
					mActivityRemote.performThumbnailTask();

				}else{
					int imagesCount = 0;
					int videoCount = 0;
					if(((GalleryActivity) getActivity()).sendItemsPathList1!=null){
						imagesCount = ((GalleryActivity) getActivity()).sendItemsPathList1.size();
					}
					
					if(((GalleryActivity) getActivity()).sendItemsPathList2!=null){
						videoCount = ((GalleryActivity) getActivity()).sendItemsPathList2.size();
					}

					int total = imagesCount + videoCount;

					if (total > mActivityRemote.maxSelectedCount )
						mActivityRemote.showAlertDialog(mActivityRemote);
					else{
						sendItemsList = ((GalleryActivity) getActivity()).sendItemsPathList1;
						mActivityRemote.performThumbnailTask();

					}

				}
			}
		});
		
		// Mobile-content mode swaps Back and Add for Home and Upload and changes the header title.
		if(mActivityRemote.isMobileContent)
		{
			mBackBtn.setVisibility(View.GONE);
			mAddButton.setVisibility(View.GONE);
			mHomeBtn.setVisibility(View.VISIBLE);
			mUploadContent.setVisibility(View.VISIBLE);
			mHederTxt.setText(R.string.send_mobile_content);
		}
		
		if (isEmpty) {
			imgNoContent.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			txtNoContent.setVisibility(View.VISIBLE);
		} else {
			imgNoContent.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			txtNoContent.setVisibility(View.GONE);
		}
		
		return mRootView;
	}

	/**
	 * Reloads the adapter for tab 1, 2 or 3. Any other value, or an exception while loading,
	 * leaves the list and isEmpty as they were, but visibility is still reapplied from isEmpty.
	 */
	public void toggleListView(int selGalleryTab) {

		mAdapter.getSelectedItemIndex(selGalleryTab);

		switch (selGalleryTab) {

		case 1:
			mCurrentSelectedTab = 1;
			
			try {
				mAdapter.setMediaList(
						MediaUtils.getMyTemplateList(getActivity(),
								"date_modified DESC"), mCurrentSelectedTab);
				if (mAdapter.getCount() > 0) {
					isEmpty = false;
}					
	else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					txtNoContent.setText(getResources().getString(R.string.No_Content));
}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 2:
			mCurrentSelectedTab = 2;

			try {

				mAdapter.setMediaList(
						MediaUtils.getImageList(getActivity(),
								"date_modified DESC"), mCurrentSelectedTab);
				if (mAdapter.getCount() > 0) {
					isEmpty = false;
}					
else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					txtNoContent.setText(getResources().getString(R.string.No_Content));
}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 3:

			try {
				mCurrentSelectedTab = 3;
				mAdapter.setMediaList(
						MediaUtils.getVideoList(getActivity(),
								"date_modified DESC"), mCurrentSelectedTab);
				if (mAdapter.getCount() > 0) {
					isEmpty = false;
}					
else {
					isEmpty = true;
					imgNoContent.setImageDrawable(getResources().getDrawable(R.drawable.no_video));
					txtNoContent.setText(getResources().getString(R.string.No_Content));
}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:

			break;

		}
		mAdapter.notifyDataSetChanged();
		if (isEmpty) {
			imgNoContent.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			txtNoContent.setVisibility(View.VISIBLE);
		} else {
			imgNoContent.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			txtNoContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Columns are screen width over (density*100 + 10) px, truncated; e.g. 1080 px at density 2.0
	 * gives 1080/210 = 5.
	 */
	private int getColNum()
	{
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		// 100 is the thumbnail size to be included for packaging.
		// 10 padding
		float scalefactor2 = (getResources().getDisplayMetrics().density * 100 + 10);

		int columns = (int) (width /scalefactor2);
		return columns;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "@ onActivityCreated()");
	}

	

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "@ onDestroy()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "@ onStop()");
	}

	/**
	 * Shows a loading dialog, runs the activity's thumbnail extraction in the background, then
	 * dismisses the dialog and starts the upload on the UI thread.
	 */
	private class GenerateThumnails extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(mActivityRemote, "", getString(R.string.loading), true);
			// The adapter and the activity's lists belong to the UI thread.
			setSendItemsInList();
			sendItemsList = ((GalleryActivity) getActivity()).sendItemsPathList1;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs off the UI thread; the result is always true, so onPostExecute always proceeds
			// to UploadFiles.
			mActivityRemote.extractThumbnails();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mDialog != null)
				mDialog.dismiss();

			mActivityRemote.UploadFiles();
		}
	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * Rebuilds both activity lists from scratch: list 1 gets the paths of checked adapter items,
	 * and list 2 gets every path in mAdapter.mMediaListPart. In mobile-content mode each checked
	 * item is unchecked as it is read, so the selection resets after sending.
	 */
	public void setSendItemsInList() {
		((GalleryActivity) getActivity()).sendItemsPathList1.clear();
		((GalleryActivity) getActivity()).sendItemsPathList2.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			MediaContent mediaContent = (MediaContent) mAdapter.getItem(i);
			if (mediaContent.getCheckedFlag()) {
				((GalleryActivity) getActivity()).sendItemsPathList1.add(mediaContent.getMediaPath());
				if(((GalleryActivity) getActivity()).isMobileContent){
					mediaContent.setCheckedFlag(false);
				}
			}
		}
		int count = mAdapter.mMediaListPart.size();
		for (int i=0; i<count; i++) {
			((GalleryActivity) getActivity()).sendItemsPathList2.add(mAdapter.mMediaListPart.get(i).getMediaPath());
		}
	}

	public void cleanSelectedListItems(){
		// Clearing only when either list is non-empty ends in the same state as clearing both
		// unconditionally.
		if(!((GalleryActivity)getActivity()).sendItemsPathList1.isEmpty() || !((GalleryActivity)getActivity()).sendItemsPathList2.isEmpty()){
			((GalleryActivity)getActivity()).sendItemsPathList1.clear();
			((GalleryActivity)getActivity()).sendItemsPathList2.clear();
		}
	}
}
