/*
 * A RecyclerView that swallows left and right D-pad key events once the focused child already
 * touches the matching edge, so focus stays inside the list instead of jumping to a neighbouring
 * view. dispatchKeyEvent asks canSroll. For left, canSroll checks whether the focused child's left
 * is at or below zero. For right, it compares the focused child's right with the right of the
 * layout manager's last attached child. Every other key goes straight to the normal RecyclerView
 * handling.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class VogueRecyclerView extends RecyclerView {

    private static final String TAG = "VogueRecyclerView";

    /**
     * Value set by setLayoutPosition; it is read only in log messages here.
     */
    private int mLayoutPosition = 0;

    public VogueRecyclerView(Context context) {
        super(context);
    }

    public VogueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VogueRecyclerView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutPosition(int mLayoutPosition) {
        this.mLayoutPosition = mLayoutPosition;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both key down and key up go through this check, so a blocked direction is consumed for
        // the whole press. Example: the focused child's left is 0, so DPAD_LEFT returns true
        // without calling super and no focus search runs.
        if (canSroll(event.getKeyCode())) {
            boolean res = super.dispatchKeyEvent(event);
            Log.d(TAG, "dispatchKeyEvent: mLayoutPosition=" + mLayoutPosition + ", res=" + res + ", event=" + event);
            return res;
        } else {
            // consume the key so focus does not leave past the edge
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        Log.d(TAG, "onInterceptTouchEvent: mLayoutPosition=" + mLayoutPosition + ", event=" + e);
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Returns false only for DPAD_LEFT at the left edge or DPAD_RIGHT at the right edge; every
     * other key code yields true.
     */
    private boolean canSroll(int keyCode) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            res = !reachLeftEdge();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            res = !reachRightEdge();
        }
        return res;
    }

    /**
     * With no focused child, getFocusedLeft returns 0, which counts as the edge, so DPAD_LEFT is
     * consumed whenever no child holds focus.
     */
    private boolean reachLeftEdge() {
        boolean res = false;
        int focusedLeft = getFocusedLeft();
        if (focusedLeft <= 0) {
            res = true;
        }
        return res;
    }

    /**
     * The end is the right of the last attached child, not of the whole adapter. Example: focused
     * right 900 and last child right 900 give true, so DPAD_RIGHT is consumed. With no focused
     * child and no layout manager both sides are 0 and the key is consumed too.
     */
    private boolean reachRightEdge() {
        boolean res = false;
        int focusedRight = getFocusedRight();
        int totalWidth = getTotalWidth();
        if (focusedRight >= totalWidth) {
            res = true;
        }
        return res;
    }

    /**
     * Uses the direct child that holds or contains focus, in this view's coordinates; 0 when none
     * does.
     */
    private int getFocusedLeft() {
        int res = 0;
        View view = getFocusedChild();
        if (view != null) {
            res = view.getLeft();
            Log.d(TAG, "getFocusedLeft: left=" + res);
        }
        return res;
    }

    /**
     * Right edge of the last child currently attached to the layout manager; 0 when there is no
     * layout manager.
     */
    private int getTotalWidth() {
        int res = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            if (view != null) {
                res = view.getRight();
            }
        }
        return res;
    }

    private int getFocusedRight() {
        int res = 0;
        View view = getFocusedChild();
        if (view != null) {
            res = view.getRight();
            Log.d(TAG, "getFocusedRight: right=" + res);
        }
        return res;
    }

}
