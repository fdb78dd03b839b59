/*
 * Arranges children in rows that wrap at this view's measured width, and setData fills it with
 * clickable text tags. onMeasure computes each child's left, top, right and bottom into children.
 * onLayout only copies those boxes by index, so layout relies on a measure pass having run for the
 * current set of children. Every child must carry MarginLayoutParams, which setData gives to each
 * tag it adds.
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

public class TagLayout extends ViewGroup {

	//这个集合存放的是每一个子孩子的位置
	private List<int[]> children = new ArrayList<int[]>();

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//先测量自身，后面换行判断要用到 getMeasuredWidth()
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		children.clear();
		//为每一个子view测量
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		//得到实际的孩子数量
		int childCount = getChildCount();
		//用来累加子孩子的宽度
		int childTotalWidth = 0;
		//用来累加子孩子的高度
		int childTotalHeight = 0;
		//累加每一行的最大高度
		int maxHeight = 0;
		//所有行中的最大宽度
		int maxWidth = 0;
		
		for (int i=0; i<childCount; i++) {
			//得到其中的子view
			View child = getChildAt(i);
			//得到子view的布局参数
			MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
			//开始给每一个孩子布局
			//第一种表现，没有超过父容器的最大宽度，排成一行
			//第二种表现，超过了父容器的宽度，排成每行多个
			
			//maxHeight 只是第一行的高度
			if (i == 0) {
				maxHeight = layoutParams.topMargin+child.getMeasuredHeight()+layoutParams.bottomMargin;
			}
			
			// At scale 1 with a measured width of 600 and 200-wide tags with 28 side margins, the
			// first tag sits at left 28 and the running width becomes 256. The second sits at 284
			// and the width becomes 512. The third would need 768, so it starts a row 118 lower
			// (32 + 86), at left 28, top 150.
			if (layoutParams.leftMargin+childTotalWidth+child.getMeasuredWidth()+layoutParams.rightMargin > getMeasuredWidth()) {
				childTotalHeight +=layoutParams.topMargin+child.getMeasuredHeight()+layoutParams.bottomMargin;
				maxHeight += layoutParams.topMargin+child.getMeasuredHeight()+layoutParams.bottomMargin;
				childTotalWidth = 0;
			}

			children.add(new int[]{layoutParams.leftMargin+childTotalWidth,
								   layoutParams.topMargin+childTotalHeight,
								   layoutParams.leftMargin+childTotalWidth+child.getMeasuredWidth(),
								   layoutParams.topMargin+childTotalHeight+child.getMeasuredHeight()});
			//累加子view的宽度
			childTotalWidth += layoutParams.leftMargin+child.getMeasuredWidth()+layoutParams.rightMargin;
			//存放得到父view的最大宽度
			if (childTotalWidth > maxWidth) {
				maxWidth = childTotalWidth;
			} 
		}
		
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		//EXACTLY 时使用父view给定的宽度
		//否则使用各行中最大的宽度
		if (modeWidth == MeasureSpec.EXACTLY) {
			modeWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			modeWidth = maxWidth;
		}
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		if (modeHeight == MeasureSpec.EXACTLY) {
			modeHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// The reported height is the first child's box plus one box per wrap; with no children
			// it is 0.
			modeHeight = maxHeight;
		}
		//保存当前view的测量大小
		setMeasuredDimension(modeWidth, modeHeight);
	}

	/**
	 * Appends one tag per string without removing existing children, and each click passes that
	 * tag's string to markInterface when it is non-null. Text size is 38 px, not scaled by
	 * gScreenScale, while padding, height and margins are.
	 */
	public void setData(Context context, String[] marks, MarkInterface markInterface) {
		for (int i = 0; i < marks.length; i++) {
			final String mark = marks[i];
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setText(mark);
			text.setTextColor(getResources().getColorStateList(
					R.color.color_white));
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38.0f);
			text.setPadding((int) (72 * Globals.gScreenScale),
					(int) (8 * Globals.gScreenScale),
					(int) (72 * Globals.gScreenScale),
					(int) (8 * Globals.gScreenScale));
			text.setBackgroundResource(R.drawable.shape_search_text);
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (86 * Globals.gScreenScale));
			layoutParams.setMargins((int) (28 * Globals.gScreenScale),
					(int) (32 * Globals.gScreenScale),
					(int) (28 * Globals.gScreenScale), 0);
			text.setLayoutParams(layoutParams);
			text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (markInterface != null) {
						markInterface.markClick(mark);
					}
				}
			});
			this.addView(text);
		}
	}
	
	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i=0; i<childCount; i++) {
			View child = getChildAt(i);
			//取出每个子view的布局位置（四个位置）利用前面得到的全局子view的位置
			int[] postion = children.get(i);
			child.layout(postion[0], postion[1], postion[2], postion[3]);
		}
	}

}
