/*
 * Shows the images of one folder as thumbnails, each with a badge for how many times it is
 * selected. A tap adds the image to the selection kept by MyApplication, redraws that row and
 * informs the click listener. If the thumbnail fails to load, imageFailed is set on the ImageData,
 * and a later tap then only shows a message. A tap is also refused when the file no longer exists
 * or when 80 or more images are already selected.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;

import java.io.File;
import java.util.List;

public class ImageByFolderAdapter extends RecyclerView.Adapter<ImageByFolderAdapter.MyViewHolder> {
    private final List<ImageData> list_image;
    private final Context ctx;
    /**
     * The selected images live on this application object, not in the adapter.
     */
    private final MyApplication myApp = MyApplication.MyApp();
    /**
     * The type is Object, and this adapter passes the tapped ImageData to it.
     */
    private  OnItemClickListner<Object> onitemclicklistner;
    public ImageByFolderAdapter(Context ctx,List<ImageData> list_image) {
        this.list_image = list_image;
        this.ctx = ctx;
    }
    public void setOnItemClickListener(OnItemClickListner<Object> onClickListener) {
        this.onitemclicklistner = onClickListener;
    }
    @Override
    public int getItemCount() {
        return list_image.size();
    }
    /**
     * Returns null for any index outside the list, and for every index when the list is empty. For
     * example, with 3 items, indexes 0 to 2 return an item and 3 returns null.
     */
    public ImageData GetImageData(int id) {

        if (id >= 0 && list_image.size() != 0 &&  id<= (list_image.size() - 1))
            return list_image.get(id);
        return null;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ImageData idata = GetImageData(position);

        if (idata!=null){
            Glide.with(ctx)
                    .load(idata.imagePath)
                    .optionalCenterCrop()
                    .override(300, 300)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_image_error)
                    .addListener(new RequestListener<Drawable>() {
                        // Marks the image as failed so a later tap shows a message instead of
                        // selecting it. Returning false lets Glide show the error drawable.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            idata.imageFailed = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false lets Glide put the loaded drawable into the view as
                            // usual.
                            return false;
                        }
                    })
                    .into(holder.iv_preview);
            holder.tv_count.setSelected(true);
            // The badge shows the count when it is not zero, for example 2 shows "2". A count of
            // zero gives an empty string and hides the badge.
            String s = "";
            if (idata.countselectimage != 0) {
                s += idata.countselectimage;
            }
            holder.tv_count.setText(s);
            holder.tv_count.setVisibility(idata.countselectimage == 0 ? View.GONE : View.VISIBLE);
            holder.view_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: failed load, then whether the file exists, then whether
                    // the selection has room.
                    if(idata.imageFailed){
                        Toast.makeText(ctx,ctx.getString(R.string.image_failed),Toast.LENGTH_LONG).show();
                    }else{
                        File ff= new File(idata.imagePath);
                        if(!ff.exists()){
                            Toast.makeText(ctx,ctx.getString(R.string.image_not_exist),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Selection is allowed only while fewer than 80 images are selected. With
                        // 79 selected, a tap adds the 80th, and any further tap shows the limit
                        // message. A null selection list also leads to that message.
                        if (myApp.GetSelectedImage() != null && myApp.GetSelectedImage().size() < 80) {
                            myApp.addSelectedImage(idata);
                            // Redraws only this row so its badge shows the new count. It uses the
                            // position captured when the row was bound.
                            notifyItemChanged(position);

                            if (onitemclicklistner != null) {
                                onitemclicklistner.onItemClick( holder.view_click,idata);

                            }
                        } else {

                            Toast.makeText(ctx, ctx.getString(R.string.max_80_select_image), Toast.LENGTH_SHORT).show();
                        }

                    }


                }
            });
        }

    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(ctx).inflate(R.layout.slideshow_item_image_from_album, parent, false));
    }



    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iv_preview;
        public final TextView tv_count;
        public final View view_click;
        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            iv_preview = itemLayoutView.findViewById(R.id.iv_preview);
            tv_count = itemLayoutView.findViewById(R.id.tv_count);
            view_click = itemLayoutView.findViewById(R.id.view_click);


        }

    }
}
