/*
 * Binds a list of JsonRecommendList entries to grid cells inflated from the shared grid item
 * layout, each with an image, an issue label and a title. New cells are sized by the screen scale,
 * and their views are cached in a holder tagged on the cell and on the image container. Each bind
 * writes the entry's name into both labels, loads its image URL, and re-attaches click and focus
 * listeners that read the holder from the container's tag. A click reports the position and the
 * entry to the registered listener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonRecommendList;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;

import java.util.List;

public class VogueGridListAdapter extends BaseAdapter{
	private static final String TAG = "VogueGridListAdapter";

	/**
	 * Design pixels multiplied by the screen scale at class initialization; at scale 1.5 the image
	 * box is 501 by 315.
	 */
	private static final int IMAGE_WIDTH = (int) (334 * Globals.gScreenScale);
	private static final int IMAGE_HEIGHT = (int) (210 * Globals.gScreenScale);
	
	/**
	 * Only the issue label's height is fixed here; its width stays as the layout defines it.
	 */
	private static final int ISSUE_HEIGHT = (int) (44 * Globals.gScreenScale);
	private static final int TITLE_TOP_MARGIN = (int) (12 * Globals.gScreenScale);
	
	private static final float ISSUE_TEXT_SIZE = 28 * Globals.gScreenScale;
	private static final float TITLE_TEXT_SIZE = 28 * Globals.gScreenScale;

	/**
	 * Held by reference; null makes the adapter empty.
	 */
	private List<JsonRecommendList> mList = null;
	private OnItemClickListener mOnItemClickListener = null;
	
	public VogueGridListAdapter(List<JsonRecommendList> list) {
		mList = list;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	public void setList(List<JsonRecommendList> list) {
		mList = list;
		notifyDataSetChanged();
	}

    @Override  
    public int getCount() {
    	return mList != null ? mList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
    	// Position must be within range, since a list's get throws IndexOutOfBoundsException
    	// outside 0 to size - 1.
    	return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
    	// The item id is the entry's video id, or 0 when the list or the entry is null.
    	if (mList != null) {
    		JsonRecommendList recommendList = mList.get(position);
    		if (recommendList != null) {
    			return recommendList.getVideoId();
    		}
    	}
    	
    	return 0;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Without a parent there is no context to inflate with, so no view is produced.
    	if (parent == null) {
    		return null;
    	}
    	
    	Context context = parent.getContext();
    	
    	ViewHolder holder = null;
    	if (convertView == null) {
    		convertView = View.inflate(context, R.layout.layout_grid_list_item, null);
    		
            holder = new ViewHolder();
            // Tagged at once so that a recycled view yields its holder on the reuse path.
            convertView.setTag(holder);
            
            holder.container = (RelativeLayout)convertView.findViewById(R.id.grid_item_image_container_id);
    		RelativeLayout.LayoutParams imageContainerParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
    		imageContainerParams.width = IMAGE_WIDTH;
    		imageContainerParams.height = IMAGE_HEIGHT;
    		holder.container.setLayoutParams(imageContainerParams);
    		
    		holder.image = (ImageView)convertView.findViewById(R.id.grid_item_image_id);
    		
    		holder.issue = (TextView)convertView.findViewById(R.id.grid_item_issue_id);
    		RelativeLayout.LayoutParams issueParams = (RelativeLayout.LayoutParams) holder.issue.getLayoutParams();
    		issueParams.height = ISSUE_HEIGHT;
    		holder.issue.setLayoutParams(issueParams);
    		holder.issue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ISSUE_TEXT_SIZE);
    		
    		holder.title = (TextView)convertView.findViewById(R.id.grid_item_title_id);
    		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
    		titleParams.topMargin = TITLE_TOP_MARGIN;
    		holder.title.setLayoutParams(titleParams);
    		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	JsonRecommendList recommendList = (JsonRecommendList) getItem(position);
        // A null entry returns the view as it is, keeping the previous content and stored
        // position.
        if (recommendList == null) {
        	return convertView;
        }
        
        // Read by the click listener at click time, so it must be updated before the listeners can
        // fire for this binding.
        holder.position = position;
        
        // The listeners are rebuilt on every bind and read the holder from the tag rather than
        // capturing the position, so a click always reports the latest bound position.
        holder.container.setTag(holder);
		holder.container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewHolder holder = null;
				holder = (ViewHolder) v.getTag();
				if (holder != null) {
					onItemClick(holder.position);
				}
			}
		});
		holder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				ViewHolder holder = null;
				holder = (ViewHolder) v.getTag();
				if (holder != null) {
					holder.title.setSelected(hasFocus ? true : false);
				}
			}
		});
    	
        String name = recommendList.getName();
        // Both labels get the name. An empty name clears both.
        if (!TextUtils.isEmpty(name)) {
        	holder.title.setText(name);
        	holder.issue.setText(name);
        } else {
        	holder.title.setText("");
        	holder.issue.setText("");
        }
        
        // An empty URL skips loading and leaves the reused cell's previous image showing.
        String img = recommendList.getImg();
        if (!TextUtils.isEmpty(img)) {
			GlideUtils.setImageViewUrl(context, holder.image, img);
        }
		
        convertView.setTag(holder);

        return convertView;  
    }
    
    /**
     * Passes the entry along with its position; getItem throws if the list has shrunk below that
     * position since the bind.
     */
    private void onItemClick(int position) {
    	if (mOnItemClickListener != null) {
    		mOnItemClickListener.onItemClick(position, getItem(position));
    	}
    }

	static class ViewHolder {
		RelativeLayout container;
		ImageView image;
		TextView issue;
		TextView title;
		
		/**
		 * Adapter position from the last bind with a non-null entry.
		 */
		int position;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(int position, Object object);
	}

}
