/*
 * Shows each list item as a single focusable, clickable TextView whose text is the item's
 * toString(). getView builds the TextView in code the first time, then on every bind sets the
 * selected state from mSelectedPos and copies the text into both the view and its tag. A click
 * reads the text back from the tag and passes it to the registered OnItemClickListener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

import java.util.List;

/**
 * 
 * 搜索全部列表适配器
 */
public class SearchAllListAdapter extends BaseAdapter {

    private static final String TAG = "SearchAllListAdapter";
    
    /**
     * Padding, row height and text size are design values times Globals.gScreenScale; the text
     * size is applied in raw pixels.
     */
    private static final int TEXT_HORIZONTAL_MARGIN = (int) (32 * Globals.gScreenScale);
    private static final int ITEM_HEIGHT = (int) (64 * Globals.gScreenScale);
    
    private static final float TEXT_SIZE = 27 * Globals.gScreenScale;
    
    private List<?> mList = null;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until
     * setSelectedPosition is called.
     */
    private int mSelectedPos = -1;
    
    private OnItemClickListener mOnItemClickListener = null;
    
    /**
     * 
     * 搜索全部列表适配器构造
     * 
     * @param list
     *            数据集
     */
    public SearchAllListAdapter(List<?> list) {
        mList = list;
    }
    
    public void setList(List<?> list) {
        mList = list;
        notifyDataSetChanged();
    }
    
    /**
     * Empties the caller's own list object and drops the listener; getCount then returns 0.
     */
    public void onDestroy() {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }
    
    /**
     * Only stores the index and does not call notifyDataSetChanged, so the highlight moves only
     * when rows are next bound.
     */
    public void setSelectedPosition(int selectedPos) {
        mSelectedPos = selectedPos;
    }
    
    @Override
    public int getCount() {
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (position < getCount() ? mList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title = (TextView) convertView;
        // Rows are plain TextViews built in code with fixed height and wrapping width; a recycled
        // row keeps its styling and click listener.
        if (title == null) {
            // 初始化
            title = new TextView(parent.getContext());
            title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
                    WRAP_CONTENT, ITEM_HEIGHT));
            title.setPadding(TEXT_HORIZONTAL_MARGIN, 0, TEXT_HORIZONTAL_MARGIN, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            // Text color and background come from selector resources, so setSelected and focus
            // changes restyle the row without any further code.
            title.setTextColor(parent.getContext().getResources().getColorStateList(
                    R.color.selector_search_all_item_color_tv));
            title.setBackgroundResource(R.drawable.selector_search_all_item_frame_tv);
            title.setSingleLine();
            title.setGravity(Gravity.CENTER);
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
            title.setClickable(true);
            
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view);
                }
            });
        }

        // Re-evaluated on every bind, so a recycled view does not keep the highlight of the
        // position it showed before.
        title.setSelected((mSelectedPos == position ? true : false));
        
        // Every item must be non-null here, since toString() is called on it directly.
        String titleText = getItem(position).toString();
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        } else {
            title.setText("");
        }
        // The click handler reads the tag rather than the view text, so the listener gets the same
        // toString() value that was bound.
        title.setTag(titleText);
        
        Log.d(TAG, "getView: position=" + position + ", title=" + titleText);
        
        return title;
    }
    
    /**
     * A view without a tag or a missing listener is ignored; otherwise the tag's string form is
     * passed on.
     */
    private void onItemClick(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null) {
                String title = tag.toString();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(title);
                }
            }
        }
    }
    
    /**
     * 搜索全部列表 - 项点击接口
     * 
     */
    public interface OnItemClickListener {
        void onItemClick(String title);
    }

}
