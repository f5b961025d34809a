/*
 * Hosts three pages (status videos, slideshows and photos) in a ViewPager2 with swiping turned
 * off, so pages change only through the tab buttons in onClick, which also set the title. Each
 * page change reaches onPageSelected, which calls selectTab to highlight the matching tab. The
 * three fragment fields are shared with onActivityResult, which removes the chosen item from that
 * page's list and adapter after a delete screen returns OK. Positions 0, 1 and 2 must agree across
 * tab(), the adapter's add order, onPageSelected and onClick. A banner ad is loaded into its
 * container.
 */
package com.valrelin.marriagevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as fields so onActivityResult can reach each page's list, adapter and empty view; they
     * are the same instances handed to the pager.
     */
    MyStatusFragment MyStatus;
    MySlideshowFragment MySlideshow;
    MyPhotoFragment MyPhoto ;

    ImageView img_status, img_story, img_photo;
    TextView txt_status, txt_story, txt_photo;
    LinearLayout ll_status_back, ll_story_back, ll_photo_back;

    ViewPager2 viewpager;
    SlidePagerAdapter slidePagerAdapter;
    public TextView top_bar_title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_my_activity);

        // post queues the banner load on the container's message queue, so it runs after onCreate
        // returns and the view is attached.
        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(MyVideoActivity.this, mAdContainerView);
            }
        });

        top_bar_title_text = findViewById(R.id.top_bar_title_text);

        // Each page reuses the fragment restored by the fragment manager after a recreation, if
        // there is one, so the fields point at the fragments actually shown; the numbers passed
        // here must equal the add order below.
        MyPhoto = tab(2, new MyPhotoFragment());
        MyStatus = tab(0, new MyStatusFragment());
        MySlideshow = tab(1, new MySlideshowFragment());


        findViewById(R.id.ll_status).setOnClickListener(this);
        findViewById(R.id.ll_story).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        img_status = findViewById(R.id.img_status);
        img_story = findViewById(R.id.img_story);
        img_photo = findViewById(R.id.img_photo);

        txt_status = findViewById(R.id.txt_status);
        txt_story = findViewById(R.id.txt_story);
        txt_photo = findViewById(R.id.txt_photo);

        ll_status_back = findViewById(R.id.ll_status_back);
        ll_story_back = findViewById(R.id.ll_story_back);
        ll_photo_back = findViewById(R.id.ll_photo_back);


        viewpager = findViewById(R.id.viewpager);
        // With swiping off, setCurrentItem in onClick is the only way the page changes.
        viewpager.setUserInputEnabled(false);
        slidePagerAdapter = new SlidePagerAdapter(this);


        // Add order fixes the positions: 0 status, 1 slideshow, 2 photo, the same numbers
        // onPageSelected and onClick use.
        slidePagerAdapter.AddFragment(MyStatus);
        slidePagerAdapter.AddFragment(MySlideshow);
        slidePagerAdapter.AddFragment(MyPhoto);

        viewpager.setAdapter(slidePagerAdapter);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the tab highlight in step with the page; a position outside 0 to 2 changes
            // nothing.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    selectTab(img_status, txt_status, ll_status_back);

                } else if (position == 1) {
                    selectTab(img_story, txt_story, ll_story_back);

                } else if (position == 2) {
                    selectTab(img_photo, txt_photo, ll_photo_back);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    // the tab at the position: after a restart, the one the pager restored (tagged "f" and the
    // position), which it shows instead of a new one
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int position, T made) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + position);
        return restored != null ? (T) restored : made;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Resets all three tabs to the unselected look (accent tint, hidden label, no background) and
     * then marks only the given one with the selected background, a visible label and a white icon
     * tint. A null icon keeps the accent tint but still gets the background and label; TXT and LL
     * must not be null.
     */
    public void selectTab(ImageView icon, TextView TXT, LinearLayout LL) {
        ll_status_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));

        img_status.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_story.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_photo.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_status.setVisibility(View.GONE);
        txt_story.setVisibility(View.GONE);
        txt_photo.setVisibility(View.GONE);


        ll_status_back.setBackground(null);
        ll_story_back.setBackground(null);
        ll_photo_back.setBackground(null);

        LL.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        TXT.setVisibility(View.VISIBLE);

        if (icon != null)
            icon.setColorFilter(getResources().getColor(R.color.whites));

    }



    @Override
    public void onClick(View v) {
        // The title text is set only here, not when the page changes.
        switch (v.getId()) {
            case R.id.ll_status:
                top_bar_title_text.setText("My Status");
                viewpager.setCurrentItem(0);
                break;

            case R.id.ll_story:
                top_bar_title_text.setText("My Slideshow");
                viewpager.setCurrentItem(1);
                break;

            case R.id.ll_photo:
                top_bar_title_text.setText("My Photo");
                viewpager.setCurrentItem(2);
                break;


            case R.id.top_bar_back_button:
                // Sends the top bar's back button through the same handling as the system back
                // key.
                onBackPressed();
                break;
        }
    }

    /**
     * Hands the pager the fragments built in onCreate instead of making new ones; the list order
     * gives the page positions.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {

        private final List<Fragment> list_fragment = new ArrayList<>();

        public SlidePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void AddFragment(Fragment fragment) {
            list_fragment.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance; a position at or past the list size throws from
            // ArrayList.get.
            return list_fragment.get(position);
        }

        @Override
        public int getItemCount() {
            return list_fragment.size();
        }
    }

    /**
     * Each branch handles one page's delete screen returning RESULT_OK. It removes the item at the
     * adapter's getPos() from that page's list, notifies the adapter, and shows no_data_found once
     * the list is empty. Any other result, such as a cancel, leaves the lists unchanged. The
     * fragment's mAdapter must already exist when this runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MyStatus.STATUS_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MyStatus.videoslist.remove(MyStatus.mAdapter.getPos());
            MyStatus.mAdapter.notifyItemRemoved(MyStatus.mAdapter.getPos());
            MyStatus.mAdapter.notifyDataSetChanged();
            if(MyStatus.videoslist.isEmpty())
                MyStatus.no_data_found.setVisibility(View.VISIBLE);
        }

        else if (requestCode == MySlideshow.SLIDESHOW_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MySlideshow.videoslist.remove(MySlideshow.mAdapter.getPos());
            MySlideshow.mAdapter.notifyItemRemoved(MySlideshow.mAdapter.getPos());
            MySlideshow.mAdapter.notifyDataSetChanged();
            if(MySlideshow.videoslist.isEmpty())
                MySlideshow.no_data_found.setVisibility(View.VISIBLE);
        }

        else if (requestCode == MyPhoto.PHOTO_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MyPhoto.photolist.remove(MyPhoto.mAdapter.getPos());
            MyPhoto.mAdapter.notifyItemRemoved(MyPhoto.mAdapter.getPos());
            MyPhoto.mAdapter.notifyDataSetChanged();
            if(MyPhoto.photolist.isEmpty())
                MyPhoto.no_data_found.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Also reached from the top bar's back button via onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }


}
