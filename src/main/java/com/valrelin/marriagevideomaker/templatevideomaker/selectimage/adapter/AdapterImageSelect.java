/*
 * Binds album pictures to the shared AdapterImageSelection row, with Glide loading each
 * AlbumFile's path, and a tap hands that path to the activity's setSelectedImageSize.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass.AlbumFile;
import com.valrelin.marriagevideomaker.templatevideomaker.videomaker.AdapterImageSelection;

import java.util.ArrayList;

// The pictures of the chosen album; a tapped picture goes to the crop screen for the selected slot.
public class AdapterImageSelect extends RecyclerView.Adapter<AdapterImageSelection.ViewHolder> {
    private final VideoSelectImageActivity activity;
    /**
     * Public so another class can swap in a new list; it is kept by reference, and rows change
     * only after a notify call.
     */
    public ArrayList<AlbumFile> imageFiles = new ArrayList<>();

    public AdapterImageSelect(VideoSelectImageActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public AdapterImageSelection.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return AdapterImageSelection.ViewHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterImageSelection.ViewHolder holder, int position) {
        // The path is captured at bind time, so a tap reports the picture the holder last showed;
        // a recycled holder gets a fresh listener on rebind.
        String path = imageFiles.get(position).getPath();
        Glide.with(activity).load(path).into(holder.img_item);
        holder.itemView.setOnClickListener(v -> activity.setSelectedImageSize(path));
    }

    @Override
    public int getItemCount() {
        return imageFiles.size();
    }
}
