/*
 * Shows every THEMES constant as a thumbnail and marks the one whose index equals the preview
 * activity's theme_position. Tapping a theme other than the application's selected_theme shows the
 * activity's loader and passes the tapped index and list to the ThemeInterface callback. It then
 * stores that index on both the activity and the application and redraws every row so the check
 * mark moves. Rows follow THEMES.values() order, so a row position is also the theme's index.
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
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {

    private final PreviewActivity activity;
    private final ArrayList<THEMES> theme_list;
    private final ThemeInterface themeinterface;
    private final MyApplication myApp = MyApplication.MyApp();

    public ThemeAdapter(PreviewActivity activity, ThemeInterface themeinterface) {
        this.activity = activity;
        // The index in this list, taken in enum declaration order, is the value later stored
        // through SetThemePosition.
        this.theme_list = new ArrayList<THEMES>(Arrays.asList(THEMES.values()));
        this.themeinterface = themeinterface;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivThumb;
        public final ImageView iv_select;
        public final View clickableView;

        public MyViewHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.ivThumb);
            iv_select = view.findViewById(R.id.iv_select);
            clickableView = view.findViewById(R.id.clickableView);

        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder's current adapter position, not the position argument, picks the thumbnail
        // and decides the check mark.
        final int positions = holder.getAdapterPosition();
        Glide.with(activity)
                .load(theme_list.get(positions).getThemeDrawable())
                .into(holder.ivThumb);

        holder.iv_select.setVisibility((activity.theme_position == positions) ? View.VISIBLE : View.INVISIBLE);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                // Skips taps on a row that has no adapter position, such as one being removed.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The enum constant is compared by identity, so tapping the theme already in
                    // use does nothing.
                    if (theme_list.get(positions) != myApp.selected_theme) {
                        // Without a callback the tap changes nothing, not even the stored
                        // position.
                        if (themeinterface != null) {
                            activity.showLoaderAndStop();
                            themeinterface.OnThemeClick(activity, adapterPosition, theme_list);
                            activity.theme_position = adapterPosition;
                            myApp.SetThemePosition(adapterPosition);
                            // Redraws all rows so the old row hides its mark and the tapped row
                            // shows it.
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public int getItemCount() {
        return theme_list.size();
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.slideshow_item_theme, parent, false));
    }

    public interface ThemeInterface {
        void OnThemeClick(PreviewActivity activity, int position, ArrayList<THEMES> theme);
    }
}
