/*
 * Binds one content entry of a staggered TV grid to a card view and resizes that card for its
 * slot. Every pixel size is a design unit multiplied by Globals.gScreenScale. setLayoutParams
 * reads getPosition, so it belongs after the holder is bound to a position; setContentData then
 * loads images and text, and updateItemLayout shifts first-span cards after layout. Focus on the
 * inner container drives the rest: it toggles clipping so a recommended item's foreground can
 * overflow its frame, moves the title, shows the brief and plays a zoom animation. Async
 * foreground loads are matched against mForegroundUrl so a recycled card ignores stale images.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;

public class ContentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Tag for the Log.d calls in setContentData and setSingleLayoutParams.
     */
    private static final String TAG = "ContentViewHolder";

    //////////////////////////////////////////////////////////////////////////
    //以下尺寸均按Globals.gScreenScale缩放

    //各样式下整体宽度
    private static final int S_SMALL_ITEM_WIDTH_HEIGHT = 343;
    private static final int S_LARGE_ITEM_WIDTH = 493;
    private static final int SR_ITEM_WIDTH = 629;
    private static final int PR_ITEM_WIDTH = 343;
    private static final int LR_ITEM_WIDTH = 720;

    //各样式下整体高度
    private static final int S_LARGE_ITEM_HEIGHT = 419;
    private static final int SR_ITEM_HEIGHT = 802;
    private static final int PR_ITEM_HEIGHT = 718;
    private static final int LR_ITEM_HEIGHT = 343;

    //各样式下容器宽度
    private static final int S_SMALL_CONTAINER_WIDTH_HEIGHT = 329;
    private static final int S_LARGE_CONTAINER_WIDTH = 472;
    private static final int SR_CONTAINER_WIDTH = 601;
    private static final int PR_CONTAINER_WIDTH = 329;
    private static final int LR_CONTAINER_WIDTH = 689;

    //各样式下容器高度
    private static final int S_LARGE_CONTAINER_HEIGHT = 401;
    private static final int SR_CONTAINER_HEIGHT = 767;
    //方形样式下图片容器的尺寸
    private static final int SR_IMAGE_FRAME_HEIGHT = 686;
    private static final int SR_IMAGE_FRAME_WIDTH = 601;
    private static final int PR_CONTAINER_HEIGHT = 686;
    private static final int LR_CONTAINER_HEIGHT = 329;

    //文字项高度
    private static final int TEXT_CONTAINER_HEIGHT = 98;
    private static final int ITEM_VERTICAL_MARGIN = 69;
    /**
     * Computed once when the class is initialised, so it uses whatever Globals.gScreenScale holds
     * at that moment; e.g. 69 at a scale of 1.5 gives 103.5, kept as a float and compared exactly
     * in updateItemLayout.
     */
    private static final float ITEM_TOP_MARGIN = ITEM_VERTICAL_MARGIN * Globals.gScreenScale;

    //方形样式下前景图尺寸
    private static final int SR_FOREGROUND_IMAGE_WIDTH = 595;
    private static final int SR_FOREGROUND_IMAGE_HEIGHT = 767;
    private static final int RECOMMEND_IMAGE_WIDTH = 128;
    private static final int RECOMMEND_IMAGE_HEIGHT = 123;

    private static final float BRIEF_TEXT_SIZE = 30f;
    private static final float TITLE_TEXT_SIZE = 40f;
    private static final float ANIMATION_SCALE_RATE = 1.045f;
    ///////////////////////////////////////////////////////////////////////////////

    public interface OnContainerClickListener {
        public void onClick(int nPosition);
    }

    /////////////////////////////////////////////////////////////////
    //最近一次设置的布局样式
    private int mStyle = 0;
    /**
     * Maps an adapter view type to the scaled pixel width of its card: 22 is the landscape
     * rectangle, 21 the small square, 40 the squared rectangle, and 11 uses the large container
     * width of 472 rather than the 493 item width; any other type falls back to 343. E.g. type 40
     * at scale 1.5 gives (int)(629 × 1.5) = 943, the cast truncating 943.5.
     */
    public static final int getItemWidthWithViewType(int nViewType) {
        int nWidth = 343;
        if (nViewType == 22) {
            nWidth = LR_ITEM_WIDTH;
        } else if (nViewType == 21) {
            nWidth = S_SMALL_ITEM_WIDTH_HEIGHT;
        } else if (nViewType == 40) {
            nWidth = SR_ITEM_WIDTH;
        } else if (nViewType == 11) {
            nWidth = S_LARGE_CONTAINER_WIDTH;
        }

        return (int) (nWidth * Globals.gScreenScale);
    }

    /**
     * Called with getPosition() when the container is clicked; while null, clicks do nothing.
     */
    private OnContainerClickListener mOnContainerClickListener = null;

    private RelativeLayout mContainer;
    private ImageView mForeground, mBackground;
    /**
     * Foreground layout params as inflated, captured in the constructor so the single and
     * landscape layouts can put them back after setSquaredRectangleLayoutParams replaced them with
     * fixed-size, bottom-right FrameLayout params.
     */
    private ViewGroup.LayoutParams mForegroundDefaultParams;
    /**
     * URL of the most recent foreground request, or null; the Glide callback compares against it
     * to drop images from an earlier binding.
     */
    private String mForegroundUrl;
    private ImageView mRecommend;
    private TextView mTitle, mBrief;

    private FrameLayout mImageContainer;
    private RelativeLayout mTextContainer;

    public void setOnContainerClickListener(OnContainerClickListener onContainerClickListener) {
        mOnContainerClickListener = onContainerClickListener;
    }

    /**
     * Style 1 cycles card shapes by adapter position in blocks of eight: remainder 0 gives the
     * full-span squared rectangle, remainder 1 the landscape rectangle and 2 to 7 the small
     * square; e.g. position 17 has remainder 1 and becomes landscape, position 16 becomes squared.
     * Style 2 gives every card the large group size. Any other style leaves the sizes as they
     * were.
     */
    public void setLayoutParams(int nStyle) {
        if (nStyle == 1) {
            int nRemainder = getPosition() % 8;
            if (nRemainder == 0) {
                setSquaredRectangleLayoutParams();
            } else if (nRemainder == 1) {
                setLandRectangleLayoutParams();
            } else {
                setSingleLayoutParams(false);
            }
        } else if (nStyle == 2) {
            setSingleLayoutParams(true);
        }

        mStyle = nStyle;
    }

    /**
     * Shifts only non-full-span cards in span index 0 down by ITEM_TOP_MARGIN through
     * translationY, a drawing offset that does not change layout; cards in other spans, full-span
     * cards and view type 11 are reset to 0. The cast requires the item to sit in a
     * StaggeredGridLayoutManager, otherwise a ClassCastException is thrown, and the span index is
     * only meaningful once that manager has laid the item out.
     */
    public void updateItemLayout() {
        if (itemView != null) {
            float fTopMargin = itemView.getTranslationY();
            int nType = getItemViewType();
            boolean bIsForRecommend = (nType == 11);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams != null) {
                int nSpanIndex = layoutParams.getSpanIndex();
                boolean bFullSpan = layoutParams.isFullSpan();
                if (nSpanIndex != 0 || bFullSpan || bIsForRecommend) {
                    itemView.setTranslationY(0);
                } else {
                    if (fTopMargin != ITEM_TOP_MARGIN) {
                        itemView.setTranslationY(ITEM_TOP_MARGIN);
                    }
                }
            }
        }
    }

    /**
     * True shows the recommend badge; false uses GONE so the badge also stops taking space.
     */
    public void setRecommend(boolean bRecommend) {
        if (mRecommend != null) {
            int nVisibility = (bRecommend) ? View.VISIBLE : View.GONE;
            mRecommend.setVisibility(nVisibility);
        }
    }

    /**
     * A non-null drawable is shown, and clipping is lifted only while the image container is
     * selected, i.e. focused, so an image arriving after focus still overflows; a null drawable
     * hides the view and restores clipping so the card returns to its bounds.
     */
    public void setForeground(Drawable drawableForeground) {
        if (mForeground != null) {
            if (drawableForeground != null) {
                mForeground.setImageDrawable(drawableForeground);
                mForeground.setVisibility(View.VISIBLE);
                if (mImageContainer != null) {
                    setClipChild(!mImageContainer.isSelected());
                }
            } else {
                mForeground.setImageDrawable(null);
                mForeground.setVisibility(View.GONE);
                setClipChild(true);
            }
        }
    }

    /**
     * Null input leaves the card untouched. Each call first clears mForegroundUrl and the
     * foreground so a recycled card never shows the previous entry's overlay while the new one
     * loads.
     */
    public void setContentData(JsonVideoPath videoPath) {
        if (videoPath != null) {
            String strImageUrl = null;
            mForegroundUrl = null;
            setForeground(null);

            // For a recommended entry the back image becomes the background and the plain image
            // the foreground overlay; without a back image the plain image is the background and
            // no overlay is loaded. Non-recommended entries use the plain image as background
            // only.
            if (videoPath.getRecommend() == 1) {
                setRecommend(true);

                strImageUrl = videoPath.getBackImg();
                if (TextUtils.isEmpty(strImageUrl)) {
                    strImageUrl = videoPath.getImg();
                } else {//如果成功得到了背景图地址
                    String strForImageUrl = videoPath.getImg();
                    if (!TextUtils.isEmpty(strForImageUrl) && (mForeground != null)) {
                        // Image paths are relative and get Globals.gVogueResUrl prefixed, as the
                        // background path does below.
                        final String strImgUrl = Globals.gVogueResUrl + strForImageUrl;
                        mForegroundUrl = strImgUrl;
                        Log.d(TAG, "setContentData: foreground strImgUrl=" + strImgUrl);
                        GlideUtils glideUtils = new GlideUtils();
                        glideUtils.loadImageDrawable(mForeground.getContext(), strImgUrl, 0, new GlideUtils.OnGlideLoadListener() {
                            @Override
                            public void onDrawableReady(int resId, Drawable drawable) {
                                // The callback may run after the holder was rebound; only an image
                                // whose URL is still the latest request is applied, e.g. a load
                                // for entry A that finishes after entry B was bound is dropped.
                                if (strImgUrl.equals(mForegroundUrl)) {
                                    setForeground(drawable);
                                }
                            }
                        });
                    }
                }
            } else {
                strImageUrl = videoPath.getImg();
                setRecommend(false);
            }

            // An empty image path skips the background load, leaving whatever image the view
            // already held.
            if (!TextUtils.isEmpty(strImageUrl) && (mBackground != null)) {
                String strImgUrl = Globals.gVogueResUrl + strImageUrl;
                Log.d(TAG, "setContentData: background, strImgUrl=" + strImgUrl);
                GlideUtils.setImageViewUrl(mBackground.getContext(), mBackground, strImgUrl);
            }

            String strTitle = videoPath.getName();
            String strBrief = videoPath.getBrief();
            // An empty name or brief leaves the current text in place rather than clearing it.
            if (!TextUtils.isEmpty(strTitle) && (mTitle != null)) {
                mTitle.setText(strTitle);
            }
            if (!TextUtils.isEmpty(strBrief) && (mBrief != null)) {
                mBrief.setText(strBrief);
            }
        }
    }

    /**
     * Looks up the card's views by id and casts them to fixed widget types, so the inflated layout
     * must contain each of them with those types. Focus and clicks are both taken on the inner
     * container, not on itemView.
     */
    public ContentViewHolder(View view) {
        super(view);

        mContainer = (RelativeLayout) view.findViewById(R.id.content_item_container_id);
        mContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(hasFocus);
            }
        });
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContainerClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it follows any later moves of the item.
                    mOnContainerClickListener.onClick(getPosition());
                }
            }
        });

        mImageContainer = (FrameLayout) view.findViewById(R.id.content_item_image_container_id);

        mTextContainer = (RelativeLayout) view.findViewById(R.id.content_item_text_container_id);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
        // Fixes the text strip height, e.g. 98 at scale 1.5 gives 147 pixels.
        int nHeight = (int) (TEXT_CONTAINER_HEIGHT * Globals.gScreenScale);
        layoutParams.height = nHeight;
        mTextContainer.setLayoutParams(layoutParams);

        mForeground = (ImageView) view.findViewById(R.id.content_item_foreground_id);
        mForegroundDefaultParams = mForeground.getLayoutParams();
        mBackground = (ImageView) view.findViewById(R.id.content_item_background_id);
        mRecommend = (ImageView) view.findViewById(R.id.content_item_recommend_id);

        mTitle = (TextView) view.findViewById(R.id.content_item_title_id);
        // Sizes are set in raw pixels so they follow gScreenScale rather than the system font
        // scale: 40 and 30 at scale 1.5 become 60 and 45 px.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE * Globals.gScreenScale);
        mBrief = (TextView) view.findViewById(R.id.content_item_brief_id);
        mBrief.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRIEF_TEXT_SIZE * Globals.gScreenScale);
    }

    /**
     * bIsGroupItem picks the large 493 × 419 card with a 472 × 401 container; otherwise a 343
     * square card with a 329 square container. Both are non-full-span, the image container fills
     * the container, and the foreground returns to its inflated params.
     */
    private void setSingleLayoutParams(boolean bIsGroupItem) {
        int nWidth = 0, nHeight = 0, nContainerWidth = 0, nContainerHeight = 0;
        if (bIsGroupItem) {
            nWidth = (int) (S_LARGE_ITEM_WIDTH * Globals.gScreenScale);
            nHeight = (int) (S_LARGE_ITEM_HEIGHT * Globals.gScreenScale);
            nContainerWidth = (int) (S_LARGE_CONTAINER_WIDTH * Globals.gScreenScale);
            nContainerHeight = (int) (S_LARGE_CONTAINER_HEIGHT * Globals.gScreenScale);
        } else {
            nWidth = (int) (S_SMALL_ITEM_WIDTH_HEIGHT * Globals.gScreenScale);
            nHeight = (int) (S_SMALL_ITEM_WIDTH_HEIGHT * Globals.gScreenScale);
            nContainerWidth = (int) (S_SMALL_CONTAINER_WIDTH_HEIGHT * Globals.gScreenScale);
            nContainerHeight = (int) (S_SMALL_CONTAINER_WIDTH_HEIGHT * Globals.gScreenScale);
        }

        if (itemView != null) {
            // The visible rectangle is only computed for non-group items and only feeds the log
            // line below.
            Rect rect = null;
            if (!bIsGroupItem) {
                rect = new Rect();
                itemView.getGlobalVisibleRect(rect);
            }
            //注意交错列表中不要将宽度强制设置为MATCH_PARENT
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(nWidth, nHeight);
                if (!bIsGroupItem) {
                    layoutParams.topMargin = 0;
                }
            } else {
                if (!bIsGroupItem) {
                    Log.d(TAG, "setSingleLayougParams: spanIndex=" + layoutParams.getSpanIndex()
                            + ", position=" + getPosition() + ", top=" + rect.top);
                }
                layoutParams.width = nWidth;
                layoutParams.height = nHeight;
                // Clears a full span that a squared or portrait layout may have set on this
                // recycled view earlier.
                layoutParams.setFullSpan(false);
            }
            itemView.setLayoutParams(layoutParams);
        }

        if (mContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(nContainerWidth, nContainerHeight);
            // Centring turns the size difference into an even border around the container, e.g.
            // 343 − 329 = 14 units, 7 per side.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.setLayoutParams(layoutParams);
        }

        if (mImageContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mImageContainer.getLayoutParams();
            // Restores fill size after setSquaredRectangleLayoutParams may have given the image
            // container a fixed size.
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mImageContainer.setLayoutParams(layoutParams);
        }

        if (mForeground != null && mForegroundDefaultParams != null) {
            // The squared layout replaces the foreground's params; without this step a recycled
            // card would keep the 595 × 767 bottom-right foreground.
            mForeground.setLayoutParams(mForegroundDefaultParams);
        }
    }

    /**
     * Landscape rectangle: a 720 × 343 non-full-span card with a centred 689 × 329 container,
     * applying the same image-container and foreground resets as the single layout.
     */
    private void setLandRectangleLayoutParams() {
        if (itemView != null) {
            //注意交错列表中不要将宽度强制设置为MATCH_PARENT
            int nWidth = (int) (LR_ITEM_WIDTH * Globals.gScreenScale);
            int nHeight = (int) (LR_ITEM_HEIGHT * Globals.gScreenScale);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(nWidth, nHeight);
            } else {
                layoutParams.width = nWidth;
                layoutParams.height = nHeight;
                layoutParams.setFullSpan(false);
            }
            itemView.setLayoutParams(layoutParams);
        }

        if (mContainer != null) {
            int nContainerWidth = (int) (LR_CONTAINER_WIDTH * Globals.gScreenScale);
            int nContainerHeight = (int) (LR_CONTAINER_HEIGHT * Globals.gScreenScale);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(nContainerWidth, nContainerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.setLayoutParams(layoutParams);
        }

        if (mImageContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mImageContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mImageContainer.setLayoutParams(layoutParams);
        }

        if (mForeground != null && mForegroundDefaultParams != null) {
            mForeground.setLayoutParams(mForegroundDefaultParams);
        }
    }

    /**
     * Portrait rectangle: a full-span 343 × 718 card with a centred 329 × 686 container. The top
     * margin is only applied when params already exist, and the foreground params are left as they
     * are.
     */
    private void setPortRectangleLayoutParams() {
        if (itemView != null) {
            //注意交错列表中不要将宽度强制设置为MATCH_PARENT
            int nWidth = (int) (PR_ITEM_WIDTH * Globals.gScreenScale);
            int nHeight = (int) (PR_ITEM_HEIGHT * Globals.gScreenScale);
            int nMargin = (int) (ITEM_VERTICAL_MARGIN * Globals.gScreenScale);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(nWidth, nHeight);
            } else {
                layoutParams.width = nWidth;
                layoutParams.height = nHeight;
                layoutParams.topMargin = nMargin;
            }

            // Full span makes the card occupy a whole row of the staggered grid regardless of its
            // width.
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        if (mContainer != null) {
            int nContainerWidth = (int) (PR_CONTAINER_WIDTH * Globals.gScreenScale);
            int nContainerHeight = (int) (PR_CONTAINER_HEIGHT * Globals.gScreenScale);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(nContainerWidth, nContainerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.setLayoutParams(layoutParams);
        }

        if (mImageContainer != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mImageContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mImageContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Squared rectangle: a full-span 629 × 802 card with a 601 × 767 container. The image frame is
     * 601 × 686 pinned to the container bottom, leaving 81 units above it, while the 595 × 767
     * foreground is anchored bottom-right inside that frame and so is 81 units taller than it;
     * that excess is clipped until focus lifts clipping and it rises into the space above.
     */
    private void setSquaredRectangleLayoutParams() {
        if (itemView != null) {
            //注意交错列表中不要将宽度强制设置为MATCH_PARENT
            int nWidth = (int) (SR_ITEM_WIDTH * Globals.gScreenScale);
            int nHeight = (int) (SR_ITEM_HEIGHT * Globals.gScreenScale);
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(nWidth, nHeight);
            } else {
                layoutParams.width = nWidth;
                layoutParams.height = nHeight;
            }

            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        if (mContainer != null) {
            int nContainerWidth = (int) (SR_CONTAINER_WIDTH * Globals.gScreenScale);
            int nContainerHeight = (int) (SR_CONTAINER_HEIGHT * Globals.gScreenScale);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(nContainerWidth, nContainerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.setLayoutParams(layoutParams);
        }

        if (mImageContainer != null) {
            int nContainerWidth = (int) (SR_IMAGE_FRAME_WIDTH * Globals.gScreenScale);
            int nContainerHeight = (int) (SR_IMAGE_FRAME_HEIGHT * Globals.gScreenScale);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(nContainerWidth, nContainerHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mImageContainer.setLayoutParams(layoutParams);
        }

        if (mForeground != null) {
            int nWidth = (int) (SR_FOREGROUND_IMAGE_WIDTH * Globals.gScreenScale);
            int nHeight = (int) (SR_FOREGROUND_IMAGE_HEIGHT * Globals.gScreenScale);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(nWidth, nHeight);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mForeground.setLayoutParams(layoutParams);
        }
    }

    /**
     * Toggles both clipChildren and clipToPadding on the image container, so a child can draw past
     * the container's bounds as well as its padding.
     */
    private void setClipChild(boolean bClip) {
        if (mImageContainer != null) {
            mImageContainer.setClipChildren(bClip);
            mImageContainer.setClipToPadding(bClip);
        }
    }

    /**
     * Clipping changes only while the foreground is visible, so cards without an overlay keep
     * clipping on. The image container's selected state set here is what setForeground reads when
     * a foreground arrives later.
     */
    private void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (mForeground != null) {
                if (mForeground.getVisibility() == View.VISIBLE) {
                    setClipChild(false);
                }
            }
        } else {
            if (mForeground != null) {
                if (mForeground.getVisibility() == View.VISIBLE) {
                    setClipChild(true);
                }
            }
        }

        if (mImageContainer != null) {
            mImageContainer.setSelected(hasFocus);
        }
        setTextFocus(hasFocus);
        setAnimation(hasFocus);
    }

    /**
     * A focused title is pinned top-left with the brief shown; an unfocused title is centred and
     * the brief removed. addRule with an anchor of 0 clears that rule, so each branch removes the
     * other branch's rules before the params are reapplied.
     */
    private void setTextFocus(boolean hasFocus) {
        if (mTextContainer != null) {
            mTextContainer.setSelected(hasFocus);
        }

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTitle.getLayoutParams();

        if (hasFocus) {
            if (mTitle != null) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            if (mBrief != null) {
                mBrief.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTitle != null) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            if (mBrief != null) {
                mBrief.setVisibility(View.GONE);
            }
        }
        mTitle.setLayoutParams(layoutParams);
    }

    /**
     * Clearing first stops a running zoom, so a quick focus change starts the new animation
     * instead of overlapping the old one. setFillEnabled(true) makes the animation honour its fill
     * settings from the resource.
     */
    private void setAnimation(boolean hasFocus) {
        if (mContainer != null) {
            mContainer.clearAnimation();

            Animation anim;
            if (hasFocus) {
                anim = AnimationUtils.loadAnimation(mContainer.getContext(), R.anim.tv_home_item_zoom_in);
            } else {
                anim = AnimationUtils.loadAnimation(mContainer.getContext(), R.anim.tv_home_item_zoom_out);
            }
            anim.setFillEnabled(true);
            mContainer.startAnimation(anim);
        }
    }
}
