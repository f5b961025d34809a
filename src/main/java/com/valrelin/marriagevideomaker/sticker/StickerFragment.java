/*
 * Shows one category's stickers as a three-column grid of square thumbnails, reading its category
 * name, sticker list and screen width from the arguments set by StickerAdapter.getItem. Tapping a
 * cell passes the sticker's URL to the host's Click_Sticker, so the fragment must be hosted by
 * ListStickerActivity.
 */
package com.valrelin.marriagevideomaker.sticker;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrelin.marriagevideomaker.R;

import java.util.ArrayList;
import java.util.Random;

public class StickerFragment extends Fragment {
    public    RecyclerView rv_sticker;
    public String                        sticker_category = null;
    public ArrayList<StickerModel> sticker_list;
    /**
     * Side of each square cell in pixels: for a 1080 px wide screen and a margin resolving to 8
     * px, 1080 / 3 - 8 = 352.
     */
    public int itemWidth;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_fragment, container, false);
        rv_sticker = rootView.findViewById(R.id.rv_sticker);

        // Without arguments itemWidth stays 0 and sticker_category stays null, so no adapter is
        // set.
        if (getArguments() != null) {
            sticker_category = getArguments().getString("cat_name");
            sticker_list = (ArrayList<StickerModel>) getArguments().getSerializable("data");
            int itemmargin = (int) getResources().getDimension(R.dimen.four);
            int deviceWidth = getArguments().getInt("deviceWidth");
            // Integer division drops any remainder of the width before the margin is subtracted.
            itemWidth = deviceWidth / 3 - itemmargin;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rv_sticker.setHasFixedSize(true);
        rv_sticker.setNestedScrollingEnabled(false);
        rv_sticker.setLayoutManager(layoutManager);
        // The grid gets an adapter only when a category was passed and its list has at least one
        // sticker; otherwise it stays empty.
        if (sticker_category != null) {
            if (sticker_list.size() >= 1) {
                rv_sticker.setAdapter(new TemplateAdapter(sticker_list));
            }
        }
        return rootView;
    }
    /**
     * Converts dp to pixels with the system display density, truncating: 10 dp at density 2.75
     * gives 27.
     */
    public static int dpToPx(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    @Override
    public void onResume() {
        super.onResume();

    }


    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StickerModel> sticker_list;

        /**
         * Takes a raw list, so nothing checks that its elements are StickerModels until they are
         * read.
         */
        public TemplateAdapter(ArrayList data) {
            this.sticker_list = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layout, ViewGroup viewGroup, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, viewGroup, attachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The shared item layout has extra indicators that stickers do not use, so they are
            // hidden on every bind.
            viewHolder.iv_prmium.setVisibility(View.GONE);
            viewHolder.rlposition.setVisibility(View.GONE);
            viewHolder.rlviews.setVisibility(View.GONE);

            // The thumbnail view loads the sticker image from its turl.
            viewHolder.thumb_view.setImageURI(sticker_list.get(position).getTurl());



            // Forces a square cell of itemWidth; requestLayout applies the changed layout params.
            viewHolder.thumb_view.getLayoutParams().height = itemWidth;
            viewHolder.thumb_view.getLayoutParams().width = itemWidth;
            viewHolder.thumb_view.requestLayout();

            // A new random tint is drawn on every bind, so a cell's colour changes when it is
            // rebound while scrolling.
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());

            // The bound position is captured, and the cast assumes the host activity is
            // ListStickerActivity.
            viewHolder.fl_video_thumb.setOnClickListener(v -> {
                ((ListStickerActivity)getActivity()).Click_Sticker(sticker_list.get(position).getTurl());

            });

        }

        /**
         * Averages white with a random value per channel, so each channel falls in 127 to 255,
         * giving pale colours; a random 100 gives (255 + 100) / 2 = 177, and alpha 50 of 255 keeps
         * the tint faint.
         */
        public int randomBackgroundColor() {

            final int red = Color.red(Color.WHITE);
            final int green = Color.green(Color.WHITE);
            final int blue = Color.blue(Color.WHITE);

            // A new Random is created on each call.
            final Random random = new Random();

            int rdcolor_red = (red + random.nextInt(256)) / 2;
            int rdcolor_green = (green + random.nextInt(256)) / 2;
            int rdcolor_blue = (blue + random.nextInt(256)) / 2;

            return Color.argb(50, rdcolor_red, rdcolor_green, rdcolor_blue);
        }

        @Override
        public int getItemCount() {
            return sticker_list.size();
        }

        /**
         * Caches the cell's views once per inflated item so binding does not repeat the lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;

            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;

            public RelativeLayout rlposition;
            public RelativeLayout rlviews;

            public ViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);

                iv_prmium = view.findViewById(R.id.iv_prmium);
                rlposition = view.findViewById(R.id.rlposition);
                rlviews = view.findViewById(R.id.rlviews);
            }
        }
    }
}
