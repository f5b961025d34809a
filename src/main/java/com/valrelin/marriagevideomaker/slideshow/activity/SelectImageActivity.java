/*
 * Lets the user pick images for a slideshow. Albums load off the main thread and show in a list, a
 * tapped album opens a per-album fragment, and the current picks appear in a grid inside a sliding
 * panel. The picks live in MyApplication's shared list, not in this activity; fragment and adapter
 * callbacks tell the activity to redraw its grid and count label. An ACTION_SEND extra on the
 * launching intent selects "add more" mode: the earlier selection is copied on entry so back can
 * put it back, and Next returns RESULT_OK to the caller. Otherwise the selection is cleared on
 * entry and on back, and Next opens EditImageActivity; in both modes Next needs more than two
 * images and waits for an interstitial to close.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.adapter.AlbumAdapter;
import com.valrelin.marriagevideomaker.slideshow.adapter.OnItemClickListner;
import com.valrelin.marriagevideomaker.slideshow.adapter.SelectedImageAdapter;
import com.valrelin.marriagevideomaker.slideshow.custom.SlidingUpPanelLayout;
import com.valrelin.marriagevideomaker.slideshow.data.AlbumData;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.fragment.ImageByAlbumFragment;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;
import com.valrelin.marriagevideomaker.slideshow.view.EmptyRecyclerView;
import com.valrelin.marriagevideomaker.slideshow.view.VerticalSlidingPanel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class SelectImageActivity extends AppCompatActivity implements VerticalSlidingPanel.PanelSlideListener, View.OnClickListener, ImageByAlbumFragment.ImageByAlbumInterface, AlbumAdapter.FolderInterface {
    /**
     * Sort codes for Arragealbum: a_z and z_a order by bucketname ignoring case, asc and desc
     * order by dateAdded compared as its String.valueOf text.
     */
    public static final Integer a_z = 0;
    public static final Integer z_a = 1;
    public static final Integer asc = 2;
    public static final Integer desc = 3;
    public ImageView iv_drag;
    /**
     * Copy of the shared selection taken on entry in add-more mode; onBackPressed recounts it and
     * writes it back to the application.
     */
    private final ArrayList<ImageData> list_selected_image = new ArrayList<>();
    /**
     * Unfiltered album list from the load; searches always filter this copy, so list_album can be
     * replaced by a filtered list without losing albums.
     */
    private final List<AlbumData> list_search_album = new ArrayList<>();
    private Disposable disposable;
    private SearchView searchView;
    private SlidingUpPanelLayout sliding_layouts;
    private EmptyRecyclerView rvSelectedImagesList;
    private RecyclerView rvAlbum;
    private List<AlbumData> list_album = new ArrayList<>();
    private SelectedImageAdapter selectedimageadapter;
    private AlbumAdapter folderadapter;
    /**
     * Decides whether the selection is copied or cleared on entry, the mode given to the adapter
     * and album fragment, and where Next and back lead.
     */
    private boolean add_more_image = false;
    private TextView tv_no_image;
    /**
     * Set in onPause so that onResume redraws the grid and count, picking up selection changes
     * made while another screen was in front.
     */
    private boolean selected_image = false;
    private TextView tvImageCount;
    /**
     * Current sort code, desc until Arragealbum is called; it is applied again after the albums
     * load.
     */
    private int arrage = desc;
    private LottieAnimationView progress;
    private MyApplication myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow_select_image);

        // When the activity is being recreated and the shared selection is empty, it finishes
        // before loading anything or wiring views.
        if (savedInstanceState != null && MyApplication.MyApp().GetSelectedImage().size() == 0) {
            finish();
            return;
        }

        loadSelectedImages();

        initViews();
    }

    private void loadSelectedImages() {
        myApp = MyApplication.MyApp();
        // The assignment inside the condition records the mode and branches on it in one step.
        if (add_more_image = (getIntent().hasExtra(Intent.ACTION_SEND))) {

            list_selected_image.clear();
            list_selected_image.addAll(myApp.GetSelectedImage());

        } else {

            // A fresh session starts from an empty shared selection.
            myApp.GetSelectedImage().clear();
        }
    }

    private void initViews() {

        findViewById(R.id.top_bar_back_button).setOnClickListener(view -> onBackPressed());

        progress = findViewById(R.id.progress);
        tv_no_image = findViewById(R.id.tv_no_image);

        tvImageCount = findViewById(R.id.tvImageCount);
        findViewById(R.id.tv_next).setOnClickListener(this);

        sliding_layouts = findViewById(R.id.sliding_layouts);

        iv_drag = findViewById(R.id.iv_drag);
        iv_drag.setRotation(180);

        sliding_layouts.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The drag arrow is turned 180 degrees while the panel is collapsed or anchored
                // and 0 in every other state.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    iv_drag.setRotation(180);
                } else {
                    iv_drag.setRotation(0);
                }
            }
        });
        sliding_layouts.setDragView(iv_drag);

        rvAlbum = findViewById(R.id.rvAlbum);
        rvSelectedImagesList = findViewById(R.id.rvSelectedImagesList);
        folderadapter = new AlbumAdapter(this, list_album);
        selectedimageadapter = new SelectedImageAdapter(this, true, add_more_image);
        rvAlbum.setLayoutManager(new LinearLayoutManager(this));
        rvAlbum.setItemAnimator(new DefaultItemAnimator());
        rvAlbum.setAdapter(folderadapter);

        rvSelectedImagesList.setLayoutManager(new GridLayoutManager(this, 4));
        rvSelectedImagesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The same spacing is applied on all four sides of each cell, so neighbouring
                // cells end up twice that distance apart.
                int spacing = getResources().getDimensionPixelSize(R.dimen._2sdp);
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        rvSelectedImagesList.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImagesList.setEmptyView(findViewById(R.id.list_empty));
        rvSelectedImagesList.setMyApplication(MyApplication.MyApp());
        rvSelectedImagesList.setAdapter(selectedimageadapter);
        selectedimageadapter.notifyDataSetChanged();

        SetSpannableString();

        folderadapter.SetFolderInterface(this);

        // Tapping a picked image broadcasts action_remove_image, then rebuilds the count label
        // from the shared list.
        selectedimageadapter.setOnItemClickListener((view, position) -> {
            sendBroadcast(new Intent("action_remove_image"));
            SetSpannableString();
        });

        progress.setVisibility(View.VISIBLE);

        // GetAllAlbum runs on an io thread and its result is delivered on the main thread, where
        // the views are touched. The Disposable is kept so onDestroy can drop a load that is still
        // pending.
        disposable = Observable.fromCallable(() -> AppUtils.GetAllAlbum(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {

                    progress.setVisibility(View.GONE);

                    // Both lists are filled from the same result: list_search_album stays the
                    // search source, and list_album is what the adapter shows and what gets
                    // sorted.
                    list_search_album.clear();
                    list_search_album.addAll(albums);

                    list_album.clear();
                    list_album.addAll(albums);

                    Arragealbum(arrage);

                    folderadapter.notifyDataSetChanged();

                    // The "no image" label is shown only when the load returned no albums.
                    int visibility = list_album.size() == 0 ? View.VISIBLE : View.GONE;
                    tv_no_image.setVisibility(visibility);

                });
    }

    /**
     * Swaps list_album for a new filtered list and hands that list to the adapter, so a later
     * Arragealbum sorts only the filtered albums.
     */
    public void SetAlbumInAdapter(String text) {
        list_album = SearchAlbum(list_search_album, text);
        folderadapter.replaceAlbums(list_album);
    }


    /**
     * Builds "<selected> ( N ) <image>" and colours only N. Example: if the selected string were
     * "Selected" and N were 12, the span would run from 11 (the length of "Selected ( ") to 13.
     */
    public void SetSpannableString() {
        int selected_image_color_code = getResources().getColor(R.color.colorPrimary);

        String text = getString(R.string.selected) + " ( " + myApp.GetSelectedImage().size() + " ) " + getString(R.string.image);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(
                new ForegroundColorSpan(selected_image_color_code),
                (getString(R.string.selected) + " ( ").length(),
                (getString(R.string.selected) + " ( " + myApp.GetSelectedImage().size()).length(),
                0
        );

        tvImageCount.setText(spannable);
    }


    /**
     * Stores the mode before the empty check, so an early call still sets the order used once
     * albums arrive. It then sorts list_album in place and rebinds the adapter.
     */
    public void Arragealbum(int in_a_z) {
        arrage = in_a_z;
        if (list_album == null || list_album.size() == 0) return;
        Collections.sort(list_album, (album, destAlbum) -> {
            if (arrage == a_z || arrage == z_a) {
                if (arrage == a_z) {
                    return album.bucketname.compareToIgnoreCase(destAlbum.bucketname);
                } else {
                    return destAlbum.bucketname.compareToIgnoreCase(album.bucketname);
                }
            } else if (arrage == asc || arrage == desc) {
                if (arrage == asc) {
                    // Both dates are compared as text, character by character.
                    return String.valueOf(album.dateAdded).compareTo(String.valueOf(destAlbum.dateAdded));
                } else {
                    return String.valueOf(destAlbum.dateAdded).compareTo(String.valueOf(album.dateAdded));
                }
            }
            // Unknown codes compare as equal, which leaves the current order unchanged.
            return 0;
        });
        folderadapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, then pops an open album fragment, and only after
        // that leaves the screen.
        if (sliding_layouts.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layouts.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (add_more_image) {
            // Each shared item loses one from countselectimage for every snapshot entry it does
            // not equal, stopping at zero. Example: snapshot [A, B] and shared [A, B, C] with C at
            // 1: C drops to 0 on the A pass and stays there on the B pass.
            for (int index = 0; index < list_selected_image.size(); index++) {
                for (ImageData selectedImageForThisAlbum : myApp.GetSelectedImage()) {
                    if (!list_selected_image.get(index).equals(selectedImageForThisAlbum)) {
                        if (selectedImageForThisAlbum.countselectimage >= 1) {
                            selectedImageForThisAlbum.countselectimage = selectedImageForThisAlbum.countselectimage - 1;
                        }
                    }
                }
            }
            // Each snapshot item's count is then set to the number of equal entries in the
            // snapshot; for [A, A, B], A gets 2 and B gets 1.
            for (int i = 0; i < list_selected_image.size(); i++) {
                int f_count = 0;
                for (ImageData selectedImageForThisAlbum : list_selected_image) {
                    if (selectedImageForThisAlbum.equals(list_selected_image.get(i))) {
                        f_count++;
                    }
                }
                list_selected_image.get(i).SetCountSelectImage(f_count);
            }

            // The recounted snapshot replaces the shared selection, and the caller receives
            // RESULT_OK.
            myApp.SetSelectedImage(list_selected_image);
            setResult(RESULT_OK);
            finish();
            return;
        }
        // In normal mode, leaving clears the shared selection, videoImages and the application's
        // selected-image state before the default back handling.
        myApp.GetSelectedImage().clear();
        myApp.videoImages.clear();
        myApp.clearSelectedImages();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_next) {
            if (add_more_image) {

                // Next needs a shared selection larger than two, so at least three images.
                if (myApp.GetSelectedImage().size() > 2) {

                    // A dialog shows when the ad loads and is dismissed on failure, show or close.
                    // Only onAdClosed moves on, finishing with RESULT_OK back to the caller.
                    InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdLoaded() {
                            GeneralValues.ShowDialog(SelectImageActivity.this);
                        }

                        @Override
                        public void onAdFailed() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdClosed() {

                            GeneralValues.DismissDialog();

                            setResult(RESULT_OK);
                            finish();

                        }

                        @Override
                        public void onAdShow() {
                            GeneralValues.DismissDialog();
                        }
                    }, true, false);

                    return;
                }

            } else if (myApp.GetSelectedImage().size() > 2) {

                if (!add_more_image)
                    InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdLoaded() {
                            GeneralValues.ShowDialog(SelectImageActivity.this);
                        }

                        @Override
                        public void onAdFailed() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdClosed() {

                            GeneralValues.DismissDialog();

                            // In normal mode, closing the ad opens EditImageActivity and finishes
                            // this screen.
                            startActivity(new Intent(SelectImageActivity.this, EditImageActivity.class));
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onAdShow() {
                            GeneralValues.DismissDialog();
                        }
                    }, true, false);

                return;
            }
            // Reached in either mode when two or fewer images are selected.
            Toast.makeText(this, getString(R.string.must_select_two_more_image), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Stops a pending album load from reaching a destroyed activity.
            disposable.dispose();
        }
    }

    @Override
    public void onPanelCollapsed(View view) {
        // Placeholders show in the grid while the panel is collapsed and hide while it is
        // expanded; notifyDataSetChanged rebinds every cell so the flag takes effect.
        selectedimageadapter.hidePlaceholders = false;
        selectedimageadapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View view) {
        selectedimageadapter.hidePlaceholders = true;
        selectedimageadapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View view) {
    }

    @Override
    public void onPanelShown(View view) {
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        selected_image = true;
    }

    @Override
    public void OnImageSelect() {
        selectedimageadapter.notifyDataSetChanged();
        SetSpannableString();
    }

    @Override
    public void OnImageAllClear() {
        if (myApp.GetSelectedImage().isEmpty()) {
            Toast.makeText(this, R.string.no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes from the last index down, so indices not yet visited stay valid as items go.
        for (int i = myApp.GetSelectedImage().size() - 1; i >= 0; i--) {
            myApp.RemoveImage(i);
        }
        SetSpannableString();
        selectedimageadapter.notifyDataSetChanged();
        // Sends the same broadcast as a single removal, once the whole list is empty.
        sendBroadcast(new Intent("action_remove_image"));

    }

    private void setOtherMenuItemsVisible(Menu menu, MenuItem menuItem, boolean isVisible) {
        // Sets visibility on every menu item except the given one, matched by reference.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != menuItem)
                item.setVisible(isVisible);
        }
    }

    /**
     * The query is lowercased and passed through Utils.removeAccents, while album names are only
     * lowercased. An album matches when its name contains the processed query, and the original
     * order of albumList is kept.
     */
    public List<AlbumData> SearchAlbum(List<AlbumData> albumList, String query) {

        query = Utils.removeAccents(query.toLowerCase());

        final List<AlbumData> filteredModeList = new ArrayList<>();
        for (final AlbumData album : albumList) {
            final String text = album.bucketname.toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(album);
            }
        }
        return filteredModeList;
    }

    @Override
    public void OnClickFolder(AlbumData id) {
        // Drops search focus before the album fragment covers the list.
        if (searchView != null)
            searchView.clearFocus();
        try {
            // The album fragment replaces the home panel and is pushed on the back stack, so back
            // returns to the album list.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.default_home_screen_panel, ImageByAlbumFragment.newInstanceForAlbum(id, add_more_image))
                    .addToBackStack(null)
                    .commit();
        } catch (Exception ex) {
            // If commit throws, the same transaction is rebuilt and committed with
            // commitAllowingStateLoss, which may drop it if the saved state is later restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.default_home_screen_panel, ImageByAlbumFragment.newInstanceForAlbum(id, add_more_image))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only after a pause, and resets the flag so the next resume without a pause skips
        // the work.
        if (selected_image) {
            selected_image = false;
            selectedimageadapter.notifyDataSetChanged();
            SetSpannableString();
        }
    }
}
