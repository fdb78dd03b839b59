/*
 * Shows playback records as up to three sections of four-column grids inside one scroll view,
 * switching to an empty image when there is nothing to show. Each section has its own grid, label
 * and dot, filled from the adapter according to each item's view type. The adapter's change
 * notifications rebuild every grid. D-pad handling decides where focus may move at the edges of
 * and between the grids. mKeyDownTime links a consumed key press to its release. Focus saved when
 * Enter is pressed is restored by resumeFocus, and a pending first-item focus is applied by
 * onLayout.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.adapter.VoguePlaybackRecordListAdapter;

import java.lang.ref.SoftReference;

public class VogueRecordsListView extends RelativeLayout {
	private final static String TAG = "VogueRecordsListView";

	/**
	 * Sizes are scaled by Globals.gScreenScale once, when the class loads, and the int cast
	 * truncates: with a scale of 1.5 this is 30 pixels.
	 */
	private final static int DOT_WIDTH_HEIGHT = (int) (20 * Globals.gScreenScale);
	private final static int DIVIDER_LEFT_MARGIN = (int) (9 * Globals.gScreenScale);
	private final static int LABEL_LEFT_MARGIN = (int) (19 * Globals.gScreenScale);
	private final static int GRID_LEFT_MARGIN = (int) (32 * Globals.gScreenScale);
	private final static int EMPTY_WIDTH = (int) (352 * Globals.gScreenScale);
	private final static int EMPTY_HEIGHT = (int) (260 * Globals.gScreenScale);
	private final static int EMPTY_LEFT_MARGIN = (int) (520 * Globals.gScreenScale);
	private final static int EMPTY_TOP_MARGIN = (int) (209 * Globals.gScreenScale);
	private final static int ITEM_VERTICAL_MARGIN = (int) (20 * Globals.gScreenScale);
	private final static int ITEM_HORIZONTAL_MARGIN = (int) (16 * Globals.gScreenScale);
	private final static int CONTAINER_VERTICAL_MARGIN = (int) (41 * Globals.gScreenScale);
	/**
	 * Already in pixels, which is why it is applied with COMPLEX_UNIT_PX rather than as sp.
	 */
	private final static float LABEL_TEXT_SIZE = 28 * Globals.gScreenScale; 
	
	/**
	 * The only call in this class passes 1, when an UP press made at the top edge is released.
	 */
	public interface OnFocusChangedListener {
		public void onFocusChanged(int direction);
	}

	private ScrollView mScrollView = null;
	private ImageView mEmptyImage = null;
	private GridLayout mThisWeekGrid = null;
	private GridLayout mLastWeekGrid = null;
	private GridLayout mLongAgoGrid = null;
	private AdapterDataSetObserver mDataSetObserver = null;
	private VoguePlaybackRecordListAdapter mAdapter = null;
	/**
	 * Set when Enter or D-pad center is pressed, and restored and then cleared by resumeFocus.
	 */
	private GridLayout mFocusedGrid = null;
	/**
	 * -1 means no pending request; 0 asks initFocus to focus the first item of the first non-empty
	 * grid.
	 */
	private int mInitFocus = -1;
	private int mFocusedPosition = -1;
	/**
	 * Down time of a press that was consumed on ACTION_DOWN. A release with the same down time
	 * belongs to that press, and 0 means none is pending.
	 */
	private long mKeyDownTime = 0;
	
	/**
	 * Keys 0, 1 and 2 hold the this-week, last-week and long-ago grids, in append order;
	 * isNextGridExist depends on this order.
	 */
	SparseArray<GridLayout> mGrids = null;
	/**
	 * Keyed by adapter position. Soft references let the garbage collector reclaim item views, in
	 * which case the adapter builds a new view.
	 */
	SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
	/**
	 * Holds four dots. Index 3 is the bottom dot, which layoutView never hides.
	 */
	SparseArray<ImageView> mDots = null;
	SparseArray<TextView> mLabels = null;

	private OnFocusChangedListener mOnFocusChangedListener = null;

	/**
	 * Does not call initView, so the scroll view and grids stay null and layoutView can only
	 * toggle visibility through null checks.
	 */
	public VogueRecordsListView(Context context) {
		super(context);
	}
	
	public VogueRecordsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public VogueRecordsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public VogueRecordsListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}
	
	/**
	 * Stops adapter notifications before clearing the grids. Without the unregister, a later
	 * change could rebuild grids that are already released. Clears mRecycler but does not null it.
	 */
	public void destroyView() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mAdapter = null;
		}
		
		if (mThisWeekGrid != null) {
			mThisWeekGrid.removeAllViews();
			mThisWeekGrid = null;
		}
		
		if (mLastWeekGrid != null) {
            mLastWeekGrid.removeAllViews();
            mLastWeekGrid = null;
        }
		
		if (mLongAgoGrid != null) {
            mLongAgoGrid.removeAllViews();
            mLongAgoGrid = null;
        }
		
		if (mGrids != null) {
			mGrids.clear();
            mGrids = null;
		}
		
		if (mRecycler != null) {
			mRecycler.clear();
		}
	}
	
	/**
	 * Creates the observer once and reuses it. It is moved from the old adapter to the new one so
	 * that only the current adapter triggers rebuilds. The rebuild runs immediately, and a null
	 * adapter shows the empty view.
	 */
	public void setAdapter(VoguePlaybackRecordListAdapter adapter) {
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
	
	public void setOnFocusChangedListener(OnFocusChangedListener listener) {
		mOnFocusChangedListener = listener;
	}
	
	/**
	 * Only arms the request; the focus is applied on the next onLayout pass whose bounds did not
	 * change.
	 */
	public void initLayoutFocus() {
		mInitFocus = 0;
	}
	
	public void setFirstItemFocus() {
		mInitFocus = 0;
		initFocus();
	}
	
	/**
	 * Saved state is cleared only when the saved child still exists, so a rebuilt grid with fewer
	 * children keeps the request for a later call.
	 */
	public void resumeFocus() {
		if (mFocusedGrid != null && mFocusedPosition >= 0) {
			View child = mFocusedGrid.getChildAt(mFocusedPosition);
			if (child != null) {
				child.requestFocus();
				mFocusedPosition = -1;
				mFocusedGrid = null;
			}
		}
	}
	
	public void setEmptyView(ImageView view) {
        mEmptyImage = view;
    }
	
	/**
	 * True for the last item of the grid or any item in its last column. With 4 columns this
	 * covers positions 3 and 7, and position 5 when the grid has 6 items.
	 */
	public boolean isRightEdge() {
	    GridLayout targetGrid = getFocusedGrid();
	    if (targetGrid != null) {
	        int position = getFocusedChildPosition(targetGrid);
	        int count = targetGrid.getChildCount();
	        int columnNum = targetGrid.getColumnCount();
	        Log.d(TAG, "isRightEdge: count=" + count + ", columnNum=" + columnNum + ", position=" + position);
	        return (position == count - 1 || position%columnNum == columnNum -1);
	    }
	    
	    return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// A LEFT press in column 0 is consumed on both down and up, so focus cannot leave the
			// grid sideways.
			if (isLeftEdge()) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// An UP press at the top edge is consumed; its release notifies the listener
			if(event.getAction() == KeyEvent.ACTION_DOWN && isTopEdge()) {
				mKeyDownTime = event.getDownTime();
				return true;
			}
			
			// A release with no matching consumed press means focus already moved on the down
			// event. If it landed on the top row, the list is scrolled back to its start.
			if (event.getAction() == KeyEvent.ACTION_UP) {
			  if (mKeyDownTime == event.getDownTime()) {
			      mKeyDownTime = 0;
			      if (mOnFocusChangedListener != null) {
		                mOnFocusChangedListener.onFocusChanged(1);
		            }
			      
			      return true;
			  }

			  if (isTopEdge()) {
			      scroll2Top();
			  }
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// The last row with no later non-empty grid consumes DOWN, so focus stays put.
			if (isBottomEdge()) {
				return true;
			}
			
			// DOWN events never reach super.dispatchKeyEvent, so children do not receive them. A
			// false result leaves the event unconsumed here.
			return changeFocusIfLastLine(event);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Recorded on press, before the click is handled, so resumeFocus can later return
				// focus to the same item.
				mFocusedGrid = getFocusedGrid();
				if (mFocusedGrid != null) {
					mFocusedPosition = getFocusedChildPosition(mFocusedGrid);
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.d(TAG, "onLayout: changed=" + changed + ", l=" + l + ", t=" + t + ", r=" + r + ", b=" + b);
		// The pending first-item focus is applied only on passes where the bounds did not change.
		if (!changed) {
			initFocus();
		}
	}
	
	private void initFocus() {
		// The flag is cleared before the grid lookup, so a request made while every grid is empty
		// is dropped, not retried.
		if (mInitFocus > -1) {
			mInitFocus = -1;
			GridLayout grid = getFirstGrid();
			if (grid != null) {
				View childView = grid.getChildAt(0);
				if (childView != null) {
					childView.requestFocus();
				}
			}
		}
	}
	
	/**
	 * Returns the first grid, in display order, that has any children, or null when all three are
	 * empty.
	 */
	private GridLayout getFirstGrid() {
		if (mThisWeekGrid != null && mThisWeekGrid.getChildCount() > 0) {
			return mThisWeekGrid;
		} else if (mLastWeekGrid != null && mLastWeekGrid.getChildCount() > 0) {
			return mLastWeekGrid;
		} else if(mLongAgoGrid != null && mLongAgoGrid.getChildCount() > 0) {
			return mLongAgoGrid;
		}
		
		return null;
	}
	
	/**
	 * True only inside the first non-empty grid, when the focused index is below the column count,
	 * that is, on its first row.
	 */
	private boolean isTopEdge() {
		GridLayout grid = getFirstGrid();
		if (grid != null && grid.hasFocus()) {
			int position = getFocusedChildPosition(grid);
			int columnNum = grid.getColumnCount();
			return (position < columnNum);
		}
		
		return false;
	}
	
	/**
	 * With 4 columns and 6 items, lastLineId is 5/4 = 1. Positions 4 and 5 are then bottom-edge
	 * only if no later grid has items, because otherwise DOWN should move into that grid.
	 */
	private boolean isBottomEdge() {
		GridLayout grid = getFocusedGrid();
		if (grid == null) {
			return false;
		}
		int position = getFocusedChildPosition(grid);
		int count = grid.getChildCount();
		int columnNum = grid.getColumnCount();
		int lineId = position/columnNum;
		int lastLineId = (count-1)/columnNum;
		Log.d(TAG, "isBottomEdge: position=" + position + ", focusedLine=" + lineId + ", totalLine=" + lastLineId);
		if (lineId == lastLineId && !isNextGridExist(grid)) {
			return true;
		}
		
		return false;
	}
	
	// True when the focused item is on the last full line and nothing lies directly below it
	private boolean isFocusRevertSecondLine() {
		GridLayout grid = getFocusedGrid();
		if (grid == null) {
			return false;
		}
		int position = getFocusedChildPosition(grid);
		int count = grid.getChildCount();
		int columnNum = grid.getColumnCount();
		int lineId = position/columnNum;
		// With 4 columns and 6 items lastLineNo is 1, and only positions 2 and 3 qualify, since 0
		// and 1 have an item below. With 8 items no position qualifies, since the last row is full.
		int lastLineNo = (count-1)/columnNum;
		Log.d(TAG, "isFocusRevertSecondLine: position=" + position + ", count=" + count + ", columnNum=" + columnNum);
		if (lineId == lastLineNo -1 && position + columnNum >= count) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Handles a DOWN press on an item with nothing directly below it. The press is consumed on
	 * ACTION_DOWN and its time recorded. The matching ACTION_UP then moves focus to the last line.
	 * Both events re-check the position, which has not changed because the down event was
	 * consumed.
	 */
	private boolean changeFocusIfLastLine(KeyEvent event) {
		final int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (action == KeyEvent.ACTION_DOWN) {
				if (isFocusRevertSecondLine()) {
					mKeyDownTime = event.getDownTime();
					return true;
				}
			} else if (action == KeyEvent.ACTION_UP) {
				if (isFocusRevertSecondLine()) {
					if (mKeyDownTime == event.getDownTime()) {
						mKeyDownTime = 0;
						changeFocusToLastLine();
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Jumps to the first item of the incomplete last line: with 6 items and 4 columns that is
	 * child 6 - 2 = 4.
	 */
	private void changeFocusToLastLine() {
		GridLayout grid = getFocusedGrid();
		int count = grid.getChildCount();
		int columnNum = grid.getColumnCount();
		// When the last line is full the index equals count, getChildAt returns null and nothing
		// is focused.
		View view = grid.getChildAt(count - count%columnNum);
		if (view != null) {
			view.requestFocus();
		}
	}
	
	/**
	 * Checks the grids after this one, up to key 2, and stops at the first with children.
	 * indexOfValue matches by identity. The last grid never runs the loop and yields false.
	 */
	private boolean isNextGridExist(GridLayout grid) {
		boolean result = false;
		
		if (grid != null) {
			int index = mGrids.indexOfValue(grid);
			Log.d(TAG, "isNextGridExist: index=" + index);
			for (int i = index+1; i <= 2; i++) {
				GridLayout next = mGrids.get(i);
				result = (next.getChildCount() > 0);
				Log.d(TAG, "isNextGridExist: next=" + next + ", res=" + result);
				if (result) {
					break;
				}
			}
		}
		return result;
	}
	
	private void scroll2Top() {
        int scrollY = mScrollView.getScrollY();
        Log.d(TAG, "scroll2Top: scrollY=" + scrollY);
        if (scrollY > 0) {
            // Posted to the scroll view's queue, so the smooth scroll starts after the current key
            // event finishes dispatching.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }
	
	private boolean isLeftEdge() {
		GridLayout grid = getFocusedGrid();
		return isGridLeftEdgeFocused(grid);
	}
	
	private GridLayout getFocusedGrid() {
		if (mThisWeekGrid != null && mThisWeekGrid.hasFocus()) {
			return mThisWeekGrid;
		} else if (mLastWeekGrid != null && mLastWeekGrid.hasFocus()) {
			return mLastWeekGrid;
		} else if (mLongAgoGrid != null && mLongAgoGrid.hasFocus()) {
			return mLongAgoGrid;
		} else {
			return null;
		}
	}
	
	/**
	 * True when the focused index is a multiple of the column count, such as 0, 4 or 8 with 4
	 * columns. False for a null or empty grid.
	 */
	private boolean isGridLeftEdgeFocused(GridLayout grid) {
		boolean result = false;
		
		if (grid != null && grid.getChildCount() > 0) {
			int columnNum = grid.getColumnCount();
			
			int position = getFocusedChildPosition(grid);
			if (position%columnNum == 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Uses hasFocus, so a child counts when focus is on one of its descendants. Returns -1 when no
	 * child holds focus.
	 */
	private int getFocusedChildPosition(GridLayout grid) {
		int position = -1;
		if (grid != null) {
			int count = grid.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = grid.getChildAt(i);
				if (childView != null && childView.hasFocus()) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * Every grid is emptied before it is refilled, so repeated change notifications do not
	 * duplicate items. A section with no rows hides its label and dot, and the index passed to get
	 * matches the grid's key in mGrids. With a null adapter the grids are left untouched and only
	 * the empty view is shown.
	 */
	private void layoutView() {
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			int thisWeekCnt = getRowCount(mAdapter.getThisWeekCount());
			int lastWeekCnt = getRowCount(mAdapter.getLastWeekCount());
			int longAgoCnt = getRowCount(mAdapter.getLongAgoCount());
			Log.d(TAG, "layoutView: count=" + count 
					 + ", thisWeekRowCount=" + thisWeekCnt
                     + ", lastWeekRowCount=" + lastWeekCnt 
                     + ", longAgoRowCount=" + longAgoCnt);
			if (mThisWeekGrid  != null) {
				mThisWeekGrid.removeAllViews();
				if (thisWeekCnt > 0) {
					// The row count is set before addChildViews adds children to the grid.
					mThisWeekGrid.setRowCount(thisWeekCnt);
					if (mLabels != null) {
						mLabels.get(0).setVisibility(View.VISIBLE);
					}
					
					if (mDots != null) {
						mDots.get(0).setVisibility(View.VISIBLE);
					}
				} else {
					if (mLabels != null) {
						mLabels.get(0).setVisibility(View.GONE);
					}
					
					if (mDots != null) {
						mDots.get(0).setVisibility(View.GONE);
					}
				}
			}
			
			if (mLastWeekGrid != null) {
                mLastWeekGrid.removeAllViews();
                if (lastWeekCnt > 0) {
                	mLastWeekGrid.setRowCount(lastWeekCnt);
                	if (mLabels != null) {
                		mLabels.get(1).setVisibility(View.VISIBLE);
                	}
                	
                	if (mDots != null) {
        				mDots.get(1).setVisibility(View.VISIBLE);
        			}
                } else {
                	if (mLabels != null) {
                		mLabels.get(1).setVisibility(View.GONE);
                	}
                	
                	if (mDots != null) {
        				mDots.get(1).setVisibility(View.GONE);
        			}
                }
            }
			
			if (mLongAgoGrid != null) {
                mLongAgoGrid.removeAllViews();
                if (longAgoCnt > 0) {
                	mLongAgoGrid.setRowCount(longAgoCnt);
                	if (mLabels != null) {
                		mLabels.get(2).setVisibility(View.VISIBLE);
                	}
                	
                	if (mDots != null) {
        				mDots.get(2).setVisibility(View.VISIBLE);
        			}
                } else {
                	if (mLabels != null) {
                		mLabels.get(2).setVisibility(View.GONE);
                	}
                	
                	if (mDots != null) {
        				mDots.get(2).setVisibility(View.GONE);
        			}
                }
            }
			
			// Uses the adapter's total count, not the per-section sums, to choose between the
			// items and the empty image.
			if (count > 0) {
				showEmptyView(false);
				addChildViews();
			} else {
				showEmptyView(true);
			} 
		} else {
			showEmptyView(true);
		}
	}
	
	/**
	 * Ceiling of num/4, since rows hold four items: 9 gives 3, 4 gives 1, and zero or negative
	 * gives 0.
	 */
	private int getRowCount(int num) {
		return (num > 0) ? (int) Math.ceil(num/(float)4) : 0;
	}
	
	/**
	 * Swaps the scroll view and the optional empty image. Does nothing before initView has created
	 * the scroll view.
	 */
	private void showEmptyView(boolean show) {
        if (mScrollView != null) {
            if (show) {
                if (mEmptyImage != null) {
                    mEmptyImage.setVisibility(View.VISIBLE);
                }
                mScrollView.setVisibility(View.GONE);
            } else {
                if (mEmptyImage != null) {
                    mEmptyImage.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }
	
	/**
	 * Walks all adapter positions in order and sends each view to the grid for its view type. Row
	 * and column come from that type's running count, not from the position, so items of one type
	 * need not be adjacent. For example, the sixth type-1 item (lastWeekCount 5) lands at row 1,
	 * column 1 and gets both margins.
	 */
	private void addChildViews() {
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			int thisWeekCount = 0;
			int lastWeekCount = 0;
			int longAgoCount = 0;
			int rowNum = 0;
			int columnNum = 0;
			
			for (int i = 0; i < count; i++) {
				int type = mAdapter.getItemViewType(i);
				View view = getView(i);
				GridLayout grid = null;
				if (view != null) {
					// Fresh params start with zero margins, so only items after the first row or
					// column get spacing. This keeps the grid flush with its left and top edges.
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
					lp.width = LayoutParams.WRAP_CONTENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					if (type == 0) {
                    	rowNum = thisWeekCount/4;
                    	columnNum = thisWeekCount%4;
                    	grid = mThisWeekGrid;
                    	thisWeekCount++;
                    } else if (type == 1) {
                    	rowNum = lastWeekCount/4;
                    	columnNum = lastWeekCount%4;
                    	grid = mLastWeekGrid;
                    	lastWeekCount++;
                    } else if (type == 2) {
                    	rowNum = longAgoCount/4;
                    	columnNum = longAgoCount%4;
                    	grid = mLongAgoGrid;
                    	longAgoCount++;
                    }
					
					if (rowNum > 0) {
						lp.topMargin = ITEM_VERTICAL_MARGIN;
					}
					
					if (columnNum > 0) {
						lp.leftMargin = ITEM_HORIZONTAL_MARGIN;
					}
					
					if (grid != null) {
						grid.addView(view, lp);
					}
				}
			}
		}
	}
	
	/**
	 * Guarded so inflation happens once. The dots, labels and grids are appended in order, which
	 * gives the fixed indices that layoutView and isNextGridExist use. These setup calls must
	 * therefore stay in this order.
	 */
	private void initView() {
		if (mScrollView == null) {
			mScrollView = (ScrollView) View.inflate(getContext(), R.layout.layout_playback_records_list, null);
			mScrollView.setVerticalScrollBarEnabled(false);
			
			mDots = new SparseArray<ImageView>();
			initDotLayoutParams(R.id.this_week_dot_image_id);
			initDotLayoutParams(R.id.last_week_dot_image_id);
			initDotLayoutParams(R.id.long_ago_dot_image_id);
			initDotLayoutParams(R.id.bottom_dot_image_id);
			
			initDividerLayoutParams(R.id.this_week_divider_id);
			initDividerLayoutParams(R.id.last_week_divider_id);
			initDividerLayoutParams(R.id.long_ago_divider_id);
			
			mLabels = new SparseArray<TextView>();
			initTextLayoutParams(R.id.this_week_label_id);
			initTextLayoutParams(R.id.last_week_label_id);
			initTextLayoutParams(R.id.long_ago_label_id);
			initGridLayoutParams();
			
			addView(mScrollView);
			initEmptyImage();
		}
	}
	
	private void initEmptyImage() {
	}
	
	private void initContainerLayoutParams(int id) {
		RelativeLayout container = (RelativeLayout) mScrollView.findViewById(id);
		RelativeLayout.LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.topMargin = CONTAINER_VERTICAL_MARGIN;
		container.setLayoutParams(lp);
	}
	
	/**
	 * Makes the dot square at the scaled size and stores it at the next free index.
	 */
	private void initDotLayoutParams(int id) {
		ImageView img = (ImageView) mScrollView.findViewById(id);
		RelativeLayout.LayoutParams lp = (LayoutParams) img.getLayoutParams();
		lp.width = DOT_WIDTH_HEIGHT;
    	lp.height = DOT_WIDTH_HEIGHT;
    	img.setLayoutParams(lp);
    	mDots.append(mDots.size(), img);
	}
	
	private void initDividerLayoutParams(int id) {
		ImageView img = (ImageView) mScrollView.findViewById(id);
		RelativeLayout.LayoutParams lp = (LayoutParams) img.getLayoutParams();
		lp.leftMargin = DIVIDER_LEFT_MARGIN;
		img.setLayoutParams(lp);
	}
	
	/**
	 * Applies the scaled margin and pixel text size, then stores the label at the next free index:
	 * 0, 1 or 2.
	 */
	private void initTextLayoutParams(int id) {
		TextView text = (TextView) mScrollView.findViewById(id);
		RelativeLayout.LayoutParams lp = (LayoutParams) text.getLayoutParams();
		lp.leftMargin = LABEL_LEFT_MARGIN;
		text.setLayoutParams(lp);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_TEXT_SIZE);
		mLabels.append(mLabels.size(), text);
	}
	
	/**
	 * Every grid shares the same scaled left margin. Each grid's key in mGrids comes from the
	 * current size, so they become 0, 1 and 2.
	 */
	private void initGridLayoutParams() {
		mGrids = new SparseArray<GridLayout>();
		mThisWeekGrid = (GridLayout) mScrollView.findViewById(R.id.this_week_grid_id);
		RelativeLayout.LayoutParams lp = (LayoutParams) mThisWeekGrid.getLayoutParams();
		lp.leftMargin = GRID_LEFT_MARGIN;
		mThisWeekGrid.setLayoutParams(lp);
		mGrids.append(mGrids.size(), mThisWeekGrid);
		
		mLastWeekGrid = (GridLayout) mScrollView.findViewById(R.id.last_week_grid_id);
		lp = (LayoutParams) mLastWeekGrid.getLayoutParams();
		lp.leftMargin = GRID_LEFT_MARGIN;
		mLastWeekGrid.setLayoutParams(lp);
		mGrids.append(mGrids.size(), mLastWeekGrid);
		
		mLongAgoGrid = (GridLayout) mScrollView.findViewById(R.id.long_ago_grid_id);
		lp = (LayoutParams) mLongAgoGrid.getLayoutParams();
		lp.leftMargin = GRID_LEFT_MARGIN;
		mLongAgoGrid.setLayoutParams(lp);
		mGrids.append(mGrids.size(), mLongAgoGrid);
	}
	
	/**
	 * Passes any cached view to the adapter as the view to reuse. Because layoutView removes all
	 * grid children first, a reused view has no parent when it is added again. Only a position
	 * with no cached view gets a new cache entry, so when the adapter returns a different view the
	 * entry keeps the old one.
	 */
	private View getView(int position) {
		View cachedView = getCachedView(position);
		boolean cachedViewInRecyclerPool = false;
		if (cachedView != null) {
			cachedViewInRecyclerPool = true;
		}
		
		if (mAdapter != null) {
			cachedView = mAdapter.getView(position, cachedView, this);
		}
		
		if (!cachedViewInRecyclerPool) {
			setCacheView(position, cachedView);
		}
		
		return cachedView;
	}
	
	/**
	 * Recreates the map if it is missing and skips null views, so a null from the adapter leaves
	 * no entry.
	 */
	private void setCacheView(int position, View view) {
		if (mRecycler == null) {
			mRecycler = new SparseArray<SoftReference<View>>();
		}
		
		if (view != null) {
			SoftReference<View> referenceView = new SoftReference<View>(view);
			mRecycler.put(position, referenceView);
		}
	}
	
	/**
	 * Returns null both when no entry exists and when the soft reference has been cleared.
	 */
	private View getCachedView(int position) {
		if (mRecycler != null) {
			SoftReference<View> referenceView = mRecycler.get(position);
			if (referenceView != null) {
				return referenceView.get();
			} 
		} 
		
		return null;
	}
	
	/**
	 * A change rebuilds every grid from the adapter. An invalidation leaves the current grids as
	 * they are.
	 */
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
