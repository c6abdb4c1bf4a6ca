/*
 * Backs a grid of selectable media thumbnails that switches between three lists by tab number: 1
 * for templates, 2 for images and 3 for videos. The caller supplies each list through
 * setMediaList, and getCount, getItem and getView then read whichever list selectedTab names.
 * Selection lives in each MediaContent's checked flag and is mirrored as string indexes in one
 * list per tab. getSelectedItemsCount turns the flags into a total that drives the count label and
 * enables the upload and add controls. getSelectedItemIndex gathers the checked items of the other
 * two tabs into mMediaListPart, so that total can span tabs.
 */
package com.samsung.etabauthor.application.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.etabauthor.application.R;
import com.samsung.etabauthor.application.beans.MediaContent;
import com.samsung.etabauthor.application.utils.ImageLoader;
import com.samsung.etabauthor.application.utils.MediaUtils;
import com.samsung.etabauthor.application.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends BaseAdapter {
    private Context mContext;
    private int mMediaListLayout;
    private List<MediaContent> mImageGalleryList;
    private List<MediaContent> mVideoGalleryList;
    private List<MediaContent> mMyTemplateGalleryList;
    /**
     * Total selected across tabs: checked items in the current tab plus mMediaListPart, recomputed
     * by getSelectedItemsCount.
     */
    private int selectedItems = 0;
    /**
     * Tab whose list the adapter shows: 1 templates, 2 images, 3 videos. Any other value makes
     * getCount return 0 and getItem return null.
     */
    private int selectedTab;
    private boolean mThmbView = true;
    /**
     * Shared by getView and updateCheckBox. It points at the holder of the row bound most
     * recently, so click handlers must restore the right holder before using it.
     */
    private ViewHolder mViewHolder = null;
    public ImageLoader imageLoader;
    private TextView mSelTxt;
    private ImageView mUploadContent;
    private Button mAddButton;
    /**
     * Per-tab indexes of checked items, held as decimal strings such as "3". getSelectedItemsCount
     * appends to the current tab's list, and setMediaList uses them to re-check items in a newly
     * supplied list.
     */
    ArrayList<String> selectedIndexImg = new ArrayList<String>();
    ArrayList<String> selectedIndexVideo = new ArrayList<String>();
    ArrayList<String> selectedMyTemplate = new ArrayList<String>();
    /**
     * Points at one of the three index lists, not a copy, while getView checks whether a row's
     * position is among them.
     */
    public ArrayList<String> contentList;
    Integer counterSelView = 0;
    /**
     * Tab passed last to getSelectedItemIndex, defaulting to images. getView uses it, not
     * selectedTab, to choose the index list it consults.
     */
    int thumbTypeFlag = 2;
    /**
     * Makes the first getView call skip the index-list lookup.
     */
    boolean initViewFlag = true;

    /**
     * Checked items from the tabs other than thumbTypeFlag, filled by getSelectedItemIndex and
     * added to the count.
     */
    public ArrayList<MediaContent> mMediaListPart = new ArrayList<MediaContent>();
    private static final String TAG = "MediaListAdapter";
    /**
     * Extension of the last video path bound in getView.
     */
    String strExt = "";

    public int getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(int selectedItems) {
        this.selectedItems = selectedItems;
    }

    public MediaListAdapter(Context con, TextView selTxt, ImageView uploadView,
            Button addButton) {
        mContext = con;
        // Preloads the image tab. Any exception is printed and swallowed, and the assignments
        // after the failing call are skipped. The label, upload view and add button then stay
        // null, and getSelectedItemsCount leaves them alone.
        try {
            mImageGalleryList = MediaUtils.getImageList(mContext, "");
            imageLoader = new ImageLoader(mContext);
            mSelTxt = selTxt;
            mUploadContent = uploadView;
            mAddButton = addButton;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets the adapter to the image tab (2), whatever tab was shown before.
     */
    public void setMediaListLayout(int listLayout, boolean isThmbView) {
        mMediaListLayout = listLayout;
        selectedTab = 2;
        mThmbView = isThmbView;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "@getCount()");
        int size = 0;
        // Returns the current tab's list size, falling back to 0 when that list is null or the tab
        // number is not 1 to 3.
        switch (selectedTab) {
            case 1:
                if (mMyTemplateGalleryList != null)
                    if (mMyTemplateGalleryList.size() > 0)
                        size = mMyTemplateGalleryList.size();
                break;
            case 2:
                if (mImageGalleryList != null)
                    if (mImageGalleryList.size() > 0)
                        size = mImageGalleryList.size();
                break;
            case 3:
                if (mVideoGalleryList != null)
                    if (mVideoGalleryList.size() > 0)
                        size = mVideoGalleryList.size();
                break;
        }

        return size;
    }


    @Override
    public Object getItem(int position) {
        Log.d(TAG, "@getItem()");
        MediaContent mContentObj = null;
        // Unlike getCount, there is no null check, so the current tab's list must have been set.
        // An unknown tab yields null.
        switch (selectedTab) {
            case 1:
                mContentObj = mMyTemplateGalleryList.get(position);
                break;
            case 2:
                mContentObj = mImageGalleryList.get(position);
                break;
            case 3:
                mContentObj = mVideoGalleryList.get(position);
                break;
        }

        return mContentObj;
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "@getItemId()");
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Before storing the new list, re-applies the tab's remembered selection to it: with
     * selectedIndexImg holding "0" and "3", items 0 and 3 of mList get their checked flag set. An
     * index past the end of mList throws IndexOutOfBoundsException. The recount at the end updates
     * selectedItems, the label and the buttons.
     */
    public void setMediaList(List<MediaContent> mList, int selTab) {
        selectedTab = selTab;
        if (selectedTab == 1) {
            for (String selectIdx : selectedMyTemplate) {
                int i = Integer.parseInt(selectIdx);
                mList.get(i).setCheckedFlag(true);
            }
            mMyTemplateGalleryList = mList;
        }
        if (selectedTab == 3) {
            for (String selectIdx : selectedIndexVideo) {
                int i = Integer.parseInt(selectIdx);
                mList.get(i).setCheckedFlag(true);
            }
            mVideoGalleryList = mList;
        } else if (selectedTab == 2) {
            for (String selectIdx : selectedIndexImg) {
                int i = Integer.parseInt(selectIdx);
                mList.get(i).setCheckedFlag(true);
            }
            mImageGalleryList = mList;
        }
        getSelectedItemsCount();
    }

    public ArrayList<MediaContent> getMediaList() {
        ArrayList<MediaContent> mContent = null;
        // Returns the current tab's list object itself, cast to ArrayList, so changes by the
        // caller show in the adapter. A list of another List type throws ClassCastException, and
        // an unknown tab gives null.
        switch (selectedTab) {
            case 1:
                mContent = (ArrayList<MediaContent>) mMyTemplateGalleryList;
                break;
            case 2:
                mContent = (ArrayList<MediaContent>) mImageGalleryList;
                break;
            case 3:
                mContent = (ArrayList<MediaContent>) mVideoGalleryList;
                break;
        }

        return mContent;
    }

    /**
     * Binds one thumbnail row. It reuses or inflates the row and its holder and sets the checkbox
     * from the item's flag. It shows the video icon and duration only on tab 3, loads the
     * thumbnail when the path's extension is supported and colors the background by the final
     * checkbox state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "@getItemId()");

        MediaContent pos = null;

        // Views are inflated only when the list has none to recycle. The holder stored as the tag
        // saves the findViewById lookups on reuse.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewHolder = new ViewHolder();
            convertView = vi.inflate(R.layout.media_thumb_view, null);
            mViewHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.videoIcon);
            mViewHolder.mThumb = (ImageView) convertView.findViewById(R.id.th_thumb);
            mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.th_checkBox);
            mViewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            mViewHolder.mSelBg = (RelativeLayout) convertView.findViewById(R.id.bg_img);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        pos = getSelectedPosition(position);
        // Listeners are set on every bind because a recycled row may now show a different
        // position.
        mViewHolder.mCheckBox.setOnClickListener(myCheckClickList);
        // The holder is copied to a final local because mViewHolder will have moved on to another
        // row by the time the thumbnail is tapped.
        final ViewHolder holder = mViewHolder;
        mViewHolder.mThumb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // updateCheckBox works on the tapped row's holder.
                mViewHolder = holder;
                updateCheckBox(position);
            }
        });
        // The tag carries the position to myCheckClickList, which has no other way to know the
        // row.
        mViewHolder.mCheckBox.setTag(position);
        mViewHolder.mCheckBox.setChecked(pos.getCheckedFlag());
        
        // Only the video tab shows the play icon and duration. Other tabs also clear the duration
        // text a recycled video row may still hold.
        if (selectedTab == 3) {
            mViewHolder.mVideoIcon.setVisibility(View.VISIBLE);
            mViewHolder.txtDuration.setVisibility(View.VISIBLE);
            }
        else {
            mViewHolder.mVideoIcon.setVisibility(View.GONE);
            mViewHolder.txtDuration.setText("");
            mViewHolder.txtDuration.setVisibility(View.GONE);
        }

        // After the first bind, a position listed in the index list of tab thumbTypeFlag forces
        // the checkbox on, in addition to the item's own flag. Positions are compared as strings,
        // so position 4 matches "4". Nothing here unchecks a box.
        if (initViewFlag) {
            initViewFlag = false;
        } else {
            if (thumbTypeFlag == 1) {
                contentList = selectedMyTemplate;
            } else if (thumbTypeFlag == 2) {
                contentList = selectedIndexImg;
            } else if (thumbTypeFlag == 3) {
                contentList = selectedIndexVideo;
            }
            if ((contentList.size() > 0) && (contentList.contains(position + ""))) {
                mViewHolder.mCheckBox.setChecked(true);
            }
        }

        if (selectedTab == 1) {
            // The default thumbnail is set before loading so a recycled view does not keep
            // showing the previous item's image, whatever the path's extension.
            mViewHolder.mThumb.setImageResource(R.drawable.default_thumbnail_image);
            // Only paths ending in ".png" or ".PNG" are loaded. Other endings, including mixed
            // case such as ".Png", keep the default thumbnail.
            if ((mMyTemplateGalleryList.get(position).getMediaPath().endsWith(".PNG")) ||
                    (mMyTemplateGalleryList.get(position).getMediaPath().endsWith(".png"))) {
                imageLoader.DisplayImage(mMyTemplateGalleryList.get(position).getMediaPath(),
                        mViewHolder.mThumb);
            }
        }

        if (selectedTab == 2) {
            mViewHolder.mThumb.setImageResource(R.drawable.default_thumbnail_image);
            // Each of BMP, JPG, JPEG, PNG and GIF is matched in all-lower or all-upper case only.
            // Any other ending keeps the default thumbnail.
            if ((mImageGalleryList.get(position).getMediaPath().endsWith(".BMP")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".bmp")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".JPG")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".JPEG")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".jpeg")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".png")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".PNG")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".jpg")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".GIF")) ||
                    (mImageGalleryList.get(position).getMediaPath().endsWith(".gif")))
            {
                imageLoader.DisplayImage(mImageGalleryList.get(position).getMediaPath(),
                        mViewHolder.mThumb);
            }
        }

        if (selectedTab == 3) {

            // The greedy first group makes the regex keep the text after the last dot:
            // "/media/clip.v2.mp4" gives "mp4". A path with no dot does not match, so strExt
            // becomes the whole path, which Utils.fileFilterVideo then judges.
            strExt = mVideoGalleryList.get(position).getMediaPath()
                    .replaceAll("^.*\\.(.*)$", "$1");
                mViewHolder.mThumb.setImageResource(R.drawable.default_thumbnail_video);
                // The thumbnail and duration are loaded only when Utils.fileFilterVideo accepts
                // the extension. Otherwise the video placeholder stays.
                if (Utils.fileFilterVideo(strExt)) {
                    imageLoader.DisplayImage(mVideoGalleryList.get(position).getMediaPath(),
                            mViewHolder.mThumb);
                    mViewHolder.txtDuration.setText(msToHrsFormat(mVideoGalleryList.get(position).getmMediaDuration()));
                }
            }

        // Read after the index-list check above, so rows checked only through that list also get
        // the blue selection background.
        if (mViewHolder.mCheckBox.isChecked()) {
            mViewHolder.mSelBg.setBackgroundColor(Color.BLUE);
        } else {
            mViewHolder.mSelBg.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Splits milliseconds into whole hours, minutes left after the hours and seconds left after
     * the minutes: 3,725,000 ms gives 1 h, 62 - 60 = 2 m and 3725 - 3720 = 5 s, so "01h:02m:05s".
     * Hours do not wrap, and %02d only sets a minimum width, so 100 hours prints as "100h".
     */
    private String msToHrsFormat(long millis) {
        String strDuration = String.format("%02dh:%02dm:%02ds",
                java.util.concurrent.TimeUnit.MILLISECONDS.toHours(millis),
                java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis) -
                java.util.concurrent.TimeUnit.HOURS
                        .toMinutes(java.util.concurrent.TimeUnit.MILLISECONDS
                                .toHours(millis)),
                java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(millis) -
                java.util.concurrent.TimeUnit.MINUTES
                        .toSeconds(java.util.concurrent.TimeUnit.MILLISECONDS
                                .toMinutes(millis)));
        return strDuration;
    }


    /**
     * Toggles the tapped item's selection from its thumbnail. Unchecking always succeeds. Checking
     * an image is refused with a dialog when it exceeds the limits, and that path returns before
     * the recount. mViewHolder must already be the tapped row's holder, which getView's thumbnail
     * listener arranges.
     */
    private void updateCheckBox(int position) {
        MediaContent pos = getSelectedPosition(position);
        mViewHolder.mCheckBox.setTag(position);

        if (pos.getCheckedFlag()) {
            mViewHolder.mCheckBox.setChecked(false);
            pos.setCheckedFlag(false);
        } else {
            if (selectedTab == 2) {
                // Images above 16 megapixels or 20 MB cannot be selected
                int width = mImageGalleryList.get(position).getWidth(); 
                // For example, 4000 x 4000 = 16,000,000 pixels passes, while 5000 x 4000 =
                // 20,000,000 is refused. The file size is checked separately through
                // Utils.getSizeInMegabyte.
                if ((((mImageGalleryList.get(position).getHeight()) * width) > 16777216) ||
                        (Utils.getSizeInMegabyte(mImageGalleryList.get(position).getMediaSize()) > 20)) {
                    mViewHolder.mCheckBox.setChecked(false);
                    pos.setCheckedFlag(false);
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            this.mContext);
                    builder.setTitle(this.mContext.getString(R.string.notification));
                    builder.setCancelable(false);
                    // The later setCancelable(true) overrides the earlier false, so the back key
                    // also dismisses the dialog. The OK handler does nothing beyond closing it.
                    builder.setMessage(this.mContext.getString(R.string.unsupported_high_resolution))
                            .setCancelable(true)
                            .setPositiveButton(this.mContext.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                else {
                    mViewHolder.mCheckBox.setChecked(true);
                    pos.setCheckedFlag(true);
                 }
            } else {
                mViewHolder.mCheckBox.setChecked(true);
                pos.setCheckedFlag(true);
            }
        }
        pos = getSelectedPosition(position);
        // The current tab's index list is emptied because getSelectedItemsCount appends every
        // checked index without clearing, so otherwise indexes would repeat on each toggle.
        // notifyDataSetChanged then rebinds rows so checkboxes and backgrounds match the flags.
        if (selectedTab == 1) {
            selectedMyTemplate.clear();
        } else if (selectedTab == 2) {
            selectedIndexImg.clear();
        } else if (selectedTab == 3) {
            selectedIndexVideo.clear();
        }
        getSelectedItemsCount();
        notifyDataSetChanged();

    }

    /**
     * Handles a direct tap on a checkbox. CompoundButton toggles its state before the click
     * listener runs, so isChecked here is the new state. Checking an oversized image is reverted
     * and explained in a dialog. Otherwise the new state is written to the item at the tagged
     * position, and the index list and grid are rebuilt as in updateCheckBox.
     */
    View.OnClickListener myCheckClickList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int positionVal = (Integer) v.getTag();
            if (((CheckBox) v).isChecked()) {
                if (selectedTab == 2) {
                    // Images above 16 megapixels or 20 MB cannot be selected
                    int width = mImageGalleryList.get(positionVal).getWidth();
                    if ((((mImageGalleryList.get(positionVal).getHeight()) * width) > 16777216) ||
                            (Utils.getSizeInMegabyte(mImageGalleryList.get(positionVal).getMediaSize()) > 20)) {
                        ((CheckBox) v).setChecked(false);
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                mContext);
                        builder.setTitle(mContext.getString(R.string.notification));
                        builder.setCancelable(false);
                        builder.setMessage(mContext.getString(R.string.unsupported_high_resolution))
                                .setCancelable(true)
                                .setPositiveButton(mContext.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }
            }
            getSelectedPosition((Integer) v.getTag()).setCheckedFlag(
                    ((CheckBox) v).isChecked());

            if (selectedTab == 1) {
                selectedMyTemplate.clear();
            } else if (selectedTab == 3) {
                selectedIndexVideo.clear();
            } else if (selectedTab == 2) {
                selectedIndexImg.clear();
            }

            getSelectedItemsCount();
            notifyDataSetChanged();
        }
    };

    View.OnClickListener mThumbClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Writes the new state to the tagged item and recounts. Unlike myCheckClickList, it does not
     * clear the tab's index list or call notifyDataSetChanged.
     */
    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getSelectedPosition((Integer) buttonView.getTag()).setCheckedFlag(isChecked);
            getSelectedItemsCount();
        }

    };
    
    /**
     * Resolves the position against the current tab's list through getItem.
     */
    MediaContent getSelectedPosition(int position) {
        return (MediaContent) getItem(position);
    }

    /**
     * Recomputes selectedItems from the current tab's checked flags plus mMediaListPart, appending
     * each checked index to that tab's index list, then updates the UI from the total. Callers
     * that want the index list exact clear it first. The current tab's list must be non-null, as
     * the loop reads its size.
     */
    public void getSelectedItemsCount() {
        setSelectedItems(0);
        switch (selectedTab) {
            case 1:
                for (int i = 0; i < mMyTemplateGalleryList.size(); i++) {

                    if (mMyTemplateGalleryList.get(i).getCheckedFlag()) {
                        setSelectedItems(getSelectedItems() + 1);
                        selectedMyTemplate.add(i + "");
                    }
                }
                break;
            case 2:
                for (int i = 0; i < mImageGalleryList.size(); i++) {

                    if (mImageGalleryList.get(i).getCheckedFlag()) {
                        setSelectedItems(getSelectedItems() + 1);
                        selectedIndexImg.add(i + "");
                    }
                }
                break;
            case 3:
                for (int i = 0; i < mVideoGalleryList.size(); i++) {

                    if (mVideoGalleryList.get(i).getCheckedFlag()) {
                        setSelectedItems(getSelectedItems() + 1);
                        selectedIndexVideo.add(i + "");
                    }
                }
                break;
        }

        // Adds selections from the other tabs: 2 checked images on tab 2 with mMediaListPart
        // holding one video and one template gives 4.
        setSelectedItems(getSelectedItems() + mMediaListPart.size());

        // The label is the selected_first string, the count and the selected_sec string, separated
        // by spaces.
        if (mSelTxt != null) {
            String mStrVal = this.mContext.getString(R.string.selected_first) + " "
                    + getSelectedItems() + " " +
                    this.mContext.getString(R.string.selected_sec);
            mSelTxt.setText(mStrVal);
        }
        // Both controls are enabled at full opacity only while something is selected, and are
        // disabled and dimmed to half opacity at zero. Null controls are skipped.
        if ((mUploadContent != null) && (getSelectedItems() > 0)) {
            mUploadContent.setEnabled(true);
            mUploadContent.setAlpha(1f);
        } else if (mUploadContent != null) {
            mUploadContent.setEnabled(false);
            mUploadContent.setAlpha(0.5f);
        }
        if ((mAddButton != null) && (getSelectedItems() > 0)) {
            mAddButton.setEnabled(true);
            mAddButton.setAlpha(1f);
        } else if (mAddButton != null) {
            mAddButton.setEnabled(false);
            mAddButton.setAlpha(0.5f);
        }
    }

    /**
     * Prepares a switch to tab thumbType by recording it for getView. For the other two tabs it
     * clears their index lists and rebuilds them from their checked flags, copying those items
     * into mMediaListPart. The index list of thumbType itself is kept, so setMediaList can restore
     * it. A null list is skipped by its loop guard, and a value other than 1, 2 or 3 only empties
     * mMediaListPart.
     */
    public void getSelectedItemIndex(int thumbType) {
        thumbTypeFlag = thumbType;

        counterSelView = 0;

        boolean flagInit = true;
        mMediaListPart.clear();

        if (thumbTypeFlag == 1) {
            selectedIndexVideo.clear();
            selectedIndexImg.clear();
            // Items are collected in a fixed order: videos then images here, videos then templates
            // for 2, images then templates for 3.
            for (int i = 0; (mVideoGalleryList != null) && (i < mVideoGalleryList.size()); i++) {
                if (mVideoGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedIndexVideo.clear();
                        flagInit = false;
                    }
                    selectedIndexVideo.add(i + "");
                    mMediaListPart.add(mVideoGalleryList.get(i));
                }
            }

            for (int i = 0; (mImageGalleryList != null) && (i < mImageGalleryList.size()); i++) {
                if (mImageGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedIndexImg.clear();
                        flagInit = false;
                    }
                    selectedIndexImg.add(i + "");
                    mMediaListPart.add(mImageGalleryList.get(i));
                }
            }
        }
        if (thumbTypeFlag == 2) {
            selectedIndexVideo.clear();
            selectedMyTemplate.clear();

            for (int i = 0; (mVideoGalleryList != null) && (i < mVideoGalleryList.size()); i++) {
                if (mVideoGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedIndexVideo.clear();
                        flagInit = false;
                    }
                    selectedIndexVideo.add(i + "");
                    mMediaListPart.add(mVideoGalleryList.get(i));
                }
            }

            for (int i = 0; (mMyTemplateGalleryList != null)
                    && (i < mMyTemplateGalleryList.size()); i++) {
                if (mMyTemplateGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedMyTemplate.clear();
                        flagInit = false;
                    }
                    selectedMyTemplate.add(i + "");
                    mMediaListPart.add(mMyTemplateGalleryList.get(i));
                }
            }
        } else if (thumbTypeFlag == 3) {
            selectedIndexImg.clear();
            selectedMyTemplate.clear();

            for (int i = 0; (mImageGalleryList != null) && (i < mImageGalleryList.size()); i++) {
                if (mImageGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedIndexImg.clear();
                        flagInit = false;
                    }
                    selectedIndexImg.add(i + "");

                    mMediaListPart.add(mImageGalleryList.get(i));
                }
            }

            for (int i = 0; (mMyTemplateGalleryList != null)
                    && (i < mMyTemplateGalleryList.size()); i++) {
                if (mMyTemplateGalleryList.get(i).getCheckedFlag()) {
                    if (flagInit) {
                        selectedMyTemplate.clear();
                        flagInit = false;
                    }
                    selectedMyTemplate.add(i + "");
                    mMediaListPart.add(mMyTemplateGalleryList.get(i));
                }
            }
        }
    }

    /**
     * Empties, in place, the three tab lists, which are the same objects passed to setMediaList,
     * and mMediaListPart. The index lists and selectedItems are left as they are.
     */
    public void clearSelectionList() {
        if (mImageGalleryList != null)
            mImageGalleryList.clear();
        if (mVideoGalleryList != null)
            mVideoGalleryList.clear();
        if (mMyTemplateGalleryList != null)
            mMyTemplateGalleryList.clear();
        if (mMediaListPart != null)
            mMediaListPart.clear();
    }

    /**
     * Caches one row's child views. It is stored as the row view's tag so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        TextView mImageName;
        ImageView mVideoIcon;
        ImageView mThumb;
        CheckBox mCheckBox;
        TextView txtDuration;
        RelativeLayout mSelBg;
    }
}
