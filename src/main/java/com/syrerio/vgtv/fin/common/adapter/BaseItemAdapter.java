/*
 * Holds a list of VideoItem entries for a list view and keeps a two-value edit mode that governs
 * per-item check marks. Subclasses must supply getView, since this class does not. Every change to
 * the list, the mode or the checks ends in notifyDataSetChanged so the view redraws.
 */
package com.syrerio.vgtv.fin.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoItem;

import java.util.List;

public abstract class BaseItemAdapter extends BaseAdapter{
	
	protected static final String TAG = "BaseItemAdapter";
	
	protected List<VideoItem> mItemList;
	protected Context mContext;
	protected int mListMode;
	protected View.OnClickListener mOnItemClickListener;
	
	protected static final int PHONE_SELECT_SIZE = 57;
	protected static final int PHONE_VIDEO_IMG_WIDTH_SIZE = 375;
	protected static final int PHONE_VIDEO_IMG_HEIGHT_SIZE = 225;
	
	public void onDestroy() {
		mContext = null;
	}
	
	public void setmOnItemClickListener(View.OnClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void setmItemLists(List<VideoItem> mItemLists) {
		this.mItemList = mItemLists;
		Log.d(TAG,"mItemList = " + this.mItemList);
		notifyDataSetChanged();
	}
	
	public BaseItemAdapter(Context context,List<VideoItem> lists) {
		this.mContext = context;
		this.mItemList = lists;
	}
	
	@Override
	public int getCount() {
		Log.d(TAG,"getCount mItemList");
		int size = 0;
		if(mItemList != null){
			 size = mItemList.size();
		}
		Log.d(TAG,"getCount mItemList size = " + size);
		return size;
	}

	@Override
	public VideoItem getItem(int position) {
		if(mItemList != null){
			return mItemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 切换单选框状态
	public void switchEditMode(){
		// Mode 1 goes to 0 and unchecks every item, and mode 0 goes to 1. Any other value is left
		// as it is, but the view is still refreshed.
		Log.d(TAG,"switchEditMode mListMode = " + mListMode);
		
		if(mListMode == 1){
			mListMode = 0;

			if(mItemList != null && mItemList.size() > 0){
				for(int i = 0;i < mItemList.size();i++){
					VideoItem item = mItemList.get(i);
					item.setIsChecked(false);
				}
			}
		}else if(mListMode == 0){
			mListMode = 1;
		}
		
		notifyDataSetChanged();
	}

	public void CheckAll(boolean isChecked){
		// A null or empty list returns without a refresh.
		if(mItemList != null && mItemList.size() > 0){
			for(int i = 0;i < mItemList.size();i++){
				VideoItem item = mItemList.get(i);
				item.setIsChecked(isChecked);
			}
			notifyDataSetChanged();
		}
	}
}
