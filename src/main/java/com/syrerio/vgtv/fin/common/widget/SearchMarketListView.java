/*
 * Lays out every item of a BaseAdapter as a child view in left-to-right rows that wrap when the
 * next item would pass the right edge. setAdapter and every onChanged notification rebuild the
 * children by asking the adapter for each position. The view made earlier for that position is
 * handed back as the convertView. Those views are kept per position through soft references, so
 * the garbage collector may drop them and the adapter then builds new ones. onDestroy detaches the
 * observer and empties the cache.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class SearchMarketListView extends ViewGroup {

	private static final String TAG = "HotelMarketListView";
	
	private BaseAdapter mAdapter = null;
	/**
	 * Position-keyed cache of views the adapter returned; a cleared soft reference simply means no
	 * convertView for that position.
	 */
	private SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
	private AdapterDataSetObserver mDataSetObserver = null;
	
	private static final int ITEM_TOP_MARGIN = (int)(28 * Globals.gScreenScale);
	private static final int ITEM_LEFT_MARGIN = (int)(22 * Globals.gScreenScale);
	
	public SearchMarketListView(Context context) {
		super(context);
	}
	
	public SearchMarketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchMarketListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public SearchMarketListView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * The observer is created once and moved from the old adapter to the new one, so a replaced
	 * adapter no longer triggers rebuilds; a null adapter leaves this view empty.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mDataSetObserver == null) {
			mDataSetObserver = new AdapterDataSetObserver();
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		layoutView();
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
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++) {
			// A measure spec of 0 is UNSPECIFIED with size 0, so each child takes its own
			// preferred size regardless of this view's bounds.
			getChildAt(i).measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		int x = 0;
		int y = 0;
		
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				if (view != null) {
					int width = view.getMeasuredWidth();
					int height = view.getMeasuredHeight();
					
					// wrap to the next row when the item doesn't fit
					if ((x + width) > (right - left)) {
						x = 0;
						y += ITEM_TOP_MARGIN + height;
					}
					
					view.layout(x, y, (x + width), (y + height));
					x += (width + ITEM_LEFT_MARGIN);
				}
			}
		}
	}
	
	private void layoutView() {
		// Children are removed first because a cached view handed back by the adapter may still be
		// attached here, and adding a view that already has a parent throws.
		removeAllViews();
		addGridItemView();
	}
	
	private void addGridItemView() {
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = getView(i);
				if (view != null) {
					addView(view);
				}
			} 
		}
	}

	private View getView(int position) {
		View cachedView = getCachedView(position);
		View view = cachedView;
		boolean isCached = (cachedView != null);
		
		if (mAdapter != null) {
			view = mAdapter.getView(position, cachedView, this);
		}
		// Only a view built without a cached one is stored; after a cache hit, the adapter's
		// result is not written back.
		if (!isCached) {
			setCacheView(position, view);
		}
		return view;
	}
	
	private View getCachedView(int position) {
		View view = null;
		if (mRecycler != null) {
			SoftReference<View> softRef = mRecycler.get(position);
			if (softRef != null) {
				view = softRef.get();
			}
		}
		return view;
	}
	
	private void setCacheView(int position, View view) {
		if (mRecycler == null) {
			mRecycler = new SparseArray<SoftReference<View>>();
		}
		if (view != null) {
			SoftReference<View> softRef = new SoftReference<View>(view);
			mRecycler.put(position, softRef);
		}
	}
	
	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			layoutView();
		}
		
		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	}
}
