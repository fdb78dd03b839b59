/*
 * Shows one outer list item as a horizontally scrolling, two-row grid of videos. The constructor
 * fixes the item's size and gives the inner list its own layout manager and adapter. updateAdapter
 * then passes the holder's current position to the inner list before handing the video entries and
 * position to the adapter.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.tv.widget.VogueRecyclerView;

import java.util.List;

public class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * A 1802-unit design width multiplied by the global screen scale and truncated to whole
     * pixels, so at scale 0.5 the item is 901 pixels wide.
     */
    private static final int ITEM_WIDTH = (int) (1802 * Globals.gScreenScale);

    VogueRecyclerView recyclerView = null;
    VogueCategoryContentListAdapter adapter = null;

    public CategoryRecyclerViewHolder(View itemView) {
        super(itemView);

        // The height fills the parent, while the width stays at the fixed value regardless of
        // content.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = (VogueRecyclerView) itemView.findViewById(R.id.category_recycler_id);
        // Two spans laid out horizontally make the videos fill two rows and scroll sideways. The
        // manager is also handed the list view it serves.
        VogueStaggeredLayoutManager staggeredLayoutManager = new VogueStaggeredLayoutManager(2, LinearLayoutManager.HORIZONTAL);
        staggeredLayoutManager.setRecyclerViewEx(recyclerView);
        recyclerView.setLayoutManager(staggeredLayoutManager);

        adapter  = new VogueCategoryContentListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void updateAdapter(List<JsonVideoPath> list, int position) {
        if (recyclerView !=null) {
            // getPosition is read at call time, so the inner list learns the slot the holder
            // occupies at this moment.
            recyclerView.setLayoutPosition(getPosition());
        }
        if (adapter != null) {
            adapter.setContentList(list, position);
        }
    }

    public Context getContext() {
        if (itemView != null) {
            return itemView.getContext();
        }
        return null;
    }
}
