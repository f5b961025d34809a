/*
 * Shows the images of one album in a four-column grid, under a title bar with a back button and an
 * optional clear-all button. Taps on images and on clear-all go to the host activity through
 * ImageByAlbumInterface, which the host must implement. While the fragment is resumed, a broadcast
 * receiver listens for "action_remove_image" and redraws the grid, so removals made elsewhere show
 * up. The album arrives through newInstanceForAlbum; without one, the view pops itself off the
 * back stack.
 */
package com.valrelin.marriagevideomaker.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.adapter.ImageByFolderAdapter;
import com.valrelin.marriagevideomaker.slideshow.data.AlbumData;

public class ImageByAlbumFragment extends Fragment {

    /**
     * Set only by newInstanceForAlbum and kept in a plain field rather than the arguments Bundle,
     * so a fragment rebuilt by the system starts with it null.
     */
    private AlbumData albumData;
    public ImageByFolderAdapter imagebyalbumAdapter;
    private ImageByAlbumInterface imagebyalbuminterface;
    private boolean showClearAll = false;

    public interface ImageByAlbumInterface {
        void OnImageSelect();

        void OnImageAllClear();
    }

    /**
     * Any broadcast with a non-null action refreshes the grid; the filter registered in onResume
     * limits it to "action_remove_image".
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (imagebyalbumAdapter != null) {
                    imagebyalbumAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host; an activity that does not implement ImageByAlbumInterface throws
        // ClassCastException here.
        imagebyalbuminterface = (ImageByAlbumInterface) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (albumData != null) {
            // The adapter is given the album's own image list, and the refreshes below redraw from
            // it.
            imagebyalbumAdapter = new ImageByFolderAdapter(getContext(), albumData.listimagebyalbum);

            RecyclerView recyclerView = view.findViewById(R.id.rvImageAlbum);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 2sdp on all four sides of every cell, so neighbouring cells end up
                    // twice that distance apart.
                    int space = getResources().getDimensionPixelSize(R.dimen._2sdp);
                    outRect.set(space, space, space, space);
                }
            });


            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(imagebyalbumAdapter);

            // Each item click reaches the host as OnImageSelect, without the clicked view or item.
            imagebyalbumAdapter.setOnItemClickListener((view1, item) -> imagebyalbuminterface.OnImageSelect());


            TextView titleText = view.findViewById(R.id.top_bar_title_text);
            titleText.setText(albumData != null ? albumData.bucketname : "");

            FrameLayout btnTopBarBackButton = view.findViewById(R.id.top_bar_back_button);
            btnTopBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops the top transaction off the activity's back stack, returning to the
                    // previous screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // The clear-all button is made visible and wired only when showClearAll is false; when
            // it is true, the button keeps whatever visibility the layout gives it.
            if (!showClearAll) {
                view.findViewById(R.id.top_bar_all_clear).setVisibility(View.VISIBLE);
                view.findViewById(R.id.top_bar_all_clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imagebyalbuminterface.OnImageAllClear();
                    }
                });
            }
        } else {
            // Without album data there is nothing to show, so the fragment removes itself;
            // instances from newInstance, which sets only arguments, also end up here.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public static ImageByAlbumFragment newInstance(Bundle bundle) {
        ImageByAlbumFragment imagebyfolderfragment = new ImageByAlbumFragment();
        imagebyfolderfragment.setArguments(bundle);
        return imagebyfolderfragment;
    }

    public static ImageByAlbumFragment newInstanceForAlbum(AlbumData albumData, boolean showClearAll) {
        ImageByAlbumFragment imagebyfolderfragment = new ImageByAlbumFragment();
        imagebyfolderfragment.albumData = albumData;
        imagebyfolderfragment.showClearAll = showClearAll;
        return imagebyfolderfragment;
    }

    public ImageByAlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slidesgow_fragment_image_by_album, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume; the catch absorbs the exception thrown when
            // the receiver was never registered, as when getActivity() was null on resume.
            getContext().unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // API 33 and later accept an explicit export flag when registering a receiver at
            // runtime; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(MyReceiver, new IntentFilter("action_remove_image"), Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(MyReceiver, new IntentFilter("action_remove_image"));
            }
        }

        // Redraws the grid on every resume, so changes made while paused are shown.
        if (imagebyalbumAdapter != null) {
            imagebyalbumAdapter.notifyDataSetChanged();
        }
    }
}
