/*
 * Binds each AlbumFolder to a status_item_folder row, and a tap drives the activity directly
 * through its public fields: the album's list becomes both currentAlbumFiles and the picture
 * grid's data, the grid refreshes, the album name shows in sp_album_name, and the arrow icon
 * changes.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.selectimage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.modalclass.AlbumFolder;
import com.valrelin.marriagevideomaker.templatevideomaker.text.TextPikerAdapter;

import java.util.ArrayList;

// The gallery's albums; a tapped album shows its pictures and closes the list.
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.ViewHolder> {
    private final VideoSelectImageActivity activity;
    /**
     * Filled by the caller; rows follow its order and size.
     */
    public ArrayList<AlbumFolder> folders = new ArrayList<>();

    public ImageFolderAdapter(VideoSelectImageActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(TextPikerAdapter.inflateView(parent, R.layout.status_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumFolder folder = folders.get(position);
        // E.g. an album named Camera with 12 files shows "Camera (12)".
        holder.txt_folder_name.setText(folder.getName() + " (" + folder.getAlbumFiles().size() + ")");
        holder.itemView.setOnClickListener(v -> {
            // Both fields get the folder's own list, not a copy, so they stay the same list.
            activity.currentAlbumFiles = folder.getAlbumFiles();
            activity.list_image_adapter.imageFiles = folder.getAlbumFiles();
            // A full refresh is needed because the grid's whole list was swapped.
            activity.list_image_adapter.notifyDataSetChanged();
            activity.sp_album_name.setText(folder.getName());
            activity.all_folder_recyclerview.setVisibility(View.GONE);
            activity.icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder so binding skips findViewById.
         */
        final TextView txt_folder_name;

        ViewHolder(View view) {
            super(view);
            txt_folder_name = view.findViewById(R.id.txt_folder_name);
        }
    }
}
