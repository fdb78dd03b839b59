/*
 * Binds search results to rows that take one of two layouts, chosen for the whole adapter by the
 * theme-mode flag given to the constructor or setList. Each inflated row holds both a tile layout
 * and a wide theme layout; getView sizes both once, then shows one and hides the other. Click and
 * focus listeners are attached once at inflation and find the row's ViewHolder through view tags
 * set on each bind, and the holder's position field leads onViewClick to the current item. A click
 * logs a statistics event with the adapter's tag and opens a details screen through an implicit
 * intent.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.syrerio.vgtv.fin.tv.bean.ColumnSearchInfo;

import java.util.List;

public class VogueSearchResultCategoryListAdapter extends BaseAdapter {
    private static final String TAG = "VSRCLA";
    /**
     * Sizes scale base pixel values by the global screen factor; the tile image reuses the tile
     * width, while the theme image uses IMAGE_WIDTH.
     */
    private static final int NO_THEME_ITEM_WIDTH = (int) (363 * Globals.gScreenScale);
    private static final int NO_THEME_ITEM_HEIGHT = (int) (268 * Globals.gScreenScale);
    /* 359 */
    private static final int IMAGE_WIDTH = (int) (359 * Globals.gScreenScale);
    private static final int IMAGE_HEIGHT = (int) (206 * Globals.gScreenScale);
    private static final int TITLE_TOP_MARGIN = (int) (20 * Globals.gScreenScale);
    /* 14 */
    private static final int TITLE_RIGHT_MARGIN = (int) (14 * Globals.gScreenScale);
    /* 870 */
    private static final int THEME_ITEM_WIDTH = (int) (870 * Globals.gScreenScale);
    private static final int THEME_ITEM_HEIGHT = (int) (202 * Globals.gScreenScale);
    private static final int RIGHT_CONTAINER_HEIGHT = (int) (182 * Globals.gScreenScale);
    private static final int RIGHT_CONTAINER_LEFT_MARGIN = (int) (40 * Globals.gScreenScale);
    private static final int MORE_BUTTON_WIDTH = (int) (393 * Globals.gScreenScale);
    private static final int MORE_BUTTON_HEIGHT = (int) (54 * Globals.gScreenScale);
    private static final int BRIEF_BOTTOM_MARGIN = (int) (24 * Globals.gScreenScale);
    private static final int DIVIDER_LEFT_MARGIN = (int) (76 * Globals.gScreenScale);
    private static final int DIVIDER_TOP_MARGIN = (int) (18 * Globals.gScreenScale);
    private static final int DIVIDER_HEIGHT = (int) (164 * Globals.gScreenScale);
    private static final float TITLE_TEXT_SIZE = 24 * Globals.gScreenScale;
    private static final float BRIEF_TEXT_SIZE = 22 * Globals.gScreenScale;
    /**
     * Elements are cast to ColumnSearchInfo in getView and onViewClick, so the list must hold only
     * that type or nulls; a null entry leaves its row unbound.
     */
    private List<?> mList = null;
    private boolean mIsThemeMode = false;
    /**
     * Passed unchanged as the first argument of the click statistics call.
     */
    private String mTag = "";

    public VogueSearchResultCategoryListAdapter(boolean isThemeMode, List<?> list, String tag) {
        mIsThemeMode = isThemeMode;
        mList = list;
        mTag = tag;
    }

    /**
     * Mode, list and tag change together before the notify, so every rebind uses the new mode.
     */
    public void setList(boolean isThemeMode, List<?> list, String tag) {
        mIsThemeMode = isThemeMode;
        mList = list;
        mTag = tag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the count yield null, which onViewClick relies on when a stored
        // position outlives a shorter list.
        return (position < getCount()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeLayout searchResultItemLayout = (RelativeLayout) convertView;
        ViewHolder holder = null;

        // Both layouts are sized and wired on first inflation only; recycled rows go straight to
        // binding.
        if (searchResultItemLayout == null) {
            searchResultItemLayout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.layout_search_result_category_item, null);
            holder = new VogueSearchResultCategoryListAdapter.ViewHolder();

            holder.notTheme = (RelativeLayout) searchResultItemLayout.findViewById(R.id.not_theme_container_id);
            RelativeLayout.LayoutParams notThemeItemParams = (RelativeLayout.LayoutParams) holder.notTheme.getLayoutParams();
            notThemeItemParams.width = NO_THEME_ITEM_WIDTH;
            notThemeItemParams.height = NO_THEME_ITEM_HEIGHT;
            holder.notTheme.setLayoutParams(notThemeItemParams);

            holder.theme = (RelativeLayout) searchResultItemLayout.findViewById(R.id.theme_container_id);
            RelativeLayout.LayoutParams themeItemParams = (RelativeLayout.LayoutParams) holder.theme.getLayoutParams();
            themeItemParams.width = THEME_ITEM_WIDTH;
            themeItemParams.height = THEME_ITEM_HEIGHT;
            holder.theme.setLayoutParams(themeItemParams);

            holder.image = (ImageView) searchResultItemLayout.findViewById(R.id.not_theme_image_id);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            imageParams.width = NO_THEME_ITEM_WIDTH;
            imageParams.height = IMAGE_HEIGHT;
            holder.image.setLayoutParams(imageParams);
            // Listeners read the holder from a keyed tag at event time instead of capturing it, so
            // a recycled view acts on the row bound last. Focus is mirrored into the tile title's
            // selected state.
            holder.image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ViewHolder holder = (ViewHolder) v.getTag(R.id.not_theme_image_id);

                    if (holder != null) {
                        holder.title.setSelected(hasFocus);
                    }
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is null if this image was never bound in tile mode; onViewClick
                    // then does nothing.
                    ViewHolder holder = (ViewHolder) v.getTag(R.id.not_theme_image_id);
                    onViewClick(v.getContext(), holder, false);
                }
            });

            holder.themeImage = (ImageView) searchResultItemLayout.findViewById(R.id.theme_image_id);
            RelativeLayout.LayoutParams themeImageParams = (RelativeLayout.LayoutParams) holder.themeImage.getLayoutParams();
            themeImageParams.width = IMAGE_WIDTH;
            themeImageParams.height = IMAGE_HEIGHT;
            holder.themeImage.setLayoutParams(themeImageParams);

            holder.title = (TextView) searchResultItemLayout.findViewById(R.id.not_theme_title_id);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            titleParams.topMargin = TITLE_TOP_MARGIN;
            holder.title.setLayoutParams(titleParams);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);

            // The right-hand container is sized to the button width but not kept in the holder.
            RelativeLayout container = (RelativeLayout) searchResultItemLayout.findViewById(R.id.theme_right_container_id);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            containerParams.width = MORE_BUTTON_WIDTH;
            containerParams.height = RIGHT_CONTAINER_HEIGHT;
            containerParams.leftMargin = RIGHT_CONTAINER_LEFT_MARGIN;
            container.setLayoutParams(containerParams);

            holder.themeTitle = (TextView) searchResultItemLayout.findViewById(R.id.theme_title_id);
            RelativeLayout.LayoutParams themeTitleParams = (RelativeLayout.LayoutParams) holder.themeTitle.getLayoutParams();
            themeTitleParams.rightMargin = TITLE_RIGHT_MARGIN;
            holder.themeTitle.setLayoutParams(themeTitleParams);
            holder.themeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);

            holder.brief = (TextView) searchResultItemLayout.findViewById(R.id.theme_brief_id);
            RelativeLayout.LayoutParams briefParams = (RelativeLayout.LayoutParams) holder.brief.getLayoutParams();
            briefParams.bottomMargin = BRIEF_BOTTOM_MARGIN;
            holder.brief.setLayoutParams(briefParams);
            holder.brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRIEF_TEXT_SIZE);

            holder.button = (ImageView) searchResultItemLayout.findViewById(R.id.theme_button_id);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) holder.button.getLayoutParams();
            buttonParams.width = MORE_BUTTON_WIDTH;
            buttonParams.height = MORE_BUTTON_HEIGHT;
            holder.button.setLayoutParams(buttonParams);
            // The button reads its holder from the plain tag, which is set only when the row is
            // bound in theme mode.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    onViewClick(v.getContext(), holder, true);
                }
            });

            holder.divider = (ImageView) searchResultItemLayout.findViewById(R.id.theme_divider_id);
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            dividerParams.leftMargin = DIVIDER_LEFT_MARGIN;
            dividerParams.topMargin = DIVIDER_TOP_MARGIN;
            dividerParams.height = DIVIDER_HEIGHT;
            holder.divider.setLayoutParams(dividerParams);
        } else {
            holder = (VogueSearchResultCategoryListAdapter.ViewHolder) searchResultItemLayout.getTag();
        }

        // Past the end getItem returns null, which skips binding but still tags the row with its
        // holder below.
        ColumnSearchInfo item = (ColumnSearchInfo) getItem(position);

        if (item != null) {
            String name = item.getName();
            String description = item.getDescription();
            String image = item.getImage();
            // Updated on every bind so the shared listeners resolve the position this row shows
            // now.
            holder.position = position;

            if (mIsThemeMode) {
                // An empty name clears the title of a recycled row; other empty fields leave the
                // previous content, here and in tile mode.
                if (!TextUtils.isEmpty(name)) {
                    holder.themeTitle.setText(name);
                } else {
                    holder.themeTitle.setText("");
                }

                if (!TextUtils.isEmpty(description)) {
                    holder.brief.setText(description);
                }

                if (!TextUtils.isEmpty(image)) {
                    GlideUtils.setImageViewUrl(parent.getContext(), holder.themeImage, image);
                }

                // Both visibilities are set on every bind because setList can switch mode and a
                // recycled row may still show the other layout.
                holder.notTheme.setVisibility(View.GONE);
                holder.theme.setVisibility(View.VISIBLE);
                Log.d(TAG, "getView: position=" + position + ", title=" + name + ", image=" + image);
                holder.button.setTag(holder);
            } else {
                // The keyed tag needs an application resource id as key, so the image's own id
                // serves as that key.
                holder.image.setTag(R.id.not_theme_image_id, holder);

                if (!TextUtils.isEmpty(name)) {
                    holder.title.setText(name);
                } else {
                    holder.title.setText("");
                }

                if (!TextUtils.isEmpty(image)) {
                    GlideUtils.setImageViewUrl(parent.getContext(), holder.image, image);
                }

                holder.notTheme.setVisibility(View.VISIBLE);
                holder.theme.setVisibility(View.GONE);
            }
        }

        // Set on every call, so the else branch above can recover the holder even for a row bound
        // without an item.
        searchResultItemLayout.setTag(holder);
        return searchResultItemLayout;
    }

    /**
     * Looks up the item at the holder's stored position, sends the click statistic, then opens
     * details; themeClick is true from the theme button and false from the tile image.
     */
    private void onViewClick(Context context, ViewHolder holder, boolean themeClick) {
        if (holder != null) {
            ColumnSearchInfo item = (ColumnSearchInfo) getItem(holder.position);

            if (item != null) {
                long vid = item.getVideoid();
                int vidx = item.getIdx();
                UserBehaviorStatUtils.sendTvSearchResultItemClick(mTag, vid, vidx, themeClick);
                startDetailsPage(context, vid, vidx, themeClick);
            }
        }
    }

    private void startDetailsPage(Context context, long vid, int vidx, boolean themeClick) {
        if (context != null) {
            // The action ends with the global device type, so only an activity filtering on that
            // exact action receives it; if none resolves, startActivity throws
            // ActivityNotFoundException.
            Intent detailsIntent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
            // Extras carry the video id as long, idx as int and whether the click came from theme
            // mode.
            detailsIntent.putExtra("vid", vid);
            detailsIntent.putExtra("vidx", vidx);
            detailsIntent.putExtra("themeMode", themeClick);
            context.startActivity(detailsIntent);
        }
    }

    /**
     * Views of both layouts of one row, plus the adapter position last bound to it.
     */
    static class ViewHolder {
        public TextView themeTitle;
        public TextView brief;
        public ImageView button;
        public ImageView divider;
        public TextView title;
        public RelativeLayout theme;
        public ImageView image;
        public ImageView themeImage;
        public RelativeLayout container;
        public RelativeLayout notTheme;
        public int position;
    }
}
