package com.syrerio.vgtv.fin.tv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * This TextView draws its text line by line itself, leaving room for an icon
 * before the first line, and draws "..." at the end of the last line when the
 * text is ellipsized at the end.
 */

public class VogueTextView extends TextView {
    private static final String TAG = "VogueTextView";

    /** paint used draw text */
    private Paint mPaint = null;

    /** Used for drawable left Padding, not include icon */
    private int mLeftMargin = 0;

    /** Used for drawable Right Padding, not include icon*/
    private int mRightMargin = 0;

    /** channel icon width */
    private int mIconWidth = 0;

    private String mString = null;

    public VogueTextView(Context context) {
        super(context);
        init();
    }

    public VogueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VogueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VogueTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Set left, right and icon width margin
     *
     * @param leftMargin     left margin not including icon
     * @param rightMargin    right margin not including icon
     * @param iconWidth      icon width
     */
    public void setTextLeftMargin(int leftMargin, int rightMargin, int iconWidth) {
        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
        mIconWidth = iconWidth;
    }

    /** Set font size */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // This is null while the TextView constructor runs, because init() has not yet created the
        // paint.
        if (mPaint != null) {
            mPaint.setTextSize(getTextSize());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own drawing is never invoked, so only the lines drawn by drawableText appear
        // on screen.
        drawableText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(getTextSize());
    }

    //calculate "..." width when the text is ellipsized at the end.
    private int getEllipsisWidth() {
        int width = 0;
        // Other ellipsize modes reserve no room, so they get a width of 0 and no "..." is drawn.
        if (getEllipsize() == TruncateAt.END) {
            float[] widths = new float[3];
            mPaint.getTextWidths("...", widths);
            // The three dot widths are summed and rounded up so the dots fit. For example, 3.4
            // each gives 10.2, which becomes 11.
            width = (int) Math.ceil((double)(widths[0] + widths[1] + widths[2]));
        }
        return width;
    }

    //draw text to canvas line by line
    private void drawableText(Canvas canvas) {
        String text = getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        //get each character 's width, and then count each line value
        //if this line width is more than set max value, then to new line.
        char[] chars = text.toCharArray();
        // There is one width per char, so the index into widths matches the index into chars.
        float[] widths = new float[text.length()];
        mPaint.getTextWidths(text, widths);

        //caculate line height
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        int textHeight = metrics.bottom - metrics.top;
        // A baseline of -top puts the top of the first line at y = 0. For example, top -20 and
        // bottom 5 give a baseline of 20 and a step of 25 per line.
        int baseLine = -metrics.top;

        // The line count comes from TextView's own layout. Drawing stops after that many lines,
        // even if text remains.
        int lines = getLineCount();
        int elWidth = getEllipsisWidth();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int lineHeight = getLineHeight();
        int firstLineWidth = width - mIconWidth;

        int count = chars.length;
        Log.d(TAG, "drawableText: width=" + width +
                ", lineHeight=" + lineHeight +
                ", lines=" + lines +
                ", textHeight=" + textHeight +
                ", baseLine=" + baseLine +
                ", textCount=" + count);

        int charStart = 0;
        float charsWidth = 0;
        int lineIndex = 0;
        for (int i=0; i<count; i++) {
            Log.d(TAG, "drawableText: i=" + i +
                    ", width=" + widths[i] +
                    ", char=" + chars[i] +
                    ", charsWidth=" + charsWidth);

            int measure = 0;
            int offset = 0;

            // With a single line, the icon and the "..." share that line, so both are reserved.
            if (lines > 1) {
                if (lineIndex == 0) {
                    //first line, need count icon width
                    measure = firstLineWidth;
                    offset = mIconWidth;
                } else if (lineIndex == lines - 1) {
                    //it's last line, there should drawable "..." at the end
                    measure = width - elWidth;
                    offset = 0;
                } else {
                    measure = width;
                }
            } else {
                measure = firstLineWidth - elWidth;
                offset = mIconWidth;
            }

            // A char that fits is only accumulated. The line is drawn when a char overflows or the
            // text ends.
            if (charsWidth + widths[i] <= measure) {
                charsWidth += widths[i];

                if (i == count - 1) {
                    //for last few words, they belone to same line
                    drawTextLine(canvas, text, charStart, i + 1, offset, baseLine + lineIndex * textHeight);
                    break;
                }
            } else {
                //draw Text to canvas
                drawTextLine(canvas, text, charStart, i, offset,
                        baseLine + lineIndex * textHeight);

                // "..." is drawn only when the last line overflows. Text that fits on the last
                // line ends without it.
                if (lineIndex == lines - 1 && elWidth > 0) {
                    //draw "..." at end
                    drawTextLine(canvas, "...", 0, 3, (int) (offset + charsWidth),
                            baseLine + lineIndex * textHeight);
                }

                charsWidth = widths[i];
                charStart = i;
                ++lineIndex;
            }

            // Chars past the last allowed line are never drawn.
            if (lineIndex >= lines) {
                //lines out of range
                break;
            }
        }

    }

    //draw text and log
    private void drawTextLine(Canvas canvas, String text, int start, int end, int x, int y) {
        Log.d(TAG, "drawTextLine: start=" + start +
                ", end=" + end +
                ", left=" + x +
                ", top=" + y);

        canvas.drawText(text, start, end, x + getPaddingLeft(), y, mPaint);
    }
}
