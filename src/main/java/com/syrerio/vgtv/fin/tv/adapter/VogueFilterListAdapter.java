/*
 * Shows navigation items as single-line, centered TextViews built in code, with one selected
 * position highlighted through selector drawables. Moving focus onto a row counts as choosing it.
 * The focus handler reads the row's position from its tag, notifies the listener, and then sends a
 * usage stat carrying the item's name. Rows are reused, so the position tag and the selected state
 * are written again on every bind.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.bean.JsonNavItemInfo;

import java.util.List;

public class VogueFilterListAdapter extends BaseAdapter{
	private static final String TAG = "VogueFilterListAdapter";
	
	/**
	 * Scaled padding: the horizontal value goes on both sides and the vertical value only at the
	 * bottom.
	 */
	private static final int TEXT_HORIZONTAL_MARGIN = (int) (32 * Globals.gScreenScale);
	private static final int TEXT_VERTICAL_MARGIN = (int) (2 * Globals.gScreenScale);
	private static final float TEXT_SIZE = 30 * Globals.gScreenScale;

	/**
	 * Elements are cast to JsonNavItemInfo when bound, so any other element type throws
	 * ClassCastException.
	 */
	private List<?> mList = null;
	/**
	 * -1 means no row is selected; setSelectedPosition does not notify, so a change shows only
	 * when rows are next bound.
	 */
	private int mSelectedPos = -1;
	private OnItemClickListener mOnItemClickListener = null;
	
	public VogueFilterListAdapter(List<?> list) {
		mList = list;
	}
	
	public void setList(List<?> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	public void setSelectedPosition(int position) {
		mSelectedPos = position;
	}

    @Override  
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
    	Object obj = null;
    	int count = getCount();
    	// Positions at or past the end give null instead of calling get.
    	if (position < count) {
    		obj = mList.get(position);
    	}
    	
    	return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	convertView = (TextView)convertView;
    	if (convertView == null) {
    		// parent must be non-null on this path, since its context builds the view and resolves
    		// the text color list.
    		convertView = new TextView(parent.getContext());
    		((TextView)convertView).setPadding(TEXT_HORIZONTAL_MARGIN, 0, TEXT_HORIZONTAL_MARGIN, TEXT_VERTICAL_MARGIN);
    		((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
    		((TextView)convertView).setTextColor(parent.getContext().getResources().getColorStateList(R.color.selector_filter_tag_text_color_tv));
    		convertView.setBackgroundResource(R.drawable.selector_filter_tag_frame_tv);
    		((TextView)convertView).setSingleLine();
    		((TextView)convertView).setGravity(Gravity.CENTER);
    		// Focusable in touch mode as well, so focus, and with it selection, can land on the
    		// row in either input mode.
    		convertView.setFocusable(true);
    		convertView.setFocusableInTouchMode(true);
        	convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        		public void onFocusChange(View v, boolean hasFocus) {
        			// Only gaining focus selects; losing focus does nothing.
        			if (hasFocus) {
        				onItemClick(v);
        			}
        		}
        	});
        	convertView.setClickable(true);
    	}

    	// Reset on every bind so a reused view does not keep the highlight of the position it
    	// showed before.
    	convertView.setSelected(position == mSelectedPos ? true : false);
    	// onItemClick reads the position from this tag, so it must be refreshed whenever the view
    	// is rebound to another position.
    	convertView.setTag(Integer.valueOf(position));  //important
    	
        JsonNavItemInfo navItemInfo = (JsonNavItemInfo) getItem(position);
        // A null item leaves the reused view's previous text in place.
        if (navItemInfo != null) {
        	String title = navItemInfo.getName();
        	if (!TextUtils.isEmpty(title)) {
                ((TextView)convertView).setText(title);
        	} else {
                ((TextView)convertView).setText("");
        	}
        }

        return convertView;  
    }
    
    /**
     * The stat is sent even when no listener is registered, and the listener is called before it.
     */
    private void onItemClick(View v) {
    	if (v != null) {
    		Object tag = v.getTag();
    		if (tag != null) {
    			int position = ((Integer) tag).intValue();
        		if (mOnItemClickListener != null) {
        			mOnItemClickListener.onItemClick(position);
        		}
        		
        		// 首页标签点击统计
        		String tagString = getItemTag(position);
        		UserBehaviorStatUtils.sendTvHomeFilterTagClick(tagString);
    		}
    	}
    }
    
    /**
     * Returns the item's name, or an empty string when there is no item at that position.
     */
    private String getItemTag(int position) {
    	String tagString = "";
    	JsonNavItemInfo navItemInfo = (JsonNavItemInfo) getItem(position);
    	if (navItemInfo != null) {
    		tagString = navItemInfo.getName();
    	}
    	
    	return tagString;
    }
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

}
