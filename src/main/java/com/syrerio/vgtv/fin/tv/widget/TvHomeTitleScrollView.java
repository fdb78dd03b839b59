/*
 * Shows a horizontal, D-pad-navigable row of title views built from a BaseAdapter inside a single
 * LinearLayout that this scroll view owns. setAdapter and each data-set change call layoutView,
 * which records which child has focus, removes the children and rebuilds the row through getView,
 * reusing views cached per position behind soft references. The recorded index gets focus again in
 * onLayout, on a pass where this view's bounds did not change. Left/right key releases,
 * scrollToSelectionIfNeed and focus restore all go through scrollToFocusedChild, which posts a
 * smooth scroll only when the child lies outside the visible range.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;

public class TvHomeTitleScrollView extends HorizontalScrollView {
    
    private static final String TAG = "VogueHorizontalScrollView"; 
    
    /**
     * Base for the ids given to item views: item i gets 3000 + i, so the next-focus ids set in
     * addChildViews can name neighbours by position.
     */
    private static final int TITLE_ITEM_BASE_ID = 3000;
    
    
    private LinearLayout mContainer = null; 
    private BaseAdapter mAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemFocusChangedListener mOnItemFocusChangedListener = null;
    
    private int mItemHorizontalMargin = 0;
    /**
     * Index of the child that held focus before the last rebuild, or -1 when nothing is waiting to
     * be restored.
     */
    private int mBackupFocusPosition = -1;
    
    /**
     * Views keyed by adapter position; the soft references let the garbage collector drop them, in
     * which case the adapter is asked to build that view afresh.
     */
    SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
    
    public interface OnItemClickListener{
        public void onItemClick(int position, Object item);
    }
    
    public interface OnItemFocusChangedListener{
        public void onFocusChanged(int position, boolean hasFocus);
    }
    
    public TvHomeTitleScrollView(Context context) {
        super(context);
        
        initView();
    }
    public TvHomeTitleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }
    
    public TvHomeTitleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    
    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        mOnItemFocusChangedListener = listener;
    }
    
    public void setItemHorizontalMargin(int pixel) {
        mItemHorizontalMargin = pixel;
    }

    /**
     * Unregisters from the old adapter before registering with the new one, so the single lazily
     * created observer never listens to both. Cached views are dropped only when the adapter
     * actually changes, so they are never handed to a different adapter as convertView.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
        }
        
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        
        if (mAdapter != adapter && mRecycler != null) {
            mRecycler.clear();
        }
        
        mAdapter = adapter;
        
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        
        layoutView();
    }
    
    /**
     * Positions at or past the child count are ignored.
     */
    public void setfocusToChildView(int position) {
        if (mContainer != null && mContainer.getChildCount() > position) {
            View child = mContainer.getChildAt(position);
            if (child != null) {
                Log.d(TAG, "setfocusToChildView: position=" + position + ", child=" + child);
            	child.requestFocus();                
            }
        }
    }
    
    /**
     * Scrolls only as far as needed to bring the child at position into view; an index with no
     * child does nothing.
     */
    public void scrollToSelectionIfNeed(int position) {
        Log.d(TAG, "scrollToSelectionIfNeed: position");
        if (mContainer != null) {
            View focusedChild = mContainer.getChildAt(position);
            if (focusedChild != null) {
                scrollToFocusedChild(focusedChild);            
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                scrollIfNeed();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!changed) {
            restoreFocus();
        }
    }
    /**
     * Finds the first child that has focus itself or contains the focused view and scrolls to it;
     * with no focused child nothing scrolls.
     */
    private void scrollIfNeed() {
      Log.d(TAG, "scrollIfNeed");
      if (mContainer != null) {
          int childCount = mContainer.getChildCount();
          for(int i = 0; i < childCount; i++) {
              View child = mContainer.getChildAt(i);
              if (child != null) {
                  if (child.hasFocus()) {
                      scrollToFocusedChild(child);
                      break;
                  }
              }
          }
      }
    }
    
    private void initView() {
    		
    	  // Guard so the container is created and added once even if initView is reached again.
    	  if (mContainer == null) {
    	        setHorizontalScrollBarEnabled(false);
    	        
            mContainer = new LinearLayout(getContext());

            mContainer.setOrientation(LinearLayout.HORIZONTAL);
            mContainer.setGravity(Gravity.CENTER_VERTICAL);
            
            // Wrapping the width lets the row grow wider than the screen and scroll; matching the
            // height lets CENTER_VERTICAL centre the items in the full bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mContainer, layoutParams);
        }        
    }
    
    private void layoutView() {
    	
    	// An empty adapter leaves the current children and saved focus untouched; only a non-empty
    	// one triggers a rebuild.
    	if (mAdapter == null) {
    		return;
    	}
    	
    	Log.d(TAG, "layoutView...");
        
        int count = mAdapter.getCount();
        if (count > 0 && mContainer != null) {
            
            if (mContainer != null) {
                // Saved before removeAllViews, because removing the children drops focus and the
                // index would be lost.
                backupFocus();
            }
            
            mContainer.removeAllViews();
            
            addChildViews();
        }
    }
        
    /**
     * Clamps the saved index to the last child: with 5 children and a saved index of 7 it becomes
     * 4. With no children it becomes -1, getChildAt returns null and nothing is focused.
     */
    private void restoreFocus() {
        if (mBackupFocusPosition > -1) {
            
            if (mContainer != null) {
                
                int count = mContainer.getChildCount();
                if (mBackupFocusPosition >= count) {
                	mBackupFocusPosition = --count;
                }
                
                View child = mContainer.getChildAt(mBackupFocusPosition);
                if (child != null) {
                    child.requestFocus();
                    scrollToFocusedChild(child);
                }
                Log.d(TAG, "restoreFocus: mBackupFocusPosition=" + mBackupFocusPosition);
            }
            mBackupFocusPosition = -1;
        }
    }
    
    /**
     * Chooses a target x from the child's bounds: a left edge before the visible area scrolls to
     * that edge; a child starting inside but ending past the right edge aligns its right edge,
     * e.g. scrollX 0, width 1000, child 900..1100 gives x = 100; otherwise nothing moves. The
     * scroll is posted so it runs after the current layout or key handling.
     */
    private void scrollToFocusedChild(View child) {
        if (child != null) {
            int left = child.getLeft();
            int right = child.getRight();
            int currentScrollX = getScrollX();
            int containerWidth = getWidth();
            
            int x = left;
            
            if (currentScrollX <= left) {
                if (currentScrollX + containerWidth < right) {
                    x = right - containerWidth;
                } else {
                    //do not scroll
                    x = currentScrollX;
                }
            }
            
            if (x != currentScrollX) {
                
                final int scroll = x;
                post(new Runnable() {
                    
                    @Override
                    public void run() {
                        smoothScrollTo(scroll, 0);
                    }
                });
            }
        }
    }

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Any content change rebuilds the whole row; onInvalidated does nothing beyond the
            // base class.
            layoutView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }
    
    private void backupFocus() {
        // Reset first so a rebuild with no focused child restores nothing.
        mBackupFocusPosition = -1;
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = mContainer.getChildAt(i);
                if (child != null && child.hasFocus()) {
                    mBackupFocusPosition = i;
                    Log.d(TAG, "backupFocus: mBackupFocusPosition=" + mBackupFocusPosition);
                    break;
                }
            }
        }
    }

    /**
     * Maps the view back to its index in the container and passes the adapter's item at that
     * index; a null item or no listener means no callback.
     */
    private void onChildClick(View clickedView) {
    	if (clickedView != null && mContainer != null) {
            
            View navigationItem = clickedView;
            int index = mContainer.indexOfChild(navigationItem);        
    
            if (mAdapter != null) {
                    Object item = mAdapter.getItem(index);
                    if (item != null && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(index, item);
                    }
            }
        }
    }
    
    private void addChildViews() {
        if (mAdapter != null && mContainer != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = getView(i);
                if (view != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    
                    // The first item gets no left margin, so the margin only spaces items apart.
                    if (i > 0) {
                    	layoutParams.leftMargin = mItemHorizontalMargin;
                    }

                    // keep left/right focus from leaving the row at its ends
                    if (i == count -1) {
                    	// With a single item this branch is taken first, so only its right side is
                    	// pinned to itself.
                    	view.setId(TITLE_ITEM_BASE_ID + i);
                        view.setNextFocusRightId(TITLE_ITEM_BASE_ID + i);
                    }else if (i == 0){
                    	view.setId(TITLE_ITEM_BASE_ID + i);
                        view.setNextFocusLeftId(TITLE_ITEM_BASE_ID + i);
                    }else {
                    	view.setId(TITLE_ITEM_BASE_ID + i);
                    	// Middle items name the next id as their right neighbour; their left
                    	// neighbour is left to default focus search.
                    	view.setNextFocusRightId(TITLE_ITEM_BASE_ID + i + 1);
                    }
                    
                   mContainer.addView(view, layoutParams);
                }
            }
        }
    }
    
    private int getNavigationItemIndex(View view) {
        if (mContainer != null && view != null) {
            return mContainer.indexOfChild(view);
        }
        return -1;
    }
    
    /**
     * Any cached view is passed to the adapter as convertView; only when nothing was cached is the
     * adapter's result stored, so an existing cache entry is kept as it is.
     */
    private View getView(int position) {
        View v = null;
        boolean shouldLayout = true;
        
        v = getCachedView(position);
        
        if (v != null) {
            shouldLayout = false;
        }
        
        if (mAdapter != null) {
            v = mAdapter.getView(position, v, mContainer);
        }
        
        if (shouldLayout) {
            setCacheView(position, v);
        }
        return v;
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
    
    /**
     * Recreates the map if it was nulled and skips null views, so the cache never stores a
     * reference to nothing.
     */
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if (view != null) {
            SoftReference<View> sr = new SoftReference<View>(view);
            mRecycler.put(position, sr);
        }
    }
}
