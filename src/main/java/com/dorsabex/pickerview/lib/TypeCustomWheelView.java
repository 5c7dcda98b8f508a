/*
 * Draws a vertical wheel whose position is initPosition plus the pixel offset totalScrollY. Finger
 * moves change the offset directly; flings and snaps hand it to a Scroller, whose values
 * scrollStep copies in once per animation frame, a finished fling being followed by a snap. When a
 * snap ends, settle folds the offset into initPosition, zeroes it and posts the listener, while
 * onDraw splits the offset into whole rows and a remainder to place the texts. setAdapter,
 * setCurrentItem and a finger down stop any motion first, so a pending step finds the wheel idle.
 */
package com.dorsabex.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dorsabex.pickerview.adapter.CustomWheelAdapter;
import com.dorsabex.pickerview.listener.CustomOnItemSelectedListener;
import com.dorsabex.pickerview.model.CustomIPickerViewData;

/**
 * Vertical wheel of text items: the item between the two divider lines is the current one. It is
 * dragged or flung with the finger, or a tap on an outer item brings that item to the middle; once
 * it comes to rest on an item, customOnItemSelectedListener hears the new index (through
 * CustomOnItemSelectedRunnable). The adapter is read on every draw, so a list refilled in place
 * shows its new items at the next draw.
 */
public class TypeCustomWheelView extends View {

    /**
     * Sets the measured height in rows; onDraw draws one extra row above and below so the edges
     * stay filled while moving.
     */
    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING_MULTIPLIER = 2.0f;
    private static final int SNAP_DURATION_MS = 200;

    /**
     * A finished FLING is followed by a snap; SNAP ends in settle; IDLE means no pending scroll
     * work.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_SNAP = 2;

    /** Read by CustomOnItemSelectedRunnable when the wheel has settled on an item. */
    CustomOnItemSelectedListener customOnItemSelectedListener;

    private CustomWheelAdapter adapter;
    private String label;
    private boolean centerLabel = true;

    private final TextPaint paintOuterText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint paintCenterText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * At least 1 px, set by setTextSize from the constructor onward, so the divisions by it below
     * never divide by zero.
     */
    private int itemHeight;

    /** Item at the middle while totalScrollY is 0. */
    private int initPosition;
    /** Distance in px scrolled past initPosition; positive moves towards later items. */
    private float totalScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int scrollMode = MODE_IDLE;
    /**
     * Finger y at the previous event, for move deltas.
     */
    private float lastTouchY;

    public TypeCustomWheelView(Context context) {
        this(context, null);
    }

