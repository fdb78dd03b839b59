/*
 * Lays out each row of a hot-search list as one category title above three video tiles: a large
 * first tile, an upper-right tile and a lower-right tile. getView inflates and sizes a row once,
 * keeps its views in a ViewHolder stored as the row's tag, and on every bind fills the tiles from
 * the row's VideoRankList. Each bind also writes the row's VideoRankInfo into the tile's tag. A
 * click on a tile reads that tag back in onItemClick, sends a usage statistic and then hands the
 * video id and index to the registered OnItemClickListener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.bean.VideoRankInfo;
import com.syrerio.vgtv.fin.tv.bean.VideoRankList;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索热点列表适配器
 */
public class HotsListAdapter extends BaseAdapter {

    private static final String TAG = "HotsListAdapter";
    
    /**
     * Every size is a design pixel value multiplied by Globals.gScreenScale and truncated by the
     * int cast; with a scale of 0.5, for example, the title height 69 becomes 34.5 and then 34.
     */
    private static final int ITEM_BACKGROUND_WIDTH = (int) (1110 * Globals.gScreenScale);
    private static final int ITEM_BACKGROUND_HEIGHT= (int) (384 * Globals.gScreenScale);
    private static final int ITEM_CATEGORY_WIDTH = (int) (84 * Globals.gScreenScale);
    private static final int ITEM_CONTAINER_WIDTH = (int) (1030 * Globals.gScreenScale);
    private static final int ITEM_CONTAINER_HEIGHT = (int) (472 * Globals.gScreenScale);
    private static final int ITEM_CONTAINER_LEFT_MARGIN = (int) (82 * Globals.gScreenScale);
    private static final int ITEM_FIRST_IMAGE_WIDTH= (int) (690 * Globals.gScreenScale);
    private static final int ITEM_TITLE_HEIGHT = (int) (69 * Globals.gScreenScale);
    private static final int ITEM_CORNER_IMAGE_WIDTH_HEIGHT = (int) (71 * Globals.gScreenScale);
    private static final int ITEM_RIGHT_IMAGE_WIDTH = (int) (349 * Globals.gScreenScale);
    private static final int ITEM_RIGHT_IMAGE_HEIGHT = (int) (196 * Globals.gScreenScale);
    private static final int ITEM_RIGHT_IMAGE_LEFT_MARGIN = (int) (686 * Globals.gScreenScale);
    private static final int ITEM_RIGHT_IMAGE_TOP_MARGIN = (int) (192 * Globals.gScreenScale);
    private static final int ITEM_FRAME_WIDTH = (int) (1030 * Globals.gScreenScale);
    
    /**
     * Text sizes stay float and are later applied with COMPLEX_UNIT_PX, so the scaled value is
     * used as raw pixels without any further density scaling.
     */
    private static final float CATEGORY_TEXT_SIZE = 35 * Globals.gScreenScale;
    private static final float TITLE_TEXT_SIZE = 32 * Globals.gScreenScale;
    
    /**
     * Holds VideoRankList rows; getView casts each item to that type, and the reference is the
     * caller's own list object.
     */
    private List<?> mList = null;
    private OnItemClickListener mOnItemClickListener = null;
    
    public HotsListAdapter(List<?> list) {
        mList = list;
    }
    
    /**
     * Swapping the list and calling notifyDataSetChanged makes the attached list view rebind its
     * visible rows from the new data.
     */
    public void setList(List<?> list) {
        mList = list;
        notifyDataSetChanged();
    }
    
