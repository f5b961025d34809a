package com.valrelin.marriagevideomaker.slideshow.adapter.interfaces;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link
 * androidx.recyclerview.widget.ItemTouchHelper.Callback}.
 */
public interface IItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
