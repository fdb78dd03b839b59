/*
 * Shows a list of JsonVideoPath entries in a RecyclerView, giving each row the view type stored in
 * its entry and one shared style, which is applied to each holder's layout params when the holder
 * is attached. Taps reach onItemClick along two routes: the item view's click listener and the
 * holder's container callback. Only entries of type "video:" whose goto value parses as a long are
 * passed on to the OnItemClickListener, with that id and the entry's index. getPageCount and
 * getSupposedWidth derive paging and total row width from the current list.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;

import java.util.List;

public class VogueCategoryContentListAdapter extends RecyclerView.Adapter<ContentViewHolder> {
	private final static String TAG = "ContentListAdapte";
	
	private List<JsonVideoPath> mList = null;
	private int mStyle = 0;
	
	private OnItemClickListener mOnItemClickListener = null;
	
	public interface OnItemClickListener {
		void onItemClick(int position, long vid, int vidx);
	}
	
	public VogueCategoryContentListAdapter() {
		super();
	}
	
	public VogueCategoryContentListAdapter(List<JsonVideoPath> list, int style){
		super();

		mList = list;
		mStyle = style;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		mOnItemClickListener = l;
	}
	
	public void setContentList(List<JsonVideoPath> list, int style) {
		mList = list;
		mStyle = style;
		notifyDataSetChanged();
	}
	
	/**
	 * Pages hold eight items, and a partly filled last page counts as a page: 17 items give
	 * ceil(2.125) = 3, and an empty or null list gives 0.
	 */
	public int getPageCount(){
		int count = getItemCount();
		int pageCount = (int) Math.ceil((float)count / (float)8);
		return pageCount;
	}
	
	/*
	 * Items of view types 10/11 and of view type 22 are stacked in columns of the given size;
	 * only the first item of each column adds its width, all other view types add theirs.
	 */
	public int getSupposedWidth(int column){
		int width = 0;
		
		if(null != mList){
			int size = mList.size();
			// The two stacks keep separate counters, so other view types between them neither add
			// to nor reset a running column. Example with column 2 and types 10, 10, 10, 22: the
			// first 10 adds its width, the second closes that column, the third opens a new one
			// and adds, and the 22 adds, giving two type-10 widths plus one type-22 width. With
			// column 1 every item adds its width, and null entries add nothing.
			int normalCount = 0;
			int midCount = 0;
			for (int i = 0; i < size; i++) {
				JsonVideoPath path = mList.get(i);
				if (null != path) {
					
					int viewType = path.getViewType();
					int itemWidth = ContentViewHolder.getItemWidthWithViewType(viewType);
					
					switch (viewType) {
					case 10:
					case 11:
						if(0 == normalCount){
							width += itemWidth;
							normalCount++;
							if(normalCount == column){
								normalCount = 0;
							}
						} else if(normalCount == (column - 1)){
							normalCount = 0;
						} else {
							normalCount++;
						}
						break;
						
					case 22:
						if (0 == midCount) {
							width += itemWidth;
							midCount++;
							if (midCount == column) {
								midCount = 0;
							}
						} else if (midCount == (column - 1)) {
							midCount = 0;
						} else {
							midCount++;
						}
						break;
						
					default:
						width += itemWidth;
						break;
					}
				}
			}
		}
		
		Log.d(TAG, "getSupposedWidth: width=" + width);
		return width;
	}
	
	
	@Override
	public int getItemCount() {
		return null != mList ? mList.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions whose entry is null fall back to view type 10.
		int type = 10;
		if(null != mList){
			JsonVideoPath path = mList.get(position);
			if(null != path){
				type = path.getViewType();
			}
		}
		
		return type;
	}
	
	@Override
	public void onBindViewHolder(ContentViewHolder holder, int position) {
		
		if(null != holder && null != mList){
			JsonVideoPath path = mList.get(position);
			holder.setContentData(path);
			// The position is kept in the tag because the listener set below reads it back at
			// click time; the listener is replaced on every bind.
			holder.itemView.setTag(Integer.valueOf(position));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick: v=" + v);
					Object tag = v.getTag();
					if(null != tag){
						int position = (Integer) tag;
						onItemClick(position);
					}
				}
			});
		}
	}

	@Override
	public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		ContentViewHolder holder = null;
		
		if(null != parent){
			// Inflating with a null root means the layout's own root layout params are not applied
			// here; sizing comes from the holder's setLayoutParams call on attach.
			View view = View.inflate(parent.getContext(), R.layout.layout_home_content_item_tv, null);
			holder = new ContentViewHolder(view);
			holder.setOnContainerClickListener(new ContentViewHolder.OnContainerClickListener() {
				
				@Override
				public void onClick(int position) {
					onItemClick(position);
				}
			});
		}
		
		return holder;
	}
	
	@Override
	public void onViewAttachedToWindow(ContentViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		
		// The style is applied on every attach rather than at bind, so a holder takes whatever
		// style is current when it reaches the window.
		holder.setLayoutParams(mStyle);
	}
	
	private void onItemClick(int position){
		if(null != mList){
			JsonVideoPath jvPath = mList.get(position);
			if(null != jvPath){
				onItemClickAction(position, jvPath);
			}
		}
	}

	private void onItemClickAction(int position, JsonVideoPath jvPath){
		if(null != jvPath){
			String type = jvPath.getType();
			// The type must match "video:" ignoring case; any other type, or an empty one, makes
			// the tap do nothing.
			if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("video:")){
				long vid = 0;
				int vidx = 0;
				String igoto = jvPath.getIgoto();
				if(!TextUtils.isEmpty(igoto)){
					// A goto value that is not a valid long throws inside the try and is dropped,
					// so the listener is not called; the try also covers the listener call itself.
					try{
						vid = Long.parseLong(igoto);
						vidx = jvPath.getIdx();
						if(null != mOnItemClickListener){
							mOnItemClickListener.onItemClick(position, vid, vidx);
						}
					} catch(Exception ex){
					}
				}
			}
		}
	}
}
