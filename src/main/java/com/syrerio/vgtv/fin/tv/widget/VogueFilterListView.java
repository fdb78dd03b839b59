/*
 * Shows one filter group: a focusable title followed by a horizontally scrolling row of tag views
 * produced by a BaseAdapter. mCurrentSelection records which element carries the selected state:
 * -1 for the title, a child index for a tag, and -2 after reset for none. setAdapter registers a
 * DataSetObserver, and each change notification rebuilds the row, reusing each position's earlier
 * view through a soft-reference cache. Focus on the title reports the group's index through
 * OnTitleClickListener and records a stat event; tag views get no listeners here.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;

import java.lang.ref.SoftReference;

/**
 * @title 筛选列表控件
 * 
 * 
 */
public class VogueFilterListView extends RelativeLayout {
	private static final String TAG = "VogueFilterListView";

	private static final int TITLE_LEFT_MARGIN = (int) (36 * Globals.gScreenScale);

	private static final int TEXT_HORIZONTAL_MARGIN = (int) (32 * Globals.gScreenScale);

	private static final int TEXT_VERTICAL_MARGIN = (int) (2 * Globals.gScreenScale);
	
	private static final int LIST_LEFT_MARGIN = (int) (77 * Globals.gScreenScale);
	
	private static final int LIST_HORIZONTAL_SPACING = (int) (77 * Globals.gScreenScale);

	private static final float TEXT_SIZE = 30 * Globals.gScreenScale;
	
	/**
	 * The title's id, so that the scroller can be laid out RIGHT_OF it.
	 */
	private static final int TAG_TEXT_ID = 3240;

	private TextView mTitleText = null;

	private HorizontalScrollView mScroller = null;

	private LinearLayout mContainer = null;

	private BaseAdapter mAdapter = null;

	private AdapterDataSetObserver mDataSetObserver = null;

	private OnTitleClickListener mOnTitleClickListener = null;

	/**
	 * The initial -1 matches the title, which initView marks selected.
	 */
	private int mCurrentSelection = -1;
	
	/**
	 * This group's index among several, passed back through onTitleClick.
	 */
	private int mIndexOfList = 0;

	public VogueFilterListView(Context context) {
		super(context);
		initView();
	}

	public VogueFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VogueFilterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public VogueFilterListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	/**
	 * @title 设置tag 点击事件
	 * @param l
	 * 
	 */
	public void setOnTitleClickListener(OnTitleClickListener l) {
		mOnTitleClickListener = l;
	}
	
	/**
	 * @title 设置本组列表的index
	 * @param index
	 * 
	 */
	public void setIndexOfList(int index) {
	    mIndexOfList = index;
	}

	/**
	 * @title 恢复标签状态为未选择
	 * 
	 */
	public void reset() {
		// Clears whichever element is selected. The -2 then means neither, so setFocus2SelectedTag
		// falls back to the title, and the next setItemSelection clears nothing because
		// getChildAt(-2) returns null.
		if (mCurrentSelection < 0) {
			if (mTitleText != null) {
				mTitleText.setSelected(false);
			}
		} else {
			if (mContainer != null) {
				View childView = mContainer.getChildAt(mCurrentSelection);
				if (childView != null) {
				    childView.setSelected(false);
				}
			}
		}

		mCurrentSelection = -2;
	}

	public void setTitleFocus() {
		if (mTitleText != null) {
			mTitleText.requestFocus();
		}
	}

	public void setFocus2SelectedTag() {
		// Any negative value, -1 or the -2 left by reset, focuses the title, and that fires the
		// title's focus listener.
		if (mCurrentSelection < 0) {
			setTitleFocus();
		} else {
			if (mContainer != null) {
				View childView = mContainer.getChildAt(mCurrentSelection);
				if (childView != null) {
					childView.requestFocus();
				}
			}
		}
	}

