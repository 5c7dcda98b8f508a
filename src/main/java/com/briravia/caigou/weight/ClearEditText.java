/*
 * Keeps the right compound-drawable slot filled with mClearDrawable only while the field has focus
 * and text, re-checking on every focus change and text change. The left, top and bottom drawables
 * are passed through unchanged. A touch released over the right padding band, where the icon is
 * drawn, empties the text, and the resulting onTextChanged then hides the icon.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; tapping the
 * icon empties the field. The icon is the right compound drawable, or a system "x" without one.
 */
public class ClearEditText extends EditText {
    /**
     * Kept here even while hidden, so it can be put back into the empty slot.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in left, top, right, bottom order. It is read before
        // setClearIconVisible(false) empties that slot.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // setCompoundDrawables does not size drawables, so bounds are set by hand: at a 40px
            // text size the icon is 48px square.
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Hidden at first, because a new field has no focus yet.
        setClearIconVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView calls this from its constructor, before init has run.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking that the slot is filled makes taps do nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The band runs from where the total right padding (icon plus drawable padding) starts
            // to where the plain padding starts. Example: width 600, total right padding 80, right
            // padding 20, so x must fall in 520..580.
            if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // The event is still passed on, so normal cursor and focus handling happens.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
