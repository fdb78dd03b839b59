/*
 * Binds a list of filter results to grid cells inflated from the shared grid item layout, each
 * showing an image with a title under it. Each cell is sized by the screen scale when it is first
 * inflated and is reused after that. Its image container carries the holder as a tag. The
 * container's click listener passes the holder's position and the item to the listener, and its
 * focus listener mirrors focus into the title's selected state.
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
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.tv.bean.JsonNavResultInfo;

import java.util.List;

public class VogueFilterResultListAdapter extends BaseAdapter{
	private static final String TAG = "VogueFilterResultListAdapter";

	/**
	 * Scaled once at class initialization; at scale 2.0 the image box becomes 764 by 458 pixels.
	 */
	private static final int IMAGE_WIDTH = (int) (382 * Globals.gScreenScale);
	private static final int IMAGE_HEIGHT = (int) (229 * Globals.gScreenScale);
	
	private static final int TITLE_TOP_MARGIN = (int) (19 * Globals.gScreenScale);
	private static final float TITLE_TEXT_SIZE = 32 * Globals.gScreenScale;

	/**
	 * Elements are cast to JsonNavResultInfo in getView, so any other element type throws
	 * ClassCastException.
	 */
	private List<?> mList = null;
	private OnItemClickListener mOnItemClickListener = null;
	
	public VogueFilterResultListAdapter(List<?> list) {
		mList = list;
	}
	
	public void setList(List<?> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

    @Override  
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
    	Object obj = null;
    	int count = getCount();
    	// Positions at or past the end give null rather than an exception.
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
    	// Without a parent there is no context for inflating or loading images, so no view is
    	// produced.
    	if (parent == null) {
    		return null;
    	}
    	
    	Context context = parent.getContext();
    	
    	ViewHolder holder = null;
    	if (convertView == null) {
    		convertView = View.inflate(context, R.layout.layout_grid_list_item, null);
    		
            holder = new ViewHolder();
            // Tagged at once so that later calls with this recycled view can recover the holder.
            convertView.setTag(holder);
            
            holder.container = (RelativeLayout)convertView.findViewById(R.id.grid_item_image_container_id);
    		RelativeLayout.LayoutParams imageContainerParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
    		imageContainerParams.width = IMAGE_WIDTH;
    		imageContainerParams.height = IMAGE_HEIGHT;
    		holder.container.setLayoutParams(imageContainerParams);
    		
    		holder.image = (ImageView)convertView.findViewById(R.id.grid_item_image_id);
    		
    		holder.title = (TextView)convertView.findViewById(R.id.grid_item_title_id);
    		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
    		titleParams.topMargin = TITLE_TOP_MARGIN;
    		holder.title.setLayoutParams(titleParams);
    		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	JsonNavResultInfo navResultInfo = (JsonNavResultInfo) getItem(position);
        // A null item returns the view unchanged, so it keeps its old text, image and stored
        // position.
        if (navResultInfo == null) {
        	return convertView;
        }
        
        holder.position = position;
        
        // The listeners are re-created on every bind and read the holder from the tag rather than
        // capturing the position, so a click reports whatever position was bound last.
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
    	
        String name = navResultInfo.getName();
        if (!TextUtils.isEmpty(name)) {
        	holder.title.setText(name);
        } else {
        	holder.title.setText("");
        }
        
        // An empty URL leaves whatever image the reused cell last showed, since the image is not
        // cleared first.
        String img = navResultInfo.getImage();
        if (!TextUtils.isEmpty(img)) {
			GlideUtils.setImageViewUrl(context, holder.image, img);
        }
		
        convertView.setTag(holder);

        return convertView;  
    }
    
    /**
     * Passes getItem(position), which is null if the list has shrunk below that position since the
     * bind.
     */
    private void onItemClick(int position) {
    	if (mOnItemClickListener != null) {
    		mOnItemClickListener.onItemClick(position, getItem(position));
    	}
    }

	static class ViewHolder {
		RelativeLayout container;
		ImageView image;
		TextView title;
		
		/**
		 * Adapter position from the last bind with a non-null item.
		 */
		int position;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(int position, Object object);
	}

}
