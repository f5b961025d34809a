/*
 * Shows each album as a row with its name, the folder path of its first image and a thumbnail
 * loaded by Glide. A tap on a row hands that album to the registered FolderInterface and then
 * redraws every row. The adapter keeps and edits the very list given to its constructor, and
 * replaceAlbums empties and refills it in place. Taps made before SetFolderInterface is called
 * only redraw the rows.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.data.AlbumData;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;

import java.util.List;

public class AlbumAdapter  extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder>  {
    private final List<AlbumData> list_album;
    private final Context ctx;
    /**
     * Set later through SetFolderInterface; it stays null until then, and clicks check for that.
     */
    private  FolderInterface folderinterface;
    public AlbumAdapter(Context ctx, List<AlbumData> list_album) {
        this.list_album = list_album;
        this.ctx = ctx;
    }
    public void SetFolderInterface(FolderInterface folderinterface){
        this.folderinterface = folderinterface;
    }
    @Override
    public int getItemViewType(int position) {

        // Positions 1, 6, 11 and so on (position % 5 == 1) get type 1 and the rest get 0.
        // onCreateViewHolder ignores the type, so both types inflate the same layout.
        return position % 5 == 1 ? 1 : 0;
    }
    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too. It
     * then redraws every row, because positions and counts may all have shifted.
     */
    public void replaceAlbums(List<AlbumData> bucketMap) {
        this.list_album.clear();
        this.list_album.addAll(bucketMap);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return list_album.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(ctx).inflate(R.layout.slideshow_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Read from the holder and captured by the click listener below, so the tap acts on the
        // album bound here.
        final int position_= holder.getAdapterPosition();
        List<ImageData> listimagebyalbum =list_album. get(position_).listimagebyalbum;
        // A row is only filled in when its album has at least one image. The first image supplies
        // both the folder path and the thumbnail.
        if(listimagebyalbum.size()>0){

            final ImageData idata = listimagebyalbum.get(0);
            holder.tv_name.setSelected(true);
            holder.tv_name.setText(list_album.get(position_).bucketname);
            // Keeps the part before the last slash, for example "/sdcard/DCIM/a.jpg" becomes
            // "/sdcard/DCIM".
            holder.tv_path.setText(idata.GetImagePath().substring(0,idata.GetImagePath().lastIndexOf("/")));
            // Loads a thumbnail sized 300 by 300, with a placeholder while it loads and an error
            // drawable if the load fails.
            Glide.with(ctx)
                    .load(idata.imagePath)
                    .optionalCenterCrop()
                    .override(300, 300)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_image_error)
                    .into(holder.iv_preview);
            holder.clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives -1 when the holder has no current position, and
                    // such taps are ignored.
                    if(position_>=0){

                        if(folderinterface!=null)
                            folderinterface.OnClickFolder(list_album.get(position_));
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Holds the views looked up once for each inflated row, so binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_path, tv_name;
        public final ImageView iv_preview;
        public final View clickableView;


        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tv_path = itemLayoutView.findViewById(R.id.tv_path);
            iv_preview = itemLayoutView.findViewById(R.id.iv_preview);
            tv_name = itemLayoutView.findViewById(R.id.tv_name);
            clickableView = itemLayoutView.findViewById(R.id.clickableView);
        }

    }
    /**
     * Implemented by the screen that opens the tapped album.
     */
    public interface FolderInterface{
       void OnClickFolder(AlbumData album);
    }

}
