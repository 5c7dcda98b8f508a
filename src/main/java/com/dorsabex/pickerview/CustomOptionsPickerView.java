/*
 * Builds one dialog per picker: the constructor turns the Builder's settings into a full-screen
 * mask with a bottom sheet holding a title bar and two wheels, the second hidden at first.
 * setPicker wraps the caller's lists in ListWheelAdapters and places both wheels; after that, each
 * settled move of the first wheel refills the second through showSubOptions, and shownSubIndex
 * records which first item that second list belongs to. show and dismiss animate the sheet, and
 * the dismissing flag keeps one exit animation at a time. Mask, cancel and submit all reach
 * onClick, which reports only for submit and then dismisses.
 */
package com.dorsabex.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsabex.pickerview.adapter.CustomWheelAdapter;
import com.dorsabex.pickerview.lib.TypeCustomWheelView;
import com.dorsabex.pickerview.listener.CustomOnItemSelectedListener;
import com.dorsabex.pickerview.utils.CustomPickerViewAnimateUtil;

import java.util.Collections;
import java.util.List;

/**
 * Bottom sheet with one or two linked option wheels (the second shows the sub-options of the first
 * wheel's item) under a title bar with cancel and submit. It is shown over a screen-wide mask;
 * tapping the mask or cancel closes it, submit closes it and reports the wheels' items to the
 * OnOptionsSelectListener. Built with Builder; the lists given to setPicker are read live, so a
 * list refilled in place shows its new items.
 */
public class CustomOptionsPickerView implements View.OnClickListener {

    /**
     * Implemented by the caller and passed to the Builder; called only from onClick, for submit.
     */
    public interface OnOptionsSelectListener {
        /**
         * options1 and options2 are the indexes picked on the two wheels (options2 is 0 without a
         * second wheel); options3 is always 0. v is the submit view.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Holds every setting; the constructor reads most of them once, but option1, option2, context
     * and the listener are read again later through the builder field, so changing those after
     * build still has effect.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;

        private String textTitle = "";
        private String textSubmit = "确定";
        private String textCancel = "取消";
        /**
         * Colours are ARGB ints handed to setTextColor and setBackgroundColor.
         */
        private int colorTitle = 0xFF000000;
        private int colorSubmit = 0xFF057DFF;
        private int colorCancel = 0xFF057DFF;
        private int bgColorWheel = 0xFFFFFFFF;
        private int bgColorTitle = 0xFFF5F5F5;
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = 0xFF2A2A2A;
        /**
         * In sp; each wheel converts it in its own setTextSize.
         */
        private int contentTextSize = 18;
        /**
         * Passed to setBackgroundColor, so it is an ARGB colour, not a resource id; the default is
         * translucent black.
         */
        private int backgroundId = 0x66000000;
        /**
         * 0 by default, i.e. the first items; the wheels clamp values past the list ends.
         */
        private int option1;
        private int option2;
        private boolean centerLabel = true;
        private String label1;
        private String label2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setTitleText(String textTitle) {
            this.textTitle = textTitle;
            return this;
        }

        public Builder setSubmitText(String textSubmit) {
            this.textSubmit = textSubmit;
            return this;
        }

        public Builder setTitleColor(int colorTitle) {
            this.colorTitle = colorTitle;
            return this;
        }

        public Builder setSubmitColor(int colorSubmit) {
            this.colorSubmit = colorSubmit;
            return this;
        }

        public Builder setCancelColor(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        /** Background of the wheel area. */
        public Builder setBgColor(int bgColorWheel) {
            this.bgColorWheel = bgColorWheel;
            return this;
        }

        public Builder setTitleBgColor(int bgColorTitle) {
            this.bgColorTitle = bgColorTitle;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /** Wheel text size in sp. */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        /** Colour of the mask over the rest of the screen. */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        /** Items put in the middle of the two wheels whenever setPicker is called. */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        /** True: labels only on the middle items; false: on every item. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /** Texts appended to the items of the first and second wheel; label3 has no wheel. */
        public Builder setLabels(String label1, String label2, String label3) {
            this.label1 = label1;
            this.label2 = label2;
            return this;
        }

        /**
         * Each call builds a separate view hierarchy and dialog, all sharing this builder.
         */
        public CustomOptionsPickerView build() {
            return new CustomOptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final LinearLayout contentContainer;
    private final TypeCustomWheelView wheel1;
    private final TypeCustomWheelView wheel2;
    private final TextView submitView;
    private final TextView cancelView;
    /**
     * True from the start of the exit animation until the posted dismiss has run; while set,
     * dismiss does nothing.
     */
    private boolean dismissing;

    /**
     * Null means one-wheel mode; read by the first wheel's listener, by onClick and by subOptions.
     */
    private List<? extends List<String>> options2Items;
    /** Index of the first-wheel item whose sub-options the second wheel shows. */
    private int shownSubIndex;

    private CustomOptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;

        FrameLayout rootView = new FrameLayout(context);
        rootView.setBackgroundColor(builder.backgroundId);
        // The mask reports to onClick like the buttons; as it is not the submit view, a tap there
        // only dismisses.
        rootView.setOnClickListener(this);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // Clicks on the sheet must not reach the mask behind it.
        contentContainer.setClickable(true);
        // Bottom gravity pins the sheet to the bottom of the full-screen frame; the rest of the
        // frame is the tappable mask.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(builder.bgColorTitle);
        // The title bar is 44dp tall; the buttons and title match that height.
        contentContainer.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));

        cancelView = newTitleButton(context, builder.textCancel, builder.colorCancel);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(cancelView, cancelParams);

        submitView = newTitleButton(context, builder.textSubmit, builder.colorSubmit);
        RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(submitView, submitParams);

        TextView titleView = new TextView(context);
        titleView.setText(builder.textTitle);
        titleView.setTextColor(builder.colorTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The title is centred in the whole bar, independent of the button widths.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, titleParams);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setBackgroundColor(builder.bgColorWheel);
        contentContainer.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheel1 = newWheel(context, builder.label1);
        // Width 0 with weight 1 splits the row equally; with wheel2 gone, wheel1 takes the whole
        // width.
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheel2 = newWheel(context, builder.label2);
        // Hidden until setPicker gets a second list.
        wheel2.setVisibility(View.GONE);
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // The second wheel follows the first: a new first item brings its own sub-options.
        wheel1.setOnItemSelectedListener(new CustomOnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Without a second list there is nothing to refill.
                if (options2Items != null) {
                    // Each new first item starts the second wheel at its first sub-option.
                    showSubOptions(index, 0);
                }
            }
        });

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Matching the parent in both directions lets the root view, and with it the mask,
            // cover the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** One wheel with the items of options1Items. */
    public void setPicker(List<String> options1Items) {
        // A null second list hides the second wheel.
        setPicker(options1Items, null);
    }

