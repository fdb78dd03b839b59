/*
 * A LinearLayoutManager that sizes its RecyclerView from the incoming measure specs alone, without
 * looking at child sizes. EXACTLY and AT_MOST both take the size from the spec, and UNSPECIFIED
 * falls back to the minimum width or height.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class VogueLinearLayoutManager extends LinearLayoutManager {
	private static final String TAG = "VogueLinearLM";

	public VogueLinearLayoutManager(Context context) {
		super(context);
	}

	public VogueLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
    	// Each spec packs a mode and a size into one int, and the two are unpacked separately.
    	int widthMode = View.MeasureSpec.getMode(widthSpec);
    	int heightMode = View.MeasureSpec.getMode(heightSpec);

    	int suggestedWidth = View.MeasureSpec.getSize(widthSpec);
    	int suggestedHeight = View.MeasureSpec.getSize(heightSpec);
    	
    	Log.d(TAG, "onMeasure: widthMode=" + widthMode + ", widthSize=" + 
    			suggestedWidth + ", heightMode=" + heightMode + ", heightSize=" + suggestedHeight);
    	
    	// Spec sizes are the defaults, so a mode outside the three handled cases keeps them.
    	int width = suggestedWidth;
    	int height = suggestedHeight;
    	
    	switch (widthMode) {
        case View.MeasureSpec.EXACTLY:
        // AT_MOST takes the whole available size, so a wrap_content RecyclerView fills its bound
        // instead of shrinking to fit its children.
        case View.MeasureSpec.AT_MOST:
    		width = suggestedWidth;
            break;

        case View.MeasureSpec.UNSPECIFIED:
        	// With no bound at all, the width falls back to the minimum width from the
        	// LayoutManager.
        	width = getMinimumWidth();  
        	break;
        }

    	switch (heightMode) {
        case View.MeasureSpec.EXACTLY:
        case View.MeasureSpec.AT_MOST:
        	height = suggestedHeight;
            break;

        case View.MeasureSpec.UNSPECIFIED:
        	// Same fallback for height: the minimum height from the LayoutManager.
        	height = getMinimumHeight();
        	break;
        }
    	
    	Log.d(TAG, "onMeasure, setMeasuredDimension: width=" + width + ", height=" + height);
    	// Records the chosen size through the LayoutManager's setMeasuredDimension, which writes
    	// it to the RecyclerView.
    	setMeasuredDimension(width, height);
	}

}
