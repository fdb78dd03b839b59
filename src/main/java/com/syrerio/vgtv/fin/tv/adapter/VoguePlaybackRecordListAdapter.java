/*
 * Backs a list of playback-history rows and sorts each record into this week, last week or longer
 * ago. Setting the list, in the constructor or setList, runs countWithWeekDate, which stamps a
 * week type on every non-null record through compareWeekTime and tallies the three counts that the
 * getters expose; getItemViewType then reports that stamped type. getView inflates and sizes a row
 * only when no view is recycled, keeps the row's children in a ViewHolder stored as the row's tag,
 * and binds title, percent text, progress and cover image. Clicks go from the row container
 * through onItemClick to the registered OnItemClickListener.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.tv.widget.VogueTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VoguePlaybackRecordListAdapter extends BaseAdapter {
    private static final String TAG = "VoguePlaybackRecordListAdapter";
    /**
     * Pixel sizes scale a base value by the global screen factor and truncate to int; with a
     * factor of 1.5, for example, 334 becomes 501. Text sizes stay float and are applied in raw
     * pixels.
     */
    private static final int ITEM_WIDTH = (int) (334 * Globals.gScreenScale);
    /* 350 */
    private static final int ITEM_HEIGHT = (int) (350 * Globals.gScreenScale);
    /* 210 */
    private static final int ITEM_IMAGE_HEIGHT = (int) (210 * Globals.gScreenScale);
    /* 140 */
    private static final int ITEM_INFO_HEIGHT = (int) (140 * Globals.gScreenScale);
    /* 90 */
    private static final int TITLE_HEIGHT = (int) (90 * Globals.gScreenScale);
    private static final float TEXT_SIZE = 28 * Globals.gScreenScale;
    /* 36 */
    private static final int PERCENT_ICON_WIDTH = (int) (36 * Globals.gScreenScale);
    /* 32 */
    private static final int PERCENT_ICON_HEIGHT = (int) (32 * Globals.gScreenScale);
    /* 16 */
    private static final int PERCENT_LEFT_MARGIN = (int) (16 * Globals.gScreenScale);
    /* 19 */
    private static final int PERCENT_BOTTOM_MARGIN = (int) (19 * Globals.gScreenScale);
    /* 5 */
    private static final int PERCENT_PADDING = (int) (5 * Globals.gScreenScale);
    /* 24 */
    private static final float PERCENT_TEXT_SIZE = 24 * Globals.gScreenScale;
    /* 30 */
    private static final int EPISODE_ICON_WIDTH_HEIGHT = (int) (30 * Globals.gScreenScale);
    /* 35 */
    private static final int EPISODE_ICON_MARGIN = (int) (35 * Globals.gScreenScale);
    /* 14 */
    private static final int EPISODE_HORIZONTAL_MARGIN = (int) (14 * Globals.gScreenScale);
    /* 9 */
    private static final int EPISODE_HORIZONTAL_RIGHT_MARGIN = (int) (9 * Globals.gScreenScale);
    /* 本周 */
    public static final int TYPE_THIS_WEEK = 0;
    /* 上周 */
    public static final int TYPE_LAST_WEEK = 1;
    /* 更久前看过 */
    public static final int TYPE_LONG_AGO = 2;
    /**
     * Records are held by reference; countWithWeekDate writes the week type back into these same
     * objects.
     */
    private List<PlaybackRecord> mList = null;
    /* 本周数量 */
    private int mThisWeekCount = 0;
    /* 上周数量 */
    private int mLastWeekCount = 0;
    /* 更久前看过数量 */
    private int mLongAgoCount = 0;
    /**
     * Reference time for week grouping, in milliseconds. Zero means the current clock;
     * compareWeekTime moves it forward to any record in a later week. Nothing here resets it, so a
     * later setList starts from the latest week seen so far.
     */
    private long mCurrentTime = 0;
    private OnItemClickListener mOnItemClickListener = null;

    public VoguePlaybackRecordListAdapter(List<PlaybackRecord> list) {
        mList = list;
        countWithWeekDate();
    }

    /**
     * The list is recounted before the notify, so the week counts and view types are current when
     * rows rebind.
     */
    public void setList(List<PlaybackRecord> list) {
        mList = list;
        countWithWeekDate();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getThisWeekCount() {
        return mThisWeekCount;
    }

    public int getLongAgoCount() {
        return mLongAgoCount;
    }

    public int getLastWeekCount() {
        return mLastWeekCount;
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the week type that countWithWeekDate stamped, one of the three TYPE_ constants.
        return (mList != null) ? mList.get(position).getWeekType() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the video id, so two records of the same video share an id.
        return (mList != null) ? mList.get(position).getVideoId() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is taken to be a row this adapter inflated earlier, whose holder
        // sits in its tag.
        RelativeLayout recordItemLayout = (RelativeLayout) convertView;
        ViewHolder holder = null;

        if (recordItemLayout == null) {
            // Sizes are set in code once per new row; a recycled row keeps them, so only content
            // is bound on reuse.
            recordItemLayout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.layout_playback_record_item, null);
            holder = new ViewHolder();

            holder.container = (RelativeLayout) recordItemLayout.findViewById(R.id.record_item_container_id);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            containerParams.width = ITEM_WIDTH;
            containerParams.height = ITEM_HEIGHT;
            holder.container.setLayoutParams(containerParams);

            holder.image = (ImageView) recordItemLayout.findViewById(R.id.record_item_image_id);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            imageParams.height = ITEM_IMAGE_HEIGHT;
            holder.image.setLayoutParams(imageParams);

            holder.infoContainer = (RelativeLayout) recordItemLayout.findViewById(R.id.record_item_info_container_id);
            RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) holder.infoContainer.getLayoutParams();
            infoParams.height = ITEM_INFO_HEIGHT;
            holder.infoContainer.setLayoutParams(infoParams);

            holder.title = (VogueTextView) recordItemLayout.findViewById(R.id.record_item_title_id);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            titleParams.leftMargin = EPISODE_HORIZONTAL_MARGIN;
            titleParams.rightMargin = EPISODE_HORIZONTAL_RIGHT_MARGIN;
            titleParams.height = TITLE_HEIGHT;
            holder.title.setLayoutParams(titleParams);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            holder.title.setTextLeftMargin(EPISODE_HORIZONTAL_MARGIN, EPISODE_HORIZONTAL_MARGIN, EPISODE_ICON_MARGIN);

            holder.icon = (ImageView) recordItemLayout.findViewById(R.id.record_item_icon_id);
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            iconParams.width = EPISODE_ICON_WIDTH_HEIGHT;
            iconParams.height = EPISODE_ICON_WIDTH_HEIGHT;
            holder.icon.setLayoutParams(iconParams);

            holder.percent = (TextView) recordItemLayout.findViewById(R.id.record_item_percent_id);
            RelativeLayout.LayoutParams percentParams = (RelativeLayout.LayoutParams) holder.percent.getLayoutParams();
            percentParams.leftMargin = PERCENT_LEFT_MARGIN;
            percentParams.bottomMargin = PERCENT_BOTTOM_MARGIN;
            holder.percent.setLayoutParams(percentParams);
            holder.percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PERCENT_TEXT_SIZE);
            // The icon gets explicit bounds because setCompoundDrawables draws a drawable at the
            // bounds it already has, unlike the intrinsic-bounds variant.
            Drawable d = parent.getContext().getResources().getDrawable(R.drawable.record_item_percent_icon_tv);
            d.setBounds(0, 0, PERCENT_ICON_WIDTH, PERCENT_ICON_HEIGHT);
            holder.percent.setCompoundDrawables(d, null, null, null);
            holder.percent.setCompoundDrawablePadding(PERCENT_PADDING);

            holder.progress = (ProgressBar) recordItemLayout.findViewById(R.id.record_item_progress_id);
        } else {
            holder = (ViewHolder) recordItemLayout.getTag();
        }

        PlaybackRecord item = (PlaybackRecord) getItem(position);

        if (item != null) {
            String name = item.getEpisodeName();

            // An empty name clears whatever text a recycled row showed before; an empty image
            // below leaves the previous one.
            if (!TextUtils.isEmpty(name)) {
                holder.title.setText(name);
            } else {
                holder.title.setText("");
            }

            // Time length and stop time become the bar's max and progress, so the bar fills in
            // proportion: 1800 total and 600 stopped shows one third. The percent label is a
            // separate value from the record, formatted through a string resource.
            int totalSec = item.getTimeLen();
            int stopSec = item.getStopTime();
            int percent = item.getPercent();
            String percentStr = parent.getContext().getResources().getString(R.string.string_record_item_percent, percent);
            Log.d(TAG, "getView: position=" + position + ", item=" + item);
            holder.percent.setText(percentStr);
            holder.progress.setMax(totalSec);
            holder.progress.setProgress(stopSec);

            String image = item.getImg();

            if (!TextUtils.isEmpty(image)) {
                // Relative image paths get the global resource base as prefix; any value starting
                // with "http", https included, is used as is. For example "img/a.jpg" becomes the
                // base followed by "img/a.jpg".
                String url = (!image.startsWith("http")) ? Globals.gVogueResUrl + image : image;
                GlideUtils.setImageViewUrl(parent.getContext(), holder.image, url);
            }

            // The position travels on the container's tag so the click handler reads the row's
            // current position; each bind also installs a new listener.
            holder.container.setTag(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();

                    if (tag != null) {
                        onItemClick((int) tag);
                    }
                }
            });
            // Storing the holder here lets the else branch above recover it when this row is
            // recycled.
            recordItemLayout.setTag(holder);
        }

        return recordItemLayout;
    }

    /**
     * Maps the clicked position back to its record and passes position, video id and idx to the
     * listener; without a listener nothing happens.
     */
    private void onItemClick(int position) {
        PlaybackRecord item = (PlaybackRecord) getItem(position);

        if (item != null) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item.getVideoId(), item.getIdx());
            }
        }
    }

    /**
     * Resets the counts and reclassifies records in list order, and the result depends on that
     * order because compareWeekTime may move the reference time forward mid-loop. With a null list
     * nothing is reset and earlier counts remain. Null records are skipped, neither counted nor
     * stamped.
     */
    private void countWithWeekDate() {
        if (mList != null) {
            int count = mList.size();
            mThisWeekCount = 0;
            mLastWeekCount = 0;
            mLongAgoCount = 0;
            PlaybackRecord record = null;

            for (int i = 0; i < count; i++) {
                record = mList.get(i);

                if (record != null) {
                    record.setWeekType(compareWeekTime(record.getUpdateTime()));
                }
            }
        }
    }

    /**
     * Compares the start of the week in the default calendar, year included, and increments the
     * matching counter. With the reference in week 20, weeks 20 and 21 are this week, week 19 is
     * last week, week 18 or earlier is long ago. A later week also becomes the new reference, so
     * the records after it are compared against that week.
     */
    private int compareWeekTime(long compareTime) {
        // Starts as this week, which also covers records in a later week.
        int result = TYPE_THIS_WEEK;
        Calendar calendarInstance = Calendar.getInstance();

        if (mCurrentTime > 0) {
            calendarInstance.setTime(new Date(mCurrentTime));
        }

        int currentWeekId = calendarInstance.get(Calendar.WEEK_OF_YEAR);
        // One calendar is reused: getWeekStart moves it to the start of its week, so stepping back
        // one week lands exactly on the previous week's start before the record's time overwrites
        // it.
        long currentWeekStart = getWeekStart(calendarInstance);
        calendarInstance.add(Calendar.WEEK_OF_YEAR, -1);
        long lastWeekStart = getWeekStart(calendarInstance);
        calendarInstance.setTime(new Date(compareTime));
        int compareWeekId = calendarInstance.get(Calendar.WEEK_OF_YEAR);
        long compareWeekStart = getWeekStart(calendarInstance);
        // Week-of-year numbers are only logged; the decisions compare week-start timestamps, which
        // stay ordered across a year boundary.
        Log.d(TAG, "compareWeekTime: mCurrentTime=" + mCurrentTime + ", time=" + compareTime + ", currentWeek=" + currentWeekId + ", paramWeek=" + compareWeekId);

        if (compareWeekStart > currentWeekStart) {
            // The record's time becomes the reference, so records processed after it are measured
            // against this later week.
            mCurrentTime = compareTime;
            mThisWeekCount++;
        } else if (compareWeekStart == currentWeekStart) {
            mThisWeekCount++;
        } else {
            if (compareWeekStart == lastWeekStart) {
                result = TYPE_LAST_WEEK;
                mLastWeekCount++;
            } else {
                result = TYPE_LONG_AGO;
                mLongAgoCount++;
            }
        }

        return result;
    }

    /**
     * Moves the given calendar itself to midnight on the first day of its week, per the calendar's
     * locale setting, and returns that instant. A Wednesday with Sunday first gives (4 - 1 + 7) %
     * 7 = 3, stepping back three days; a Sunday with Monday first gives (1 - 2 + 7) % 7 = 6.
     */
    private static long getWeekStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return calendar.getTimeInMillis();
    }

    /**
     * Child views of one row, found once at inflation and reused across rebinds.
     */
    static class ViewHolder {
        RelativeLayout container;
        ImageView image;
        RelativeLayout infoContainer;
        VogueTextView title;
        TextView percent;
        ImageView icon;
        ProgressBar progress;
    }

    /**
     * Receives the row position, the record's video id and its idx value.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, long videoId, int idx);
    }
}
