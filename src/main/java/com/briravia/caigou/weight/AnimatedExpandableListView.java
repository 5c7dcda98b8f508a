/*
 * Animated expand and collapse work through the adapter's expandingGroups set.
 * expandGroupWithAnimation marks a group before expanding it, so getChildView animates each child
 * row it builds for that group. The mark is dropped at the group's last child, or by a posted
 * runnable. collapseGroupWithAnimation collects the group's child rows now on screen, shrinks
 * them, and collapses the group only after the last shrink ends. Without an
 * AnimatedExpandableListAdapter, expand falls back to a plain expandGroup, but collapse still
 * shrinks the visible rows.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ExpandableListView that can open and close a group with an animation: on expand the group's
 * child rows grow in from their top edge, on collapse the visible child rows shrink away and the
 * group closes when they are gone. The adapter must extend {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * Length in ms of both the grow and the shrink animation.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Null when the adapter is not an AnimatedExpandableListAdapter; expand then runs without
     * animation and collapse has no set to clear.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(final int groupPos) {
        if (adapter != null) {
            // Captured in a local so the posted runnable clears the set of the adapter that was
            // marked, even if setAdapter swaps adapters before it runs.
            final AnimatedExpandableListAdapter expandingAdapter = adapter;
            // The mark must be in place before expandGroup, so that the child views built for this
            // expansion see it.
            expandingAdapter.expandingGroups.add(groupPos);
            boolean expanded = expandGroup(groupPos);
            // Posted removal drops the mark later even when getChildView never sees the group's
            // last child, for example when the group has no children or its last row is off
            // screen.
            post(new Runnable() {
                @Override
                public void run() {
                    expandingAdapter.expandingGroups.remove(groupPos);
                }
            });
            // This is expandGroup's own result, which is false when the group was already
            // expanded.
            return expanded;
        }
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (adapter != null) {
            // Drops a pending expand mark, so rows rebound during the collapse do not start
            // growing.
            adapter.expandingGroups.remove(groupPos);
        }
        // Sized to the on-screen row count, the most rows that can belong to the group.
        final View[] rows = new View[getChildCount()];
        int count = 0;
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Flat position first + i maps on-screen row i to its packed group/child position.
            // Only child rows of groupPos are collected; the group header and other groups are
            // left alone.
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                rows[count++] = getChildAt(i);
            }
        }
        // No child row of the group is on screen (already collapsed, or scrolled away), so the
        // group closes at once with no animation.
        if (count == 0) {
            return collapseGroup(groupPos);
        }
        for (int i = 0; i < count; i++) {
            // Y scale goes from 1 to 0 about the default pivot (0, 0), so each row shrinks toward
            // its top edge.
            Animation shrink = new ScaleAnimation(1f, 1f, 1f, 0f);
            shrink.setDuration(ANIMATION_DURATION);
            // Fill-after keeps the rows flattened after the end, so they do not spring back before
            // collapseGroup runs.
            shrink.setFillAfter(true);
            // All rows start together with the same duration, so only the last one needs a
            // listener to know that the whole shrink is done.
            if (i == count - 1) {
                final int rowCount = count;
                shrink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Deferred with post so the clearing and the collapse run after the
                        // animation callback returns, outside the drawing pass that delivers it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                for (int j = 0; j < rowCount; j++) {
                                    // Removes the fill-after scale; the list reuses these views
                                    // for other rows, which would otherwise stay flattened.
                                    rows[j].clearAnimation();
                                }
                                collapseGroup(groupPos);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            rows[i].startAnimation(shrink);
        }
        // True once rows are animating, although the group itself closes only when the shrink
        // ends.
        return true;
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their child rows through
     * getRealChildView and getRealChildrenCount, and this class adds the expand animation.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Group positions whose child binds should animate. expandGroupWithAnimation adds to it;
         * getChildView, the posted runnable and collapseGroupWithAnimation remove from it.
         */
        private final Set<Integer> expandingGroups = new HashSet<>();

        /**
         * Subclasses supply rows and counts here, because getChildView and getChildrenCount are
         * final.
         */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled convertView may still carry a grow or fill-after shrink from another row;
            // clearing it stops that carrying over.
            view.clearAnimation();
            if (expandingGroups.contains(groupPosition)) {
                // Y scale goes from 0 to 1, so the row unfolds downward from its top edge.
                Animation grow = new ScaleAnimation(1f, 1f, 0f, 1f);
                grow.setDuration(ANIMATION_DURATION);
                view.startAnimation(grow);
                // Example: a group with 3 children animates child 0, 1 and 2; at child 2
                // isLastChild is true and the mark goes, so later rebinds while scrolling do not
                // animate.
                if (isLastChild) {
                    expandingGroups.remove(groupPosition);
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
