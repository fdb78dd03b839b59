/*
 * Shows one category heading in a horizontal strip, with an underline that is visible only while
 * the heading is selected. The constructor fixes the item width, text size and underline size, all
 * scaled by the global screen factor. setSelection switches the text's selected state and the
 * underline together, and updateLayoutParams puts the fixed item width back.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

public class CategoryTitleViewHolder extends RecyclerView.ViewHolder {

	private static final String TAG = "CategoryViewHolder";
	/**
	 * Each size is a design value times the screen scale, truncated to whole pixels. For example,
	 * at scale 0.5 the underline is 80 by 5 pixels and the item is 121 wide.
	 */
	private static final int UNDERLINE_WIDTH = (int) (160*Globals.gScreenScale);
	private static final int UNDERLINE_HEIGHT = (int) (10*Globals.gScreenScale);
	private static final int ITEM_WIDTH = (int) (242*Globals.gScreenScale);
	private static final float CATEGORY_TITLE_SIZE = 46*Globals.gScreenScale;
	
	TextView catetory = null;
	ImageView underline = null;
	
	public CategoryTitleViewHolder(View itemview) {
		super(itemview);
		itemview.setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
		catetory = (TextView) itemview.findViewById(R.id.category_item_title_id);
		// COMPLEX_UNIT_PX treats the already scaled value as raw pixels, so the size is not scaled
		// a second time by density.
		catetory.setTextSize(TypedValue.COMPLEX_UNIT_PX, CATEGORY_TITLE_SIZE);

        underline = (ImageView) itemview.findViewById(R.id.category_item_underline_id);
        // The cast requires the underline to sit directly inside a RelativeLayout in the item
        // layout. The params object is edited and then reassigned so the new size is applied.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underline.getLayoutParams();
        lp.width = UNDERLINE_WIDTH;
        lp.height = UNDERLINE_HEIGHT;
        underline.setLayoutParams(lp);
	}
	
	public void setSelection(boolean selected) {
		if (catetory != null) {
			catetory.setSelected(selected);
		}
		if (underline != null) {
			if(selected) {
				underline.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the underline's space reserved while the
				// heading is not selected.
				underline.setVisibility(View.INVISIBLE);
			}
		}
	}

    public void updateLayoutParams() {
        // A fresh params object replaces whatever layout params the item view has been given since
        // construction.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(lp);
    }
}
