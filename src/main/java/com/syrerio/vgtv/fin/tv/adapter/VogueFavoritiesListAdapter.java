/*
 * Binds a SparseArray of favorite items to list rows, addressing items by storage index with
 * valueAt rather than by key. A new row is inflated, sized by Globals.gScreenScale, and its views
 * are cached in a ViewHolder that is tagged on both the row and its image container. Album items
 * show a name strip and up to three stacked images in a layer container. Other items show one
 * image loaded from their first URL. Focus on the image container toggles the title's selected
 * state, and a click reports the holder's last bound position to the registered listener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.tv.structure.VogueFavorityItem;

import java.util.List;

public class VogueFavoritiesListAdapter extends BaseAdapter{
	private static final String TAG = "VogueFavoritiesListAdapter";
	
	/**
	 * Design pixels are multiplied by the screen scale once, when the class initializes, so later
	 * changes to Globals.gScreenScale have no effect here; at scale 1.5 the image box is 501 by
	 * 315.
	 */
	private static final int IMAGE_WIDTH = (int) (334 * Globals.gScreenScale);
	private static final int IMAGE_HEIGHT = (int) (210 * Globals.gScreenScale);
	
	private static final int NAME_WIDTH = (int) (325 * Globals.gScreenScale);
	private static final int NAME_HEIGHT = (int) (78 * Globals.gScreenScale);
	private static final int NAME_LEFT_PADDING = (int) (66 * Globals.gScreenScale);
	/**
	 * Applied with COMPLEX_UNIT_PX, so the scaled value is used as raw pixels and gets no further
	 * sp conversion.
	 */
	private static final float TEXT_SIZE = 28 * Globals.gScreenScale;

	/**
	 * Held by reference; null makes the adapter report zero rows and return null items.
	 */
	private SparseArray<VogueFavorityItem> mList = null;
	private OnItemClickListener mOnItemClickListener = null;
	
	public VogueFavoritiesListAdapter(SparseArray<VogueFavorityItem> list) {
		mList = list;
	}
	
	/**
	 * Notifies after the swap so the attached list view rebinds its rows against the new data.
	 */
	public void setList(SparseArray<VogueFavorityItem> list) {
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
    	// Position is an index into the SparseArray's key order, not a key, and must lie between 0
    	// and getCount() - 1.
    	return mList != null ? mList.valueAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
    	// The row id is the item's video id, or 0 when the list or the item at that index is null.
    	if (mList != null) {
            VogueFavorityItem item = mList.valueAt(position);
            if (item != null) {
            	return item.getVideoId();
            }
    	}
    	
        return 0;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	Context context = null;
    	if (parent != null) {
    		context = parent.getContext();
    	}
    	
    	ViewHolder holder = null;
    	convertView = (RelativeLayout)convertView;
    	// Fresh row path: inflate, size the containers, attach listeners and fill the holder; a
    	// reused row skips all of this.
    	if (convertView == null) {
    		convertView = (RelativeLayout)View.inflate(context, R.layout.layout_favorities_list_item, null);
    		
            holder = new ViewHolder();
            
            holder.imageContainer = (RelativeLayout)convertView.findViewById(R.id.favorities_item_image_container_id);
    		RelativeLayout.LayoutParams imageContainerParams = (RelativeLayout.LayoutParams) holder.imageContainer.getLayoutParams();
    		imageContainerParams.width = IMAGE_WIDTH;
    		imageContainerParams.height = IMAGE_HEIGHT;
    		holder.imageContainer.setLayoutParams(imageContainerParams);
    		// The focus and click callbacks receive the image container, so the holder must be
    		// reachable from its tag.
    		holder.imageContainer.setTag(holder);
    		holder.imageContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        		public void onFocusChange(View v, boolean hasFocus) {
        			Log.d(TAG, "onFocusChange: v=" + v + ", hasFocus=" + hasFocus);
        			onFocusChanged(v, hasFocus);
        		}
        	});
    		holder.imageContainer.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			onItemClick(v);
        		}
        	});
            
            holder.layerContainer = (FrameLayout)convertView.findViewById(R.id.favorities_item_layer_container_id);
    		// getLayerDrawable reaches the three layer images through the container's child
    		// indexes, not through these fields.
    		holder.imga = (ImageView)convertView.findViewById(R.id.favorities_item_layer_imga_id);
    		holder.imgb = (ImageView)convertView.findViewById(R.id.favorities_item_layer_imgb_id);
    		holder.imgc = (ImageView)convertView.findViewById(R.id.favorities_item_layer_imgc_id);

    		holder.image = (ImageView)convertView.findViewById(R.id.favorities_item_image_id);
    		
            holder.nameContainer = (RelativeLayout)convertView.findViewById(R.id.favorities_item_name_container_id);
    		RelativeLayout.LayoutParams nameContainerParams = (RelativeLayout.LayoutParams) holder.nameContainer.getLayoutParams();
    		nameContainerParams.width = NAME_WIDTH;
    		nameContainerParams.height = NAME_HEIGHT;
    		holder.nameContainer.setLayoutParams(nameContainerParams);
    		
    		holder.name = (TextView)convertView.findViewById(R.id.favorities_item_name_id);
    		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
    		nameParams.leftMargin = NAME_LEFT_PADDING;
    		holder.name.setLayoutParams(nameParams);
    		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
    		
    		holder.title = (TextView)convertView.findViewById(R.id.favorities_item_title_id);
    		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
    	} else {
            // A reused row gets its holder from the row tag written at the end of every bind.
            holder = (ViewHolder)convertView.getTag();
    	}

        VogueFavorityItem favorityItem = (VogueFavorityItem) getItem(position);
        if (favorityItem != null) {
        	boolean isAlbum = favorityItem.isAlbum();
        	List<String> imgs = favorityItem.getImages();
        	Log.d(TAG, "getItemView: position=" + position + ", imgs=" + imgs);
        	// Clears the picture left by the row's previous item before this item's image is
        	// chosen.
        	holder.image.setImageDrawable(null);
    		
        	if (isAlbum) {
        		String videoName = favorityItem.getVideoName();
        		// An empty name clears whatever text the reused row last showed.
        		if (!TextUtils.isEmpty(videoName)) {
        			holder.name.setText(videoName);
        		} else {
        			holder.name.setText("");
        		}
        		
        		holder.nameContainer.setVisibility(View.VISIBLE);
    			
        		// Any non-null list, even an empty one, switches to the layer container; an empty
        		// list leaves all three layers cleared.
        		if (imgs != null) {
        			holder.image.setVisibility(View.GONE);
        			holder.layerContainer.setVisibility(View.VISIBLE);
        			getLayerDrawable(holder.layerContainer, imgs);
        		} else {
        			// With no image list, the single image is shown but nothing is loaded, so it
        			// stays blank after the earlier clear.
        			holder.image.setVisibility(View.VISIBLE);
		    		holder.layerContainer.setVisibility(View.GONE);
        		}
        	} else {
        		// Non-album items hide the name strip and use only the first URL; a null, empty or
        		// blank first URL leaves the image cleared.
        		holder.nameContainer.setVisibility(View.GONE);
        		holder.image.setVisibility(View.VISIBLE);
	    		holder.layerContainer.setVisibility(View.GONE);
	    		
	    		if (imgs != null && !imgs.isEmpty()) {
	    			String img = imgs.get(0);
	    			if (!TextUtils.isEmpty(img)) {
	    				GlideUtils.setImageViewUrl(context, holder.image, img);
	    			}
	    		}
        	}
        	
        	// The title comes from the album name for both kinds of item, and an empty name clears
        	// the reused row's text.
        	String albumName = favorityItem.getAlbumName();
        	if (!TextUtils.isEmpty(albumName)) {
        		holder.title.setText(albumName);
        	} else {
        		holder.title.setText("");
        	}
        	
            // Set only when the item is non-null, so a null item leaves the row reporting its
            // previous position on click.
            holder.position = position;
        }
        
        convertView.setTag(holder);

        return convertView;  
    }
    
    /**
     * Receives the image container; the title's selected state follows its focus, and a view
     * without a holder tag is ignored.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
    	if (v != null) {
    		ViewHolder holder = (ViewHolder) v.getTag();
    		if (holder != null) {
    			holder.title.setSelected(hasFocus);
    		}
    	}
    }
    
    /**
     * Does nothing without a holder tag or a listener; otherwise passes the position stored at the
     * last bind.
     */
    private void onItemClick(View v) {
    	if (v != null) {
    		ViewHolder holder = (ViewHolder) v.getTag();
    		if (holder != null && mOnItemClickListener != null) {
    			mOnItemClickListener.onItemClick(holder.position);
    		}
    	}
    }
	
	/**
	 * Loads at most the first three URLs into the container's children in reverse. URL i goes to
	 * child last - i. With three URLs: URL 2 to child 0, URL 1 to child 1, URL 0 to child 2. A
	 * FrameLayout draws later children on top, so the first URL ends up topmost. With two URLs,
	 * child 2 is cleared. An empty list clears all three children.
	 */
	private void getLayerDrawable(FrameLayout container, List<String> imgs) {
		// The container must hold at least three ImageView children, since the clearing loop
		// indexes up to child 2.
		if (imgs != null && container != null) {
			int count = imgs.size();
			if (count > 3) {
				count = 3;
			}
			// An empty list makes last -1, so no URL is loaded and the second loop clears children
			// 0 through 2.
			int last = count - 1;
			for (int i = last; i >= 0; i--) {
				Log.d(TAG, "getLayerDrawable: i=" + i + ", url=" + imgs.get(i));
				GlideUtils.setImageViewUrl(container.getContext(), (ImageView) container.getChildAt(last - i), imgs.get(i));
			}
			for (int i = count; i < 3; i++) {
				((ImageView) container.getChildAt(i)).setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Stacks the drawables in one LayerDrawable; each layer after the first is inset 4 pixels more
	 * on left and top and given a matching negative bottom inset, so with three drawables layer 1
	 * moves 4 pixels and layer 2 moves 8 pixels.
	 */
	private void setLayerDrawable(ImageView image, Drawable[] drawables) {
		if (image != null && drawables != null) {
			LayerDrawable layerDrawable = new LayerDrawable(drawables);
			int count = drawables.length;
			int inset = 4;
			for (int i = 1; i < count; i++) {
				layerDrawable.setLayerInset(i, inset, inset, 0, -inset);
				inset += 4;
			}
			
			image.setImageDrawable(layerDrawable);
		}
	}
	
	/**
	 * Returns true only for a non-null array with no null entries; a zero-length array counts as
	 * full and a null array does not.
	 */
	private boolean isArrayFull(Drawable[] array) {
		boolean result = false;
		if (array != null) {
			int len = array.length;
			int index = 0;
			for (; index < len; index++) {
				if (array[index] == null) {
					break;
				}
			}
			
			if (index == len) {
				result = true;
			}
		}
		
		return result;
	}
	
	static class ViewHolder {
		RelativeLayout imageContainer;
		ImageView image;
		FrameLayout layerContainer;
		ImageView imga;
		ImageView imgb;
		ImageView imgc;
		
		TextView title;
		
		RelativeLayout nameContainer;
		TextView name;

		/**
		 * Adapter position from the most recent bind, read by the click handler.
		 */
		int position;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

}
