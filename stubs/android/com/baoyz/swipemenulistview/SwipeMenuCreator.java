// Stand-in for SwipeMenuListView's SwipeMenuCreator: builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
