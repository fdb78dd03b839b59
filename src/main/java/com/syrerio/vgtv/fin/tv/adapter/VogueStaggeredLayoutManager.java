/*
 * Lays out items in a staggered grid through StaggeredGridLayoutManager. After each layout pass
 * has placed the children, it asks every attached ContentViewHolder to update its own item layout.
 * That extra pass runs only once setRecyclerViewEx has supplied the RecyclerView, because the
 * holders are looked up through it. Without that call the manager lays out exactly like the stock
 * staggered grid.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class VogueStaggeredLayoutManager extends StaggeredGridLayoutManager {
	private static final String TAG = "VogueStaggeredLM";
	private int mChildPerLines;
	private int[] mMeasuredDimension = new int[2];
	private RecyclerView mRecyclerView = null;
	
	public VogueStaggeredLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
		mChildPerLines = spanCount;
	}
	
	/**
	 * This must be the RecyclerView this manager is attached to, since getChildViewHolder is
	 * called on it with this manager's own children.
	 */
	public void setRecyclerViewEx(RecyclerView rv) {
		mRecyclerView = rv;
	}
	
	//在child布局完毕后再修改一遍
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
		
		if (mRecyclerView != null) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				// Every holder in this view must be a ContentViewHolder, or this cast throws.
				// The holders are those of the attached children, whatever their adapter
				// positions. Those whose item has no layout params are skipped.
				ContentViewHolder holder = (ContentViewHolder)mRecyclerView.getChildViewHolder(getChildAt(i));
				if (holder != null) {
					// LayoutParams here is the inherited StaggeredGridLayoutManager.LayoutParams,
					// so a child carrying any other kind of params makes this cast throw.
					LayoutParams lp = (LayoutParams)holder.itemView.getLayoutParams();
					if (lp != null) {
						holder.updateItemLayout();
					}
				}
			}
		}
	}

	/**
	 * These overrides, like onMeasure and onFocusSearchFailed, only delegate to the superclass.
	 */
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
	}
	
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
			int heightSpec) {
		super.onMeasure(recycler, state, widthSpec, heightSpec);
	}

	/**
	 * Takes the view for a position from the recycler and measures it against the given specs. It
	 * writes the decorated width and height plus margins into measuredDimension[0] and [1], then
	 * hands the view back to the recycler.
	 */
	private void measureScrapChild(RecyclerView.Recycler recycler,
			int position,
			int widthSpec,
			int heightSpec,
			int[] measuredDimension) {

		View view = recycler.getViewForPosition(position);

		// For adding Item Decor Insets to view
		super.measureChildWithMargins(view, 0, 0);
		if (view != null) {
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view
					.getLayoutParams();
			int childWidthSpec = ViewGroup.getChildMeasureSpec(
					widthSpec,
					getPaddingLeft() + getPaddingRight()
					+ getDecoratedLeft(view)
					+ getDecoratedRight(view),
					p.width);
			int childHeightSpec = ViewGroup
					.getChildMeasureSpec(
							heightSpec,
							(this.getPaddingTop() + this
									.getPaddingBottom())
									+ getPaddingBottom()
									+ getDecoratedBottom(view),
									p.height);
			view.measure(childWidthSpec, childHeightSpec);

			// Get decorated measurements
			measuredDimension[0] = getDecoratedMeasuredWidth(view)
					+ p.leftMargin + p.rightMargin;
			measuredDimension[1] = getDecoratedMeasuredHeight(view)
					+ p.bottomMargin + p.topMargin;
			
			// Don't forget to recycle the view
			recycler.recycleView(view);
		}

	}

	@Override
	public View onFocusSearchFailed(View focused, int direction,
			RecyclerView.Recycler recycler, RecyclerView.State state) {
		return super.onFocusSearchFailed(focused, direction, recycler, state);
	}
}
