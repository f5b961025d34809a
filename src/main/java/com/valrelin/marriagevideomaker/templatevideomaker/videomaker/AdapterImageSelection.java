/*
 * Loads each path in image_list into a status_item_image row with Glide and reports taps to an
 * ImageSelectionInterface by the row's current position. The nested ViewHolder and its inflate
 * factory are also used by AdapterImageSelect and ImageSelectAdapter, so a change to the layout or
 * img_item affects all three lists.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.videomaker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.text.TextPikerAdapter;

import java.util.ArrayList;

// The template's image slots; a tapped slot is handed to the interface to be replaced.
public class AdapterImageSelection extends RecyclerView.Adapter<AdapterImageSelection.ViewHolder> {

    public interface ImageSelectionInterface {
        void OnImageSelectionClick(int position);
    }

    private final Context context;
    private final ImageSelectionInterface selectionInterface;
    /**
     * Public, filled and replaced by callers; nothing here copies it or calls notify, so rows
     * change only after the caller notifies.
     */
    public ArrayList<String> image_list = new ArrayList<>();

    public AdapterImageSelection(Context context, String dirPath, ImageSelectionInterface selectionInterface) {
        this.context = context;
        this.selectionInterface = selectionInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(image_list.get(position)).into(holder.img_item);
        // The position is read at tap time, so it stays right after moves; a holder no longer in
        // the list reports -1.
        holder.itemView.setOnClickListener(v -> selectionInterface.OnImageSelectionClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return image_list.size();
    }

    // a picture of the template's screens (status_item_image), which the gallery's adapters share
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView img_item;

        ViewHolder(View view) {
            super(view);
            // findViewById gives null if status_item_image lacks img_item.
            img_item = view.findViewById(R.id.img_item);
        }

        public static ViewHolder inflate(ViewGroup parent) {
            return new ViewHolder(TextPikerAdapter.inflateView(parent, R.layout.status_item_image, parent, false));
        }
    }
}
