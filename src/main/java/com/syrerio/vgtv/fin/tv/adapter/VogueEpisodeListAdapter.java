/*
 * Lists the episodes of a video for a details screen, showing each episode's index as its issue
 * number and its name as the title, and marking the entry at the current position with an icon. A
 * focusable flag, set by the constructor, setList or setAdapterFocusable, decides whether row
 * containers can take focus. Clicking a container passes its position and the episode object to
 * the OnListItemClickListener, and focus on a container toggles its title's selected state.
 * Holders are kept in view tags, and the position the click listener uses is written into the
 * holder on every bind.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;

import java.util.List;

public class VogueEpisodeListAdapter extends BaseAdapter {
	private final static String TAG = "VogueEpisodeListAdapter";
	
	/**
	 * Fixed at class initialization from the screen scale. With a scale of 1.5, rows are 156 px
	 * high, the icon is 33 by 39 px with a 12 px left margin, the divider is 381 px wide and the
	 * text is 42 px.
	 */
	private final static int ITEM_HEIGHT = (int) (104 * Globals.gScreenScale);
	private final static int ICON_WIDTH = (int) (22 * Globals.gScreenScale);
	private final static int ICON_HEIGHT = (int) (26 * Globals.gScreenScale);
	private final static int ICON_LEFT_MARGIN = (int) (8 * Globals.gScreenScale);
	private final static int DIVIDER_WIDTH = (int) (254 * Globals.gScreenScale);
	private final static float TEXT_SIZE = 28 * Globals.gScreenScale;

	
	public interface OnListItemClickListener {
		void onItemClick(int position, Object obj);
	}
	
	List<JsonVideoEpisodeList> mList = null;
	private int mCurrentPosition = 0;
	private boolean mFocusable = false;
	private OnListItemClickListener mOnListItemClickListener = null;
	
	public VogueEpisodeListAdapter(List<JsonVideoEpisodeList> list, int currentPosition, boolean focusable) {
		super();
		
		mList = list;
		mCurrentPosition = currentPosition;
		mFocusable = focusable;
	}
	
	public void setList(List<JsonVideoEpisodeList> list, int currentPosition, boolean focusable){
		mList = list;
		mCurrentPosition = currentPosition;
		mFocusable = focusable;
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps only the list; the current position and the focusable flag keep their previous values,
	 * so the icon stays at the same index in the new list.
	 */
	public void setList(List<JsonVideoEpisodeList> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setOnListItemClickListener(OnListItemClickListener l){
		mOnListItemClickListener = l;
	}
	
	@Override
	public int getCount() {
		int count = null != mList ? mList.size() : 0;
		Log.d(TAG, "count=" + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null != mList ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the episode index, or 0 when the list or the entry is null.
		long result = 0;
		if(null != mList){
			JsonVideoEpisodeList epList = mList.get(position);
			if(null != epList){
				result = epList.getIdx();
			}
		}
		return result;
	}
	
	public void setAdapterFocusable(boolean focusable){
		mFocusable = focusable;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// parent is dereferenced here, so getView needs a non-null parent.
		Context context = parent.getContext();
		if(null == view){
			view = View.inflate(context, R.layout.layout_details_episode_list_item_tv, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) view.findViewById(R.id.details_episode_item_container_id);
			RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
			itemParams.height = ITEM_HEIGHT;
			holder.container.setLayoutParams(itemParams);
			
			holder.issue = (TextView) view.findViewById(R.id.details_episode_item_issue_id);
			holder.issue.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
			
			holder.title = (TextView) view.findViewById(R.id.details_episode_item_title_id);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
			
			holder.icon = (ImageView) view.findViewById(R.id.details_episode_item_current_id);
			LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			iconParams.width = ICON_WIDTH;
			iconParams.height = ICON_HEIGHT;
			iconParams.leftMargin = ICON_LEFT_MARGIN;
			holder.icon.setLayoutParams(iconParams);
			
			holder.divider = (ImageView) view.findViewById(R.id.details_episode_item_divider_id);
			RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
			dividerParams.width = DIVIDER_WIDTH;
			holder.divider.setLayoutParams(dividerParams);
		}else {
			holder = (ViewHolder)view.getTag();
		}
		
		JsonVideoEpisodeList data = (JsonVideoEpisodeList) getItem(position);
		if(null != data){
			holder.container.setFocusable(mFocusable);
			holder.container.setFocusableInTouchMode(mFocusable);
			// Storing the position in the holder and the holder in the container tag lets the
			// click listener find which row was tapped after the view has been recycled for
			// another position.
			holder.position = position;
			holder.container.setTag(holder);
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if(null != holder){
						onItemClick(holder.position);
					}
				}
			});
			holder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if(null != holder){
						// Gaining focus sets the title's selected state, and losing focus clears
						// it.
						holder.title.setSelected(hasFocus);
					}
				}
			});
			
			int vidx = data.getIdx();
			String title = data.getName();
			if(!TextUtils.isEmpty(title)){
				holder.title.setText(title);
			}
			holder.issue.setText(String.valueOf(vidx));
			// Only the current row shows the icon; other rows hide it with GONE, which frees its
			// space, and make sure the title is visible.
			if(mCurrentPosition == position){
				holder.icon.setVisibility(View.VISIBLE);
			}else {
				holder.icon.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
			}

			view.setTag(holder);
		}
		
		return view;
	}
	
	static class ViewHolder {		
		RelativeLayout container;
		TextView issue;
		TextView title;
		ImageView icon;
		ImageView divider;
		LinearLayout tilteContainer;
		/**
		 * Row index last bound to this holder, read by the click listener.
		 */
		int position;
	}
	
	private void onItemClick(int position){
		JsonVideoEpisodeList item = (JsonVideoEpisodeList) getItem(position);
		if(null != item){
			// vid and vidx are read only for the log line; the listener receives the whole episode
			// object.
			long vid = item.getVideoId();
			int vidx = item.getIdx();
			Log.d(TAG, "onItemClick: position="+position+", title="+item.getName()+", vid="+vid+", vidx="+vidx);
			if(null != mOnListItemClickListener){
				mOnListItemClickListener.onItemClick(position, item);
			}
		}
	}
	
}
