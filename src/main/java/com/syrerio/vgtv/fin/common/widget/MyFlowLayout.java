/*
 * A ViewGroup that wraps its children into rows from left to right. It starts a new row when the
 * next child, with its margins, would pass the available width. setData turns strings into
 * clickable TextViews that report their text to the MarkInterface given to setInterface. onMeasure
 * sizes the group by that wrapping rule, and onLayout repeats it on the final width, filling
 * mAllViews and mLineHeight before placing each child. Every child must carry MarginLayoutParams,
 * because both passes cast to that type.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.MarkInterface;

import java.util.ArrayList;
import java.util.List;

public class MyFlowLayout extends ViewGroup {
	/**
	 * Rows from the last layout pass and their heights, matched by index across the two lists;
	 * both are rebuilt on every onLayout.
	 */
	private List<List<View>> mAllViews = new ArrayList<List<View>>();
	private List<Integer> mLineHeight = new ArrayList<Integer>();
	
	private MarkInterface markInterface;
	
	public MyFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFlowLayout(Context context) {
		super(context);
	}
	
	public void setInterface(MarkInterface interfaces){
		markInterface = interfaces;
	}
	
	public void setData(String[] name ,Context context,int txtWith ,int imgWith,int imgHeight,int popupWindow,int d,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
		createChild(name, context,txtWith,imgWith,imgHeight,popupWindow, d,paddingLeft,paddingTop,paddingRight,paddingBottom);
	}
	
	public void setData(List<String> name ,Context context,int txtWith ,int imgWith,int imgHeight,int popupWindow,int d,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
		// Copies the list into an array. A null list passes null on, and the for-each in
		// createChild then throws NullPointerException.
		String[] names = null;
		if(name != null){
			int nameSize = name.size();
		    names = new String[nameSize];
			for(int i = 0; i<nameSize ; i++){
				names[i] = name.get(i);
			}
		}
		setData(names, context, txtWith, imgWith, imgHeight, popupWindow, d, paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	private void createChild(final String[] name,Context context,final int txtWith ,int imgWidth,int imgHeight,int popupWindow,int d,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
		// Each string becomes one new child appended after any existing ones. Earlier children are
		// not removed, so repeated calls add more tags.
		for( String s : name){
			final TextView txt = new TextView(context);
			txt.setClickable(true);
			txt.setGravity(Gravity.CENTER);
			txt.setText(s);	
			// Text size is a fixed 38 px, while the padding and the 86-unit height are scaled by
			// Globals.gScreenScale.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
			txt.setPadding((int)(62 * Globals.gScreenScale),(int)(8 * Globals.gScreenScale),(int)(62 * Globals.gScreenScale),(int)(8 * Globals.gScreenScale));
			txt.setTextColor(getResources().getColorStateList(R.color.color_white));
			MarginLayoutParams margin = new MarginLayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int) (86 * Globals.gScreenScale));
			margin.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
			txt.setLayoutParams(margin);
			// markInterface is read when the tag is clicked, so setInterface may be called before
			// or after setData.
			final String itemString = s;
			txt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(markInterface != null){
						markInterface.markClick(itemString);
					}
				}
			});
			this.addView(txt);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get MarginLayoutParams, so the casts in onMeasure and
		// onLayout hold. Children added in code must bring their own, as createChild does.
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Each child is measured against the parent's specs, then its margins are added to get
			// the space it takes in a row.
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) childView
					.getLayoutParams();
			int childWidth = childView.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			int childHeight = childView.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;
			// Example: widthSize 500 and three children each 200 wide with margins give rows of
			// 400 and 200. The width is 400 and the height is the two row heights added. When
			// widthSize is 0, every child starts its own row.
			if (lineWidth + childWidth > widthSize) {
				width = Math.max(width, Math.max(lineWidth, childWidth));
				height += lineHeight;
				lineHeight = childHeight;
				lineWidth = childWidth;
			} else {
				lineHeight = Math.max(lineHeight, childHeight);
				lineWidth += childWidth;
			}
			// The last row is counted only here, after its final child. With no children, width
			// and height stay 0.
			if (i == childCount - 1) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
			}
		}
		// An exact spec wins. Otherwise, including AT_MOST, the wrapped size is used even when it
		// exceeds the given size.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
				: width, heightMode == MeasureSpec.EXACTLY ? heightSize
				: height);

	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mAllViews.clear();
		mLineHeight.clear();
		// Rows are rebuilt from the final width, so they match the measure pass only when the
		// group got the width it was measured against.
		int width = getWidth();
		int lineWidth = 0;
		int lineHeight = 0;
		int cCount = getChildCount();

		List<View> lineViews = new ArrayList<View>();
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// A child too wide for an empty row still closes that row first, leaving an empty
			// zero-height row before it.
			if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
				mLineHeight.add(lineHeight);
				mAllViews.add(lineViews);
				lineWidth = 0; 
				lineHeight = 0;
				lineViews = new ArrayList<View>();
			}
			lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
					+ lp.bottomMargin);
			lineViews.add(child);
		}
		mLineHeight.add(lineHeight);
		mAllViews.add(lineViews);

		// Placement starts at 0,0 and ignores the group's padding and the l and t arguments.
		int left = 0;
		int top = 0;
		int lineNums = mAllViews.size();
		for (int i = 0; i < lineNums; i++) {
			lineViews = mAllViews.get(i);
			lineHeight = mLineHeight.get(i);

			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
				// GONE children are skipped when placed, but their measured widths were still
				// counted when the rows were formed.
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();

				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();
				child.layout(lc, tc, rc, bc);

				left += child.getMeasuredWidth() + lp.rightMargin
						+ lp.leftMargin;
			}

			left = 0;
			top += lineHeight;
		}

	}

}
