/*
 * Lays out one row per JsonPageContent category in a RecyclerView. Binding a row fetches that
 * row's content list and album style from the HomePageDataManager singleton by position and page
 * id, and hands both to the row holder's updateAdapter. Rows whose holder, list or entry is null
 * are left unbound.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.database.HomePageDataManager;

import java.util.ArrayList;
import java.util.List;

public class VogueCategoryListAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {
	private final static String TAG = "CategoryListAdapter";
	
	private List<JsonPageContent> mList = null;
	
	public VogueCategoryListAdapter() {
		super();
	}
	
	public VogueCategoryListAdapter(List<JsonPageContent> list){
		super();

		mList = list;
	}
	
	public void setCategoryList(List<JsonPageContent> list) {
		mList = list;
		// Replacing the list rebinds every visible row, and each rebind fetches that row's content
		// again from the data manager.
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return null != mList ? mList.size() : 0;
	}
		
	@Override
	public void onBindViewHolder(CategoryRecyclerViewHolder holder, int position) {
		if(null == holder){
			return;
		}
		
		if(null != mList){
			JsonPageContent jpc = mList.get(position);
			if(null != jpc){
				HomePageDataManager hpdm = HomePageDataManager.getInstance(holder.getContext());
				// The content and the album style are looked up by row position and page id. When
				// the content list is null, the holder is given an empty list, so a recycled row
				// does not keep what it showed before.
				List<JsonVideoPath> contentList = hpdm.getFakeCategoryList(position, jpc.getPageId());
				int style = hpdm.getAlbumStyle(position);
				if(null != contentList){
					holder.updateAdapter(contentList, style);
				} else {
					holder.updateAdapter(new ArrayList<JsonVideoPath>(), style);
				}
			}
		}
	}

	@Override
	public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CategoryRecyclerViewHolder holder = null;
		
		if(null != parent){
			// The inflated layout's root is cast to RelativeLayout, so the layout must keep that
			// root type; a null parent yields a null holder.
			RelativeLayout layout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.layout_home_category_item_tv, null);
			holder = new CategoryRecyclerViewHolder(layout);
		}
		
		return holder;
	}
}
