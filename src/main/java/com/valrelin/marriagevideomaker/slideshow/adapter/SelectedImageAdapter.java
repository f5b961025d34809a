/*
 * Fills a grid with the images in the application object's selected-image list, followed by 20
 * invisible filler cells unless hidePlaceholders is set. Item count, view type and bound data are
 * read fresh from MyApplication's list on each call. That list is the shared state, and this
 * adapter only changes it when a remove button deletes an entry. Thumbnails load through Glide,
 * and an error overlay follows each load's outcome. A removal notifies the registered listener,
 * warns when few images remain and rebinds the whole grid.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.MyViewHolder> {

    private final RequestOptions requestOptions;
    private final SelectImageActivity activity;
    public List<ImageData> list_seleted_image;
    private final MyApplication myApp;
    /**
     * When true the edit icon is kept INVISIBLE, so it still takes up space; when false it is
     * GONE.
     */
    private final boolean edit_btn_visible_gone;
    private final boolean add_more_image;
    public boolean hidePlaceholders = false;


    public SelectedImageAdapter(SelectImageActivity activity, boolean edit_btn_visible_gone, boolean add_more_image) {
        this.activity = activity;
        myApp = MyApplication.MyApp();
        this.edit_btn_visible_gone = edit_btn_visible_gone;
        this.add_more_image = add_more_image;
        list_seleted_image = MyApplication.MyApp().GetSelectedImage();
        requestOptions = new RequestOptions()
                .optionalCenterCrop()
                .override(300, 300)
                .placeholder(R.drawable.ic_placeholder) // Placeholder image
                .error(R.drawable.ic_image_error);
    }


    /**
     * True only when add_more_image is set and three or fewer images are selected. For example, 3
     * images hide every remove button and 4 show them; with add_more_image false they always show.
     */
    private boolean RemoveBtnVisibleGone() {
        return myApp.GetSelectedImage().size() <= 3 && add_more_image;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivThumb, ivRemove, iv_edit, iv_error;
        public final View view_click;

        public MyViewHolder(View view) {
            super(view);
            view_click = view;

            ivThumb = view.findViewById(R.id.ivThumb);
            ivRemove = view.findViewById(R.id.ivRemove);
            iv_edit = view.findViewById(R.id.iv_edit);
            iv_error = view.findViewById(R.id.iv_error);

        }
    }

    private OnItemClickListner<Object> onitemclicklistner;

    public void setOnItemClickListener(OnItemClickListner<Object> onitemclicklistner) {
        this.onitemclicklistner = onitemclicklistner;
    }

    /**
     * With 5 images selected and hidePlaceholders false this returns 25, and positions 5 to 24
     * report view type 1.
     */
    public int getItemCount() {
        ArrayList<ImageData> list = myApp.GetSelectedImage();
        if (hidePlaceholders)
            return list.size();
        else
            return list.size() + 20;  // Extra empty placeholder cells
    }


    /**
     * Positions past the end of the list, such as filler cells, get a new empty ImageData instead
     * of an IndexOutOfBoundsException.
     */
    public ImageData GetImageData(int position) {
        ArrayList<ImageData> list = myApp.GetSelectedImage();
        if (list.size() <= position) {
            return new ImageData();
        }
        return list.get(position);
    }

    public ArrayList<ImageData> getListSeletedImage() {
        // The cast holds while list_seleted_image still refers to the ArrayList taken from
        // GetSelectedImage in the constructor.
        return (ArrayList<ImageData>) list_seleted_image;
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Filler cells keep their grid slot but are hidden, and they return before any image load
        // or click wiring.
        if (getItemViewType(position) == 1) {
            holder.view_click.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Needed because a recycled holder may have been hidden while it showed a filler cell.
            holder.view_click.setVisibility(View.VISIBLE);
        }
        final ImageData idata= GetImageData(position);

        Glide.with(activity)
                .load(idata.imagePath)
                .optionalCenterCrop()
                .override(300, 300)
                .placeholder(R.drawable.ic_placeholder) // Placeholder image
                .error(R.drawable.ic_image_error)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide still put the error drawable into ivThumb.
                        holder.iv_error.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Hides an overlay left visible by an earlier failed load in this recycled
                        // holder.
                        holder.iv_error.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.ivThumb);

        if (RemoveBtnVisibleGone())
            holder.ivRemove.setVisibility(View.GONE);
        else
            holder.ivRemove.setVisibility(View.VISIBLE);


        if (edit_btn_visible_gone)
            holder.iv_edit.setVisibility(View.INVISIBLE);
        else
            holder.iv_edit.setVisibility(View.GONE);

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewclick) {
                // Removes by the position captured when this row was bound, and the listener then
                // receives that row's ImageData.
                myApp.RemoveImage(position);

                if (onitemclicklistner != null)
                    onitemclicklistner.onItemClick(viewclick, idata);

                // Checked after the removal, so the warning appears once the count has dropped to
                // three or fewer.
                if (RemoveBtnVisibleGone())
                    Toast.makeText(activity, activity.getString(R.string.atleast_three_image), Toast.LENGTH_LONG).show();

                // A full refresh is used because every later item shifts down one slot and each
                // row's remove-button visibility depends on the new count.
                notifyDataSetChanged();
            }
        });

    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.slideshow_grid_selected_item, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        if (getItemViewType(viewType) == 1) {
            v.setVisibility(View.INVISIBLE);

            return holder;
        } else {
            v.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // With hidePlaceholders set every position is type 0; otherwise each index at or beyond
        // the selection size is a filler cell.
        if (!hidePlaceholders && position >= myApp.GetSelectedImage().size()) {
            // Return type 1 for placeholder if within the placeholder range
            return 1;
        }
        return 0;
    }
}
