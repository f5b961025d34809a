/*
 * Backs a reorderable grid of the user's chosen photos, reading and changing the selected-image
 * list held by the application object rather than a copy of its own. Drags, swipes and remove or
 * edit taps change that list and tell RecyclerView which rows moved, went away or must be redrawn.
 * The host gets events through ArrangeImageInterface, and DragStartListener lets a touch on a
 * row's handle start a drag.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.adapter.interfaces.IItemTouchHelperAdapter;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;

import java.util.Collections;

public class ArrangeImageAdapter extends RecyclerView.Adapter<ArrangeImageAdapter.MyViewHolder> implements IItemTouchHelperAdapter {
    /**
     * Inflater context for rows and the context Glide loads thumbnails with.
     */
    private final Context ctx;
    private final  DragStartListener dragStartListener;
    /**
     * May be null: remove and move check for that, but the edit tap calls it without a check.
     */
    public final ArrangeImageInterface arrangeimageinterface;
    public final MyApplication myApp = MyApplication.MyApp();
    public ArrangeImageAdapter(Context ctx,ArrangeImageInterface arrangeimageinterface, DragStartListener dragStartListener) {
        this.arrangeimageinterface = arrangeimageinterface;
        this.dragStartListener = dragStartListener;
        this.ctx = ctx;
    }
    /**
     * Exchanges the two items directly, unlike onItemMove, which shifts every item in between.
     */
    public synchronized void swapImages(int first, int second) {
        Collections.swap(myApp.GetSelectedImage(), first, second);
        notifyItemMoved(first, second);
    }
    public ImageData GetImageData(int position){
        return myApp.GetSelectedImage().get(position);
    }
    /**
     * Path of the row bound most recently, so it matches whichever row was bound last, not a
     * particular row.
     */
    public String imagepath = null;
    @Override
    public void onItemDismiss(int position) {
        // Removes from the shared list itself, so the row and the application data change
        // together.
        myApp.GetSelectedImage().remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        return myApp.GetSelectedImage().size();
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both indices must be inside the list; negative values are not checked here.
        if (fromPosition < myApp.GetSelectedImage().size() && toPosition < myApp.GetSelectedImage().size()) {
            // Adjacent swaps carry the dragged item step by step, so the rows between shift by one
            // rather than trading places. For example, moving from 1 to 3 swaps (1,2) then (2,3):
            // the item from 1 ends at 3 and the old items at 2 and 3 move to 1 and 2.
            if (fromPosition < toPosition) {
                for (int index = fromPosition; index < toPosition; index++) {
                    Collections.swap(myApp.GetSelectedImage(), index, index + 1);
                }
            } else {
                for (int index = fromPosition; index > toPosition; index--) {
                    Collections.swap(myApp.GetSelectedImage(), index, index - 1);
                }
            }
            if(arrangeimageinterface!=null){
                arrangeimageinterface.OnMoveImage();
            }
            this.notifyItemMoved(fromPosition, toPosition);
        }
        // Returns false even when the list was reordered.
        return false;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.slideshow_item_edit_image, parent, false);
        final MyViewHolder holder = new MyViewHolder(root);
        // Passes viewType as if it were a position; the row is hidden only when getItemViewType
        // gives 1 for it.
        if (getItemViewType(viewType) == 1)
        {
            root.setVisibility(View.INVISIBLE);
        }
        else
        {
            root.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivThumb, iv_error;
        public final ImageView ivEdit,ivRemove;
        public final View iv_swipe,view_click;
        public final TextView textNumber;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.view_click = itemLayoutView;
            textNumber = itemLayoutView.findViewById(R.id.textNumber);
            // The number is filled in on bind but stays hidden, since nothing here makes it
            // visible again.
            textNumber.setVisibility(View.INVISIBLE);
            ivThumb = itemLayoutView.findViewById(R.id.ivThumb);
            ivEdit = itemLayoutView.findViewById(R.id.iv_edit);
            ivRemove = itemLayoutView.findViewById(R.id.ivRemove);
            iv_error = itemLayoutView.findViewById(R.id.iv_error);
            iv_swipe = itemLayoutView.findViewById(R.id.iv_swipe);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // -1 means the holder has no adapter position, for example while its row is
                    // being removed, so nothing is removed.
                    if(getAdapterPosition()!=-1){
                        MyApplication.isBreak=true;
                        myApp.RemoveImage(getAdapterPosition());
                        if (arrangeimageinterface != null) {
                            arrangeimageinterface.OnRemoveImage();
                        }
                        // Redraws every row rather than only the removed one, so each row's
                        // remove-button visibility is worked out again from the new count.
                        notifyDataSetChanged();
                    }
                }
            });
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // use this holder's own image, not the last bound one
                    String path = position != -1 ? GetImageData(position).GetImagePath() : imagepath;
                    arrangeimageinterface.OnEditImage(position,path);

                }
            });
        }
    }
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.view_click.setVisibility(View.VISIBLE);
        // Overwrites the shared field on every bind, which is why the edit tap prefers its own
        // position.
        imagepath = GetImageData(position).GetImagePath();
        Glide.with(ctx)
                .load(imagepath)
                .optionalCenterCrop()
                .override(300, 300)
                .error(R.drawable.ic_image_error)
                .placeholder(R.drawable.ic_placeholder)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.iv_error.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.iv_error.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.ivThumb);
        // Below 4 items the remove button is hidden; for example, going from 4 items to 3 rebinds
        // every row and hides it, so the button cannot take the list below 3.
        if(getItemCount()<4)
            holder.ivRemove.setVisibility(View.GONE);
        else
            holder.ivRemove.setVisibility(View.VISIBLE);
        holder.textNumber.setText(String.valueOf((position + 1)));
        holder.iv_swipe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the drag; returning false lets the event continue to other
                // handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);

                }
                return false;
            }
        });
    }
    public interface ArrangeImageInterface {
        void OnRemoveImage();
        void OnEditImage(int position,String imagepath);
        void OnMoveImage();
    }
    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
