/*
 * Callback contract for moving a list item or dismissing one by position.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter.interfaces;

public interface IItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
