/*
 * A ScrollView that owns a padded vertical LinearLayout and moves focus between that container's
 * rows one step per up or down arrow. It scrolls so that the focused row sits just below the top
 * padding. executeKeyEvent records which row holds focus on the first down event of each press and
 * clears that record on key up. arrowScroll then steps from the recorded row, clamps to the first
 * or last row and passes the new index to setChildFocus. Callers add rows through getContainer.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syrerio.vgtv.fin.common.app.Globals;

public class VogueScrollView extends ScrollView {

    private static final String TAG = "VogueScrollView";

    /**
     * Top and bottom padding of the container, scaled by Globals.gScreenScale; setChildFocus
     * subtracts it so each row stops this far below the top.
     */
    private static final int CONTAINER_EDGE_MARGIN = (int) (375F * Globals.gScreenScale);

    private LinearLayout mContainer = null;

    /**
     * Container index of the row holding focus, -1 between presses; arrowScroll reads and advances
     * it.
     */
    private int mCurrentFocusedPos = -1;

    public VogueScrollView(Context context) {
        super(context);
        initView();
    }

    public VogueScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (action == KeyEvent.ACTION_DOWN) {
                // Only the first down event samples focus. Repeats keep the value arrowScroll has
                // already advanced, so holding the key walks row by row.
                if (event.getRepeatCount() == 0) {
                    mCurrentFocusedPos = getCurrentFocused();
                }
            } else if (action == KeyEvent.ACTION_UP) {
                // Clearing on release makes the next press read focus again, in case it moved by
                // other means.
                mCurrentFocusedPos = -1;
            }
        }

        return super.executeKeyEvent(event);
    }

    @Override
    public boolean arrowScroll(int direction) {
        int currentFocusedPos = mCurrentFocusedPos;

        boolean handled = false;

        int count = (mContainer != null ? mContainer.getChildCount() : 0);

        if (count > 0) {
            if (direction == FOCUS_DOWN) {
                currentFocusedPos += 1;
            } else if (direction == FOCUS_UP) {
                currentFocusedPos -= 1;
            }

            if (currentFocusedPos < 0) {
                currentFocusedPos = 0;
            } else if (currentFocusedPos >= count) {
                currentFocusedPos = count - 1;
            }

            if (currentFocusedPos != mCurrentFocusedPos) {
                setChildFocus(currentFocusedPos);
                mCurrentFocusedPos = currentFocusedPos;
                handled = true;
            }
        }

        return handled;
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    /**
     * Runs from every constructor, and the null check keeps a single container. The container is
     * full width with wrap_content height, so its rows can outgrow the viewport and scroll.
     */
    private void initView() {
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());
            mContainer.setPadding(0, CONTAINER_EDGE_MARGIN, 0, CONTAINER_EDGE_MARGIN);

            mContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            mContainer.setLayoutParams(layoutParams);
            addView(mContainer, layoutParams);
        }
    }

    /**
     * The scroll target is the row's top minus the container's top padding. Example: row top 1200
     * and padding 375 at scale 1 give a scroll to 825. A row whose top is 0 or less scrolls to the
     * start.
     */
    private void setChildFocus(int position) {
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            if (position >= 0 && position < count) {
                View view = mContainer.getChildAt(position);
                if (view != null) {
                    view.requestFocus();

                    int itemTop = view.getTop();

                    int top = mContainer.getPaddingTop();

                    if (itemTop > 0) {
                        smoothScrollTo(0, itemTop - top);
                    } else {
                        smoothScrollTo(0, 0);
                    }

                }
            }
        }
    }

    /**
     * Finds a row only when focus sits on a direct child of that row, because the focused view's
     * parent is looked up in the container. Otherwise, including when a row itself has focus, the
     * result is -1.
     */
    private int getCurrentFocused() {
        int res = -1;
        if (mContainer != null) {
            View selectedView = findFocus();
            if (selectedView != null) {
                ViewParent parent = selectedView.getParent();
                if (parent != null) {
                    res = mContainer.indexOfChild((View) parent);
                }
            }
        }
        Log.d(TAG, "getCurrentFocused: position=" + res);
        return res;
    }

}
