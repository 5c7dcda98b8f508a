// Stand-in for hankkin RefreshSwipeMenuListView's SwipeMenuCreator: fills the menu of each list row.
package com.hankkin.library;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
