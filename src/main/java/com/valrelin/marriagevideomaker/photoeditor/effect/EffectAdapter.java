/*
 * Shows one preview cell per filter config string. Each cell draws the shared preview bitmap
 * through its GL surface with that cell's config once the surface exists, and marks the cell whose
 * position equals the activity's frame_position. A tap sends the position to the EffectInterface,
 * stores it as frame_position and rebinds every cell so the mark moves.
 */
package com.valrelin.marriagevideomaker.photoeditor.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.MyViewHolder> {

    /**
     * Decoded once in the constructor and reused by every cell, so binding never decodes the
     * drawable again.
     */
    private final Bitmap preview_image;

    private final EffectActivity activity;
    private final EffectInterface effectInterface;
    /**
     * Each entry goes to setFilterWithConfig for the cell at the same index, and the array length
     * is the item count.
     */
    public String[] EFFECT_CONFIGS;

    public EffectAdapter(EffectActivity activity, EffectInterface effectInterface, String[] EFFECT_CONFIGS) {
        this.activity = activity;
        this.effectInterface = effectInterface;
        this.EFFECT_CONFIGS = EFFECT_CONFIGS;
        preview_image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.preview_frame);
    }

    @Override
    public int getItemCount() {
        return EFFECT_CONFIGS.length;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_effect, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final int pos = holder.getAdapterPosition();

        // The bitmap and filter can only be applied after the GL surface exists, so they are set
        // in this callback rather than directly during binding.
        holder.ivThumb.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                holder.ivThumb.setImageBitmap(preview_image);
                holder.ivThumb.setFilterWithConfig(EFFECT_CONFIGS[position]);
            }
        });

        // INVISIBLE keeps the mark's space in the layout, so cells keep the same size whether
        // selected or not.
        holder.iv_select.setVisibility(activity.frame_position == pos ? View.VISIBLE : View.INVISIBLE);

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again at tap time. NO_POSITION means the holder no longer
                // maps to an item, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // frame_position changes only when a listener is present. The full rebind
                    // clears the old mark and shows the new one.
                    if (effectInterface != null) {
                        effectInterface.OnEffectClick(position);
                        activity.frame_position = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageGLSurfaceView ivThumb;
        public final ImageView iv_select;
        public final View clickableView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            iv_select =itemView.findViewById(R.id.iv_select);
            clickableView = itemView.findViewById(R.id.clickableView);
        }
    }

    public interface EffectInterface {
        void OnEffectClick(int frame);
    }
}
