/*
 * Binds a list of JsonVideoPath entries to home-page tiles, inflating one item layout per new view
 * and keeping its child views in a ViewHolder stored as the view's tag. Each bind sets the title,
 * the recommend badge and up to two Glide image loads. It then sizes the tile either as a uniform
 * grid cell or, when the style is 1, by the item's slot within each run of eight. Background load
 * callbacks feed countLoad, which pairs the onLoading(true) sent when a list is set with a single
 * onLoading(false) once the callbacks reach the item count. Focus on a tile toggles selected
 * state, runs a zoom animation and switches the title between end ellipsis and marquee, and clicks
 * report the tile's last bound position to the container click listener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;

import java.util.List;

public class VogueHomePageScrollAdapter extends BaseAdapter {
    private static final String TAG = "HomePageScrollAdapter";

    /**
     * Items to show; may be null, in which case getCount reports 0, getItem returns null and
     * getItemId returns 0.
     */
    private List<JsonVideoPath> mList = null;
    /**
     * Layout style: 1 sizes each tile by its slot within a page of eight, and any other value
     * gives every tile the grid size.
     */
    private int mStyle = 0;
    /**
     * Number of countLoad calls since the list was last set; countLoad compares it with getCount
     * to decide when loading has finished.
     */
    private int mLoadCount = 0;
    /**
     * True from the moment a list is set until countLoad first sees the count equal getCount.
     */
    private boolean mIsLoading = false;


    @SuppressWarnings("unused")
    private OnContainerClickListener mOnContainerClickListener = null;
    @SuppressWarnings("unused")
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Receives onLoading(true) when a list is set and onLoading(false) when its loads are counted;
     * may be null, and every call site checks for that.
     */
    private OnLoadCompleteListener mOnLoadCompleteListener = null;

    /**
     * Child views of one inflated tile, found once at inflation and reused when the adapter view
     * hands the tile back as convertView.
     */
    static class ViewHolder {
        RelativeLayout mContainer;
        FrameLayout mImageContainer;
        ImageView mForeground;
        ImageView mBackground;
        RelativeLayout mTextContainer;
        ImageView mRecommend;
        RelativeLayout mLoadingMaskView;
        TextView mTitle;
        ImageView mLoadingView;

        /**
         * Position of the item last bound into this tile; the click listener reads it, so it must
         * be updated on every bind.
         */
        int position;
    }

    /**
     * All sizes below are scaled by Globals.gScreenScale once, when the class is loaded, and
     * truncated to whole pixels, so the scale must already be set by then. With a scale of 0.5,
     * for example, 385 becomes 192.5 and is stored as 192.
     */
    private static final int GRID_ITEM_WIDTH = (int)(385*Globals.gScreenScale);
    private static final int GRID_ITEM_HEIGHT = (int)(328*Globals.gScreenScale);
    private static final int GRID_IMAGE_WIDTH = (int)(369*Globals.gScreenScale);
    private static final int GRID_IMAGE_HEIGHT = (int)(314*Globals.gScreenScale);
    private static final int TEXT_CONTAINER_HEIGHT = (int)(95*Globals.gScreenScale);
    private static final int GRID_TEXT_CONTAINER_HEIGHT = (int)(92*Globals.gScreenScale);
    @SuppressWarnings("unused")
    private static final int ITEM_VERTICAL_MARGIN = (int)(69*Globals.gScreenScale);

    /**
     * Sizes for style 1: SR applies to slot 0 of each eight, LR to slot 1 and SINGLE to every
     * other slot. The SR foreground is given its own size, 634 high against an image area of 573
     * before scaling.
     */
    private static final int CRAZY_SR_FOREGROUND_IMAGE_WIDTH = (int)(494*Globals.gScreenScale);
    private static final int CRAZY_SR_FOREGROUND_IMAGE_HEIGHT = (int)(634*Globals.gScreenScale);
    private static final int CRAZY_SR_IMAGE_WIDTH = (int)(502*Globals.gScreenScale);
    private static final int CRAZY_SR_IMAGE_HEIGHT = (int)(573*Globals.gScreenScale);
    private static final int CRAZY_SR_IMAGE_BOTTOM_MARGIN = (int)(14*Globals.gScreenScale);
    private static final int CRAZY_SR_ITEM_WIDTH = (int)(524*Globals.gScreenScale);
    private static final int CRAZY_SR_ITEM_HEIGHT = (int)(668*Globals.gScreenScale);
    private static final int CRAZY_LR_ITEM_WIDTH = (int)(599*Globals.gScreenScale);
    private static final int CRAZY_LR_ITEM_HEIGHT = (int)(286*Globals.gScreenScale);
    private static final int CRAZY_LR_IMAGE_WIDTH = (int)(574*Globals.gScreenScale);
    private static final int CRAZY_LR_IMAGE_HEIGHT = (int)(274*Globals.gScreenScale);
    private static final int CRAZY_SINGLE_ITEM_WIDTH_HEIGHT = (int)(286*Globals.gScreenScale);
    private static final int CRAZY_SINGLE_IMAGE_WIDTH_HEIGHT = (int)(274*Globals.gScreenScale);

    private static final int LOADING_IMAGE_WIDTH = (int)(136*Globals.gScreenScale);
    private static final int LOADING_IMAGE_HEIGHT = (int)(162*Globals.gScreenScale);

    private static final int ITEM_TEXT_LEFT_MARGIN = (int)(14*Globals.gScreenScale);
    private static final int ITEM_TEXT_RIGHT_MARGIN = (int)(16*Globals.gScreenScale);
    private static final int ITEM_TEXT_TOP_MARGIN = (int)(3*Globals.gScreenScale);
    private static final int ITEM_TEXT_BOTTOM_MARGIN = (int)(9*Globals.gScreenScale);
    private static final int ITEM_BRIEF_TOP_MARGIN =(int)(-8*Globals.gScreenScale);

    /**
     * Text sizes are applied with COMPLEX_UNIT_PX, so they are raw pixels scaled only by
     * gScreenScale, with no density or font scaling on top.
     */
    private static final float TITLE_TEXT_SIZE = 40*Globals.gScreenScale;
    private static final float GRID_TITLE_TEXT_SIZE = 32*Globals.gScreenScale;
    @SuppressWarnings("unused")
    private static final float BRIEF_TEXT_SIZE = 30*Globals.gScreenScale;
    @SuppressWarnings("unused")
    private static final float GRID_BRIEF_TEXT_SIZE = 25*Globals.gScreenScale;


    public interface OnItemClickListener {
        void onItemClick(int position, long id, int focusedPos);
    }

    public interface OnContainerClickListener {
        /**
         * Called with the position last bound into the clicked tile.
         */
        void onClick(int position);
    }

    public interface OnLoadCompleteListener {
        @SuppressWarnings("unused")
        void onLoadComplete();

        /**
         * Receives true when a new list is set and false once every item's background load has
         * been counted.
         */
        void onLoading(boolean isLoading);
    }

    /**
     * Marks loading as started and tells the listener straight away, so onLoading(true) arrives
     * before any view is bound.
     */
    public VogueHomePageScrollAdapter(List<JsonVideoPath> list, int style, OnLoadCompleteListener listener) {
        this.mList = list;
        this.mStyle = style;
        this.mOnLoadCompleteListener = listener;
        mLoadCount = 0;

        Log.d(TAG, "VogueHomePageScrollAdapter: mLoadCount="+mLoadCount+", mIsLoading="+mIsLoading);
        mIsLoading = true;
        if (null != mOnLoadCompleteListener) {
            mOnLoadCompleteListener.onLoading(mIsLoading);
        }
    }

    /**
     * Replaces the items and style, restarts load counting from zero and signals onLoading(true)
     * before notifyDataSetChanged makes the adapter view rebind its tiles.
     */
    public void setContentList(List<JsonVideoPath> list, int style) {
        this.mList = list;
        this.mStyle = style;
        // The count restarts so that the new list's callbacks are compared with the new list's
        // size.
        mLoadCount = 0;

        mIsLoading = true;
        Log.d(TAG, "setContentList: mLoadCount="+mLoadCount+", mIsLoading="+mIsLoading);
        if (null != mOnLoadCompleteListener) {
            mOnLoadCompleteListener.onLoading(mIsLoading);
        }
        notifyDataSetChanged();
    }


    private void countLoad(boolean success) {
        // Counts every background load callback across all bound views, whether it succeeded or
        // failed, and each item that has no background. Loading ends once the count equals
        // getCount(). Rebinding a recycled view loads and counts again. The mIsLoading check makes
        // onLoading(false) fire at most once per list.
        mLoadCount++;
        Log.d(TAG, "onSetImageReady: mLoadCount="+mLoadCount+", mIsLoading="+mIsLoading+", success="+success);
        if (mLoadCount == getCount() && mIsLoading) {
            mIsLoading = false;
            if (null != mOnLoadCompleteListener) {
                mOnLoadCompleteListener.onLoading(mIsLoading);
            }
        }
    }

    public void setOnContainerClickListener(OnContainerClickListener l) {
        this.mOnContainerClickListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    /**
     * Number of pages of eight, rounded up: 17 items give 17 / 8.0 = 2.125, reported as 3, and an
     * empty or null list gives 0.
     */
    @SuppressWarnings("unused")
    public int getPageCount() {
        int count = getCount();
        // eight items per page
        int pageCount = (int) Math.ceil(count / 8.0F);
        return pageCount;
    }

    @Override
    public int getCount() {
        return null != mList ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mList ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's idx as the id, or 0 when there is no list or the entry at that
        // position is null.
        if (null != mList) {
            JsonVideoPath jsonVideoPath = mList.get(position);
            if (null != jsonVideoPath) {
                return jsonVideoPath.getIdx();
            }
        }
        return 0;
    }

    /**
     * Reuses convertView and its holder when one is given, otherwise inflates the item layout and
     * sizes it to the grid defaults, then binds the item at position. A null item leaves the view
     * as it was, with its earlier content and listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view = null;
        ViewHolder holder = null;
        Context context = null;

        // The context comes from the parent and is used both to inflate new tiles and to start the
        // Glide loads.
        if (null != parent) {
            context = parent.getContext();
        }

        // convertView is cast to a RelativeLayout and its tag read back as a ViewHolder, so it
        // must be a tile this adapter inflated.
        view = (RelativeLayout) convertView;
        if (null == view) {
            view = (RelativeLayout) View.inflate(context, R.layout.layout_home_content_item_tv, null);
            holder = new ViewHolder();

            holder.mContainer = (RelativeLayout) view.findViewById(R.id.content_item_container_id);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
            containerParams.width = GRID_ITEM_WIDTH;
            containerParams.height = GRID_ITEM_HEIGHT;
            holder.mContainer.setLayoutParams(containerParams);

            holder.mImageContainer = (FrameLayout)view.findViewById(R.id.content_item_image_container_id);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mImageContainer.getLayoutParams();
            imageParams.width = GRID_IMAGE_WIDTH;
            imageParams.height = GRID_IMAGE_HEIGHT;
            holder.mImageContainer.setLayoutParams(imageParams);

            holder.mTextContainer = (RelativeLayout)view.findViewById(R.id.content_item_text_container_id);
            RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
            textContainerParams.height = TEXT_CONTAINER_HEIGHT;
            holder.mTextContainer.setLayoutParams(textContainerParams);

            holder.mForeground = (ImageView)view.findViewById(R.id.content_item_foreground_id);
            holder.mBackground = (ImageView)view.findViewById(R.id.content_item_background_id);
            holder.mRecommend = (ImageView)view.findViewById(R.id.content_item_recommend_id);
            holder.mTitle = (TextView)view.findViewById(R.id.content_item_title_id);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)holder.mTitle.getLayoutParams();
            titleParams.leftMargin = ITEM_TEXT_LEFT_MARGIN;
            titleParams.rightMargin = ITEM_TEXT_RIGHT_MARGIN;
            holder.mTitle.setLayoutParams(titleParams);
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);

            holder.mLoadingMaskView = (RelativeLayout)view.findViewById(R.id.loading_mask_id);
            holder.mLoadingView =  (ImageView)view.findViewById(R.id.loading_image_id);
            RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams)holder.mLoadingView.getLayoutParams();
            loadingParams.width = LOADING_IMAGE_WIDTH;
            loadingParams.height = LOADING_IMAGE_HEIGHT;
            holder.mLoadingView.setLayoutParams(loadingParams);

            // Titles start ellipsized at the end; setAnimation switches them to marquee while the
            // tile is focused and back afterwards.
            holder.mTitle.setEllipsize(TruncateAt.END);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JsonVideoPath jsonVideoPath = (JsonVideoPath) getItem(position);
        if (null != jsonVideoPath) {
            String title = jsonVideoPath.getName();
            String bgImgUrl = null;

            // Cleared first so a recycled tile does not keep the previous item's title when this
            // item has none.
            holder.mTitle.setText("");
            if (!TextUtils.isEmpty(title) && null != holder.mTitle) {
                Log.d(TAG, "getView: position="+position+", title="+title+", mTitle="+holder.mTitle);
                holder.mTitle.setText(title);
                Log.d(TAG, "getView: position="+position+", text="+holder.mTitle.getText().toString());
            }

            int recommend = jsonVideoPath.getRecommend();
            // The loading mask is shown again on every bind and hidden by whichever image callback
            // reports bFirtReady as true.
            holder.mLoadingMaskView.setVisibility(View.VISIBLE);
            // Only a recommend value of exactly 1 shows the badge; any other value hides it, which
            // also resets a recycled tile.
            if (recommend == 1) {
                holder.mRecommend.setVisibility(View.VISIBLE);
            } else {
                holder.mRecommend.setVisibility(View.GONE);
            }

            bgImgUrl = jsonVideoPath.getBackImg();
            // With a back image, the item's img is loaded as a foreground over it and clipping is
            // turned off. Without one, img itself becomes the background and the foreground is
            // hidden.
            if (!TextUtils.isEmpty(bgImgUrl)) {
                String strImgUrl = jsonVideoPath.getImg();
                if (null != holder.mImageContainer) {
                    setClipChild(holder, false);
                }

                if (!TextUtils.isEmpty(strImgUrl) && null != holder.mForeground) {
                    strImgUrl = getFormatUrl(strImgUrl);
                    final RelativeLayout maskView = holder.mLoadingMaskView;
                    Log.d(TAG, "setContentData: foreground strImgUrl="+strImgUrl);
                    // This foreground callback may hide the mask but does not call countLoad; only
                    // the background load counts toward the loading total.
                    GlideUtils.setImageViewUrlCallback(context, holder.mForeground, strImgUrl, new GlideUtils.OnGlideLoadCallback() {
                        @Override
                        public void onSetImageReady(boolean bFirtReady) {
                            if (bFirtReady) {
                                maskView.setVisibility(View.GONE);
                            }
                        }
                    });
                    holder.mForeground.setVisibility(View.VISIBLE);
                } else {
                    holder.mForeground.setVisibility(View.GONE);
                }

                // The text container height and title size set in this branch and in the other one
                // are set again by updateViewHolderLayoutParams further down, and its values are
                // the ones that remain.
                holder.mTextContainer.getLayoutParams();
                RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
                textContainerParams.height = TEXT_CONTAINER_HEIGHT;
                holder.mTextContainer.setLayoutParams(textContainerParams);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            } else {
                // Clipping is turned back on because a recycled tile may still have it off from an
                // item that had a foreground.
                setClipChild(holder, true);
                holder.mForeground.setVisibility(View.GONE);
                bgImgUrl = jsonVideoPath.getImg();

                holder.mTextContainer.getLayoutParams();
                RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
                textContainerParams.height = GRID_TEXT_CONTAINER_HEIGHT;
                holder.mTextContainer.setLayoutParams(textContainerParams);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, GRID_TITLE_TEXT_SIZE);
            }

            // Both image URLs pass through getFormatUrl, so a path starting with a slash is
            // prefixed with the resource base URL before Glide sees it.
            if (!TextUtils.isEmpty(bgImgUrl) && null != holder.mBackground) {
                String strImgUrl = getFormatUrl(bgImgUrl);
                Log.d(TAG, "setContentData: background, strImgUrl="+strImgUrl);
                final RelativeLayout maskView = holder.mLoadingMaskView;
                GlideUtils.setImageViewUrlCallback(context, holder.mBackground, strImgUrl, new GlideUtils.OnGlideLoadCallback() {
                    @Override
                    public void onSetImageReady(boolean bFirtReady) {
                        if (bFirtReady) {
                            maskView.setVisibility(View.GONE);
                        }
                        // Counts the load whether bFirtReady is true or false, so the total can
                        // still reach getCount when an image does not become ready.
                        countLoad(bFirtReady);
                    }
                });
            } else {
                // an item with no background to load counts at once, or loading would never end
                countLoad(false);
            }

            holder.position = position;

            // Sizes depend on position as well as style, so a recycled tile is sized again on
            // every bind rather than only when it is inflated.
            updateViewHolderLayoutParams(position, holder);

            // The holder goes on both the root and the container because the focus and click
            // listeners receive the container and read the holder from its tag.
            view.setTag(holder);
            holder.mContainer.setTag(holder);
            // A new listener replaces the previous one on each bind. It reads the holder from the
            // view it is given instead of capturing the local holder.
            holder.mContainer.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ViewHolder holder = (ViewHolder) v.getTag();

                    onFocusChanged(holder, hasFocus);
                }
            });
            holder.mContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: v="+v);
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // The position comes from the holder, so after recycling it is the item
                    // currently bound into the tile.
                    if (null != holder && null != mOnContainerClickListener) {
                        mOnContainerClickListener.onClick(holder.position);
                    }
                }
            });
        }

        return view;
    }


    /**
     * Style 1 picks a size from the position within the page; any other style uses the uniform
     * grid size for every position.
     */
    private void updateViewHolderLayoutParams(int position, ViewHolder holder) {
        if (null != holder) {
            if (mStyle == 1) {
                updateCrazyLayoutParams(position, holder);
            } else {
                updateGridLayoutParams(position, holder);
            }
        }
    }

    private void updateCrazyLayoutParams(int position, ViewHolder holder) {
        // eight items per page: first is the large item, second the wide one
        int childItem = position % 8;

        // For example, position 16 gives slot 0 and the SR layout, position 9 gives slot 1 and the
        // LR layout, and position 5 gives the single layout.
        if (childItem == 0) {
            updateCrazySRLayout(holder);
        } else if (childItem == 1) {
            updateCrazyLRLayout(holder);
        } else {
            updateCrazySingleRLayout(holder);
        }
    }

    /**
     * Sizes slot 0: the image area is pinned to the container bottom with a bottom margin, and the
     * foreground gets its own size anchored to the bottom right.
     */
    private void updateCrazySRLayout(ViewHolder holder) {
        if (null != holder) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
            containerParams.width = CRAZY_SR_ITEM_WIDTH;
            containerParams.height = CRAZY_SR_ITEM_HEIGHT;
            holder.mContainer.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mImageContainer.getLayoutParams();
            imageParams.width = CRAZY_SR_IMAGE_WIDTH;
            imageParams.height = CRAZY_SR_IMAGE_HEIGHT;
            imageParams.bottomMargin = CRAZY_SR_IMAGE_BOTTOM_MARGIN;
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.mImageContainer.setLayoutParams(imageParams);
            // The mask is given the same params object as the image container, so it shares its
            // size, rules and margin.
            holder.mLoadingMaskView.setLayoutParams(imageParams);

            // The foreground is placed with FrameLayout params and gravity rather than
            // RelativeLayout rules, which means its parent is a FrameLayout.
            FrameLayout.LayoutParams fgParams = new FrameLayout.LayoutParams(CRAZY_SR_FOREGROUND_IMAGE_WIDTH, CRAZY_SR_FOREGROUND_IMAGE_HEIGHT);
            fgParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            holder.mForeground.setLayoutParams(fgParams);

            holder.mTextContainer.getLayoutParams();
            RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
            textContainerParams.height = TEXT_CONTAINER_HEIGHT;
            holder.mTextContainer.setLayoutParams(textContainerParams);
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
        }
    }

    private void updateCrazyLRLayout(ViewHolder holder) {
        if (null != holder) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
            containerParams.width = CRAZY_LR_ITEM_WIDTH;
            containerParams.height = CRAZY_LR_ITEM_HEIGHT;
            holder.mContainer.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mImageContainer.getLayoutParams();
            imageParams.width = CRAZY_LR_IMAGE_WIDTH;
            imageParams.height = CRAZY_LR_IMAGE_HEIGHT;
            // Passing 0 removes the bottom alignment that a recycled slot-0 tile may carry, so the
            // image area can be centered vertically instead.
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mImageContainer.setLayoutParams(imageParams);
            holder.mLoadingMaskView.setLayoutParams(imageParams);

            holder.mTextContainer.getLayoutParams();
            RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
            textContainerParams.height = GRID_TEXT_CONTAINER_HEIGHT;
            holder.mTextContainer.setLayoutParams(textContainerParams);
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, GRID_TITLE_TEXT_SIZE);
        }
    }

    private void updateCrazySingleRLayout(ViewHolder holder) {
        if (null != holder) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
            containerParams.width = CRAZY_SINGLE_ITEM_WIDTH_HEIGHT;
            containerParams.height = CRAZY_SINGLE_ITEM_WIDTH_HEIGHT;
            holder.mContainer.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mImageContainer.getLayoutParams();
            imageParams.width = CRAZY_SINGLE_IMAGE_WIDTH_HEIGHT;
            imageParams.height = CRAZY_SINGLE_IMAGE_WIDTH_HEIGHT;
            // Same rule swap as the LR layout, applied to a square image area inside a square
            // container.
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mImageContainer.setLayoutParams(imageParams);
            holder.mLoadingMaskView.setLayoutParams(imageParams);

            holder.mTextContainer.getLayoutParams();
            RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
            textContainerParams.height = GRID_TEXT_CONTAINER_HEIGHT;
            holder.mTextContainer.setLayoutParams(textContainerParams);
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, GRID_TITLE_TEXT_SIZE);
        }
    }

    /**
     * Uniform size used for every position when the style is not 1. Like the LR and single
     * layouts, it drops the bottom alignment a style-1 slot-0 tile may have left.
     */
    private void updateGridLayoutParams(int position, ViewHolder holder) {
        if (null != holder) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.mContainer.getLayoutParams();
            containerParams.width = GRID_ITEM_WIDTH;
            containerParams.height = GRID_ITEM_HEIGHT;
            holder.mContainer.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mImageContainer.getLayoutParams();
            imageParams.width = GRID_IMAGE_WIDTH;
            imageParams.height = GRID_IMAGE_HEIGHT;
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mImageContainer.setLayoutParams(imageParams);
            holder.mLoadingMaskView.setLayoutParams(imageParams);

            holder.mTextContainer.getLayoutParams();
            RelativeLayout.LayoutParams textContainerParams = (RelativeLayout.LayoutParams)holder.mTextContainer.getLayoutParams();
            textContainerParams.height = GRID_TEXT_CONTAINER_HEIGHT;
            holder.mTextContainer.setLayoutParams(textContainerParams);
            holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, GRID_TITLE_TEXT_SIZE);
        }
    }

    /**
     * Both focus branches turn clipping off while the foreground is visible, so a tile with a
     * foreground keeps clipping off in either focus state.
     */
    private void onFocusChanged(ViewHolder holder, boolean hasFocus) {
        if (null != holder) {
            if (hasFocus) {
                if (null != holder.mForeground && holder.mForeground.getVisibility() == View.VISIBLE) {
                    setClipChild(holder, false);
                }
            } else {
                if (null != holder.mForeground && holder.mForeground.getVisibility() == View.VISIBLE) {
                    setClipChild(holder, false);
                }
            }
            if (null != holder.mImageContainer){
                // Mirrors focus into the selected state of the image and text containers.
                holder.mImageContainer.setSelected(hasFocus);
            }
            setTextFocus(holder, hasFocus);

            setAnimation(holder, hasFocus);
        }
    }

    private void setClipChild(ViewHolder holder, boolean clip) {
        if (null != holder && null != holder.mImageContainer) {
            holder.mImageContainer.setClipChildren(clip);
            holder.mImageContainer.setClipToPadding(clip);
        }
    }

    // 设置分级标题取消/获取焦点状态
    private void setTextFocus(ViewHolder holder, boolean hasFocus){
        if (null != holder && null != holder.mTextContainer) {
            holder.mTextContainer.setSelected(hasFocus);
        }
    }



    /**
     * Clears any running zoom before starting the next, so a zoom-out can interrupt an unfinished
     * zoom-in and the reverse.
     */
    private void setAnimation(final ViewHolder holder, boolean hasFocus) {
        if (null != holder && null != holder.mContainer) {

            holder.mContainer.clearAnimation();
            Animation animation = null;
            if (hasFocus) {
                animation = AnimationUtils.loadAnimation(holder.mContainer.getContext(), R.anim.tv_home_item_zoom_in);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    // The title switches to marquee only once the zoom-in has finished.
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        holder.mTitle.setEllipsize(TruncateAt.MARQUEE);
                    }
                });
            } else {
                animation = AnimationUtils.loadAnimation(holder.mContainer.getContext(), R.anim.tv_home_item_zoom_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    // End ellipsis returns only after the zoom-out finishes, so an interrupted
                    // zoom-out does not reset it.
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        holder.mTitle.setEllipsize(TruncateAt.END);
                    }
                });
            }
            animation.setFillEnabled(true);
            holder.mContainer.startAnimation(animation);
        }
    }

    /**
     * Prefixes Globals.gVogueResUrl to paths that begin with a slash, returns other non-empty URLs
     * unchanged and turns null or empty input into null. For example, "/poster/1.jpg" becomes
     * gVogueResUrl followed by "/poster/1.jpg", while a full http URL is left as it is.
     */
    private String getFormatUrl(String strUrl) {
        if (!TextUtils.isEmpty(strUrl)) {
            Log.d(TAG, "getFormatUrl: strUrl="+strUrl);
            if (strUrl.startsWith("/")) {
                strUrl = Globals.gVogueResUrl + strUrl;
            }
        } else {
            strUrl = null;
        }

        return strUrl;
    }
}