	/**
	 * @title 设置适配器
	 * @param adapter
	 * 
	 */
	public void setAdapter(BaseAdapter adapter) {
		// One observer is created and reused across adapters.
		if (mDataSetObserver == null) {
			mDataSetObserver = new AdapterDataSetObserver();
		}

		if (mAdapter != null) {
			// Detaches from the old adapter first, so its later changes stop rebuilding this row.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}

		layoutView();
	}

	/**
	 * @title 设置标题
	 * @param title
	 * 
	 */
	public void setTitle(String title) {
		if (mTitleText != null) {
			if (!TextUtils.isEmpty(title)) {
				mTitleText.setText(title);
			} else {
				mTitleText.setText("");
			}
		}
	}

	/**
	 * @title 设置当前选中index
	 * @param position
	 * 
	 */
	public void setItemSelection(int position) {
		Log.d(TAG, "setItemSelection: position=" + position + ", mCurrentSelection=" + mCurrentSelection);
		// Marks the new element before clearing the old one; going from -1 to 3, tag 3 is selected
		// and then the title is cleared. An index with no child is skipped.
		if (mCurrentSelection != position) {
			if (position != -1) {
				if (mContainer != null) {
					View childView = mContainer.getChildAt(position);
					if (childView != null) {
					    childView.setSelected(true);
					}
				}
			} else {
				if (mTitleText != null) {
					mTitleText.setSelected(true);
				}
			}

			if (mCurrentSelection != -1) {
				if (mContainer != null) {
					View childView = mContainer.getChildAt(mCurrentSelection);
					if (childView != null) {
					    childView.setSelected(false);
					}
				}
			} else {
				if (mTitleText != null) {
					mTitleText.setSelected(false);
				}
			}

			mCurrentSelection = position;
		}
	}

	private void initView() {
		if (mTitleText == null) {
			mTitleText = new TextView(getContext());
			mTitleText.setId(TAG_TEXT_ID);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = TITLE_LEFT_MARGIN;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			mTitleText.setPadding(TEXT_HORIZONTAL_MARGIN, 0, TEXT_HORIZONTAL_MARGIN, TEXT_VERTICAL_MARGIN);
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
			mTitleText.setTextColor(getContext().getResources().getColorStateList(R.color.selector_filter_tag_text_color_tv));
			mTitleText.setBackgroundResource(R.drawable.selector_filter_tag_frame_tv);
			mTitleText.setSingleLine();
			mTitleText.setGravity(Gravity.CENTER);
			mTitleText.setFocusable(true);
			mTitleText.setFocusableInTouchMode(true);
			mTitleText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus, not a click, counts as a title click here.
					if (hasFocus) {
						if (mOnTitleClickListener != null) {
							mOnTitleClickListener.onTitleClick(mIndexOfList);
						}
						UserBehaviorStatUtils.sendTvHomeFilterTagClick(mTitleText.getText().toString());
					}
				}
			});
			mTitleText.setClickable(true);
			mTitleText.setSelected(true);
			addView(mTitleText, params);
		}

		// The scroller fills the space right of the title, and the container wraps its content so
		// the tags can scroll.
		if (mContainer == null && mScroller == null) {
		    mScroller = new HorizontalScrollView(getContext());
			LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollParams.leftMargin = LIST_LEFT_MARGIN;
			scrollParams.addRule(RelativeLayout.RIGHT_OF, TAG_TEXT_ID);
			addView(mScroller, scrollParams);
			mScroller.setHorizontalScrollBarEnabled(false);

			mContainer = new LinearLayout(getContext());
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			mContainer.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams ctnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mScroller.addView(mContainer, ctnParams);
		}
	}

	private void layoutView() {
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			// An empty adapter leaves the existing tags in place. Otherwise all children are
			// detached first, which also lets cached views be added again without an existing
			// parent.
			if (count > 0) {
				mContainer.removeAllViews();
				addChildViews();
			}
		}
	}
	
	private void addChildViews() {
		if (mAdapter != null) {
	        int count = mAdapter.getCount();
	        for (int i = 0; i < count; i++) {
	              View view = getView(i);
	              if (view != null) {
	                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                                                                                     LayoutParams.WRAP_CONTENT,
	                                                                                     LayoutParams.WRAP_CONTENT);
	                  // Spacing goes only between tags: at scale 1, each tag after the first
	                  // starts 77 px after the previous one's end.
	                  if (i > 0) {
	                      params.leftMargin = LIST_HORIZONTAL_SPACING;
	                  }
	                  mContainer.addView(view, params);
	              }
	        }
		}
	}
	
    /**
     * A cached view is passed to the adapter as convertView. The cache is written only on a miss,
     * so on a hit the old entry stays even if the adapter returns a different view.
     */
    private View getView(int position) {
        View cachedView = getCachedView(position);
        View view = cachedView;
        boolean isCached = (cachedView != null);
        if (mAdapter != null) {
            view = mAdapter.getView(position, cachedView, this);
        }
        if (!isCached) {
            setCacheView(position, view);
        }
        return view;
    }
	
    /**
     * Soft references let the cached views be reclaimed; getCachedView then returns null, and the
     * next getView stores the fresh view.
     */
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if (view != null) {
            SoftReference<View> item = new SoftReference<View>(view);
            mRecycler.put(position, item);
        }

    }
    
	SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
	private View getCachedView(int position) {
        if (mRecycler != null && mRecycler.get(position) != null) {
            return mRecycler.get(position).get();
        }
        return null;

    }

	class AdapterDataSetObserver extends DataSetObserver {

		public AdapterDataSetObserver() {
			super();
		}

		/**
		 * Each change rebuilds the whole row; invalidation does nothing beyond the base call.
		 */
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

	public interface OnTitleClickListener {
		public void onTitleClick(int index);
	}

}