    /**
     * Two linked wheels: options2Items.get(i) holds the sub-options of options1Items.get(i).
     */
    public void setPicker(List<String> options1Items, List<? extends List<String>> options2Items) {
        // Stored first so that showSubOptions and the first wheel's listener read the new list.
        this.options2Items = options2Items;
        wheel1.setAdapter(new ListWheelAdapter(options1Items));
        // setCurrentItem clamps the index to the list, so option1 5 with 3 items selects item 2,
        // and it does not fire the listener.
        wheel1.setCurrentItem(builder.option1);
        if (options2Items == null) {
            wheel2.setVisibility(View.GONE);
        } else {
            wheel2.setVisibility(View.VISIBLE);
            // Takes the clamped index from the wheel rather than builder.option1, so with option1
            // 5 and 3 items the sub-options of item 2 are shown.
            showSubOptions(wheel1.getCurrentItem(), builder.option2);
        }
    }

    private void showSubOptions(int index, int selected) {
        // Compared with the first wheel at submit to tell whether the second wheel is in step.
        shownSubIndex = index;
        // A fresh adapter resets the second wheel's scroll; an index with no sub-list gives an
        // empty wheel.
        wheel2.setAdapter(new ListWheelAdapter(subOptions(index)));
        wheel2.setCurrentItem(selected);
    }

    public void show() {
        // A second show would replay the enter animation on the open sheet.
        if (dialog.isShowing()) {
            return;
        }
        // Clears the flag so the next dismiss runs.
        dismissing = false;
        dialog.show();
        int anim = CustomPickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        // Only the sheet animates; the mask appears at once with the dialog.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(builder.context, anim));
    }

    /** Slides the sheet out, then closes the dialog. */
    private void dismiss() {
        // Repeated taps on the mask or buttons start only one exit animation.
        if (!dialog.isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        int anim = CustomPickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false);
        Animation out = AnimationUtils.loadAnimation(builder.context, anim);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is closed in a later message posted to the sheet rather than inside
                // the animation callback.
                contentContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Cleared only after the dialog is gone, so dismiss calls during the exit
                        // stay ignored.
                        dismissing = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The sheet stays visible until this animation ends and the posted dismiss runs.
        contentContainer.startAnimation(out);
    }

    @Override
    public void onClick(View v) {
        // Cancel and the mask fall through to dismiss without reporting.
        if (v == submitView && builder.optionsSelectListener != null) {
            int options1 = wheel1.getCurrentItem();
            // If the first wheel has just moved and the second still shows the sub-options of its
            // old item, the first sub-option of the new item is reported.
            int options2 = options2Items == null || shownSubIndex != options1 ? 0 : wheel2.getCurrentItem();
            // options3 is fixed at 0; there is no third wheel.
            builder.optionsSelectListener.onOptionsSelect(options1, options2, 0, v);
        }
        dismiss();
    }

    private List<String> subOptions(int index) {
        // A null list or an out-of-range index gives an empty list, so the second wheel shows
        // nothing and reports index 0.
        if (options2Items == null || index < 0 || index >= options2Items.size()) {
            return Collections.emptyList();
        }
        return options2Items.get(index);
    }

    private TextView newTitleButton(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int padding = dp(context, 15);
        view.setPadding(padding, 0, padding, 0);
        // Both title buttons share this listener; onClick tells them apart by identity with
        // submitView.
        view.setOnClickListener(this);
        return view;
    }

    private TypeCustomWheelView newWheel(Context context, String label) {
        TypeCustomWheelView wheel = new TypeCustomWheelView(context);
        wheel.setTextSize(builder.contentTextSize);
        wheel.setTextColorCenter(builder.textColorCenter);
        wheel.setDividerColor(builder.dividerColor);
        // A null label appends nothing to the items.
        wheel.setLabel(label);
        wheel.isCenterLabel(builder.centerLabel);
        return wheel;
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Wheel adapter over a list that is read live. */
    private static class ListWheelAdapter implements CustomWheelAdapter<String> {
        /**
         * May be null; getItemsCount then treats the wheel as empty.
         */
        private final List<String> items;

        ListWheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int index) {
            // An index outside the list yields empty text instead of an exception.
            if (index >= 0 && index < getItemsCount()) {
                return items.get(index);
            }
            return "";
        }

        @Override
        public int indexOf(String o) {
            // -1 for a null list, matching List.indexOf for a missing item.
            return items == null ? -1 : items.indexOf(o);
        }
    }
}
