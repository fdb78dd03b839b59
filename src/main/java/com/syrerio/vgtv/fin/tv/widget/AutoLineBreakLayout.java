/*
 * Lays out views from a BaseAdapter left to right in rows, starting a new row whenever the next
 * child would overflow the width, and reports the resulting content height through
 * OnLayoutListener. setAdapter registers a DataSetObserver and rebuilds every child, and each
 * onChanged notification repeats that rebuild. Views are kept per adapter position behind soft
 * references and handed back to the adapter as convertView on the next rebuild. onDestroy detaches
 * from the adapter and drops the cache and all children.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class AutoLineBreakLayout extends ViewGroup {
    
private static final String TAG = "AutoLineBreakLayout";
	
	/**
	 * Row gap and item gap, scaled from base pixel values by the global screen scale; at scale 1
	 * they are 28 and 46 pixels.
	 */
	private static final int ITEM_TOP_MARGIN = (int) (28f * Globals.gScreenScale);
	private static final int ITEM_LEFT_MARGIN = (int) (46f * Globals.gScreenScale);

    private BaseAdapter mAdapter = null;
	/**
	 * Position-keyed view cache; soft references let the system reclaim views under memory
	 * pressure, after which the adapter builds a new one.
	 */
	private SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();

    private AdapterDataSetObserver mDataSetObserver = null;
    /**
     * Last content height sent to the listener, kept so only changes are reported.
     */
    private int mHeight = 0;
    
    private OnLayoutListener mOnLayoutListener = null;

    public AutoLineBreakLayout(Context context) {
        super(context);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public void setAdapter(final BaseAdapter adapter) {
    	if (mDataSetObserver == null) {
    		mDataSetObserver = new AdapterDataSetObserver();
    	}
    	
    	// Detaching the old adapter first stops it from triggering rebuilds after it is replaced;
    	// a null adapter just leaves the layout empty.
    	if (mAdapter != null) {
    		mAdapter.unregisterDataSetObserver(mDataSetObserver);
    	}
    	mAdapter = adapter;
    	if (mAdapter != null) {
    		mAdapter.registerDataSetObserver(mDataSetObserver);
    	}
    	layoutView();
    }
    
    public void setOnLayoutListener(final OnLayoutListener listener) {
    	mOnLayoutListener = listener;
    }
    
    public void onDestroy() {
    	if (mAdapter != null && mDataSetObserver != null) {
    		mAdapter.unregisterDataSetObserver(mDataSetObserver);
    		mAdapter = null;
    		mDataSetObserver = null;
    	}
    	
    	if (mRecycler != null) {
    		mRecycler.clear();
    		mRecycler = null;
    	}
    	
    	removeAllViews();
    }
    
    public int getTotalHeight() {
    	return mHeight;
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count > 0) {
            int left = 0;
            int top = 0;
            int totalHeight = 0;
            for (int i = 0; i < count; ++i) {
            	View view = getChildAt(i);
            	int childWidth = 0;
            	int childHeight = 0;
            	if (view != null) {
            		childWidth = view.getMeasuredWidth();
            		childHeight = view.getMeasuredHeight();
            		// wrap to the next line when the child doesn't fit
            		if ((left + childWidth) > r - l) {
            			left = 0;
            			// The next row starts below the wrapping child's own height plus the row
            			// gap. Example at scale 1 with width 1000 and 300-wide items: lefts are 0,
            			// 346, 692, then 1038 + 300 exceeds 1000, so the fourth item wraps to left
            			// 0.
            			top += childHeight + ITEM_TOP_MARGIN;
            		}
            		view.layout(left, top, left + childWidth, top + childHeight);
            		Log.d(TAG, "onLayout: left=" + left  + ", top=" + top + ", childWidth=" + childWidth + ", childHeight=" + childHeight);
            		left += childWidth + ITEM_LEFT_MARGIN;
            	}
            	// Ends as the top of the last row plus the last child's height.
            	totalHeight = top + childHeight;
            }
            // The listener fires only when the height differs from the previous layout, so
            // repeated layouts of unchanged content stay silent.
            if (totalHeight != mHeight) {
            	mHeight = totalHeight;
            	if (mOnLayoutListener != null) {
            		mOnLayoutListener.onLayout(totalHeight);
            	}
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i< count; ++i) {
			View view = getChildAt(i);
			// A 0 spec is UNSPECIFIED with size 0, so each child takes its own desired size
			// regardless of this layout's width.
			view.measure(0, 0);
		}

		// This layout's own size comes from the incoming specs through the default measurement,
		// not from its children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
    private void layoutView() {
    	removeAllViews();
    	addGridItemView();
    }

    private void addGridItemView() {
        if (mAdapter != null) {
        	final int count = mAdapter.getCount();
        	Log.d(TAG, "addGridItemView: count=" + count);
            for (int i = 0; i < count; ++i) {
                View convertView = getView(i);
                if (convertView != null) {
                	Log.d(TAG, "addGridItemView: view=" + convertView);
                    addView(convertView);
                }
            }

            // getLayoutParams must be non-null here, so a non-null adapter has to be set after
            // this view has layout params, such as after inflation into a parent.
            final LayoutParams lp = getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
    }
    
    private View getView(int position) {
    	View convertView = getCachedView(position);
    	// A cache entry is written only when none was found or its view had been reclaimed, so the
    	// first view stored for a position stays the cached one.
    	boolean cached = convertView != null;
    	if (mAdapter != null) {
    		convertView = mAdapter.getView(position, convertView, this);
    	}
    	if (!cached) {
    		setCacheView(position, convertView);
    	}
    	
    	return convertView;
    }
    
	private View getCachedView(int position) {
		if (mRecycler != null) {
			SoftReference<View> sr = mRecycler.get(position);
			if (sr != null) {
				return sr.get();
			}
		}
		return null;
	}

    private void setCacheView(int position, View view) {
    	// Recreates the cache if onDestroy has nulled it.
    	if (mRecycler == null) {
    		mRecycler = new SparseArray<SoftReference<View>>();
    	}
    	
    	if (view != null) {
    		SoftReference<View> sr = new SoftReference<View>(view);
    		mRecycler.put(position, sr);
    	}
    }
    
    class AdapterDataSetObserver extends DataSetObserver {
		
		@Override
		public void onChanged() {
			super.onChanged();

			// Any data change rebuilds all children from scratch, reusing cached views as
			// convertView.
			layoutView();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	}
    
    public interface OnLayoutListener {
    	public void onLayout(int height);
    }
}
