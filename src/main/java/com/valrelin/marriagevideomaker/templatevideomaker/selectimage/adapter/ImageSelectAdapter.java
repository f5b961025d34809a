/*
 * Shows the template slots' pictures from a path list, tinting the selected row colorAccent1 and
 * the others whites; a tap moves the selection and rebinds all rows so the old highlight clears.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.videomaker.AdapterImageSelection;

import java.util.ArrayList;

// The template's slots with their current pictures; the selected slot is the one a picked picture replaces.
public class ImageSelectAdapter extends RecyclerView.Adapter<AdapterImageSelection.ViewHolder> {
    /**
     * Static and public, so one selection is shared by all instances; constructing an adapter
     * resets it to the given position.
     */
    public static int selectedIndex = 0;
    private final VideoSelectImageActivity activity;
    private ArrayList<String> images = new ArrayList<>();

    public ImageSelectAdapter(VideoSelectImageActivity activity, int position) {
        this.activity = activity;
        selectedIndex = position;
    }

    public void setImages(ArrayList<String> images) {
        // Keeps the caller's list itself and rebinds every row.
        this.images = images;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdapterImageSelection.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return AdapterImageSelection.ViewHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterImageSelection.ViewHolder holder, int position) {
        Glide.with(activity).load(images.get(position)).into(holder.img_item);
        holder.itemView.setBackgroundColor(activity.getResources().getColor(position == selectedIndex ? R.color.colorAccent1 : R.color.whites));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition is the holder's row now, not at bind; it is NO_POSITION (-1) if
            // the holder has left the list, and then no row is highlighted.
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
