/*
 * Fetches sticker data once from the Firebase Realtime Database "Sticker" node and shows it as a
 * tabbed pager, one page per category. onCreate binds the views and calls loadStickers, which
 * turns each child node into a HomeStickerModel and hands the list to populateStickers.
 * populateStickers fills cat_list and cat_sticker_list before creating the StickerAdapter, whose
 * getItem reads that map, and then builds the icon tabs. The progress, no-internet and pager views
 * are switched between as the load starts, fails or succeeds. A page reports the tapped sticker
 * through Click_Sticker, which returns it to the caller and closes the screen.
 */
package com.valrelin.marriagevideomaker.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ListStickerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Categories in database order, one tab and one page each; null until populateStickers takes
     * it from the "Category" node.
     */
    public       ArrayList<CategorySticker>     cat_list = null;
    public       TextView                       top_bar_title_text;
    public       LinearLayout                   progressbar;
    public       TextView                  taptoretry;
    public       ViewPager                      vp_sticker;
    Intent ActivityIntent;
    public       LinearLayout                   no_internet_fragment;
    public       TabLayout                      tab_sticker_icon;
    public       RelativeLayout                 rl_tab_vp;
    /**
     * Maps a non-category node key to its stickers; getItem looks pages up by CategorySticker
     * name, so a category's name must equal its node key for its page to get data.
     */
    public HashMap<String, ArrayList<StickerModel>> cat_sticker_list;
    /**
     * Screen width in pixels, handed to every page so it can size its grid cells.
     */
    int display_width;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_list_activity);

        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Posted so the banner is loaded only after the container view has been attached and laid
        // out.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(ListStickerActivity.this, mAdContainerView);
            }
        });

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        top_bar_title_text = findViewById(R.id.top_bar_title_text);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        display_width = displayMetrics.widthPixels;

        progressbar = findViewById(R.id.progressbar);

        no_internet_fragment = findViewById(R.id.no_internet_fragment);
        taptoretry = findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);

        rl_tab_vp = findViewById(R.id.rl_tab_vp);
        vp_sticker = findViewById(R.id.vp_sticker);
        tab_sticker_icon = findViewById(R.id.tab_sticker_icon);
        loadStickers();
    }


    /**
     * Checks connectivity first: offline shows the no-internet panel and sends no request; online
     * hides the pager and shows progress until populateStickers reveals the pager.
     */
    public final void loadStickers() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            // A single-value listener reads the node once, so later changes to the database do not
            // refresh the screen.
            FirebaseDatabase.getInstance().getReference().child("Sticker").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<HomeStickerModel> homeStickerModels = new ArrayList<>();
                    // Each direct child of "Sticker" becomes one HomeStickerModel named after its
                    // key.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        HomeStickerModel homeStickerModel = new HomeStickerModel();
                        homeStickerModel.setName(snapshot.getKey());
                        // the "Category" node lists the tabs, every other node holds a category's stickers
                        if (homeStickerModel.getName().equals("Category")) {
                            ArrayList<CategorySticker> categoryStickers = new ArrayList<>();
                            for (DataSnapshot categorySnapshot : snapshot.getChildren()) {
                                // Each entry is mapped field by field onto a CategorySticker;
                                // entries keep the database's child order.
                                categoryStickers.add(categorySnapshot.getValue(CategorySticker.class));
                            }
                            homeStickerModel.setCategoryStickers(categoryStickers);
                        } else {
                            ArrayList<StickerModel> stickerModels = new ArrayList<>();
                            for (DataSnapshot stickerSnapshot : snapshot.getChildren()) {
                                stickerModels.add(stickerSnapshot.getValue(StickerModel.class));
                            }
                            homeStickerModel.setStickerModels(stickerModels);
                        }
                        homeStickerModels.add(homeStickerModel);
                    }
                    // For an empty node populateStickers is skipped and the progress indicator
                    // stays visible.
                    if (homeStickerModels.size() >= 1) {
                        populateStickers(homeStickerModels);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline: nothing is requested, and the tap-to-retry panel lets the user try again.
            rl_tab_vp.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Splits the models by name: for children "Category", "Love" and "Ring", cat_list comes from
     * "Category" and the map gets keys "Love" and "Ring"; the pager and tabs are then rebuilt from
     * them.
     */
    public final void populateStickers(ArrayList<HomeStickerModel> homeStickerModels) {
        // A fresh map on each call, so a retry replaces data from an earlier load.
        cat_sticker_list = new HashMap<>();
        for (int index = 0; index < homeStickerModels.size(); index++) {
            if (homeStickerModels.get(index).getName().equals("Category")) {
                cat_list = homeStickerModels.get(index).getCategoryStickers();
            } else {
                cat_sticker_list.put(homeStickerModels.get(index).getName(), homeStickerModels.get(index).getStickerModels());
            }
        }

        StickerAdapter stickerAdapter = new StickerAdapter(getSupportFragmentManager(), cat_list);
        // Linked before setAdapter so the TabLayout's adapter-change listener builds one tab per
        // page from getPageTitle; false stops later data-set changes from rebuilding the tabs and
        // dropping their custom views.
        tab_sticker_icon.setupWithViewPager(vp_sticker, false);
        vp_sticker.setAdapter(stickerAdapter);

        for (int i = 0; i < cat_list.size(); i++) {
            // Tabs exist only after setAdapter above; the null check skips any index without a
            // tab.
            TabLayout.Tab tabCategory = tab_sticker_icon.getTabAt(i);
            if (tabCategory != null) {
                // Inflated without a parent; setCustomView below attaches it to the tab.
                View custom_tab_view = LayoutInflater
                        .from(tab_sticker_icon.getContext())
                        .inflate(R.layout.sticker_item_tab_layout, null);
                TextView tv_tab_title = custom_tab_view.findViewById(R.id.tv_tab);
                ImageView iv_icon = custom_tab_view.findViewById(R.id.iv_icon);
                Glide.with(this).load(cat_list.get(i).getTurl()).into(iv_icon);
                tv_tab_title.setText(cat_list.get(i).getName());

                // The pager opens on page 0, so only the first title starts highlighted;
                // TabColorListener recolours titles from then on.
                if (i == 0) {
                    tv_tab_title.setTextColor(getResources().getColor(R.color.colorAccent1));
                } else
                    tv_tab_title.setTextColor(getResources().getColor(R.color.colorgray));


                tabCategory.setCustomView(custom_tab_view);
            }
        }

        tab_sticker_icon.addOnTabSelectedListener(
                new ListStickerActivity.TabColorListener(cat_list));
        // The pager is revealed only after all tabs have their custom views.
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);
    }


    /**
     * Pages are StickerFragments built on demand; the state-saving base class may destroy far-off
     * pages and keep their saved state.
     */
    public class StickerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records the fragment returned for each position by instantiateItem; entries are only
         * added or replaced here.
         */
        public SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public final ArrayList<CategorySticker> categories;

        public StickerAdapter(FragmentManager fragmentManager, ArrayList<CategorySticker> categories) {
            super(fragmentManager);
            this.categories = categories;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The base class returns an existing fragment for this position when it has one,
            // otherwise calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Any exception while restoring saved page state is printed and swallowed, so the
            // activity keeps running.
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Packs the category name, screen width and that category's sticker list from
            // cat_sticker_list as arguments, so populateStickers must have filled the map before
            // pages are created.
            StickerFragment fragment = new StickerFragment();
            Bundle args = new Bundle();
            args.putString("cat_name", categories.get(position).getName());
            args.putInt("deviceWidth", display_width);
            args.putSerializable("data", cat_sticker_list.get(categories.get(position).getName()));
            fragment.setArguments(args);
            return fragment;
        }


    }

    /**
     * Recolours a tab's title through the custom view set in populateStickers; tabs without a
     * custom view are left alone.
     */
    class TabColorListener implements TabLayout.OnTabSelectedListener {
        final ArrayList<CategorySticker> categories;

        TabColorListener(ArrayList<CategorySticker> categories) {
            this.categories = categories;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View v = tab.getCustomView();
            if (v != null) {
                TextView tv_tab_title = v.findViewById(R.id.tv_tab);
                tv_tab_title.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View v = tab.getCustomView();
            if (v != null) {
                TextView tv_tab_title = v.findViewById(R.id.tv_tab);
                tv_tab_title.setTextColor(getResources().getColor(R.color.colorgray));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
            super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.taptoretry) {
            if (Util.isOnline(ListStickerActivity.this)) {
                loadStickers();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by StickerFragment with the tapped sticker's turl; sends it back as the "sticker"
     * extra with RESULT_OK to whoever started this screen, then finishes.
     */
    public void Click_Sticker(String sticker_path)
    {
        ActivityIntent = new Intent();
        ActivityIntent.putExtra("sticker", sticker_path);
        setResult(RESULT_OK, ActivityIntent);
        finish();
    }
}
