/*
 * Lays out every item of a BaseAdapter as a vertical list inside a scrollable column, rebuilding
 * the whole list whenever the adapter is set or reports a change. Views come from the adapter's
 * getView, which is given a softly referenced earlier view for the same position to reuse.
 * onDestroy detaches the observer and drops the container and cache, after which a rebuild adds
 * nothing.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.SoftReference;

public class SearchHotsScrollView extends ScrollView {
	private static final String TAG = "SearchHotsScrollView";
	/**
	 * The single direct child, since ScrollView accepts only one; all item views go inside it.
	 */
	private LinearLayout mContainer = null;
	private BaseAdapter mAdapter = null;
	
	/**
	 * Maps position to a soft reference, so cached item views can be reclaimed under memory
	 * pressure, after which the adapter builds a new one.
	 */
	private SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
	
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
	
	private AdapterDataSetObserver mDataSetObserver = null;
	
	/**
	 * Unregisters from the previous adapter before registering on the new one, so the old adapter
	 * can no longer trigger rebuilds; a null adapter just clears the list.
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
		if (mContainer != null) {
			mContainer.removeAllViews();
			mContainer = null;
		}
		if (mRecycler != null) {
			mRecycler.clear();
			mRecycler = null;
		}
		removeAllViews();
	}

	public SearchHotsScrollView(Context context) {
		super(context);
		initView();
	}

	public SearchHotsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchHotsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public SearchHotsScrollView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	
	private void initView() {
		if (mContainer == null) {
			mContainer = new LinearLayout(getContext());
			mContainer.setOrientation(LinearLayout.VERTICAL);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mContainer, lp);
			setVerticalScrollBarEnabled(false);
		}
	}
	
	private void layoutView() {
		if (mContainer != null) {
			// Detaching every child first matters because cached views are handed back to the
			// adapter and added again, and a view still attached here would throw when re-added.
			mContainer.removeAllViews();
		}
		addGridItemView();
	}
	
	private void addGridItemView() {
		if (mAdapter != null && mContainer != null) {
			final int count = mAdapter.getCount();
			Log.d(TAG, "addGridItemView: count=" + count);
			for (int i = 0; i < count; i++) {
				View view = getView(i);
				if (view != null) {
					Log.d(TAG, "addGridItemView: view=" + view);
					mContainer.addView(view);
				}
			}
		}
	}
	
	private View getView(int position) {
		View recycledView = getCachedView(position);
		boolean fromCache = recycledView != null;
		
		// Without an adapter the cached view, or null, is returned as is.
		View item = recycledView;
		if (mAdapter != null) {
			item = mAdapter.getView(position, recycledView, SearchHotsScrollView.this);
		}
		
		// Only a cache miss stores the result; on a hit the stored entry stays even if the adapter
		// returns a different view.
		if (!fromCache) {
			setCacheView(position, item);
		}
		return item;
	}
	
	private View getCachedView(int position) {
		if (mRecycler != null) {
			SoftReference<View> ref = mRecycler.get(position);
			if (ref != null) {
				// Null here means the view was reclaimed, which counts as a miss.
				return ref.get();
			}
		}
		return null;
	}
	
	private void setCacheView(int position, View view) {
		// Recreates the cache if onDestroy dropped it.
		if (mRecycler == null) {
			mRecycler = new SparseArray<SoftReference<View>>();
		}
		
		if (view != null) {
			SoftReference<View> ref = new SoftReference<View>(view);
			mRecycler.put(position, ref);
		}
	}
}
