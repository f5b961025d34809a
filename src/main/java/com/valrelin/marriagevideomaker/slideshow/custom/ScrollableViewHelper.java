/*
 * Estimates a scrollable view's scroll distance in pixels, either from its top or as what remains
 * below. ScrollView reads its scroll offset, or compares its first child's bottom with the visible
 * bottom. ListView and RecyclerView extrapolate from the first or last attached child, assuming
 * every row has that child's height. Null input, empty views and views with no adapter give 0.
 */
package com.valrelin.marriagevideomaker.slideshow.custom;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {
    public ScrollableViewHelper() {
    }

    // fromTop - true if scroll from top
    // false if scroll from bottom
    public int getScrollableViewScrollPosition(View scrollableView, boolean fromTop) {
        if (scrollableView == null) return 0;

        // ScrollView
        if (scrollableView instanceof ScrollView) {
            if (fromTop)
                return scrollableView.getScrollY();
            else {
                ScrollView scrollView = (ScrollView) scrollableView;
                // Content bottom minus the viewport's bottom in content terms; for example, child
                // bottom 2000, height 800 and scrollY 900 give 300.
                int diff = scrollView.getChildAt(0).getBottom() - (scrollView.getHeight()
                        + scrollView.getScrollY());
                return diff;
            }
        }
        // ListView
        else if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;

            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }

                if (fromTop) {
                    View child = listView.getChildAt(0);
                    // Rows above times row height, plus how far the first row sits above the top;
                    // for example, position 3, height 100 and top -40 give 340.
                    return listView.getFirstVisiblePosition() * child.getHeight() - child.getTop();
                } else {
                    View child = listView.getChildAt(listView.getChildCount() - 1);
                    // Unseen rows after the last visible one times its height, plus the last
                    // child's bottom minus the list's bottom.
                    return ((listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * child.getHeight() + child.getBottom() - listView.getBottom());
                }
            }
        }
        // RecyclerView
        else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;

            if (recyclerView.getChildCount() > 0) {

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();


                if (recyclerView.getAdapter() == null) {
                    return 0;
                }

                if (fromTop) {
                    View child = recyclerView.getChildAt(0);
                    // Decorated sizes are used, so item decorations count toward the assumed row
                    // height.
                    return recyclerView.getChildLayoutPosition(child) * (layoutManager.getDecoratedMeasuredHeight(child)) - (layoutManager.getDecoratedTop(child));
                } else {
                    View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    return ((recyclerView.getAdapter().getItemCount() - 1 - recyclerView.getChildLayoutPosition(child)) * (layoutManager.getDecoratedMeasuredHeight(child)) + layoutManager.getDecoratedBottom(child) - recyclerView.getBottom());
                }
            }
        }

        // Reached for unsupported view types and for lists with no attached children.
        return 0;
    }

}
