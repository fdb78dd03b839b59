/*
 * Shows search results as one row per category: a name, a formatted result count, a divider, and a
 * nested category list whose own adapter holds that category's items. Each row is inflated and
 * sized once. Its holder is then kept as the row's tag, so later bindings only swap text and
 * nested data. A category type that parses to 1 puts the nested list into theme mode.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.bean.ColumnSearchCategory;
import com.syrerio.vgtv.fin.tv.widget.VogueSearchResultCategoryListView;

import java.util.List;

public class VogueSearchResultListAdapter extends BaseAdapter {
	private static final String TAG = "VogueSearchResultListAdapter";
	/**
	 * These sizes are computed once, when the class is initialized, from Globals.gScreenScale, so
	 * that scale must already be set. With a scale of 1.5, COUNT_LEFT_MARGIN is (int)49.5 = 49,
	 * because the cast truncates.
	 */
	private static final int TITLE_LEFT_MARGIN = (int)(2 * Globals.gScreenScale);
	private static final int COUNT_LEFT_MARGIN = (int)(33 * Globals.gScreenScale);
	private static final int DIVIDER_LEFT_MARGIN = (int)(54 * Globals.gScreenScale);
	private static final int DIVIDER_RIGHT_MARGIN = (int)(96 * Globals.gScreenScale);
	private static final int LIST_TOP_MARGIN = (int)(30 * Globals.gScreenScale);
	private static final float TITLE_TEXT_SIZE = 28 * Globals.gScreenScale;
	private static final float COUNT_TEXT_SIZE = 22 * Globals.gScreenScale;
	
	private List<?> mList = null;
	
	public VogueSearchResultListAdapter(List<?> list) {
		mList = list;
	} 
	
	public void setList(List<?> list) {
		mList = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Empties the very list the adapter was given, so every other holder of that list sees it
	 * empty too. It then drops the reference, so getCount returns 0.
	 */
	public void onDestroy() {
		if (mList != null) {
			mList.clear();
			mList = null;
		}
	}
	
	public static class ViewHolder {
		public TextView title;
		public TextView count;
		public ImageView divider;
		public VogueSearchResultCategoryListAdapter adapter;
		public VogueSearchResultCategoryListView listView;
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the row count yields null, and getView then leaves that row's
		// views as they were.
		return position < getCount() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its item when the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
        ViewHolder holder;
        
        // The root of layout_search_result_list must be a RelativeLayout. The title, count and
        // divider must sit in a LinearLayout and the category list in a RelativeLayout, or the
        // layout-params casts below throw.
        if (layout == null) {
        	layout = (RelativeLayout) View.inflate(parent.getContext(),
                    R.layout.layout_search_result_list, null);
            holder = new ViewHolder();
            holder.title = (TextView) layout.findViewById(R.id.item_title_id);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.title.getLayoutParams();
            params.leftMargin = TITLE_LEFT_MARGIN;
            holder.title.setLayoutParams(params);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            
            holder.count = (TextView) layout.findViewById(R.id.item_count_id);
            params = (LinearLayout.LayoutParams)holder.count.getLayoutParams();
            params.leftMargin = COUNT_LEFT_MARGIN;
            holder.count.setLayoutParams(params);
            holder.count.setTextSize(TypedValue.COMPLEX_UNIT_PX, COUNT_TEXT_SIZE);
            
            holder.divider = (ImageView) layout.findViewById(R.id.item_divider_id);
            params = (LinearLayout.LayoutParams)holder.divider.getLayoutParams();
            params.leftMargin = DIVIDER_LEFT_MARGIN;
            params.rightMargin = DIVIDER_RIGHT_MARGIN;
            holder.divider.setLayoutParams(params);
            
            holder.listView = (VogueSearchResultCategoryListView) layout.findViewById(R.id.item_category_id);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.listView.getLayoutParams();
            lp.topMargin = LIST_TOP_MARGIN;
            holder.listView.setLayoutParams(lp);
        } else {
        	holder = (ViewHolder)layout.getTag();
        }
        
        ColumnSearchCategory subColumnInfo = (ColumnSearchCategory)getItem(position);
        if (subColumnInfo != null) {
        	String title = subColumnInfo.getColumnName();
        	int count = subColumnInfo.getCount();
	        // An empty title clears the previous text, which on a recycled row is another
	        // category's name.
	        if (!TextUtils.isEmpty(title)) {
	        	holder.title.setText(title);
	        } else {
	        	holder.title.setText("");
	        }
	        // The count fills the string_search_result_count resource, so a category with 12
	        // results shows that text with 12 in it.
	        holder.count.setText(parent.getContext().getResources().
	        		getString(R.string.string_search_result_count, count));
	        
	        boolean isThemeMode = isThemeMode(subColumnInfo.getType());
	        Log.d(TAG, "getView: position=" + position + ", count=" + count
	        		+ ", title=" + title + ", adapter=" + holder.adapter);
	        // A recycled row can switch between themed and plain categories, so the mode is set on
	        // every binding, not only when the row is created.
	        holder.listView.setThemeMode(isThemeMode);
	        
	        // The first binding of a row creates and attaches its nested adapter. Later bindings
	        // reuse that adapter through setList, so the nested list keeps one adapter across
	        // recycling.
	        if (holder.adapter == null) {
	        	holder.adapter = new VogueSearchResultCategoryListAdapter(
	        			isThemeMode, subColumnInfo.getList(), subColumnInfo.getColumnName());
	        	holder.listView.setAdapter(holder.adapter);
	        } else {
	        	holder.adapter.setList(isThemeMode, subColumnInfo.getList(), subColumnInfo.getColumnName());
	        }
        }
        
        layout.setTag(holder);
        
        return layout;
	}
	
	/**
	 * Only a type that parses to 1 selects theme mode: "1" and "01" give true, and "2" gives
	 * false. A non-numeric type throws NumberFormatException, which is logged and gives false, and
	 * null or empty gives false without parsing.
	 */
	private boolean isThemeMode(String type) {
		boolean themeMode = false;
        if (!TextUtils.isEmpty(type)) {
        	try{
        		int typeId = Integer.parseInt(type);
        		if (typeId == 1) {
        			themeMode = true;
        		}
        	} catch(Exception e) {
        		Log.e(TAG, "isThemeMode e:" + e);
        	}
        }
        return themeMode;
	}
}
