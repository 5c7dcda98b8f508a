package com.briravia.caigou.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar for a ViewPager: one title per page, sharing the width equally, and an underline that
 * follows the pager while it scrolls. Tapping a title shows its page. The selected title takes the
 * selected colour and size (and bold type if asked); the others the unselected ones.
 */
public class NavigationLayout extends LinearLayout {
    private final Paint linePaint = new Paint();
    private final float density;
    private TextView[] titleViews = new TextView[0];
    private int unselectedColor;
    private int selectedColor;
    private int unselectedSize;
    private int selectedSize;
    private boolean isBold;
    private int widOffset;
    private int lineWidth;
    private int lineHeight;
    private int current;
    private float currentOffset;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            current = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            currentOffset = 0;
            updateTitles();
        }
    };

    public NavigationLayout(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one title per entry of titles for viewPager. The colours are colour resources, the
     * sizes sp; widOffset (dp) is how far the underline stays in from each side of its title when
     * setNavLine gives it no width.
     */
    public void setViewPager(Context context, String[] titles, final ViewPager viewPager,
                             int unselectedColorRes, int selectedColorRes,
                             int unselectedSize, int selectedSize,
                             int currentPosition, int widOffset, boolean isBold) {
        this.unselectedColor = ContextCompat.getColor(context, unselectedColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.unselectedSize = unselectedSize;
        this.selectedSize = selectedSize;
        this.widOffset = (int) (widOffset * density);
        this.isBold = isBold;
        this.current = currentPosition;
        this.currentOffset = 0;
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);

        removeAllViews();
        titleViews = new TextView[titles.length];
        int padding = (int) (10 * density);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            titleViews[i] = title;
        }
        updateTitles();
    }

    /**
     * Underline height (dp) and colour resource; its width follows the title (see setViewPager).
     */
    public void setNavLine(Context context, int height, int colorRes, int currentPosition) {
        setNavLine(context, 0, height, colorRes, currentPosition);
    }

    /**
     * Underline of a fixed width and height (dp) in the given colour resource.
     */
    public void setNavLine(Context context, int width, int height, int colorRes, int currentPosition) {
        lineWidth = (int) (width * density);
        lineHeight = (int) (height * density);
        linePaint.setColor(ContextCompat.getColor(context, colorRes));
        current = currentPosition;
        currentOffset = 0;
        updateTitles();
    }

    private void updateTitles() {
        for (int i = 0; i < titleViews.length; i++) {
            boolean selected = i == current;
            titleViews[i].setTextColor(selected ? selectedColor : unselectedColor);
            titleViews[i].setTextSize(selected ? selectedSize : unselectedSize);
            titleViews[i].setTypeface(null, selected && isBold ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleViews.length == 0 || lineHeight <= 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titleViews.length;
        float width = lineWidth > 0 ? lineWidth : Math.max(tabWidth - 2 * widOffset, 0);
        float left = tabWidth * (current + currentOffset) + (tabWidth - width) / 2;
        canvas.drawRect(left, getHeight() - lineHeight, left + width, getHeight(), linePaint);
    }
}
