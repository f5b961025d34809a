/*
 * Shows a list of MusicData items in a RecyclerView, one row per song with its title and its
 * duration formatted by Utils.ConvertToTime. A tap on a row is passed to the SongInterface
 * callback along with the row's position and item. setMusicList replaces the list and rebinds
 * every row.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.data.MusicData;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.MyViewHolder> {

    private final SongInterface songinterface;
    private ArrayList<MusicData> music_list;

    public SongAdapter(ArrayList<MusicData> music_list, SongInterface songinterface) {
        this.music_list = music_list;
        this.songinterface = songinterface;

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_name_song;
        public final TextView tv_time;

        public MyViewHolder(View view) {
            super(view);
            tv_name_song = view.findViewById(R.id.tv_name_song);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position indexes music_list directly, so the list must not shrink unless the adapter
        // is notified.
        holder.tv_name_song.setText(music_list.get(position).GetTitle());
        holder.tv_time.setText(Utils.ConvertToTime(music_list.get(position).GetMusicDuration()));
        // The listener keeps the position from bind time; setMusicList rebinds all rows, which
        // refreshes it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (position >= 0) {
                    // With a null callback, taps on rows do nothing.
                    if (songinterface != null)
                        songinterface.OnSongClick(position, music_list.get(position));
                }
            }
        });
    }

    public int getItemCount() {
        return music_list.size();
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the inflated row itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_item_music, parent, false));
    }

    public interface SongInterface {
        void OnSongClick(int position, MusicData music);
    }

    public void setMusicList(ArrayList<MusicData> musiclist) {
        music_list = new ArrayList<>();
        // The caller's list is kept as is, not copied, so later changes to it show only after a
        // notify call.
        this.music_list = musiclist;
        notifyDataSetChanged();
    }
}
