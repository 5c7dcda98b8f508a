/*
 * values keeps the objects and the picker shows their String.valueOf labels on a range starting at
 * 0, so a picker value is an index into values. The change listener maps that index back through
 * the same array. values is null until setValueData runs, and turning the wheel before then
 * reports nothing. Descendant focus is blocked so the picker's inner text field does not take
 * focus.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * One-column value wheel (a NumberPicker). setValueData fills it and selects a value without a
 * callback; turning the wheel calls onSelected with the chosen value as leftValue (middleValue and
 * rightValue are null).
 */
public class PickValueView extends LinearLayout {
    private NumberPicker picker;
    private Object[] values;
    private onSelectedChangeListener listener;

    public PickValueView(Context context) {
        super(context);
        init(context);
    }

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PickValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, the wheel stops at the first and last labels.
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                if (listener != null && values != null) {
                    // newVal indexes values directly because the minimum is always 0.
                    listener.onSelected(PickValueView.this, values[newVal], null, null);
                }
            }
        });
    }

    public void setValueData(Object[] values, Object value) {
        this.values = values;
        String[] labels = new String[values.length];
        int selected = 0;
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(values[i]);
            // If several entries are equal to value, the last one is selected. If none is, index 0
            // stays selected.
            if (values[i].equals(value)) {
                selected = i;
            }
        }
        // The old labels are dropped first, as NumberPicker checks them against the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty array collapses the range to 0..0 with no labels.
        picker.setMaxValue(Math.max(values.length - 1, 0));
        picker.setDisplayedValues(values.length > 0 ? labels : null);
        picker.setValue(selected);
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        this.listener = listener;
    }

    public interface onSelectedChangeListener {
        void onSelected(PickValueView view, Object leftValue, Object middleValue, Object rightValue);
    }
}