    public TypeCustomWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeCustomWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returning true makes the UP count as handled, so onTouchEvent does not snap over
                // the fling.
                startFling(velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float centerY = getHeight() / 2f;
                // Rows from the middle to the tap: with height 700 and itemHeight 100, a tap at y
                // 560 gives round(2.1) = 2.
                int rows = Math.round((e.getY() - centerY) / itemHeight);
                if (rows == 0) {
                    // A tap on the middle row returns false, so the UP falls through to
                    // snapToNearest.
                    return false;
                }
                // Rounds the current offset to whole rows, adds the tapped rows and scrolls there;
                // from offset 0 with rows 2 the target is 200, two items later.
                scrollToOffset(Math.round(totalScrollY / itemHeight + rows) * itemHeight);
                return true;
            }
        });
        paintOuterText.setTextAlign(Paint.Align.CENTER);
        paintCenterText.setTextAlign(Paint.Align.CENTER);
        paintOuterText.setColor(0xFFA8A8A8);
        paintCenterText.setColor(0xFF2A2A2A);
        paintIndicator.setColor(0xFFD5D5D5);
        paintIndicator.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
        // Sets itemHeight before any measure or draw.
        setTextSize(18);
    }

    public void setAdapter(CustomWheelAdapter adapter) {
        // Assigned first so the clamping below uses the new item count: a wheel on item 5 given 3
        // items stays on item 2.
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollMode = MODE_IDLE;
        totalScrollY = 0;
        initPosition = clampIndex(initPosition);
        // The measured width depends on the item texts.
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(CustomOnItemSelectedListener listener) {
        customOnItemSelectedListener = listener;
    }

    /**
     * Puts item index at the middle at once, without telling the listener.
     */
    public void setCurrentItem(int index) {
        // Stops the scroller; a pending scrollStep then sees MODE_IDLE and returns.
        scroller.forceFinished(true);
        scrollMode = MODE_IDLE;
        totalScrollY = 0;
        initPosition = clampIndex(index);
        invalidate();
    }

    /**
     * Index of the item nearest the middle (0 when the adapter is empty).
     */
    public int getCurrentItem() {
        // The offset is rounded to whole rows: with itemHeight 100, 149 px is 1 row and 150 px is
        // 2.
        int offsetItems = itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0;
        return clampIndex(initPosition + offsetItems);
    }

    /** Text size in sp. */
    public void setTextSize(float sizeSp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        // Where no font metrics are available the text size stands in for the line height.
        float lineHeight = Math.max(fm.descent - fm.ascent, px * 1.2f);
        // A line height of 30 px gives rows of 60 px.
        itemHeight = Math.max((int) (lineHeight * LINE_SPACING_MULTIPLIER), 1);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenterText.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintIndicator.setColor(color);
        invalidate();
    }

    /** Text appended to the items: to the middle one only, or to all when not center-only. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clampIndex(int index) {
        int count = getItemsCount();
        // An empty adapter maps every index to 0.
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * The scroll range keeps a real item in the middle: with initPosition 2, 5 items and
     * itemHeight 100, totalScrollY stays within -200 to 200.
     */
    private float minScrollY() {
        return -initPosition * (float) itemHeight;
    }

    private float maxScrollY() {
        return (Math.max(getItemsCount() - 1, 0) - initPosition) * (float) itemHeight;
    }

    private float clampScrollY(float value) {
        return Math.max(minScrollY(), Math.min(value, maxScrollY()));
    }

    private void startFling(float velocityY) {
        if (getItemsCount() == 0) {
            return;
        }
        scrollMode = MODE_FLING;
        // Scroller y grows towards later items while an upward fling has negative velocityY, hence
        // the sign change; the bounds are those of the items.
        scroller.fling(0, Math.round(totalScrollY), 0, (int) -velocityY, 0, 0,
                (int) minScrollY(), (int) maxScrollY());
        startScrollSteps();
    }

    private void snapToNearest() {
        // Nothing to snap to, so the offset is just reset.
        if (getItemsCount() == 0) {
            totalScrollY = 0;
            scrollMode = MODE_IDLE;
            invalidate();
            return;
        }
        // Nearest whole row: 130 px with itemHeight 100 snaps to 100.
        scrollToOffset(Math.round(totalScrollY / itemHeight) * itemHeight);
    }

    /** Smoothly scrolls to target (clamped to the items), then settles there. */
    private void scrollToOffset(float target) {
        int to = Math.round(clampScrollY(target));
        int from = Math.round(totalScrollY);
        // Already on the target: settle at once without animating.
        if (to == from) {
            totalScrollY = to;
            settle();
            return;
        }
        scrollMode = MODE_SNAP;
        // The Scroller runs from the current offset by to - from over SNAP_DURATION_MS.
        scroller.startScroll(0, from, 0, to - from, SNAP_DURATION_MS);
        startScrollSteps();
    }

    /** The wheel rests on an item: make it initPosition and tell the listener. */
    private void settle() {
        scrollMode = MODE_IDLE;
        // getCurrentItem must be read before totalScrollY is zeroed, or the scrolled rows would be
        // lost.
        initPosition = getCurrentItem();
        totalScrollY = 0;
        invalidate();
        if (customOnItemSelectedListener != null && getItemsCount() > 0) {
            // The listener runs in a later message, not inside settle, and is told even when the
            // wheel settles back on the same item.
            post(new CustomOnItemSelectedRunnable(this));
        }
    }

    /**
     * One animation frame of a fling or snap; it reposts itself until the scroller is done, so the
     * wheel moves on without depending on its own drawing.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Steps left over after a touch, setAdapter or setCurrentItem end here.
            if (scrollMode == MODE_IDLE) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                totalScrollY = clampScrollY(scroller.getCurrY());
                invalidate();
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollMode == MODE_FLING) {
                // A fling stops at any pixel; the snap then eases it onto a whole row.
                snapToNearest();
            } else {
                settle();
            }
        }
    };

    private void startScrollSteps() {
        // Removing first keeps a single chain of steps, so a new fling or snap does not advance
        // twice per frame.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; its result on UP decides whether to snap.
        boolean handledByDetector = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down stops a fling or snap where it is, without settling.
                scroller.forceFinished(true);
                scrollMode = MODE_IDLE;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy and brings later items into the middle.
                float dy = lastTouchY - event.getY();
                lastTouchY = event.getY();
                totalScrollY = clampScrollY(totalScrollY + dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!handledByDetector) {
                    // Plain drag or middle-row tap: ease onto the nearest row; a cancel is treated
                    // the same.
                    snapToNearest();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxTextWidth = 0;
        for (int i = 0, count = getItemsCount(); i < count; i++) {
            // Widest item as drawn in the middle, label included when set.
            maxTextWidth = Math.max(maxTextWidth, (int) paintCenterText.measureText(textOf(i, true)));
        }
        int desiredWidth = maxTextWidth + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets exact or at-most parent limits override the desired size.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float dividerTop = centerY - itemHeight / 2f;
        float dividerBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, dividerTop, getWidth(), dividerTop, paintIndicator);
        canvas.drawLine(0, dividerBottom, getWidth(), dividerBottom, paintIndicator);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Re-clamped because the adapter's list may have shrunk in place since the last clamp.
        initPosition = clampIndex(initPosition);
        // floor keeps the remainder in [0, itemHeight): 130 px gives shift 1, remainder 30; -130
        // px gives shift -2, remainder 70.
        int shift = (int) Math.floor(totalScrollY / itemHeight);
        float remainder = totalScrollY - shift * (float) itemHeight;
        int half = VISIBLE_ITEMS / 2 + 1;
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + textWidth / 2f;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + shift + i;
            if (index < 0 || index >= count) {
                continue;
            }
            // Row i sits i rows from the middle, lifted by the remainder: with remainder 30 and
            // itemHeight 100, row 1 is drawn 70 px below the middle.
            float itemCenterY = centerY + i * itemHeight - remainder;
            // Only the row whose centre is within half a row of the middle uses the centre paint.
            boolean isCenter = Math.abs(itemCenterY - centerY) < itemHeight / 2f;
            TextPaint paint = isCenter ? paintCenterText : paintOuterText;
            CharSequence text = TextUtils.ellipsize(textOf(index, isCenter), paint, textWidth,
                    TextUtils.TruncateAt.END);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline so the text's ascent-descent box is centred on itemCenterY;
            // ascent is negative.
            float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
        }
    }

    private String textOf(int index, boolean isCenter) {
        Object item = adapter.getItem(index);
        String text;
        if (item == null) {
            text = "";
        } else if (item instanceof CustomIPickerViewData) {
            text = ((CustomIPickerViewData) item).getPickerViewText();
        } else {
            text = item.toString();
        }
        // onMeasure calls this with isCenter true, so widths there always include a set label.
        if (label != null && (isCenter || !centerLabel)) {
            text = text + label;
        }
        return text;
    }
}
