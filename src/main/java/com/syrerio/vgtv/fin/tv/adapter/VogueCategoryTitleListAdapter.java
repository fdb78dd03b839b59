/*
 * Supplies category title tabs for an AdapterView, each row a Button title with an underline
 * image. The selected position, set through setSelection, decides which title is marked selected
 * and which underline is shown. Moving focus onto a title, not clicking it, reports its position,
 * page id and name to the OnItemClickListener, so focus alone switches category. All sizes are
 * scaled by Globals.gScreenScale.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;

import java.util.List;

public class VogueCategoryTitleListAdapter extends BaseAdapter {
	private final static String TAG = "CategoryTitleListAdapter";
	
	/**
	 * These sizes are fixed when the class is initialized, so the screen scale must already be set
	 * by then. A scale of 1.5 gives a 240 by 15 px underline and 63 px title text, and the int
	 * casts drop any fraction.
	 */
	private final static int UNDERLINE_WIDTH = (int) (160 * Globals.gScreenScale);
	private final static int UNDERLINE_HEIGHT = (int) (10 * Globals.gScreenScale);
	private final static int ITEM_WIDTH = (int) (242 * Globals.gScreenScale);
	private final static float CATEGORY_TITLE_SIZE = 42 * Globals.gScreenScale;
	
	private List<JsonPageContent> mList = null;
	private OnItemClickListener mOnItemClickListener = null;
	private int mSelectedPosition = 0;
	
	public VogueCategoryTitleListAdapter(List<JsonPageContent> list) {
		super();
		
		mList = list;
	}
	
	public void setList(List<JsonPageContent> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mOnItemClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return null != mList ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != mList ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Page ids double as item ids.
		return null != mList ? mList.get(position).getPageId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
		Context context = null != parent ? parent.getContext() : null;
		ViewHolder holder = null;
		
		if(null == layout){
			layout = (RelativeLayout) View.inflate(context, R.layout.layout_home_category_title_item_tv, null);
			holder = new ViewHolder();
			holder.title = (Button) layout.findViewById(R.id.category_item_title_id);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CATEGORY_TITLE_SIZE);
			// The listener is created once per inflated view and reads the position from the
			// button tag, which each bind rewrites, so it reports the row the view currently
			// shows.
			holder.title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						Log.d(TAG, "onFocusChange: v="+v);
						Object tag = v.getTag();
						if(null != tag){
							int position = (Integer) tag;
							onItemClick(position);
						}
					}
				}
			});
			
			holder.underLine = (ImageView) layout.findViewById(R.id.category_item_underline_id);
			RelativeLayout.LayoutParams imvParams = (RelativeLayout.LayoutParams) holder.underLine.getLayoutParams();
			imvParams.width = UNDERLINE_WIDTH;
			imvParams.height = UNDERLINE_HEIGHT;
			holder.underLine.setLayoutParams(imvParams);	
			
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}
		
		JsonPageContent pageInfo = (JsonPageContent) getItem(position);
		if(null != pageInfo){
			String name = pageInfo.getName();
			if(!TextUtils.isEmpty(name)){
				holder.title.setText(name);
			}
			
			holder.title.setTag(Integer.valueOf(position));
			// Selected state and underline visibility are set on every bind, so after setSelection
			// triggers notifyDataSetChanged only the chosen row shows them.
			holder.title.setSelected(mSelectedPosition == position);
			holder.underLine.setVisibility(mSelectedPosition == position ? View.VISIBLE : View.INVISIBLE);
			layout.setTag(holder);
		}
		
		return layout;
	}
	
	public void setSelection(int position){
		mSelectedPosition = position;
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		Button title;
		ImageView underLine;
	}
	
	private void onItemClick(int position){
		// Positions at or beyond the current list size are ignored, which covers a tag left over
		// from a longer list set earlier.
		if(null != mList && position < mList.size()){
			JsonPageContent pageInfo = mList.get(position);
			if(null != pageInfo){
				int pageid = pageInfo.getPageId();
				String name = pageInfo.getName();
				if(null != mOnItemClickListener){
					mOnItemClickListener.onItemClick(position, pageid, name);
				}
			}
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position, int pageid, String title);
	}
}
