/*
 * Lists the decorative frames the preview screen can put over the video and tracks which one is
 * selected. Each row shows a frame image from a fixed table whose first entry, -1, stands for no
 * frame. A tap on a frame other than the application's current one tells PreviewActivity about the
 * choice and stores its position there, and each bind compares against that stored position to
 * show the selection mark.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;

public class FrameAdapter  extends RecyclerView.Adapter<FrameAdapter.MyViewHolder>  {
    private final PreviewActivity activity;
    private  final  MyApplication myApp;
    /**
     * Position of the previously selected row, used to redraw it on the next selection; it starts
     * at 0 and is not moved when the -1 entry is chosen.
     */
    private int  frame_no = 0;
    public FrameAdapter(PreviewActivity activity) {
        this.activity = activity;
        myApp= MyApplication.MyApp();
        // Each new adapter adds one to the saved "new_frame" count.
        int new_frame= SharedPrefs.getInstance(activity).getValue("new_frame", Integer.class);
        SharedPrefs.getInstance(activity).putValue("new_frame",new_frame+1);
    }
    @Override
    public int getItemCount() {
        return frame_list.length;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.slideshow_item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final int frame = GetFrame(position);
        // Row 0 holds -1 and goes through Glide; other rows set the drawable id straight on the
        // view.
        if(position==0)
            Glide.with(myApp).load(frame).into(holder.ivThumb);
        else
            holder.ivThumb.setImageResource(frame);
        Glide.with(myApp).load(R.drawable.preview_frame).into(holder.ivBg);
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the frame already in use does nothing.
                if(frame!=myApp.GetVideoFrame()){
                    final int adapter_position =  holder.getAdapterPosition();
                    activity. frame_position = adapter_position;
                    activity.SelectedFrame(frame,adapter_position);
                    // Moves frame_no only for a real frame, so after picking -1 it still points at
                    // the last real frame.
                    if(frame!=-1){
                        notifyItemChanged(frame_no);
                        notifyItemChanged(adapter_position);
                        frame_no = adapter_position;
                    }
                    // Redraws all rows anyway, so every row's mark is checked again against
                    // activity.frame_position.
                    notifyDataSetChanged();

                }
            }
        });
        if( activity.frame_position == position)
            holder.iv_select.setVisibility(View.VISIBLE);
        else
            holder.iv_select.setVisibility(View.GONE);
    }
    /**
     * Index equals adapter position: 26 entries, 0 for no frame, 1 to 25 for the frame drawables.
     */
    private final int [] frame_list = {
            -1,
            R.drawable.wedding_0,
            R.drawable.wedding_1,
            R.drawable.wedding_2,
            R.drawable.wedding_3,
            R.drawable.wedding_4,
            R.drawable.wedding_5,
            R.drawable.wedding_6,
            R.drawable.wedding_7,
            R.drawable.wedding_8,
            R.drawable.wedding_9,
            R.drawable.wedding_10,
            R.drawable.wedding_11,
            R.drawable.wedding_12,
            R.drawable.wedding_13,
            R.drawable.wedding_14,
            R.drawable.wedding_15,
            R.drawable.wedding_16,
            R.drawable.wedding_17,
            R.drawable.wedding_18,
            R.drawable.wedding_19,
            R.drawable.wedding_20,
            R.drawable.wedding_21,
            R.drawable.wedding_22,
            R.drawable.wedding_23,
            R.drawable.wedding_24
    };
    public  int GetFrame(int id){
        // No bounds check; valid ids are 0 to 25.
        return frame_list[id];
    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivThumb,iv_select,ivBg;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            ivThumb = itemLayoutView.findViewById(R.id.ivThumb);
            iv_select = itemLayoutView.findViewById(R.id.iv_select);
            ivBg = itemLayoutView.findViewById(R.id.ivBg);
        }
    }

}
