/*
 * Shows one row per adapter item in a vertical scroll view, parks the chosen row at a fixed offset
 * below the top, and cuts the left edge of the drawn rows to a curve. setAdapter and the data-set
 * observer rebuild every row through a position-keyed soft-reference cache. setCurrentPosition
 * scrolls to a row, and if that row is not yet measured it waits for onLayout. focusSearch and
 * dispatchKeyEvent move D-pad focus row by row, swallow left and right, and swallow the up or down
 * press that would leave the first or last row. dispatchDraw draws the rows into an offscreen
 * layer and then erases two curved wedges along the left side.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class VogueCircleListView extends RelativeLayout {
	private static final String TAG = "VogueCircleListView";	
	/**
	 * These sizes are scaled by Globals.gScreenScale once, at class initialization, so that value
	 * must be set before the class is first used, and later changes to it are ignored.
	 * CONTAINER_EDGE_MARGIN is both the container's top and bottom padding and the offset below
	 * the scroll top where a selected row is parked.
	 */
	private static final int CONTAINER_EDGE_MARGIN = (int) (375 * Globals.gScreenScale);
	private static final int CONTAINER_VERTICAL_MARGIN = (int) (32 * Globals.gScreenScale);
	/**
	 * Horizontal depth of the top and bottom corner wedges, and the bulge height used for the
	 * radius in init.
	 */
	private static final int HORIZOTAL_PATH_PADDING = (int) (120 * Globals.gScreenScale);
	private static final int PLAYER_CIRCLE_LIST_PADDING_LEFT = (int) (58 * Globals.gScreenScale);
	private Paint mPaint = null;
	private Paint mRoundPaint = null;
	private float mTopLeftRadius = 0;
	private float mBottomLeftRadius = 0;
	/**
	 * Radius of the circle that shapes the curved left edge, computed once in init from the screen
	 * size.
	 */
	private float mInnerRadius = 0;
	/**
	 * Down time of the up or down press that dispatchKeyEvent swallowed at a list edge, shared by
	 * both keys; zero means no swallowed press is waiting for its release.
	 */
	private long mKeyDownTime = 0;
	/**
	 * Set by setCurrentPosition when the target row still has zero height; onLayout then retries
	 * the scroll to mScrollToPosition.
	 */
	private boolean mScrollWhileLayout = false;
	private boolean mIsKeyRepeated = false;
	private int mScrollToPosition = 0;
	private int mFocusedIndexWhileKeyDown = 0;
	private int mFocusedIndexWhileKeyDownTemp = 0;	
	private VogueScrollView mScroller = null;
	private LinearLayout mContainer = null;
	private BaseAdapter mAdapter = null;
	private AdapterDataSetObserver mDataSetObserver = null;	
	/**
	 * Row views keyed only by adapter position and held softly, so the collector may drop them;
	 * nothing clears this array when the adapter changes, so a new adapter receives the old
	 * adapter's view at the same position as its convertView.
	 */
	SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
	
	public VogueCircleListView(Context context) {
		super(context);
		init();
	}

    public VogueCircleListView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }
        
    public VogueCircleListView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }

    public VogueCircleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    	super(context, attrs, defStyleAttr, defStyleRes);
    	init();
    }
    
    /**
     * One observer is created on first use and moved from the old adapter to the new one, so the
     * old adapter can no longer trigger rebuilds; passing null unregisters it and clears every
     * row.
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

	/**
	 * Scrolls so the row's top lands CONTAINER_EDGE_MARGIN below the viewport top; since the
	 * container has the same top padding, row 0 maps to scroll 0. With a scale of 1, a row whose
	 * top is 800 gives 800 - 375 = 425. The index is a container index, which matches the adapter
	 * position only while no row was skipped as null.
	 */
	public void setCurrentPosition(int currentPosition) {
		if (mContainer != null) {
			View currentChild = mContainer.getChildAt(currentPosition);
			
			if (currentChild != null) {
				final int top = currentChild.getTop();
				
				// not measured yet: defer the scroll until the next layout pass
				mScrollWhileLayout = (currentChild.getHeight() == 0) ? true : false;
				
				if (mScrollWhileLayout) {
					mScrollToPosition = currentPosition;
				} else {
					Log.d(TAG, "setCurrentPosition: currentPosition=" + currentPosition + ", top=" + top + ", scrollY=" + mScroller.getScrollY());
					
					// top is read now, and the posted runnable scrolls to this captured value even
					// if a later layout moves the row.
					final int scollY = top - CONTAINER_EDGE_MARGIN;
		
					mScroller.post(new Runnable() {
						public void run() {
							mScroller.smoothScrollTo(0, scollY);
						}
					});
				}
			}
		}
	}

	/**
	 * Focus is requested on the row view itself, so which descendant takes it depends on the row's
	 * own focus settings; an out-of-range position does nothing.
	 */
	public void setCurrentFocused(int position) {
		if (mContainer != null) {
			View view = mContainer.getChildAt(position);
				    						
			if (view != null) {
				view.requestFocus();
			}
		}
	}
	
    @Override
    public View focusSearch(View focused, int direction) {
    	// The index lookup only finds a focused view that is a direct child of a row; focus on a
    	// row itself or deeper gives -1 and falls through to the default search.
    	if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
    		Log.d(TAG, "focusSearch: direction=" + direction + ", focused=" + focused);
        	
        	if (focused != null && mContainer != null) {    			
            	ViewParent parent = focused.getParent();
            	
            	if (parent != null) {
            		int index = mContainer.indexOfChild((View) parent);
            		int count = mContainer.getChildCount();
            		
					if (index >= 0) {
						Log.d(TAG, "focusSearch: index=" + index);

						index = (direction == View.FOCUS_DOWN) ? (index + 1) : (index - 1);

						// clamp to the first/last row instead of wrapping around
						if (index < 0) {
							index = 0;
						} else if (index >= count) {
							index = count - 1;
						}
						
						// At an edge the clamp returns the same row: DOWN on the last of 5 rows
						// gives 5, clamped to 4, so focus goes to that row's first item instead of
						// leaving the list. Each row must be a ViewGroup for the cast below.
						View child = mContainer.getChildAt(index);
						
						if (child != null) {
							ViewGroup grid = (ViewGroup) child;
							return grid.getChildAt(0);
						}
					}
            	}
        	}
    	}
    	
    	// The single-argument search starts from this whole list, not from the focused item.
    	return super.focusSearch(direction);
    }
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only while focus is inside the list; left and right are consumed for both press and
		// release, so they never reach the rows.
		if (hasFocus()) {
			Log.d(TAG, "dispatchKeyEvent: event=" + event);
			
			boolean handled = false;
			int action = event.getAction();
			int code = event.getKeyCode();

			if (code == KeyEvent.KEYCODE_DPAD_LEFT ||
					code == KeyEvent.KEYCODE_DPAD_RIGHT) {
				handled = true;
			} else if (code == KeyEvent.KEYCODE_DPAD_UP) {
				// Only a first press (repeat count 0) is consumed, and only while the first row
				// holds focus, so focus cannot leave the list upward; repeats pass on to super.
				// The release is consumed only if its down time matches the press recorded here.
				if (action == KeyEvent.ACTION_DOWN) {
					if (event.getRepeatCount() == 0) {
						if (isFocusAtTop()) {
							handled = true;
							if (mKeyDownTime == 0) {
								mKeyDownTime = event.getDownTime();
							}
						}
					}
				} else if (action == KeyEvent.ACTION_UP) {
					if (mKeyDownTime == event.getDownTime()) {
						handled = true;
						mKeyDownTime = 0;
					}
				}
			} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
				// Mirrors the up branch for the last row and shares mKeyDownTime with it.
				if (action == KeyEvent.ACTION_DOWN) {
					if (event.getRepeatCount() == 0) {
						if (isFocusAtBottom()) {
							handled = true;
							if (mKeyDownTime == 0) {
								mKeyDownTime = event.getDownTime();
							}
						}
					}
				} else if (action == KeyEvent.ACTION_UP) {
					if (mKeyDownTime == event.getDownTime()) {
						handled = true;
						mKeyDownTime = 0;
					}
				}
			}
			
			if (handled == true) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		Log.d(TAG, "onLayout: changed=" + changed + ", l=" + l + ", t=" + t + ", r=" + r + ", b=" + b);

		// Every layout pass retries a scroll deferred by setCurrentPosition.
		scrollAfterLayout();
	}
	
	private boolean fixedScrollerFocus() {
		if (mContainer != null) {
			final int count = mContainer.getChildCount();
			int index = getCurrentFocused();
			int top = 0;
			final int scrollY = mScroller.getScrollY();
			View focused = null;
			
			if (index < 0 || mFocusedIndexWhileKeyDownTemp == index) {
				Log.d(TAG, "VIENNETTA-fixedScrollerFocus: index=" + index + ", scrollY=" + scrollY + ", mFocusedIndexWhileKeyDown=" + mFocusedIndexWhileKeyDown);
				index = mFocusedIndexWhileKeyDown;
				
				if (index < 0) {
					index = 0;
				} else if (index > count - 1) {
					index = count - 1;
				}
				
				View child = mContainer.getChildAt(index);
				
				if (child != null) {
					Log.d(TAG, "VIENNETTA-fixedScrollerFocus: child=" + child);
					top = child.getTop();
					child.requestFocus();
					focused = child;
				}
			}

			if (focused == null) {
				View child = mContainer.getChildAt(index);
				top = child.getTop();
				child.requestFocus();
			}

			if (index == 0) {
	    		Log.d(TAG, "VIENNETTA-fixedScrollerFocus: top, index=" + index + ", scrollY=" + scrollY);
				
				if (scrollY > 0) {
					mScroller.smoothScrollTo(0, 0);
					return true;
				}
			} else if (index < count) {
				if (index == count - 1) {
		    		Log.d(TAG, "VIENNETTA-fixedScrollerFocus: bottom, index=" + index + ", scrollY=" + scrollY);					
				} else {
					Log.d(TAG, "VIENNETTA-fixedScrollerFocus: index=" + index + ", scrollY=" + scrollY);
				}
					    		
				mScroller.smoothScrollTo(0, top - CONTAINER_EDGE_MARGIN);
				
				return true;
			}
		}

		return false;
	}
	
	private void scrollToView(View view) {
		if (view != null) {
			int top = view.getTop();
			
    		Log.d(TAG, "scrollToView: top=" + top + ", scrollY=" + mScroller.getScrollY());
			
			if (top > 0) {
				final int scollY = top - CONTAINER_EDGE_MARGIN;
				
				mScroller.post(new Runnable() {
					public void run() {
						mScroller.smoothScrollTo(0, scollY);
					}
				});				
			}
		}
	}
	
	/**
	 * The flag is cleared before setCurrentPosition runs so that call can set it again if the row
	 * is still unmeasured; the retry then repeats on each layout until the row has a height.
	 */
	private void scrollAfterLayout() {
		if (mScrollWhileLayout) {
			mScrollWhileLayout = false;
			setCurrentPosition(mScrollToPosition);
		}
	}
	
	private void scrollToNextFocus(boolean down) {
		int current = getCurrentFocused();
		int count = (mContainer != null) ? mContainer.getChildCount() : 0;
		
		if (current >= 0) {
			int next = current;
			
			if (down) {
				next = (count > current + 1) ? current + 1 : current;
			} else {
				next = (current > 0) ? current -1 : 0;
			}
			
			if (next != current) {
				setCurrentPosition(next);
			}
		}
	}
	
	/**
	 * Returns the container index of the row whose direct child holds focus, or -1 when nothing
	 * here is focused or the focused view is the row itself or nested deeper.
	 */
	private int getCurrentFocused() {
		int index = -1;
		
		if (mContainer != null) {
			View view = findFocus();
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent != null) {
					index = mContainer.indexOfChild((View) parent);
				}
			}
		}

		Log.d(TAG, "getCurrentFocused: position=" + index);
				
		return index;
	}

	/**
	 * hasFocus is true when the last row or any of its descendants is focused.
	 */
	private boolean isFocusAtBottom() {
		boolean atBottom = false;
		
		if (mContainer != null) {
			final int count = mContainer.getChildCount();
			
			if (count > 0) {
				View view = mContainer.getChildAt(count - 1);
				
				if (view != null && view.hasFocus()) {
					atBottom = true;
				}
			}
		}
		
		return atBottom;
	}

	private boolean isFocusAtTop() {
		boolean atTop = false;

		if (mContainer != null) {
			final int count = mContainer.getChildCount();

			if (count > 0) {
				View view = mContainer.getChildAt(0);

				if (view != null && view.hasFocus()) {
					atTop = true;
				}
			}
		}

		return atTop;
	}
	
	private void init() {
		mRoundPaint = new Paint();
		mRoundPaint.setColor(Color.WHITE);
		mRoundPaint.setAntiAlias(true);
		mRoundPaint.setStyle(Paint.Style.FILL);
		// DST_OUT clears the destination by this paint's alpha wherever it draws; white only
		// supplies full alpha.
		mRoundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		int size = Math.min(Globals.gScreenWidth, Globals.gScreenHeight);
				
		// Radius of a circle through both ends of a chord as long as the shorter screen side,
		// bulging HORIZOTAL_PATH_PADDING past it (r = c²/(8h) + h/2), minus the left padding,
		// using integer division. With a scale of 1 and a side of 1080: 1166400 / 960 = 1215, plus
		// 60 is 1275, minus 58 gives 1217.
		mInnerRadius = (float) (size * size / (8 * HORIZOTAL_PATH_PADDING) + HORIZOTAL_PATH_PADDING / 2) - PLAYER_CIRCLE_LIST_PADDING_LEFT;
		
		mPaint = new Paint();
		// No transfer mode, so the layer saved in dispatchDraw is composited back normally.
		mPaint.setXfermode(null);
		
		if (mScroller == null) {
			mScroller = new VogueScrollView(getContext());
			mScroller.setVerticalScrollBarEnabled(false);

			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT
					);
			
			addView(mScroller, params);
			
			mContainer = mScroller.getContainer();
		}
	}
	
	/**
	 * A rebuild removes all rows and re-adds them; with zero items the list stays empty and keeps
	 * its previous padding.
	 */
	private void layoutView() {
		if (mContainer != null) {
			mContainer.removeAllViews();
		}
		if (mAdapter != null && mAdapter.getCount() > 0 && mContainer != null) {
			// Equal top and bottom padding let the first and last rows scroll to the same parked
			// offset as middle rows.
			mContainer.setPadding(0,
					CONTAINER_EDGE_MARGIN,
					0,
					CONTAINER_EDGE_MARGIN
					);
			addChildViews();
		}
	}
	
	private void addChildViews() {
		if (mAdapter != null && mContainer != null) {
			View child = null;
			int count = mAdapter.getCount();

    		Log.d(TAG, "addChildViews: count=" + count);
    		
			for (int i = 0; i < count; i++) {
				child = getView(i);
				
				// A null view from the adapter is skipped, which shifts the container indexes of
				// later rows against their adapter positions.
				if (child != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					if (i == 0) {
						// the first child gets no top margin
					} else if (i == count - 1) {
						params.topMargin = CONTAINER_VERTICAL_MARGIN;
					} else {
						params.topMargin = CONTAINER_VERTICAL_MARGIN;
					}
					
					mContainer.addView(child, params);
				}
			}
		}
	}
	
	/**
	 * The cached view is passed to the adapter as convertView; it can be reattached because
	 * layoutView has already removed every row. A view is stored only when no cached one existed,
	 * so if the adapter returns a different view for a cached position, the cache keeps the old
	 * one.
	 */
	private View getView(int position) {
		boolean shouldCache = false;
		View cached = getCachedView(position);

		if (cached != null) {
			shouldCache = true;
		}

		if (mAdapter != null) {
			cached = mAdapter.getView(position, cached, mContainer);
		}

		if (shouldCache == false) {
			setCacheView(position, cached);
		}

		return cached;
	}
	
	private View getCachedView(int position) {
		View cached = null;

		if (mRecycler != null) {
			// get() returns null once the collector has cleared the reference; getView then builds
			// a new view and caches it again.
			SoftReference<View> soft = mRecycler.get(position);
			if (soft != null) {
				cached = soft.get();
			}
		}

		return cached;
	}
	
	private void setCacheView(int position, View view) {
		if (mRecycler == null) {
			mRecycler = new SparseArray<SoftReference<View>>();
		}

		if (view != null) {
			SoftReference<View> soft = new SoftReference<View>(view);
			mRecycler.put(position, soft);
		}
	}

	private void drawTopLeft(Canvas canvas) {
		mTopLeftRadius = getHeight() / 2;
		
		if (mTopLeftRadius > 0) {
			Path path = new Path();
			
			path.moveTo(0, mTopLeftRadius);
			path.lineTo(0, 0);
			path.lineTo(mTopLeftRadius, 0);
			path.arcTo(new RectF(0, 0,
					mTopLeftRadius * 2,
					mTopLeftRadius * 2), -90F, -90F);
			path.close();
			canvas.drawPath(path, mRoundPaint);
		}
	}
	
	private void drawBottomLeft(Canvas canvas) {
		int height = getHeight();
		
		mBottomLeftRadius = height / 2;
		
		if (mBottomLeftRadius > 0) {
			Path path = new Path();

			path.moveTo(0, height - mBottomLeftRadius);
			path.lineTo(0, height);
			path.lineTo(mBottomLeftRadius, height);
			path.arcTo(new RectF(0, height - mBottomLeftRadius * 2,
					mBottomLeftRadius * 2, height), 90F, 90F);
			path.close();
			canvas.drawPath(path, mRoundPaint);
		}
	}
	
	/**
	 * The oval spans x from 0 to 2r + padding and is centred on the view's middle, so its leftmost
	 * point is (0, y). Sweeping from -117 to -180 degrees traces its upper-left part, and arcTo
	 * first draws a straight line from (HORIZOTAL_PATH_PADDING, 0) to the arc start. The closed
	 * wedge between that arc and the top-left corner is erased by the DST_OUT paint.
	 */
	private void drawCircleTop(Canvas canvas) {
		int height = getHeight();
		Path path = new Path();		
		float y = height / 2;
		
		path.moveTo(0, y);
		path.lineTo(0, 0);
		path.lineTo(HORIZOTAL_PATH_PADDING, 0);
		path.arcTo(new RectF(0, y - mInnerRadius,
				mInnerRadius * 2 + PLAYER_CIRCLE_LIST_PADDING_LEFT,
				y + mInnerRadius), -117F, -63F);
		path.lineTo(0, y);
		
		path.close();
		canvas.drawPath(path, mRoundPaint);
	}
	
	/**
	 * Mirror of drawCircleTop: 117 to 180 degrees traces the lower-left part of the same oval, and
	 * the wedge reaches down to the bottom-left corner.
	 */
	private void drawCircleBottom(Canvas canvas) {
		int height = getHeight();
		Path path = new Path();		
		float y = height / 2;
		
		path.moveTo(0, y);
		path.lineTo(0, height);
		path.lineTo(HORIZOTAL_PATH_PADDING, height);
		path.arcTo(new RectF(0, y - mInnerRadius,
				mInnerRadius * 2 + PLAYER_CIRCLE_LIST_PADDING_LEFT,
				y + mInnerRadius), 117F, 63F);
		path.lineTo(0, y);
		
		path.close();
		canvas.drawPath(path, mRoundPaint);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// draw children into an offscreen layer so the DST_OUT paths can cut the curved edge
    	canvas.saveLayer(
    			new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
    			mPaint,
    			Canvas.ALL_SAVE_FLAG
    			);
		super.dispatchDraw(canvas);

    	// The wedges must be erased after the children are drawn and before restore, so they
    	// remove row pixels from the layer before it is composited.
    	drawCircleTop(canvas);
    	drawCircleBottom(canvas);
    	
    	canvas.restore();
	}
	
	class AdapterDataSetObserver extends DataSetObserver {
		
		public AdapterDataSetObserver() {
			
		}

		@Override
		public void onChanged() {
			super.onChanged();

			// Any data change rebuilds every row through the position cache.
			layoutView();
		}

		@Override
		public void onInvalidated() {
			// Invalidation leaves the current rows in place.
			super.onInvalidated();
		}
	}

}
