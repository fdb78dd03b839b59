/*
 * Binds search suggestions, given as DatasSearchForEpName items, into rows inflated from a layout
 * that holds a title TextView and a divider ImageView. The views are sized once when a row is
 * created and cached in a ViewHolder kept as the row's tag. Each bind sets the title from the
 * item's name and shows the divider on every row except the last. A click passes the title's
 * displayed text to the registered OnItemClickListener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.bean.DatasSearchForEpName;

import java.util.List;

/**
 * 
 * 搜索联想列表适配器
 */
public class SearchAssociateListAdapter extends BaseAdapter {

    private static final String TAG = "SearchAssociateListAdapter";

    /**
     * Row height, side padding and divider inset are design values times Globals.gScreenScale,
     * truncated to whole pixels.
     */
    private static final int ITEM_HEIGHT = (int) (85 * Globals.gScreenScale);
    private static final int ITEM_PADDING = (int) (25 * Globals.gScreenScale);
    private static final int DIVIDER_MARGIN = (int) (30 * Globals.gScreenScale);
    
    private static final float TEXT_SIZE = 30 * Globals.gScreenScale;
    
    private OnItemClickListener mOnItemClickListener = null;
    
    private List<?> mList;
    
    /**
     * 
     * 搜索联想列表适配器构造
     * 
     * @param list
     *            数据集
     */
    public SearchAssociateListAdapter(List<?> list) {
        mList = list;
    }
    
    /**
     * Clears the list object that the caller passed in and drops the listener, leaving getCount at
     * 0.
     */
    public void onDestroy() {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mOnItemClickListener = null;
    }
    
    public void setList(List<?> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }
    
    @Override
    public int getCount() {
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (getCount() > position ? mList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RelativeLayout layout = (RelativeLayout) convertView;
        // Layout sizes, padding, text size and the click listener are set only when a row is
        // inflated; recycled rows reuse them unchanged.
        if (layout == null) {
            // 初始化
            layout = (RelativeLayout) View.inflate(parent.getContext(), 
                    R.layout.layout_association_item_tv, null);
            
            holder = new ViewHolder();
            holder.title = (TextView) layout.findViewById(R.id.association_item_title_id);
            RelativeLayout.LayoutParams layoutParams = 
                    (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.height = ITEM_HEIGHT;
            holder.title.setLayoutParams(layoutParams);
            // The text is read from the view at click time, so the listener gets whatever name was
            // last bound, including "" for a row with an empty name.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 项点击
                    if (mOnItemClickListener != null) {
                        String title = ((TextView) view).getText().toString();
                        mOnItemClickListener.onClick(title);
                    }
                }
            });
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            holder.title.setPadding(ITEM_PADDING, 0, ITEM_PADDING, 0);
            
            // 分割线
            holder.divider = (ImageView) layout.findViewById(R.id.association_item_divider_id);
            layoutParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            layoutParams.leftMargin = DIVIDER_MARGIN;
            layoutParams.rightMargin = DIVIDER_MARGIN;
            holder.divider.setLayoutParams(layoutParams);
        } else {
            // The holder is always present on recycled rows because every bind ends by storing it
            // as the row's tag.
            holder = (ViewHolder) layout.getTag();
        }

        // Items must be DatasSearchForEpName or null; for a null item the row keeps its previous
        // text and divider state.
        DatasSearchForEpName datasSearchForEpName = (DatasSearchForEpName) getItem(position);
        if (datasSearchForEpName != null) {
            String name = datasSearchForEpName.getName();
            // An empty name clears whatever text the row showed before.
            if (!TextUtils.isEmpty(name)) {
                holder.title.setText(name);
            } else {
                holder.title.setText("");
            }
            
            // Only the final row hides its divider, so with 5 items only position 4 does. The else
            // branch is needed because a recycled row that was last before may now sit in the
            // middle.
            if (position == (getCount() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        
        layout.setTag(holder);
        return layout;
    }
    
    /**
     * 搜索联想列表 - 项点击接口
     * 
     */
    public interface OnItemClickListener {
        void onClick(String title);
    }

    /**
     * Caches the title and divider views so a rebind needs no findViewById lookups.
     */
    static class ViewHolder {
        
        TextView title;
        ImageView divider;
        
    }
    
}