    /**
     * clear() acts on the very list object handed in, so the caller's list is emptied as well;
     * afterwards getCount returns 0 and clicks are no longer forwarded.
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
    
    @Override
    public int getCount() {
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null, and getView then leaves that row's views
        // exactly as they were.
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
        // A row is built and sized only when there is no recycled view; a recycled row keeps its
        // sizes and listeners and takes only the data-binding step below.
        if (layout == null) {
            layout = (RelativeLayout) View.inflate(parent.getContext(), 
                    R.layout.layout_hots_item, null);
            
            holder = new ViewHolder();
            
            RelativeLayout frameLayout = (RelativeLayout) layout.findViewById(
                    R.id.hots_item_frame_id);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) 
                    frameLayout.getLayoutParams();
            layoutParams.width = ITEM_FRAME_WIDTH;
            layoutParams.height = ITEM_CONTAINER_HEIGHT;
            frameLayout.setLayoutParams(layoutParams);
            
            ImageView bgView = (ImageView) layout.findViewById(R.id.hots_item_bg_id);
            layoutParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
            layoutParams.width = ITEM_BACKGROUND_WIDTH;
            layoutParams.height = ITEM_CONTAINER_HEIGHT;
            bgView.setLayoutParams(layoutParams);
            
            // The category strip takes the full frame width, and its height comes from the 84-unit
            // category constant.
            RelativeLayout categoryLayout = (RelativeLayout) layout
                    .findViewById(R.id.hots_item_category_container_id);
            layoutParams = (RelativeLayout.LayoutParams) categoryLayout.getLayoutParams();
            layoutParams.width = ITEM_FRAME_WIDTH;
            layoutParams.height = ITEM_CATEGORY_WIDTH;
            categoryLayout.setLayoutParams(layoutParams);
            
            holder.category = (TextView) layout.findViewById(R.id.hots_item_category_id);
            holder.category.setTextSize(TypedValue.COMPLEX_UNIT_PX, CATEGORY_TEXT_SIZE);
            
            RelativeLayout container = (RelativeLayout) layout.findViewById(
                    R.id.hots_item_container_id);
            layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = ITEM_CONTAINER_WIDTH;
            layoutParams.height = ITEM_CONTAINER_HEIGHT;
            // This top margin of 82 scaled units places the tile container below the category
            // strip.
            layoutParams.topMargin = ITEM_CONTAINER_LEFT_MARGIN;
            container.setLayoutParams(layoutParams);
            
            RelativeLayout firstContainer = (RelativeLayout) layout.findViewById(
                    R.id.hots_item_first_container_id);
            layoutParams = (RelativeLayout.LayoutParams) firstContainer.getLayoutParams();
            layoutParams.width = ITEM_FIRST_IMAGE_WIDTH;
            layoutParams.height = ITEM_CONTAINER_HEIGHT;
            firstContainer.setLayoutParams(layoutParams);
            // The listener holds no data of its own; it reads whatever VideoRankInfo the bind step
            // last stored in this container's tag, or null when the slot is empty.
            firstContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击  - 首位
                    onItemClick(view.getTag());
                }
            });
            // When a tile gains focus it is moved to the top of its parent's drawing order, so it
            // draws above its sibling tiles.
            firstContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        view.bringToFront();
                    }
                }
            });
            // The three holder lists are filled in the same order (first, upper right, lower
            // right), so index i refers to the same tile in each list; the bind loop depends on
            // this.
            holder.imgContainers = new ArrayList<RelativeLayout>();
            holder.imgContainers.add(firstContainer);
            
            holder.imgs = new ArrayList<ImageView>();
            holder.titles = new ArrayList<TextView>();
            
            // 首位图片和标题
            ImageView firstImageView = (ImageView) layout.findViewById(R.id.hots_item_first_image_id);
            holder.imgs.add(firstImageView);
            TextView firstTitle = (TextView) layout.findViewById(R.id.hots_item_first_title_id);
            layoutParams = (RelativeLayout.LayoutParams) firstTitle.getLayoutParams();
            layoutParams.height = ITEM_TITLE_HEIGHT;
            firstTitle.setLayoutParams(layoutParams);
            firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            holder.titles.add(firstTitle);
            
            ImageView firstCorner = (ImageView) layout.findViewById(R.id.hots_item_first_corner_id);
            layoutParams = (RelativeLayout.LayoutParams) firstCorner.getLayoutParams();
            layoutParams.width = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            layoutParams.height = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            firstCorner.setLayoutParams(layoutParams);
            
            // 右上图片和标题
            RelativeLayout secondContainer = (RelativeLayout) layout.findViewById(
                    R.id.hots_item_second_container_id);
            layoutParams = (RelativeLayout.LayoutParams) secondContainer.getLayoutParams();
            layoutParams.width = ITEM_RIGHT_IMAGE_WIDTH;
            layoutParams.height = ITEM_RIGHT_IMAGE_HEIGHT;
            layoutParams.leftMargin = ITEM_RIGHT_IMAGE_LEFT_MARGIN;
            secondContainer.setLayoutParams(layoutParams);
            secondContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击  - 右上
                    onItemClick(view.getTag());
                }
            });
            secondContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        view.bringToFront();
                    }
                }
            });
            holder.imgContainers.add(secondContainer);
            
            ImageView secondImageView = (ImageView) layout.findViewById(R.id.hots_item_second_image_id);
            holder.imgs.add(secondImageView);
            TextView secondTitle = (TextView) layout.findViewById(R.id.hots_item_second_title_id);
            layoutParams = (RelativeLayout.LayoutParams) secondTitle.getLayoutParams();
            layoutParams.height = ITEM_TITLE_HEIGHT;
            secondTitle.setLayoutParams(layoutParams);
            secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            holder.titles.add(secondTitle);
            
            ImageView secondCorner = (ImageView) layout.findViewById(R.id.hots_item_second_corner_id);
            layoutParams = (RelativeLayout.LayoutParams) secondCorner.getLayoutParams();
            layoutParams.width = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            layoutParams.height = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            secondCorner.setLayoutParams(layoutParams);
            
            // 右下图片和标题
            RelativeLayout thirdContainer = (RelativeLayout) layout.findViewById(
                    R.id.hots_item_third_container_id);
            layoutParams = (RelativeLayout.LayoutParams) thirdContainer.getLayoutParams();
            layoutParams.width = ITEM_RIGHT_IMAGE_WIDTH;
            layoutParams.height = ITEM_RIGHT_IMAGE_HEIGHT;
            // Both right tiles share the 686 left margin; only this third one also gets the 192
            // top margin, which places it under the second tile.
            layoutParams.leftMargin = ITEM_RIGHT_IMAGE_LEFT_MARGIN;
            layoutParams.topMargin = ITEM_RIGHT_IMAGE_TOP_MARGIN;
            thirdContainer.setLayoutParams(layoutParams);
            thirdContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击  - 右下
                    onItemClick(view.getTag());
                }
            });
            thirdContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        view.bringToFront();
                    }
                }
            });
            holder.imgContainers.add(thirdContainer);
            
            ImageView thirdImageView = (ImageView) layout.findViewById(R.id.hots_item_third_image_id);
            holder.imgs.add(thirdImageView);
            TextView thirdTitle = (TextView) layout.findViewById(R.id.hots_item_third_title_id);
            layoutParams = (RelativeLayout.LayoutParams) thirdTitle.getLayoutParams();
            layoutParams.height = ITEM_TITLE_HEIGHT;
            thirdTitle.setLayoutParams(layoutParams);
            thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            holder.titles.add(thirdTitle);
            
            ImageView thirdCorner = (ImageView) layout.findViewById(R.id.hots_item_third_corner_id);
            layoutParams = (RelativeLayout.LayoutParams) thirdCorner.getLayoutParams();
            layoutParams.width = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            layoutParams.height = ITEM_CORNER_IMAGE_WIDTH_HEIGHT;
            thirdCorner.setLayoutParams(layoutParams);
        } else {
            // A recycled row always carries its holder, because every call to getView ends by
            // storing the holder as the row's tag.
            holder = (ViewHolder) layout.getTag();
        }

        // The cast requires every item in the list to be a VideoRankList or null.
        VideoRankList videoRankList = (VideoRankList) getItem(position);
        if (videoRankList != null) {
            String category = videoRankList.getName();
            if (TextUtils.isEmpty(category)) {
                category = "";
            }
            holder.category.setText(category);
            
            List<VideoRankInfo> videoRankInfos = videoRankList.getHotSearchList();
            // A missing hot list is treated as empty, so all three tiles get cleared below rather
            // than keeping data from a recycled row.
            if (videoRankInfos == null) {
                videoRankInfos = new ArrayList<VideoRankInfo>();
            }
            if (videoRankInfos != null) {
                int sourceSize = videoRankInfos.size();          
                // Exactly three tiles are filled. With two entries, for example, slots 0 and 1 are
                // bound and slot 2 is blanked.
                for (int i = 0; i < 3; i++) {
                    // A slot with no entry loses its image, title and tag; the null tag makes a
                    // later click on it do nothing.
                    if (sourceSize <= i) {
                        holder.imgs.get(i).setImageDrawable(null);
                        holder.titles.get(i).setText("");
                        holder.imgContainers.get(i).setTag(null);
                        continue;
                    }
                    
                    VideoRankInfo videoRankInfo = videoRankInfos.get(i);
                    if (videoRankInfo != null) {
                        // 设置索引
                        videoRankInfo.setColumnIndex(position + 1);
                        // 图片
                        String image = videoRankInfo.getImage();
                        // Relative image paths are turned into absolute URLs before they reach
                        // Glide.
                        String imageUrl = getImageUrl(image);
                        
                        // 标题
                        String title = videoRankInfo.getVideoName();
                        if (TextUtils.isEmpty(title)) {
                            title = "";
                        }
                        holder.titles.get(i).setText(title);
                        // 设置图片
                        ImageView imageView = holder.imgs.get(i);
                        GlideUtils.setImageViewUrl(parent.getContext(), imageView, imageUrl);
                        // 设置标签名称
                        videoRankInfo.setTagName(videoRankList.getName());
                        // 设置容器tag
                        holder.imgContainers.get(i).setTag(videoRankInfo);
                    }
                }
            }
        }
        
        // Storing the holder here, on both the new and the recycled path, is what lets the
        // recycled path read it back.
        layout.setTag(holder);
        return layout;
    }
    
    /**
     * 热点搜索列表 - 项点击
     */
    private void onItemClick(Object obj) {
        if (obj != null) {
            VideoRankInfo videoRankInfo = (VideoRankInfo) obj;
            if (videoRankInfo != null) {
                long videoId = videoRankInfo.getVideoId();
                int idx = videoRankInfo.getIdx();
                
                // 用户行为统计
                UserBehaviorStatUtils.sendTvSearchHotsItemClick(
                        videoRankInfo.getTagName(), videoId, idx);
                
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(videoId, idx);
                }
            }
        }
    }
    
    /**
     * 获取图片地址
     */
    private String getImageUrl(String image) {
        String imageUrl = image;
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
            imageUrl = "http://res.media.example" + imageUrl;
        }
        
        Log.d(TAG, "getImageUrl:url=" + imageUrl);
        return imageUrl;
    }
    
    /**
     * 搜索热点列表 - 项点击接口
     * 
     */
    public interface OnItemClickListener {
        void onClick(long videoId, int idx);
    }

    /**
     * Caches the category view and three parallel per-tile lists, indexed 0 to 2, so rebinding
     * needs no findViewById lookups.
     */
    static class ViewHolder {
        
        TextView category;
        List<RelativeLayout> imgContainers;
        List<ImageView> imgs;
        List<TextView> titles;
        
    }
    
}
