/*
 * Adds a fixed gap before every RecyclerView item except the one at adapter position 0: on top in
 * vertical lists and on the left in horizontal ones. Layout managers other than
 * LinearLayoutManager are treated as vertical.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VogueCategoryListDivider extends RecyclerView.ItemDecoration {

    private int mHorizontalSpace = 0;
    private int mVerticalSpace = 0;
    
    public void setDivider(int horizontalSpace, int verticalSpace) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base clears the offsets, so it runs before the gap is set.
        super.getItemOffsets(outRect, view, parent, state);

        int orientation = LinearLayoutManager.VERTICAL;
        if (parent != null) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) lm).getOrientation();
            }
        }
        
        // The first item gets no offset, so three items with a vertical space of 10 get gaps only
        // between them, 20 pixels in total.
        int position = parent.getChildPosition(view);
        if (position != 0) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = mVerticalSpace;
            } else {
                outRect.left = mHorizontalSpace;
            }
        }
    }
}
